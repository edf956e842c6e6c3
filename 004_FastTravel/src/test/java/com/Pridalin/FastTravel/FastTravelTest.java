package com.Pridalin.FastTravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Jobs of part 004, played in the stand-in server.
 */
public class FastTravelTest extends EveryPartTest {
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
				+ "[Alice] teleported to world 0.0,65.62,0.0\n", said(out));
		assertTrue(Files.readAllLines(file("waypoints.txt").toPath())
				.contains("Town: 10.0,64.0,10.0,world,20.0,70.0,20.0,0.0,65.62,0.0"));
	}

	@Test
	public void walkingInDiscoversOnceAndSaysEnterAndLeaveOnce() throws Exception {
		// Farm spans x 21 to 25 and so borders Town, whose x range ends at 20.
		write("waypoints.txt", TOWN, "Farm: 21,64,10,world,25,70,20,23,65,15");
		// The move to 22,64,15 goes straight from Town into Farm. Farm is then discovered and
		// entered with no leave message for Town, and the final move gives only a leave message
		// for Farm.
		String out = session("join Alice", "join Bob", "perm Alice fasttravel.discover", "move Bob 15 64 15",
				"move Alice 15 64 15", "move Alice 16 64 16", "move Alice 30 64 30", "move Alice 31 64 31",
				"move Alice 15 64 15", "move Alice 22 64 15", "move Alice 30 64 30");
		assertEquals(DISCOVERED + "[Alice] Now entering: Town\n[Alice] " + RED + "Now leaving: Town\n"
				+ "[Alice] Now entering: Town\n[Alice] " + GREEN + "You have discovered " + RED
				+ "Farm\n[Alice] effect BLAZE_SHOOT\n[Alice] Now entering: Farm\n[Alice] " + RED + "Now leaving: Farm\n",
				said(out));
		// Discoveries are appended in the order they were made.
		assertEquals(Arrays.asList("#DiscoveredLocations:", "Town", "Farm"),
				Files.readAllLines(file("players/Alice.txt").toPath()));
	}

	@Test
	public void cuboidHoldsBothCornerBlocksInItsOwnWorldOnly() throws Exception {
		write("waypoints.txt", TOWN);
		// Blocks 9, 21 and 71 lie just outside Town, the nether point is in the wrong world, and
		// 20,70,10 is its corner block, which is inside.
		String out = session("join Alice", "perm Alice fasttravel.discover", "move Alice 9.9 64 15",
				"move Alice 21 64 15", "move Alice 15 71 15", "move Alice 15 64 15 world_nether",
				"move Alice 20.9 70.5 10 world");
		assertEquals(DISCOVERED + "[Alice] Now entering: Town\n", said(out));
	}
}
