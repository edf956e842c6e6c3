package org.bukkit.event;

import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Stand-in for a Bukkit event, with the event types and priorities of the old registration.
 */
public abstract class Event {
	public enum Type {
		PLAYER_MOVE(PlayerMoveEvent.class), PLAYER_INTERACT(PlayerInteractEvent.class),
		PLAYER_JOIN(PlayerJoinEvent.class), PLAYER_QUIT(PlayerQuitEvent.class);

		public final Class<? extends Event> eventClass;

		Type(Class<? extends Event> eventClass) {
			this.eventClass = eventClass;
		}
	}

	public enum Priority {
		/**
		 * Bukkit also has Lowest, Low, High, Highest, Monitor.
		 */
		Normal
	}
}
