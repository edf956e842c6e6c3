package org.bukkit;

/**
 * Stand-in for a Bukkit world: only its name. The server holds one object for each world.
 */
public class World {
	private final String name;

	World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
