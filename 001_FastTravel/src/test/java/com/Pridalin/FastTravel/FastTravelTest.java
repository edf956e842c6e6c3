package com.Pridalin.FastTravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Jobs of part 001, played in the stand-in server.
 */
public class FastTravelTest extends EveryPartTest {
	static final String GOLD = "\u00a76", AQUA = "\u00a7b";
	static final String ENTERING = "[Alice] " + GOLD + "Now entering: " + AQUA + "Town\n";
	static final String DISCOVERED = "[Alice] " + GREEN + "You have discovered " + RED + "Town\n[Alice] effect BLAZE_SHOOT\n";

	@Test
	public void enableCreatesTheFilesInAnEmptyFolder() throws Exception {
		String out = session();
		assertTrue(out.contains("INFO: [FastTravel]Creating files..."));
		assertTrue(file("waypoints.txt").isFile() && file("players").isDirectory() && file("config.txt").isFile());
	}

	@Test
	public void createWritesTheWaypointWhichExistsAtOnce() throws Exception {
		String out = session("join Alice", "op Alice", "Alice: /waypoint create Town", "hold Alice 368",
				"click Alice left 10 64 10", "click Alice right 20 70 20", "Alice: /waypoint create Town",
				"Alice: /waypoint warp Town");
		assertEquals("[Alice] You didn't select a cuboid! Right/left click with an enderpearl!\n[Alice] Point 1 set!\n"
				+ "[Alice] Point 2 set!\n[Alice] Waypoint created successfully\n"
				+ "[Alice] teleported to world 0.0,64.0,0.0\n", said(out));
		assertTrue(Files.readAllLines(file("waypoints.txt").toPath())
				.contains("Town: 10.0,64.0,10.0,world,20.0,70.0,20.0,0.0,64.0,0.0"));
	}

	@Test
	public void walkingInDiscoversOnceAndSaysEnterAndLeaveOnce() throws Exception {
		write("waypoints.txt", TOWN);
		// Bob stands in Town without fasttravel.discover and is told nothing. Alice goes in, stays
		// in, leaves, stays out and comes back: that gives one discovery, two enter messages and
		// one leave message.
		String out = session("join Alice", "join Bob", "perm Alice fasttravel.discover", "move Bob 15 64 15",
				"move Alice 15 64 15", "move Alice 16 64 16", "move Alice 30 64 30", "move Alice 31 64 31",
				"move Alice 15 64 15");
		assertEquals(DISCOVERED + ENTERING + "[Alice] " + RED + GOLD + "Now leaving: " + AQUA + "Town\n" + ENTERING,
				said(out));
		assertEquals(Arrays.asList("#DiscoveredLocations:", "Town"),
				Files.readAllLines(file("players/Alice.txt").toPath()));
	}

	@Test
	public void cuboidHoldsBothCornerBlocksInItsOwnWorldOnly() throws Exception {
		write("waypoints.txt", TOWN);
		// Town covers blocks 10 to 20 and 64 to 70 in world. 9.9 floors to block 9, and 21 and 71
		// lie past the far corners. The nether point is in the wrong world. 20.9,70.5,10 floors to
		// 20,70,10, a corner block, so only the last move counts.
		String out = session("join Alice", "perm Alice fasttravel.discover", "move Alice 9.9 64 15",
				"move Alice 21 64 15", "move Alice 15 71 15", "move Alice 15 64 15 world_nether",
				"move Alice 20.9 70.5 10 world");
		assertEquals(DISCOVERED + ENTERING, said(out));
	}

	/**
	 * Each named player gets a player file holding only the name Town, with no header line, and
	 * the tests then treat Town as discovered.
	 */
	void knowTown(String... players) throws Exception {
		write("waypoints.txt", TOWN);
		for (String player : players) {
			write("players/" + player + ".txt", "Town");
		}
	}

	@Test
	public void travelCostsMoneyThroughVaultUnlessFree() throws Exception {
		write("config.txt", "ChargeMoney: true", "TravelCost: 25");
		knowTown("Alice", "Bob", "Carol");
		vault = true;
		// Alice's 10 is less than 25. Bob's 30 pays once and leaves 5, so his second try is
		// refused. Carol holds fasttravel.free and travels with no money set.
		String out = session("join Alice", "join Bob", "join Carol", "perm Alice fasttravel.ft", "perm Bob fasttravel.ft",
				"perm Carol fasttravel.ft fasttravel.free", "money Alice 10", "money Bob 30", "Alice: /ft Town",
				"Bob: /ft Town", "Bob: /ft Town", "Carol: /ft Town");
		assertEquals("[Alice] " + RED + "You need 25.00 to fast travel!\n[Bob] teleported to world 15.0,65.0,15.0\n"
				+ "[Bob] You have paid 25.00 to fast travel to Town\n[Bob] " + RED + "You need 25.00 to fast travel!\n"
				+ "[Carol] teleported to world 15.0,65.0,15.0\n[Carol] Fast traveling to Town\n", said(out));
	}

	@Test
	public void withoutVaultTravelIsFree() throws Exception {
		// Charging is on, but with vault false no Vault plug-in or economy is registered, so no
		// payment line appears.
		write("config.txt", "ChargeMoney: true", "TravelCost: 25");
		knowTown("Alice");
		String out = session("join Alice", "perm Alice fasttravel.ft", "Alice: /ft Town");
		assertEquals("[Alice] teleported to world 15.0,65.0,15.0\n[Alice] Fast traveling to Town\n", said(out));
	}

	@Test
	public void aCostThatIsNoNumberOrNegativeWarnsAndTenIsCharged() throws Exception {
		// Both TravelCost lines give a warning, the second printed as the parsed double -5.0, and
		// Alice is charged 10 out of her 15.
		write("config.txt", "ChargeMoney: true", "TravelCost: abc", "TravelCost: -5");
		knowTown("Alice");
		vault = true;
		String out = session("join Alice", "perm Alice fasttravel.ft", "money Alice 15", "Alice: /ft Town");
		assertTrue(out.contains("WARNING: [FastTravel]\"abc\" is not a valid number, travel cost defaulting to 10"));
		assertTrue(out.contains("WARNING: [FastTravel]\"-5.0\" is negative, defaulting travel cost to 10"));
		assertTrue(out.contains("[Alice] You have paid 10.00 to fast travel to Town"));
	}

	@Test
	public void waypointPermsNeedTheWaypointsOwnPermission() throws Exception {
		write("config.txt", "WaypointPerms: true");
		knowTown("Alice", "Bob");
		String out = session("join Alice", "join Bob", "perm Alice fasttravel.ft",
				"perm Bob fasttravel.ft fasttravel.ft.Town", "Alice: /ft Town", "Bob: /ft Town");
		assertEquals("[Alice] " + RED + "You aren't allowed to fast travel to Town\n"
				+ "[Bob] teleported to world 15.0,65.0,15.0\n[Bob] Fast traveling to Town\n", said(out));
	}
}
