package org.bukkit;

/**
 * Stand-in for Bukkit's static access point: gives the stand-in server that is running.
 */
public final class Bukkit {
	static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}
}
