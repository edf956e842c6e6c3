package com.Pridalin.FastTravel;

import org.bukkit.Location;
import org.bukkit.block.Block;

/**
 * A named box between two corner locations, inclusive of both corners' blocks, with the spawn that
 * fast travel teleports to.
 */
public class Cuboid {
	private final Location corner1;
	private final Location corner2;
	private Location spawn;
	private final String name;

	public Cuboid(final Location corner1, final Location corner2, final Location spawn,
			final String name) {
		this.corner1 = corner1;
		this.corner2 = corner2;
		this.spawn = spawn;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Location getSpawn() {
		return spawn;
	}

	public void setSpawn(final Location spawn) {
		this.spawn = spawn;
	}

	public boolean isInCuboid(final Location loc) {
		// Worlds are compared by reference, as in WaypointManager.
		if (loc.getWorld() != corner1.getWorld())
			return false;
		// Block coordinates are compared, so 20.9 floors to 20 and lies inside a 10..20 box, while
		// 9.9 floors to 9, outside.
		return between(loc.getBlockX(), corner1.getBlockX(), corner2.getBlockX())
				&& between(loc.getBlockY(), corner1.getBlockY(), corner2.getBlockY())
				&& between(loc.getBlockZ(), corner1.getBlockZ(), corner2.getBlockZ());
	}

	public boolean isInCuboid(final Block block) {
		return isInCuboid(block.getLocation());
	}

	/**
	 * Corners may come in either order: a=20, b=10 gives 10..20.
	 */
	private static boolean between(final int value, final int a, final int b) {
		return value >= Math.min(a, b) && value <= Math.max(a, b);
	}
}
