package org.bukkit.event;

/**
 * Stand-in for the priorities of annotated handlers; the stand-in calls handlers in the order they
 * were registered.
 */
public enum EventPriority {
	HIGHEST
}
