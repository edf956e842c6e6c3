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

/**
 * Listener for movement, selector clicks, join and quit. The enter and leave messages and the
 * selection item come from config.txt through the static fields of FastTravelMain.
 */
public class FTPL extends PlayerListener {
	FastTravelMain p;
	
	public FTPL(FastTravelMain plugin){
		p = plugin;
	}
	
	public void onPlayerMove(PlayerMoveEvent event){
		Player player = event.getPlayer();
		// Without fasttravel.discover nothing below runs, so such a player gets no enter or leave
		// message and lastcuboid is not updated.
		if (!player.hasPermission("fasttravel.discover")){
			return;
		}
		// The destination block is tested, since the player has not moved yet when the event
		// fires.
		if (p.wm.isInCuboid(player, event.getTo().getBlock())){
			String cn = p.wm.getCuboidName(event.getTo().getBlock());
			// Discovery is checked before entry, so "You have discovered" comes ahead of the enter
			// message.
			if (p.wm.isDiscovering(player, cn)){
				p.pwm.discover(player, cn);
				player.sendMessage(ChatColor.GREEN+"You have discovered "+ChatColor.RED+cn);
				player.playEffect(player.getLocation(), Effect.BOW_FIRE, 0);
			}
			// lastcuboid holds the cuboid the player is in, so the enter message is sent once per
			// entry.
			if (p.wm.isInNewCuboid(player, event.getTo().getBlock())){
				WaypointManager.lastcuboid.put(player.getName(), cn);
				if (FastTravelMain.uemessage){
					// % becomes the waypoint name and # the player name.
					player.sendMessage(FastTravelMain.emessage.replace("%", cn).replace("#", player.getName()));
				}
			}
		} else if (WaypointManager.lastcuboid.get(player.getName())!=null){
			// Outside every cuboid, a name left in lastcuboid means the player just left it.
			if (FastTravelMain.ulmessage){
				player.sendMessage(FastTravelMain.lmessage.replace("%", WaypointManager.lastcuboid.get(player.getName())).replace("#", player.getName()));
			}
			// Storing null has the same effect on get as removing the entry.
			WaypointManager.lastcuboid.put(player.getName(), null);
		}
	}
	
	public void onPlayerInteract(PlayerInteractEvent event){
		Player player = event.getPlayer();
		if (p.nocuboid.contains(player)){
			return;
		}
		if (!player.hasPermission("fasttravel.waypointcreate")){
			return;
		}
		if (player.getItemInHand().getType()!=Material.getMaterial(FastTravelMain.selector)){
			return;
		}
		if (p.wm.csoff.contains(player)){
			return;
		}
		// Every use of the selector is cancelled, clicks in air too, but only block clicks set a
		// corner.
		event.setCancelled(true);
		if (event.getAction()==Action.LEFT_CLICK_BLOCK){
			WaypointManager.cs1.put(player.getName(), event.getClickedBlock().getLocation());
			player.sendMessage("Point 1 set!");
		} else if (event.getAction()==Action.RIGHT_CLICK_BLOCK){
			WaypointManager.cs2.put(player.getName(), event.getClickedBlock().getLocation());
			player.sendMessage("Point 2 set!");
		}
	}
	
	public void onPlayerJoin(PlayerJoinEvent event){
		Player player = event.getPlayer();
		File pf = new File(p.getDataFolder().getPath()+File.separator+"players");
		File pfile = new File(pf.getPath()+File.separator+player.getName()+".txt");
		// mkdir makes one level only, so the data folder must already exist.
		if (!pf.exists()){
			pf.mkdir();
		}
		if (!pfile.exists()){
			p.pwm.createPlayerFile(player);
		}
		// loadPlayerFile stores the list in discovered itself, or returns null and leaves it out.
		p.pwm.loadPlayerFile(player);
	}
	
	public void onPlayerQuit(PlayerQuitEvent event){
		p.pwm.unloadPlayerFile(event.getPlayer());
	}
}
