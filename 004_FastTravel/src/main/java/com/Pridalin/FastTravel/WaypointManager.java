/*
 * Keeps the waypoint regions as Cuboid objects in a static list, answers which region a name,
 * block, location or player belongs to, and stores each region as one line of waypoints.txt in the
 * plugin data folder. Names match case-insensitively and lookups take the first match in list
 * order. createWaypointCuboid appends a line and then adds the cuboid; deleteWaypoint rewrites the
 * file without matching lines and then removes every matching cuboid. isDiscovering checks names
 * against PlayerWaypointManager's discovered map.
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
import java.util.Iterator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class WaypointManager {
	/**
	 * cs1 and cs2 hold one location per player name; isCuboidSelected counts a selection only when
	 * both are set.
	 */
	static HashMap<String, Location> cs1 = new HashMap<String, Location>();
	static HashMap<String, Location> cs2 = new HashMap<String, Location>();
	/**
	 * Read by isInNewCuboid as the region a player was last recorded in, keyed by player name.
	 */
	static HashMap<String, Cuboid> lastcuboid = new HashMap<String, Cuboid>();
	static List<Cuboid> cuboids = new ArrayList<Cuboid>();
	List<Player> csoff = new ArrayList<Player>();

	FastTravelMain p;

	public WaypointManager(FastTravelMain plugin) {
		p = plugin;
	}

	public boolean fastTravel(final Player player, final String waypoint) {
		final Iterator<Cuboid> iterator = cuboids.iterator();
		while (iterator.hasNext()) {
			final Cuboid c = iterator.next();
			// The first case-insensitive name match wins and the player goes to its spawn; false
			// means no cuboid has the name.
			if (c.getName().equalsIgnoreCase(waypoint)) {
				player.teleport(c.getSpawn());
				return true;
			}
		}
		return false;
	}

	public boolean cuboidExists(final String name) {
		final Iterator<Cuboid> iterator = cuboids.iterator();
		while (iterator.hasNext()) {
			final Cuboid c = iterator.next();
			if (c.getName().equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	public boolean isCuboidSelected(final Player player) {
		if (cs1.get(player.getName()) != null
				&& cs2.get(player.getName()) != null)
			return true;
		return false;
	}

	public String getCuboidName(final Block block) {
		final Iterator<Cuboid> iterator = cuboids.iterator();
		while (iterator.hasNext()) {
			final Cuboid c = iterator.next();
			if (c.isInCuboid(block))
				return c.getName();
		}
		return null;
	}

	public Cuboid getCuboid(final Block block) {
		return getCuboid(block.getLocation());
	}

	public Cuboid getCuboid(final Location loc) {
		final Iterator<Cuboid> iterator = cuboids.iterator();
		while (iterator.hasNext()) {
			final Cuboid c = iterator.next();
			if (c.isInCuboid(loc))
				return c;
		}
		return null;
	}

	/**
	 * Once a last cuboid is recorded, this returns false only while the block is still in a cuboid
	 * of that name.
	 */
	public boolean isInNewCuboid(final Player player, final Block block) {
		// A block outside every cuboid is never new.
		if (!isInCuboid(block))
			return false;
		Cuboid oldcuboid = null;
		if (lastcuboid.get(player.getName()) != null)
			oldcuboid = lastcuboid.get(player.getName());

		if (oldcuboid == null)
			return true;

		final Iterator<Cuboid> iterator = cuboids.iterator();
		while (iterator.hasNext()) {
			final Cuboid c = iterator.next();
			// Matching is by name, so any cuboid sharing the old name counts as the same place.
			// Example: last cuboid Town, block inside a cuboid named town gives false; inside only
			// Farm gives true.
			if (c.isInCuboid(block) && c.getName().equalsIgnoreCase(oldcuboid.getName()))
				return false;
		}

		return true;
	}

	public boolean isInCuboid(final Block block) {
		final Iterator<Cuboid> iterator = cuboids.iterator();
		while (iterator.hasNext()) {
			final Cuboid c = iterator.next();
			if (c.isInCuboid(block.getLocation()))
				return true;
		}
		return false;
	}

	public boolean isInCuboid(final Player player) {
		final Iterator<Cuboid> iterator = cuboids.iterator();
		while (iterator.hasNext()) {
			final Cuboid c = iterator.next();
			if (c.isInCuboid(player.getLocation()))
				return true;
		}
		return false;
	}

	public boolean isInCuboid(final Location loc) {
		final Iterator<Cuboid> iterator = cuboids.iterator();
		while (iterator.hasNext()) {
			final Cuboid c = iterator.next();
			if (c.isInCuboid(loc))
				return true;
		}
		return false;
	}

	public boolean isDiscovering(final Player player, final String waypoint) {
		// True means the waypoint is absent from the player's cached list, including when there is
		// no list. Example: cached [Town], TOWN gives false, Farm gives true.
		if (PlayerWaypointManager.discovered.containsKey(player.getName())) {
			final List<String> l = PlayerWaypointManager.discovered.get(player
					.getName());
			final Iterator<String> iterator = l.iterator();
			while (iterator.hasNext()) {
				final String x = iterator.next();
				if (x.equalsIgnoreCase(waypoint))
					return false;
			}
		}
		return true;
	}

	public boolean setWaypointSpawn(final String waypoint, final Location loc) {
		final Iterator<Cuboid> iterator = cuboids.iterator();
		while (iterator.hasNext()) {
			final Cuboid c = iterator.next();
			if (c.getName().equalsIgnoreCase(waypoint)) {
				c.setSpawn(loc);
				return true;
			}
		}
		return false;
	}

	public boolean createWaypointCuboid(final Location loc1, final Location loc2,
			final String waypoint, final Location spawn) {
		// Worlds are compared by reference; only loc1's world name is written, so the second
		// corner and spawn are stored as bare coordinates.
		if (loc1.getWorld() != loc2.getWorld())
			return false;
		try {
			final File plugindir = new File(p.getDataFolder().getPath());
			final File waypointfile = new File(plugindir.getPath()
					+ File.separator + "waypoints.txt");
			final BufferedWriter bw = new BufferedWriter(new FileWriter(waypointfile, true));
			// Line format: name, a colon and a space, then ten comma-separated values: corner one
			// x,y,z, its world name, corner two x,y,z, spawn x,y,z.
			bw.write(waypoint + ": " + loc1.getX() + "," + loc1.getY() + ","
					+ loc1.getZ() + "," + loc1.getWorld().getName() + ","
					+ loc2.getX() + "," + loc2.getY() + "," + loc2.getZ() + ","
					+ spawn.getX() + "," + spawn.getY() + "," + spawn.getZ());
			bw.newLine();
			bw.flush();
			bw.close();
		} catch (IOException ioe) {
			return false;
		}
		// The cuboid joins the list only after the write succeeds; names are not checked for
		// uniqueness, so a repeated name adds an entry that name lookups reach only after the
		// first.
		cuboids.add(new Cuboid(loc1, loc2, spawn, waypoint));
		return true;
	}

	public boolean deleteWaypoint(final String waypoint) {
		if (!cuboidExists(waypoint))
			return false;
		try {
			final File waypointfile = new File(p.getDataFolder().getPath()
					+ File.separator + "waypoints.txt");
			final BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(
					waypointfile)));
			final List<String> lines = new ArrayList<String>();
			String l;
			while ((l = br.readLine()) != null) {
				// The name is everything before the first colon, as loadFiles reads it.
				if (l.startsWith("#") || !l.split("[:]", 2)[0].equalsIgnoreCase(waypoint))
					lines.add(l);
			}
			br.close();
			// Reopening without append empties the file before the kept lines, comment lines
			// included, are written back.
			final BufferedWriter bw = new BufferedWriter(new FileWriter(waypointfile));
			for (final String x : lines) {
				bw.write(x);
				bw.newLine();
			}
			bw.flush();
			bw.close();
		} catch (IOException ioe) {
			return false;
		}
		// Removing through the iterator avoids a ConcurrentModificationException and drops every
		// cuboid with the name; if the file work failed, the list is unchanged.
		final Iterator<Cuboid> iterator = cuboids.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getName().equalsIgnoreCase(waypoint))
				iterator.remove();
		}
		return true;
	}

}
