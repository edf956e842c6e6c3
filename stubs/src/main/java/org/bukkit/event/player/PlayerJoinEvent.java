package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in for a player coming online.
 */
public class PlayerJoinEvent extends PlayerEvent {
	public PlayerJoinEvent(Player player) {
		super(player);
	}
}
