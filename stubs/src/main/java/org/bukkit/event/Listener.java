package org.bukkit.event;

/**
 * Stand-in for Bukkit's listener mark: a class with event handlers.
 */
public interface Listener {
}
