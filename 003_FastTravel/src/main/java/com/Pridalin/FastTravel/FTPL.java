/*
 * Handles player events. Each move is checked against waypoint areas, which triggers discovery and
 * the entering and leaving messages. Ender pearl clicks store two selection corners in
 * WaypointManager's static maps, and joining or quitting loads or drops the player's discovered
 * list in PlayerWaypointManager. All of this state is reached through the plugin instance passed
 * to the constructor.
 */
package com.Pridalin.FastTravel;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class FTPL extends PlayerListener{
	
	FastTravelMain p;
	public FTPL(FastTravelMain plugin){
		p = plugin;
	}
	public void onPlayerMove(PlayerMoveEvent event)
	{
		Player player = event.getPlayer();
		if(!player.hasPermission("fasttravel.discover"))
		{
			return;
		}
		// The destination block decides the test, not the block the player is leaving, so the
		// messages fire on the step that crosses the boundary.
		if(p.wm.isInCuboid(player, event.getTo().getBlock()))
		{
			String cn = p.wm.getCuboidName(event.getTo().getBlock());
			if(p.wm.isDiscovering(player, cn))
			{
				p.pwm.discover(player, cn);
				player.sendMessage(ChatColor.GREEN+"You have discovered " + ChatColor.RED +cn);
				player.playEffect(player.getLocation(), Effect.BOW_FIRE, 0);
			}
			// lastcuboid keeps, per player name, the area last entered. Storing null below makes
			// the leaving message fire only once after the player exits.
			if(p.wm.isInNewCuboid(player, event.getTo().getBlock()))
			{
				WaypointManager.lastcuboid.put(player.getName(), p.wm.getCuboidName(event.getTo().getBlock()));
				player.sendMessage(ChatColor.GREEN+"Now entering "+ChatColor.RED+p.wm.getCuboidName(event.getTo().getBlock()));
			}
		} else
		{
			if(WaypointManager.lastcuboid.get(player.getName()) != null)
			{
				player.sendMessage(ChatColor.GREEN + "Now leaving "+ChatColor.RED+WaypointManager.lastcuboid.get(player.getName()));
				WaypointManager.lastcuboid.put(player.getName(), null);
			}
		}
	}
	public void onPlayerInteract(PlayerInteractEvent event)
	{
		Player player = event.getPlayer();
		// Players who used /waypoint toggle are in nocuboid. They, and anyone listed in the
		// manager's csoff, keep the normal behaviour of their clicks.
		if(p.nocuboid.contains(player))
		{
			return;
		}
		if(!player.hasPermission("fasttravel.waypointcreate"))
		{
			return;
		}
		if(player.getItemInHand().getType() != Material.ENDER_PEARL)
		{
			return;
		}
		if(p.wm.csoff.contains(player))
		{
			return;
		}
		// The event is cancelled before the action is checked, so every ender pearl click that
		// passes the gates above is suppressed, including clicks on air that set no point.
		event.setCancelled(true);
		if(event.getAction() == Action.LEFT_CLICK_BLOCK)
		{
			WaypointManager.cs1.put(player.getName(), event.getClickedBlock().getLocation());
			player.sendMessage("Point 1 set!");
			return;
		} else if(event.getAction() == Action.RIGHT_CLICK_BLOCK)
		{
			WaypointManager.cs2.put(player.getName(), event.getClickedBlock().getLocation());
			player.sendMessage("Point 2 set!");
			return;
		}
		
	}
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		Player player = event.getPlayer();
		// Makes sure players/<name>.txt exists before loading, so a first-time player gets a
		// header-only file and an empty discovered list.
		File pf = new File(p.getDataFolder().getPath()+File.separator+"players");
		File pfile = new File(pf.getPath()+File.separator+player.getName()+".txt");
		if(!pf.exists())
		{
			pf.mkdir();
		}
		if(!pfile.exists())
		{
			p.pwm.createPlayerFile(player);
		}
		if(p.pwm.loadPlayerFile(player) != null)
		{
			PlayerWaypointManager.discovered.put(player.getName(), p.pwm.loadPlayerFile(player));
		}
	}
	public void onPlayerQuit(PlayerQuitEvent event)
	{
		// Only the in-memory list is dropped here. Each discovery was already appended to the
		// player's file when it was made.
		p.pwm.unloadPlayerFile(event.getPlayer());
	}

}
