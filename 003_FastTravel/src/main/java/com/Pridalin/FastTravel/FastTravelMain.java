/*
 * Main plugin class. On enable it registers the shared listener for move, interact, join and quit,
 * creates the data folder files if any are missing, reads waypoints.txt into WaypointManager's
 * static maps, and loads discovered lists for players already online. Commands are dispatched by
 * label: /waypoint creates, deletes or warps to waypoints and toggles the ender pearl selector,
 * /ftlist pages through a player's discoveries, and /ft or /fasttravel moves a player to a
 * waypoint they have discovered. Console senders get log output through sendMessage.
 */
package com.Pridalin.FastTravel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class FastTravelMain extends JavaPlugin{

	/**
	 * Messages go to the server's shared "Minecraft" logger, tagged with a [FastTravel] prefix by
	 * hand.
	 */
	Logger log = Logger.getLogger("Minecraft");
	
	/**
	 * The managers and the listener are built during field initialisation with this plugin
	 * instance. They share static maps, not per-instance state.
	 */
	WaypointManager wm = new WaypointManager(this);
	FTPL plistener =  new FTPL(this);
	PlayerWaypointManager pwm = new PlayerWaypointManager(this);
	/**
	 * Holds the players who turned the ender pearl selector off with /waypoint toggle. FTPL checks
	 * this list before treating a click as a corner selection.
	 */
	List<Player> nocuboid = new ArrayList<Player>();
	public void onEnable(){
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvent(Event.Type.PLAYER_MOVE, plistener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.PLAYER_INTERACT, plistener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.PLAYER_JOIN, plistener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.PLAYER_QUIT, plistener, Event.Priority.Normal, this);
		// checkFiles fails if any one of the folder, waypoints.txt or players/ is missing.
		// createFiles then makes only the missing ones, so an existing waypoint file is not
		// overwritten.
		if(!checkFiles())
		{
			log.info("[FastTravel]Creating files...");
			createFiles();
		}
		loadFiles();
		// Players already online when the plugin is enabled get no join event, so their files are
		// loaded here. loadPlayerFile stores each list in discovered itself.
		for (final Player player : getServer().getOnlinePlayers())
		{
			pwm.loadPlayerFile(player);
		}
		log.info("[FastTravel]Version "+getDescription().getVersion()+" by PluginAuthor enabled!");
		
	}
	public void onDisable(){
		// Only the in-memory lists are cleared. Nothing needs saving because discover writes to
		// disk at once.
		for(Player player : getServer().getOnlinePlayers())
		{
			pwm.unloadPlayerFile(player);
		}
		log.info("[FastTravel]FastTravel is now disabled!");
	}
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
	{
		Player player = null;
		if(sender instanceof Player)
		{
			player = (Player)sender;
		}
		// Any label other than fasttravel/ft is handled in this block, and the block always ends
		// by returning true. Unknown labels and unmatched /waypoint argument counts therefore just
		// return without any message.
		if(!commandLabel.equalsIgnoreCase("fasttravel") && !commandLabel.equalsIgnoreCase("ft"))
		{
			if(commandLabel.equalsIgnoreCase("waypoint"))
			{
				if(args.length == 0)
				{
					// A console sender gets the version and the delete usage line only. Delete is
					// the one /waypoint subcommand that works with a null player.
					if(player == null)
					{
						sendMessage(player, "[FastTravel]FastTravel version "+getDescription().getVersion());
						sendMessage(player, "[FastTravel]/waypoint delete - deletes a specified waypoint");
						return true;
					}
					sendMessage(player, ChatColor.GREEN + "FastTravel version " + getDescription().getVersion());
					if(player.hasPermission("fasttravel.waypointcreate"))
					{
						sendMessage(player, ChatColor.GREEN+"/waypoint create - "+ChatColor.RED+" creates a waypoint");
					}
					if(player.hasPermission("fasttravel.waypointdelete"))
					{
						sendMessage(player, ChatColor.GREEN+"/waypoint delete - "+ChatColor.RED+" deletes a waypoint");
					}
					if(player.hasPermission("fasttravel.waypointwarp"))
					{
						sendMessage(player, ChatColor.GREEN+"/waypoint warp - "+ChatColor.RED+" warps you to a waypoint");
					}
					if(player.hasPermission("fasttravel.waypointtoggle"))
					{
						sendMessage(player, ChatColor.GREEN+"/waypoint toggle - "+ChatColor.RED+" toggles use of the EnderPearl cuboid selector");
					}
				} else if(args.length == 1)
				{
					if(args[0].equalsIgnoreCase("toggle"))
					{
						if(player == null)
						{
							sendMessage(player, "[FastTravel]FastTravel version "+getDescription().getVersion());
							sendMessage(player, "[FastTravel]/waypoint delete - deletes a specified waypoint");
							return true;
						}
						if(!player.hasPermission("fasttravel.waypointtoggle"))
						{
							sendMessage(player, ChatColor.RED+"You don't have permissions to do this");
						} else
						{
							if(!nocuboid.contains(player))
							{
								nocuboid.add(player);
								player.sendMessage(ChatColor.GREEN+"Cuboid selection toggled off.");
							} else
							{
								nocuboid.remove(player);
								player.sendMessage(ChatColor.GREEN+"Cuboid selection toggled on.");
							}
						}
					}
				} else if(args.length == 2)
				{
					// Takes exactly two arguments: the subcommand and a waypoint name.
					if(args[0].equalsIgnoreCase("create"))
					{
						if(player == null)
						{
							sendMessage(player, "[FastTravel]FastTravel version "+getDescription().getVersion());
							sendMessage(player, "[FastTravel]/waypoint delete - deletes a specified waypoint");
							return true;
						}
						if(!player.hasPermission("fasttravel.waypointcreate"))
						{
							sendMessage(player, ChatColor.RED+"You don't have permissions to do this");
						} else
						{
							// The corners come from cs1 and cs2, which FTPL fills on left- and
							// right-clicks with an ender pearl.
							if(!wm.isCuboidSelected(player))
							{
								player.sendMessage("You didn't select a cuboid! Right/left click with an enderpearl!");
							} else
							{
								// The player's eye position, with pitch set to zero, is used as
								// the waypoint's arrival point, so a traveller arrives looking
								// level in the creator's facing direction.
								Location s = player.getEyeLocation();
								s.setPitch(0);
								wm.createWaypointCuboid(WaypointManager.cs1.get(player.getName()), WaypointManager.cs2.get(player.getName()), args[1], s);
								sendMessage(player, "Waypoint created successfully");
							}
						}
						return true;
					} else if(args[0].equalsIgnoreCase("warp"))
					{
						if(player == null)
						{
							sendMessage(player, "[FastTravel]FastTravel version "+getDescription().getVersion());
							sendMessage(player, "[FastTravel]/waypoint delete - deletes a specified waypoint");
							return true;
						}
						if(!player.hasPermission("fasttravel.waypointwarp"))
						{
							sendMessage(player, ChatColor.RED+"You don't have permissions to do this");
						} else
						{
							wm.warpToWaypoint(player, args[1]);
						}
						return true;
					} else if(args[0].equalsIgnoreCase("delete"))
					{
						// The permission check is skipped for a null player, so the console can
						// always delete. The result of deleteWaypoint decides between the two
						// replies below.
						if(player != null && !player.hasPermission("fasttravel.waypointdelete"))
						{
							sendMessage(player, ChatColor.RED+"You don't have permissions to do this");
						} else if(!wm.deleteWaypoint(args[1]))
						{
							sendMessage(player, "No such fast travel location!");
						} else
						{
							sendMessage(player, "Waypoint deleted successfully");
						}
						return true;
					}
				}
			} else if(commandLabel.equalsIgnoreCase("ftlist") || commandLabel.equalsIgnoreCase("fasttravellist"))
			{
				if(player == null)
				{
					log.info("[FastTrave]You didn't discover any waypoints!");
					return true;
				}
				if(PlayerWaypointManager.discovered.get(player.getName()) == null)
				{
					player.sendMessage(ChatColor.RED + "You didn't discover any waypoints!");
					return true;
				}
				if(args.length == 0)
				{
					List<String> l = PlayerWaypointManager.discovered.get(player.getName());
					// Pages hold 9 entries, and the total is rounded up. For example, 20 entries
					// gives 20 / 9 = 2, and since 20 > 18 the total becomes 3.
					int total = l.size() / 9;
					if(l.size() > total*9){total++;}
					int page = 0;
					player.sendMessage(ChatColor.GREEN+"Discovered Waypoints, page "+ChatColor.RED+"1"+ChatColor.GREEN+" of "+ChatColor.RED+total);
					for(String x : PlayerWaypointManager.discovered.get(player.getName()))
					{
						// With no argument only the first 9 entries are shown, matching the "page
						// 1" header.
						if(page == 9)
						{
							return true;
						}
						player.sendMessage(ChatColor.RED+x);
						page++;
					}
					return true;
				} else if(args.length == 1)
				{
					int page = 0;
					int count = 0;
					try
					{
						// A non-number gives the usage message. Zero or a negative page passes,
						// but the loop then returns at its first entry, because tpage starts at 1,
						// so only the header is shown.
						page = Integer.parseInt(args[0]);
					} catch(NumberFormatException nfe)
					{
						player.sendMessage(ChatColor.RED +"Usage: /ftlist <page>");
						return true;
					}
					List<String> l = PlayerWaypointManager.discovered.get(player.getName());
					int total = l.size() / 9;
					if(l.size() > total*9){total++;}
					player.sendMessage(ChatColor.GREEN+"Discovered Waypoints, page "+ChatColor.RED+page+ChatColor.GREEN+" of "+ChatColor.RED+total);
					int tpage = 1;
					// count runs from 0 to 8 within a page, and tpage moves up every 9 entries.
					// For page 2, entries 10 to 18 are printed, and the loop returns on entry 19
					// when tpage becomes 3.
					for(String x : l)
					{
						if(count == 9)
						{
							count = 0;
							tpage++;
						}
						if(tpage > page){return true;}
						
						if(tpage >= page)
						{
							player.sendMessage(ChatColor.RED+x);
						}
						count++;
					}
					return true;
				} else
				{
					player.sendMessage(ChatColor.RED + "Usage: /ftlist <page>");
					return true;
				}
			}
			return true;
		}
		if(player == null)
		{
			log.info("[FastTravel]No fast traveling for you!");
			return true;
		}
		if(!player.hasPermission("fasttravel.ft"))
		{
			player.sendMessage(ChatColor.RED+"Walk there!  You don't deserve to fast travel.");
			return true;
		}
		if(args.length != 1)
		{
			player.sendMessage(ChatColor.RED +"Usage: /ft <waypoint>");
			return true;
		}
		// A name must be present in both the cuboid map and the spawn map. loadFiles and creation
		// fill them together, keyed by the same name.
		if(!WaypointManager.waypointscuboid.containsKey(args[0]) || !WaypointManager.waypointspawn.containsKey(args[0]))
		{
			player.sendMessage("No such fast travel location!");
			return true;
		}
		// A player with no loaded list and a player whose list lacks this name get the same reply.
		if(!PlayerWaypointManager.discovered.containsKey(player.getName()))
		{
			player.sendMessage(ChatColor.RED+"You don't know where that place is");
		} else
		{
			if(!PlayerWaypointManager.discovered.get(player.getName()).contains(args[0]))
			{
				player.sendMessage(ChatColor.RED+"You don't know where that place is");
			} else
			{
				wm.fastTravel(player, args[0]);
				player.sendMessage("Fast traveling to " + args[0]);
			}
		}
		return true;
	}
	/**
	 * Returns true only when the data folder, waypoints.txt and players/ all exist.
	 */
	public boolean checkFiles()
	{
		File plugindir = new File(getDataFolder().getPath());
		File waypointfile = new File(plugindir.getPath()+File.separator+"waypoints.txt");
		File playerdir = new File(plugindir.getPath()+File.separator+"players");
		if(!plugindir.exists())
		{
			return false;
		}	
		if(!waypointfile.exists())
		{
			return false;
		}
		if(!playerdir.exists())
		{
			return false;
		}
		return true;
	}
	public boolean createFiles()
	{
		// The data folder is created before players/, because mkdir makes one level only.
		File plugindir = new File(getDataFolder().getPath());
		File waypointfile = new File(plugindir.getPath()+File.separator+"waypoints.txt");
		File playerdir = new File(plugindir.getPath()+File.separator+"players");
		try
		{
			if(!plugindir.exists())
			{
				plugindir.mkdir();
			}
			if(!playerdir.exists())
			{
				playerdir.mkdir();
			}
			if(!waypointfile.exists())
			{
				// The FileOutputStream creates an empty file, which the FileWriter then rewrites
				// with three header lines starting with #. loadFiles skips those lines.
				FileOutputStream fos = new FileOutputStream(waypointfile);
				fos.flush();
				fos.close();
				BufferedWriter bw = new BufferedWriter(new FileWriter(waypointfile));
				bw.write("#This file stores all references to waypoints, and this is the format:");bw.newLine();
				bw.write("#Waypoint: x1,y1,z1,World,x2,y2,z2, x3,y3,z3");bw.newLine();
				bw.write("#Waypoints that fail to have the proper format will be skipped");bw.newLine();
				bw.flush();
				bw.close();
			}
			return true;
		} catch(IOException ioe)
		{
			return false;
		}
	}
	/**
	 * Lets the command code answer both senders in one call: a null player means the console, so
	 * the text goes to the log.
	 */
	public void sendMessage(Player player, String message)
	{
		if(player == null)
		{
			log.info(message);
		} else
		{
			player.sendMessage(message);
		}
	}
	/**
	 * Each waypoint line has the form name: x1,y1,z1,World,x2,y2,z2,x3,y3,z3, giving corner 1, the
	 * world, corner 2 and the spawn point. Lines that are malformed, name an unknown world or hold
	 * a non-number are skipped one by one. Only an IOException makes the method return false.
	 */
	public boolean loadFiles()
	{
		File plugindir = new File(getDataFolder().getPath());
		File waypointfile = new File(plugindir.getPath()+File.separator+"waypoints.txt");
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(waypointfile)));
			String l;
			while((l = br.readLine()) != null)
			{
				if(l.startsWith("#"))
				{
					continue;
				}
				String colon = "[:]";
				String spaces = "[ ]+";
				String commas = "[,]";
				// The split stops at the first colon, so the name is everything before it, kept
				// untrimmed, and later colons stay in the coordinate text.
				String waypoint[] = l.split(colon, 2);
				if(waypoint.length != 2)
				{
					continue;
				}
				// Every space is removed, not only leading ones. For example, "1, 64, 1, world,
				// 10, 70, 10, 5, 65, 5" becomes "1,64,1,world,10,70,10,5,65,5".
				String[] spaceouts = waypoint[1].split(spaces);
				String locs = "";
				for(String x : spaceouts)
				{
					locs+=x;
				}
				// corner 1, world, corner 2, spawn point
				String[] commaseps = locs.split(commas, 10);
				if(commaseps.length != 10)
				{
					continue;
				}
				double x;
				double y;
				double z;
				World w;
				double x2;
				double y2;
				double z2;
				double x3;
				double y3;
				double z3;
				try
				{
					x = Double.parseDouble(commaseps[0]);
					y = Double.parseDouble(commaseps[1]);
					z = Double.parseDouble(commaseps[2]);
					if(getServer().getWorld(commaseps[3]) == null)
					{
						continue;
					}
					w = getServer().getWorld(commaseps[3]);
					x2 = Double.parseDouble(commaseps[4]);
					y2 = Double.parseDouble(commaseps[5]);
					z2 = Double.parseDouble(commaseps[6]);
					x3 = Double.parseDouble(commaseps[7]);
					y3 = Double.parseDouble(commaseps[8]);
					z3 = Double.parseDouble(commaseps[9]);
				} catch(NumberFormatException nfe)
				{
					continue;
				}
				// The cuboid is stored as the block set that getBlocksInCuboid builds from the two
				// corners. The spawn point is stored separately under the same name.
				WaypointManager.waypointscuboid.put(waypoint[0], wm.getBlocksInCuboid(new Location(w,x,y,z), new Location(w,x2,y2,z2)));
				WaypointManager.waypointspawn.put(waypoint[0], new Location(w,x3,y3,z3));
			}
			br.close();
			return true;
		} catch(IOException ioe)
		{
			return false;
		}
	}
	
	
	
}
