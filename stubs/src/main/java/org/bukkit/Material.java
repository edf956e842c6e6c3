package org.bukkit;

/**
 * Stand-in for Bukkit's materials: a few items with their ids.
 */
public enum Material {
	/**
	 * Only three items here, while Bukkit's Material lists every one.
	 */
	AIR(0), STICK(280), ENDER_PEARL(368);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	/**
	 * Gives null for an id that no entry has.
	 */
	public static Material getMaterial(int id) {
		for (Material m : values()) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}
}
