/*
 * Keeps waypoints in static maps keyed by name, each holding the blocks that fill a cuboid and a
 * spawn Location, and stores them as lines in waypoints.txt in the plugin's data folder. Creating
 * a waypoint appends a line, setting a spawn rewrites the matching line, and deleting rewrites the
 * file without it. In each case the maps change only after the file I/O succeeds. Lookups scan
 * every block of every waypoint, matching coordinates and world. Selection corners and the last
 * cuboid entered are kept per player name, and discovered waypoints are read from
 * PlayerWaypointManager.
 */
package com.Pridalin.FastTravel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class WaypointManager {


	/**
	 * Waypoint name to every block inside its cuboid; static, so all instances share it.
	 */
	static HashMap<String, List<Block>> waypointscuboid = new HashMap<String, List<Block>>();
	/**
	 * Player name to the first selection corner; isCuboidSelected needs this and cs2 both set.
	 */
	static HashMap<String, Location> cs1 = new HashMap<String, Location>();
	static HashMap<String, Location> cs2 = new HashMap<String, Location>();
	/**
	 * Player name to the waypoint name recorded by isInNewCuboid; only written while no non-null
	 * entry exists.
	 */
	static HashMap<String, String> lastcuboid = new HashMap<String, String>();
	/**
	 * Waypoint name to the teleport destination.
	 */
	static HashMap<String, Location> waypointspawn = new HashMap<String, Location>();
	List<Player> csoff = new ArrayList<Player>();
	FastTravelMain p;

	public WaypointManager(FastTravelMain plugin) {
		p = plugin;
	}

	/**
	 * Teleports player to specified waypoint
	 * 
	 * @param player
	 *            Player to teleport
	 * @param waypoint
	 *            String to waypoint
	 * @return True or False based on success
	 */
	public boolean fastTravel(Player player, String waypoint) {
		// Needs both a spawn and a cuboid entry, unlike warpToWaypoint, which checks the spawn
		// only.
		if (waypointspawn.get(waypoint) != null &&
				waypointscuboid.get(waypoint) != null) {
			player.teleport(waypointspawn.get(waypoint));
			return true;
		}
		return false;
	}

	public boolean warpToWaypoint(Player player, String waypoint) {
		if (waypointspawn.get(waypoint) != null) {
			player.teleport(waypointspawn.get(waypoint));
			return true;
		} else return false;
	}

	/**
	 * Checks if cuboid is selected by player
	 * 
	 * @param player
	 *            Player to check
	 * @return True or False based on success
	 */
	public boolean isCuboidSelected(Player player) {
		if (cs1.get(player.getName()) != null && cs2.get(player.getName()) != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns the name of a waypoint given a block
	 * 
	 * @param block
	 *            Block to check for
	 * @return If waypoint is found at the block, it returns waypoint name. If
	 *         there is no waypoint found, it returns null.
	 */
	public String getCuboidName(Block block) {
		// Linear scan over every block of every waypoint; the first list containing a block with
		// matching x, y, z and world wins.
		for (List<Block> x : waypointscuboid.values()) {
			for (Block z : x) {
				// Block locations carry whole-number coordinates, so exact == on the doubles
				// matches; worlds are compared by reference.
				if (z.getLocation().getX() == block.getLocation().getX() && z.getLocation().getY() == block.getLocation().getY()
						&& z.getLocation().getZ() == block.getLocation().getZ() && z.getWorld() == block.getWorld()) {
					// Looks the name up by list equality, so if two names held equal lists, the
					// map's iteration order decides.
					return this.getKeyByValue(waypointscuboid, x);
				}
			}
		}
		return null;

	}

	/**
	 * The first call for a player stores the current cuboid name, which may be null, and returns
	 * true. A stored null reads as absent, so calls keep returning true until the player is in a
	 * cuboid. After that, the result is true only inside a cuboid whose name differs, ignoring
	 * case, from the stored one, which this method then leaves unchanged.
	 */
	public boolean isInNewCuboid(Player player, Block block) {
		String oldcuboidname = null;
		String cuboidname = null;
		if (lastcuboid.get(player.getName()) != null) {
			oldcuboidname = lastcuboid.get(player.getName());
		}

		for (List<Block> x : waypointscuboid.values()) {
			for (Block z : x) {
				if (z.getLocation().getX() == block.getLocation().getX() && z.getLocation().getY() == block.getLocation().getY()
						&& z.getLocation().getZ() == block.getLocation().getZ() && z.getWorld() == block.getWorld()) {
					// The scan does not stop, so the last matching block sets the name.
					cuboidname = this.getCuboidName(z);
				}
			}
		}

		if (oldcuboidname == null) {
			lastcuboid.put(player.getName(), this.getCuboidName(block));
			return true;
		}

		// Being outside every cuboid never counts as new.
		if (cuboidname == null) {
			return false;
		}

		if (cuboidname.equalsIgnoreCase(oldcuboidname)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns whether or not the block lies inside any waypoint
	 * 
	 * @param block
	 *            Block to check for
	 * @return If the block is part of a waypoint, it returns true. If
	 *         there is no waypoint found, it returns false.
	 */
	public boolean isInCuboid(Player player, Block block) {
		// Same coordinate-and-world match as getCuboidName, but it stops at the first hit without
		// resolving a name.
		for (List<Block> x : waypointscuboid.values()) {
			for (Block z : x) {
				if (z.getLocation().getX() == block.getLocation().getX() && z.getLocation().getY() == block.getLocation().getY()
						&& z.getLocation().getZ() == block.getLocation().getZ() && z.getWorld() == block.getWorld()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True means not yet discovered: the player has no entry, or no name in their list equals the
	 * waypoint ignoring case.
	 */
	public boolean isDiscovering(Player player, String waypoint) {
		if (PlayerWaypointManager.discovered.containsKey(player.getName())) {
			for (String x : PlayerWaypointManager.discovered.get(player.getName())) {
				if (x.equalsIgnoreCase(waypoint))
					return false;
			}
		} else {
			return true;
		}
		return true;
	}

	public Block[] getCuboidCorners(List<Block> blocks) {
		int minx = 0;
		// miny of -1 marks that no block has been seen yet; the first block seeds all six bounds
		// and the world. Blocks (1,5,3) and (4,2,0) give corners (1,2,0) and (4,5,3).
		int miny = -1;
		int minz = 0;
		int maxx = 0;
		int maxy = -1;
		int maxz = 0;
		World w = null;

		for (Block b : blocks) {
			if (miny == -1) {
				w = b.getWorld();
				minx = b.getX();
				miny = b.getY();
				minz = b.getZ();
				maxx = b.getX();
				maxy = b.getY();
				maxz = b.getZ();
				continue;
			}
			minx = Math.min(minx, b.getX());
			miny = Math.min(miny, b.getY());
			minz = Math.min(minz, b.getZ());
			maxx = Math.max(maxx, b.getX());
			maxy = Math.max(maxy, b.getY());
			maxz = Math.max(maxz, b.getZ());
		}

		// The world is set only by the first block, so null here means the list was empty.
		if (w == null)
			return null;

		Block[] t = new Block[2];
		t[0] = new Location(w, minx, miny, minz).getBlock();
		t[1] = new Location(w, maxx, maxy, maxz).getBlock();

		return t;
	}

	/**
	 * Corners may be given in any order, and bounds are inclusive: (0,0,0) and (2,1,0) give 3*2*1
	 * = 6 blocks, filled x, then y, then z. Returns null for corners in different worlds.
	 */
	public List<Block> getBlocksInCuboid(Location loc1, Location loc2) {
		if (loc1.getWorld() != loc2.getWorld())
			return null;

		int minx = Math.min(loc1.getBlockX(), loc2.getBlockX());
		int miny = Math.min(loc1.getBlockY(), loc2.getBlockY());
		int minz = Math.min(loc1.getBlockZ(), loc2.getBlockZ());

		int maxx = Math.max(loc1.getBlockX(), loc2.getBlockX());
		int maxy = Math.max(loc1.getBlockY(), loc2.getBlockY());
		int maxz = Math.max(loc1.getBlockZ(), loc2.getBlockZ());

		List<Block> blocks = new ArrayList<Block>();

		for (int x = minx; x <= maxx; x++)
			for (int y = miny; y <= maxy; y++)
				for (int z = minz; z <= maxz; z++)
					blocks.add(new Location(loc1.getWorld(), x, y, z).getBlock());

		return blocks;
	}

	public boolean setWaypointSpawn(String waypoint, Location loc) {
		if (waypointspawn.containsKey(waypoint) && waypointscuboid.containsKey(waypoint)) {
			try {
				// Reads the whole file into memory, then overwrites it with the collected lines.
				File waypoints = new File(p.getDataFolder().getPath() + File.separator + "waypoints.txt");
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(waypoints)));
				String l;
				List<String> lines = new ArrayList<String>();
				while ((l = br.readLine()) != null) {
					Location x1;
					Location x2;
					// Line layout is "name: x1,y1,z1,world,x2,y2,z2,sx,sy,sz". The rewrite puts
					// the min and max corners of the stored blocks in place of the original
					// points, and only the coordinates of the new spawn, not its world.
					if (l.startsWith(waypoint + ": ")) {
						Block[] b = this.getCuboidCorners(waypointscuboid.get(waypoint));
						x1 = b[0].getLocation();
						x2 = b[1].getLocation();
						l = waypoint + ": " + x1.getX() + "," + x1.getY() + "," + x1.getZ() + "," + x1.getWorld().getName() + ","
								+ x2.getX() + "," + x2.getY() + "," + x2.getZ() + "," + loc.getX() + "," + loc.getY()
								+ "," + loc.getZ();
					}
					lines.add(l);
				}
				br.close();
				BufferedWriter bw = new BufferedWriter(new FileWriter(waypoints));
				for (String x : lines) {
					bw.write(x);
					bw.newLine();
				}
				bw.flush();
				bw.close();
			} catch (IOException ioe) {
				return false;
			}
			// The in-memory spawn changes only after the file is rewritten.
			waypointspawn.put(waypoint, loc);
			return true;
		}
		return false;
	}

	public boolean createWaypointCuboid(Location loc1, Location loc2, String waypoint, Location spawn) {
		// Returns false before any file write when the corners lie in different worlds; the fill
		// below uses the same inclusive bounds as getBlocksInCuboid.
		if (loc1.getWorld() != loc2.getWorld())
			return false;

		int minx = Math.min(loc1.getBlockX(), loc2.getBlockX());
		int miny = Math.min(loc1.getBlockY(), loc2.getBlockY());
		int minz = Math.min(loc1.getBlockZ(), loc2.getBlockZ());

		int maxx = Math.max(loc1.getBlockX(), loc2.getBlockX());
		int maxy = Math.max(loc1.getBlockY(), loc2.getBlockY());
		int maxz = Math.max(loc1.getBlockZ(), loc2.getBlockZ());

		List<Block> blocks = new ArrayList<Block>();

		for (int x = minx; x <= maxx; x++)
			for (int y = miny; y <= maxy; y++)
				for (int z = minz; z <= maxz; z++)
					blocks.add(new Location(loc1.getWorld(), x, y, z).getBlock());

		try {
			File plugindir = new File(p.getDataFolder().getPath());
			File waypointfile = new File(plugindir.getPath() + File.separator + "waypoints.txt");
			// The true flag appends, so an earlier line with the same name stays in the file,
			// while the map entries below are replaced.
			BufferedWriter bw = new BufferedWriter(new FileWriter(waypointfile, true));
			// Writes the raw corner doubles as given, not block-aligned, plus the spawn
			// coordinates without its world.
			bw.write(waypoint + ": " + loc1.getX() + "," + loc1.getY() + "," + loc1.getZ() + ","
					+ loc1.getWorld().getName() + "," + loc2.getX() + "," + loc2.getY() + "," + loc2.getZ() + ","
					+ spawn.getX() + "," + spawn.getY() + "," + spawn.getZ());
			bw.newLine();
			bw.flush();
			bw.close();
		} catch (IOException ioe) {
			return false;
		}

		waypointspawn.put(waypoint, spawn);
		waypointscuboid.put(waypoint, blocks);
		return true;
	}

	public boolean deleteWaypoint(String waypoint) {
		// Only the spawn map decides whether the waypoint exists.
		if (!waypointspawn.containsKey(waypoint))
			return false;
		try {
			File waypoints = new File(p.getDataFolder().getPath() + File.separator + "waypoints.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(waypoints)));
			String l;
			List<String> lines = new ArrayList<String>();
			while ((l = br.readLine()) != null) {
				// The name is everything before the first colon, as loadFiles reads it.
				if (l.startsWith("#") || !l.split("[:]", 2)[0].equals(waypoint))
					lines.add(l);
			}
			br.close();
			BufferedWriter bw = new BufferedWriter(new FileWriter(waypoints));
			for (String x : lines) {
				bw.write(x);
				bw.newLine();
			}
			bw.flush();
			bw.close();
		} catch (IOException ioe) {
			return false;
		}
		// Both maps drop the name only after the file has been rewritten without it.
		waypointspawn.remove(waypoint);
		waypointscuboid.remove(waypoint);
		return true;
	}

	/**
	 * Linear scan using value.equals, so value must not be null; returns null when no entry
	 * matches.
	 */
	private <T, E> T getKeyByValue(Map<T, E> map, E value) {
		for (Map.Entry<T, E> entry : map.entrySet()) {
			if (value.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}

}
