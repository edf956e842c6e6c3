package org.bukkit.event.player;

import org.bukkit.event.Listener;

/**
 * Stand-in for the old-style player listener: a plug-in overrides the handlers it registers.
 */
public class PlayerListener implements Listener {
	public void onPlayerMove(PlayerMoveEvent event) {
	}

	public void onPlayerInteract(PlayerInteractEvent event) {
	}

	public void onPlayerJoin(PlayerJoinEvent event) {
	}

	public void onPlayerQuit(PlayerQuitEvent event) {
	}
}
