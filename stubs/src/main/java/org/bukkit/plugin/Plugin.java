package org.bukkit.plugin;

/**
 * Stand-in for a loaded Bukkit plug-in.
 */
public interface Plugin {
}
