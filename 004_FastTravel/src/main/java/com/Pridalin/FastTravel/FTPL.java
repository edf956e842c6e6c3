/*
 * Listens for player events: movement through waypoint cuboids drives discovery and the enter and
 * leave chat messages, clicks with the selector item record the two corner points of a new cuboid,
 * and join and quit load and unload each player's discovered-waypoint file. State is shared
 * through the plugin object. The waypoint manager's lastcuboid map records which cuboid a player
 * is in, and cs1 and cs2 hold the selected corners keyed by player name.
 * PlayerWaypointManager.discovered holds each player's discovered list. Message text and the
 * selector id come from FastTravelMain's static settings, which loadFiles fills from config.txt.
 */
package com.Pridalin.FastTravel;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class FTPL implements Listener {
	FastTravelMain plugin;
	
	
	public FTPL(FastTravelMain plugin) {
		this.plugin = plugin;
	}
	
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerMove(PlayerMoveEvent event) {
		// Ignores moves already cancelled by another listener, because the player never actually
		// reaches event.getTo().
		if (event.isCancelled()) {
			return;
		}
		
		Player player = event.getPlayer();
		if (!(player.hasPermission("fasttravel.discover"))) {
			return;
		}
		
		// Tests the destination rather than the current position, so messages fire on the move
		// that crosses the boundary.
		if (plugin.wm.isInCuboid(event.getTo())) {
			String cn = plugin.wm.getCuboidName(event.getTo().getBlock());
			
			if (plugin.wm.isDiscovering(player, cn)) {
				plugin.pwm.discover(player, cn);
				player.sendMessage(ChatColor.GREEN + "You have discovered " + ChatColor.RED + cn);
				player.playEffect(player.getLocation(), Effect.BLAZE_SHOOT, 0);
			}
			// lastcuboid holds the cuboid the player is currently inside, keyed by name. Updating
			// it here sends the enter message once per entry, not on every step inside the cuboid.
			if (plugin.wm.isInNewCuboid(player, event.getTo().getBlock())) {
				plugin.wm.lastcuboid.put(player.getName(),
						plugin.wm.getCuboid(event.getTo()));
				if (FastTravelMain.uemessage) {
					String x = FastTravelMain.emessage;
					// '%' becomes the cuboid name and '#' the player name, then rchat converts the
					// '&' codes; e.g. "&6Now entering: &b%" inside cuboid Spawn becomes "§6Now
					// entering: §bSpawn".
					x = x.replaceAll("%", plugin.wm.getCuboidName(event.getTo().getBlock()));
					x = x.replaceAll("#", player.getName());
					x = rchat(x);
					player.sendMessage(x);
				}
			}
		} else {
			// The player is outside every cuboid. A non-null entry means they just left one, so
			// the leave message is sent once and the entry is reset to null.
			if (plugin.wm.lastcuboid.get(player.getName()) != null) {
				if (FastTravelMain.ulmessage) {
					String x = ChatColor.RED + FastTravelMain.lmessage;
					x = x.replaceAll("%", plugin.wm.lastcuboid.get(player.getName()).getName());
					x = x.replaceAll("#", player.getName());
					x = rchat(x);
					player.sendMessage(x);
				}
				plugin.wm.lastcuboid.put(player.getName(), null);
			}
		}
	}
	
	/**
	 * Converts the sixteen codes '&0' to '&f' into the section-sign form used by chat formatting.
	 * Only lowercase a to f are replaced, so '&A' stays as typed.
	 */
	public String rchat(String s) {
		String x = s;
		x = x.replaceAll("&0", "§0");
		x = x.replaceAll("&1", "§1");
		x = x.replaceAll("&2", "§2");
		x = x.replaceAll("&3", "§3");
		x = x.replaceAll("&4", "§4");
		x = x.replaceAll("&5", "§5");
		x = x.replaceAll("&6", "§6");
		x = x.replaceAll("&7", "§7");
		x = x.replaceAll("&8", "§8");
		x = x.replaceAll("&9", "§9");
		x = x.replaceAll("&a", "§a");
		x = x.replaceAll("&b", "§b");
		x = x.replaceAll("&c", "§c");
		x = x.replaceAll("&d", "§d");
		x = x.replaceAll("&e", "§e");
		x = x.replaceAll("&f", "§f");
		return x;
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerInteract(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		// Players who ran /waypoint toggle keep normal use of the selector item.
		if (plugin.nocuboid.contains(player)) { return; }
		if (!player.hasPermission("fasttravel.waypointcreate")) {
			return;
		}
		// selector is a numeric item id read from config.txt and is resolved to a Material on
		// every click.
		if (player.getItemInHand().getType() != Material.getMaterial(FastTravelMain.selector)) {
			return;
		}
		if (plugin.wm.csoff.contains(player)) { return; }
		// The event is cancelled before the action is checked, so any click with the tool is
		// suppressed, including clicks on air. Only block clicks store a point.
		event.setCancelled(true);
		if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
			// Left click stores corner 1 and right click stores corner 2, keyed by player name;
			// /waypoint create reads both.
			plugin.wm.cs1.put(player.getName(), event.getClickedBlock().getLocation());
			player.sendMessage("Point 1 set!");
		} else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			plugin.wm.cs2.put(player.getName(), event.getClickedBlock().getLocation());
			player.sendMessage("Point 2 set!");
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		File pf = new File(plugin.getDataFolder().getPath() + File.separator + "players");
		File pfile = new File(pf.getPath() + File.separator + player.getName() + ".txt");
		// Creates the players folder if it is missing, so the per-player file can be written
		// inside it.
		if (!pf.exists()) {
			pf.mkdir();
		}
		if (!pfile.exists()) {
			plugin.pwm.createPlayerFile(player);
		}
		// Only a non-null result is stored. The discovered map then backs /ft and /ftlist for this
		// player.
		if (plugin.pwm.loadPlayerFile(player) != null) {
			PlayerWaypointManager.discovered.put(player.getName(),
					plugin.pwm.loadPlayerFile(player));
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerQuit(PlayerQuitEvent event) {
		plugin.pwm.unloadPlayerFile(event.getPlayer());
	}	
}
