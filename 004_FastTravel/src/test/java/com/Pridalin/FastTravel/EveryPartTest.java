package com.Pridalin.FastTravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs that every part does alike, played on the part under test in the stand-in server,
 * loaded from its build output, in a folder of its own. Every part's tests extend this file.
 */
public abstract class EveryPartTest {
	static final String GREEN = "\u00a7a", RED = "\u00a7c";
	/**
	 * A waypoint line is the name, then corner 1 as x,y,z, the world, corner 2 as x,y,z and the
	 * spawn as x,y,z; the spawn here is 15,65,15.
	 */
	static final String TOWN = "Town: 10,64,10,world,20,70,20,15,65,15";

	boolean vault;

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	String session(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The lines are joined with newlines, so each one is played in order. Each session builds
		// a new server, which is why a second session reads back only what the first one left in
		// files.
		Server.run(dir.getRoot(), vault, new BufferedReader(new StringReader(String.join("\n", lines))),
				new PrintStream(out, true, "UTF-8"), new File("target/classes"));
		return out.toString("UTF-8");
	}

	File file(String name) {
		return new File(dir.getRoot(), "plugins/FastTravel/" + name);
	}

	void write(String name, String... lines) throws Exception {
		file(name).getParentFile().mkdirs();
		Files.write(file(name).toPath(), Arrays.asList(lines));
	}

	/** What the players were told, one line each. */
	static String said(String out) {
		StringBuilder b = new StringBuilder();
		for (String line : out.split("\n")) {
			// Player messages, teleports and effects print as "[name] ...", while log lines start
			// with their level and errors with "Error in", so these are the only lines kept.
			if (line.startsWith("[")) {
				b.append(line).append('\n');
			}
		}
		return b.toString();
	}

	@Test
	public void enableLoadsWaypointLinesAndSkipsBadOnes() throws Exception {
		write("waypoints.txt", "#comment", TOWN, "Short: 1,64,1,world,3,66,3", "Word: x,64,1,world,3,66,3,2,65,2",
				"Far: 1,64,1,world_end,3,66,3,2,65,2", "Long: 1,64,1,world,3,66,3,2,65,2,7,8");
		String out = session("join Alice", "op Alice", "Alice: /waypoint warp Town", "Alice: /waypoint warp Short",
				"Alice: /waypoint warp Word", "Alice: /waypoint warp Far", "Alice: /waypoint warp Long");
		assertEquals("[Alice] teleported to world 15.0,65.0,15.0\n", said(out));
	}

	@Test
	public void selectorClicksSetCornersWithThePearlAndPermissionWhileToggledOn() throws Exception {
		// Alice's first click has no pearl and Bob has the pearl but no rights, so both are
		// ignored. Toggling off drops the next click, and toggling on again lets point 2 be set.
		String out = session("join Alice", "join Bob", "op Alice", "click Alice left 1 64 1", "hold Alice 368",
				"click Alice left 1 64 1", "click Alice right 3 66 3", "hold Bob 368", "click Bob left 1 64 1",
				"Alice: /waypoint toggle", "click Alice left 1 64 1", "Alice: /waypoint toggle", "click Alice right 2 64 2");
		assertEquals("[Alice] Point 1 set!\n[Alice] Point 2 set!\n[Alice] " + GREEN + "Cuboid selection toggled off.\n"
				+ "[Alice] " + GREEN + "Cuboid selection toggled on.\n[Alice] Point 2 set!\n", said(out));
	}

	@Test
	public void fastTravelGoesOnlyToDiscoveredWaypoints() throws Exception {
		write("waypoints.txt", TOWN, "Farm: 30,64,30,world,40,70,40,35,65,35");
		write("players/Alice.txt", "#DiscoveredLocations:", "Town");
		// /fasttravel is an alias of /ft. Farm exists but is undiscovered, a bare /ft gives usage,
		// Bob lacks fasttravel.ft, and a console /ft Town is answered only in the log.
		String out = session("join Alice", "join Bob", "perm Alice fasttravel.ft", "Alice: /ft Town",
				"Alice: /fasttravel Nowhere", "Alice: /ft Farm", "Alice: /ft", "Bob: /ft Town", "/ft Town");
		assertEquals("[Alice] teleported to world 15.0,65.0,15.0\n[Alice] Fast traveling to Town\n"
				+ "[Alice] No such fast travel location!\n[Alice] " + RED + "You don't know where that place is\n"
				+ "[Alice] " + RED + "Usage: /ft <waypoint>\n"
				+ "[Bob] " + RED + "Walk there!  You don't deserve to fast travel.\n", said(out));
		assertTrue(out.contains("INFO: [FastTravel]No fast traveling for you!"));
	}

	@Test
	public void warpSkipsTheDiscoveryCheckButNeedsItsPermission() throws Exception {
		write("waypoints.txt", TOWN);
		// Alice has no player file entries, yet warps to Town, because warp does not check
		// discovery.
		String out = session("join Alice", "join Bob", "perm Alice fasttravel.waypointwarp", "Alice: /waypoint warp Town",
				"Bob: /waypoint warp Town");
		assertEquals("[Alice] teleported to world 15.0,65.0,15.0\n[Bob] " + RED + "You don't have permissions to do this\n",
				said(out));
	}

	@Test
	public void deleteRemovesTheWaypointForGoodWithItsPermission() throws Exception {
		write("waypoints.txt", "#comment", TOWN, "Farm: 30,64,30,world,40,70,40,35,65,35");
		// The final warp after the delete tells Alice nothing, because the waypoint is gone.
		String out = session("join Alice", "join Bob", "perm Alice fasttravel.waypointdelete fasttravel.waypointwarp",
				"Bob: /waypoint delete Town", "Alice: /waypoint delete Nowhere", "Alice: /waypoint delete Town",
				"Alice: /waypoint warp Town");
		assertEquals("[Bob] " + RED + "You don't have permissions to do this\n[Alice] No such fast travel location!\n"
				+ "[Alice] Waypoint deleted successfully\n", said(out));
		// The comment line and Farm stay in the file, in their order.
		assertEquals(Arrays.asList("#comment", "Farm: 30,64,30,world,40,70,40,35,65,35"),
				Files.readAllLines(file("waypoints.txt").toPath()));
	}

	@Test
	public void listShowsNineDiscoveredWaypointsAPage() throws Exception {
		List<String> waypoints = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		String page1 = "";
		// Ten waypoints are made, W1 to W10, each with both corners at i,0,i, and page 1 is
		// expected to hold only the first nine.
		for (int i = 1; i <= 10; i++) {
			waypoints.add("W" + i + ": " + i + ",0," + i + ",world," + i + ",0," + i + "," + i + ",1," + i);
			names.add("W" + i);
			page1 += i < 10 ? "[Alice] " + RED + "W" + i + "\n" : "";
		}
		write("waypoints.txt", waypoints.toArray(new String[0]));
		write("players/Alice.txt", names.toArray(new String[0]));
		// Page 2 holds only W10, and "two" is not a number, so it gives the usage line.
		String out = session("join Alice", "Alice: /ftlist", "Alice: /fasttravellist 2", "Alice: /ftlist two");
		assertEquals("[Alice] " + GREEN + "Discovered Waypoints, page " + RED + "1" + GREEN + " of " + RED + "2\n" + page1
				+ "[Alice] " + GREEN + "Discovered Waypoints, page " + RED + "2" + GREEN + " of " + RED + "2\n"
				+ "[Alice] " + RED + "W10\n[Alice] " + RED + "Usage: /ftlist <page>\n", said(out));
	}

	@Test
	public void helpListsTheSubCommandsThePlayerMayUse() throws Exception {
		// With only the warp permission, help lists just the warp line and toggle is refused,
		// while the console /waypoint is answered in the log.
		String out = session("join Alice", "perm Alice fasttravel.waypointwarp", "Alice: /waypoint",
				"Alice: /waypoint toggle", "/waypoint");
		assertEquals("[Alice] " + GREEN + "FastTravel version 1.0\n[Alice] " + GREEN + "/waypoint warp - " + RED
				+ " warps you to a waypoint\n[Alice] " + RED + "You don't have permissions to do this\n", said(out));
		assertTrue(out.contains("INFO: [FastTravel]FastTravel version 1.0"));
	}

	@Test
	public void discoveriesAreReadBackAfterQuitAndRestart() throws Exception {
		write("waypoints.txt", TOWN);
		// Within one session, quitting and rejoining keeps Town discovered. The second session
		// then reads it back from the player file written in the first.
		String first = session("join Alice", "perm Alice fasttravel.discover", "move Alice 15 64 15", "quit Alice",
				"join Alice", "perm Alice fasttravel.ft", "Alice: /ft Town");
		assertTrue(first.contains("[Alice] Fast traveling to Town"));
		String second = session("join Alice", "perm Alice fasttravel.ft", "Alice: /ft Town");
		assertEquals("[Alice] teleported to world 15.0,65.0,15.0\n[Alice] Fast traveling to Town\n", said(second));
	}
}
