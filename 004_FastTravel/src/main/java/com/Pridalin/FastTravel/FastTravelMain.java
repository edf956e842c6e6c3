/*
 * Plugin entry point. On enable it registers FTPL, creates any missing data files with defaults,
 * and parses waypoints.txt into WaypointManager.cuboids and config.txt into the static message and
 * selector settings. It then loads player files for players already online. onCommand handles
 * three commands: /ft teleports to a waypoint the player has discovered, /waypoint creates,
 * deletes and warps to waypoints and toggles the selector, and /ftlist pages through the
 * discovered list nine names at a time. On disable, each online player's file is unloaded.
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
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class FastTravelMain extends JavaPlugin {
	//The log of the plugin
	Logger log = Logger.getLogger("Minecraft");
	//The waypoint manager object
	WaypointManager wm = new WaypointManager(this);
	//The Player Listener
	FTPL plistener = new FTPL(this);
	//The PlayerWaypointManager object
	PlayerWaypointManager pwm = new PlayerWaypointManager(this);
	//Players who toggled off the selector tool
	List<Player> nocuboid = new ArrayList<Player>();
	//Whether or not to send the player a message when entering a waypoint
	static boolean uemessage = true;
	//Whether or not to send the player a message when leaving a waypoint
	static boolean ulmessage = true;
	//The message sent to the player when entering a waypoint
	static String emessage = "&6Now entering: &b%";
	//The message sent to the player when leaving a waypoint
	static String lmessage = "&6Now leaving: &b%";
	//The item id of the item used to make waypoints
	static int selector = 368;
	
	//Called when plugin is enabled
	public void onEnable() {
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(plistener, this);
		// checkFiles fails if any of the four paths is missing, and createFiles writes only the
		// missing ones, so an existing config or waypoint file is kept.
		if (!checkFiles()) {
			log.info("[FastTravel]Creating files...");
			createFiles();
		}
		loadFiles();
		// Covers players already online at enable time, who get no join event. The return value is
		// not used here.
		for (Player player : getServer().getOnlinePlayers()) {
			pwm.loadPlayerFile(player);
		}
		log.info("[FastTravel]Version " + this.getDescription().getVersion() + " by Pathmaker enabled!");
	}
	
	//Called when plugin is disabled
	public void onDisable() {
		// Makes the same unload call FTPL makes when a player quits.
		for (Player player : getServer().getOnlinePlayers()) {
			pwm.unloadPlayerFile(player);
		}
		log.info("[FastTravel]FastTravel is now disabled!");
	}
	
	//Commands
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Stays null for any non-player sender; each branch decides whether a null player is
		// allowed.
		Player player = null;
		if (sender instanceof Player) {
			player = (Player) sender;
		}
		// Every path returns true, so Bukkit never prints the command's usage text. Unmatched
		// labels and argument counts also end at the final return true.
		if (commandLabel.equalsIgnoreCase("fasttravel") || commandLabel.equalsIgnoreCase("ft")) {
			if (player == null) {
				log.info("[FastTravel]No fast traveling for you!");
				return true;
			}
			if (!player.hasPermission("fasttravel.ft")) {
				player.sendMessage(ChatColor.RED + "Walk there!  You don't deserve to fast travel.");
				return true;
			}
			if (args.length != 1) {
				player.sendMessage(ChatColor.RED + "Usage: /ft <waypoint>");
				return true;
			}
			if (!wm.cuboidExists(args[0])) {
				player.sendMessage("No such fast travel location!");
				return true;
			}
			// Both checks are needed: without the containsKey test, a player with no entry would
			// cause a NullPointerException at the contains call. List.contains matches the name
			// exactly, case included.
			if (!PlayerWaypointManager.discovered.containsKey(player.getName())) {
				player.sendMessage(ChatColor.RED + "You don't know where that place is");
				return true;
			}
			if (!PlayerWaypointManager.discovered.get(player.getName()).contains(args[0])) {
				player.sendMessage(ChatColor.RED + "You don't know where that place is");
				return true;
			}
			wm.fastTravel(player, args[0]);
			player.sendMessage("Fast traveling to " + args[0]);
			return true;
		} else if (commandLabel.equalsIgnoreCase("waypoint")) {
			if (args.length == 0) {
				// Console senders get only a plain version line and a delete line, which
				// sendMessage writes to the log.
				if (player == null) {
					sendMessage(player, "[FastTravel]FastTravel version " + this.getDescription().getVersion());
					sendMessage(player, "[FastTravel]/waypoint delete - deletes a specified waypoint");
					return true;
				}
				sendMessage(player, ChatColor.GREEN + "FastTravel version " + this.getDescription().getVersion());
				// Each subcommand line is shown only if the player holds that subcommand's
				// permission.
				if (player.hasPermission("fasttravel.waypointcreate")) {
					sendMessage(player, ChatColor.GREEN + "/waypoint create - " + ChatColor.RED + " creates a waypoint");
				}
				if (player.hasPermission("fasttravel.waypointdelete")) {
					sendMessage(player, ChatColor.GREEN + "/waypoint delete - " + ChatColor.RED + " deletes a waypoint");
				}
				if (player.hasPermission("fasttravel.waypointwarp")) {
					sendMessage(player, ChatColor.GREEN + "/waypoint warp - " + ChatColor.RED + " warps you to a waypoint");
				}
				if (player.hasPermission("fasttravel.waypointtoggle")) {
					sendMessage(player, ChatColor.GREEN + "/waypoint toggle - " + ChatColor.RED + " toggles use of the EnderPearl cuboid selector");
				}
				return true;
			} else if (args.length == 1) {
				// Any other single argument, such as "delete" without a name, falls through to the
				// final return true with no reply.
				if (args[0].equalsIgnoreCase("toggle")) {
					if (player == null) {
						sendMessage(player, "[FastTravel]FastTravel version " + this.getDescription().getVersion());
						sendMessage(player, "[FastTravel]/waypoint delete - deletes a specified waypoint");
						return true;
					}
					if (!player.hasPermission("fasttravel.waypointtoggle")) {
						sendMessage(player, ChatColor.RED + "You don't have permissions to do this");
						return true;
					}
					// Membership flips on each call, and FTPL.onPlayerInteract returns early for
					// listed players.
					if (!nocuboid.contains(player)) {
						nocuboid.add(player);
						player.sendMessage(ChatColor.GREEN + "Cuboid selection toggled off.");
					} else {
						nocuboid.remove(player);
						player.sendMessage(ChatColor.GREEN + "Cuboid selection toggled on.");
					}
					return true;
				}
			} else if (args.length == 2) {
				if (args[0].equalsIgnoreCase("create")) {
					if (player == null) {
						sendMessage(player, "[FastTravel]FastTravel version " + this.getDescription().getVersion());
						sendMessage(player, "[FastTravel]/waypoint delete - deletes a specified waypoint");
						return true;
					}
					if (!player.hasPermission("fasttravel.waypointcreate")) {
						sendMessage(player, ChatColor.RED + "You don't have permissions to do this");
						return true;
					}
					// Requires both corners set by selector clicks, stored in WaypointManager.cs1
					// and cs2 under the player's name.
					if (!wm.isCuboidSelected(player)) {
						player.sendMessage("You didn't select a cuboid! Right/left click with an enderpearl!");
						return true;
					}
					// The creator's eye location, with pitch zeroed so the view is level, is
					// passed as the fourth argument with the two corners and the name from
					// args[1].
					Location s = player.getEyeLocation();
					s.setPitch(0);
					wm.createWaypointCuboid(WaypointManager.cs1.get(player.getName()),
							WaypointManager.cs2.get(player.getName()),
							args[1], s);
					sendMessage(player, "Waypoint created successfully");
					return true;
				} else if (args[0].equalsIgnoreCase("warp")) {
					if (player == null) {
						sendMessage(player, "[FastTravel]FastTravel version " + this.getDescription().getVersion());
						sendMessage(player, "[FastTravel]/waypoint delete - deletes a specified waypoint");
						return true;
					}
					if (!player.hasPermission("fasttravel.waypointwarp")) {
						sendMessage(player, ChatColor.RED + "You don't have permissions to do this");
						return true;
					}
					// Unlike /ft, warp does not check the discovered list; only the permission is
					// required.
					wm.fastTravel(player, args[1]);
					return true;
				} else if (args[0].equalsIgnoreCase("delete")) {
					// The console may delete, because the permission check applies only when a
					// player sent the command.
					if (player != null && !player.hasPermission("fasttravel.waypointdelete")) {
						sendMessage(player, ChatColor.RED + "You don't have permissions to do this");
						return true;
					}
					if (!wm.deleteWaypoint(args[1])) {
						sendMessage(player, "No such fast travel location!");
						return true;
					}
					sendMessage(player, "Waypoint deleted successfully");
					return true;
				}
			}
		} else if (commandLabel.equalsIgnoreCase("ftlist") || commandLabel.equalsIgnoreCase("fasttravellist")) {
			if (player == null) {
				log.info("[FastTrave]You didn't discover any waypoints!");
				return true;
			}
			// Null means no list was stored for this player in the discovered map.
			if (PlayerWaypointManager.discovered.get(player.getName()) == null) {
				player.sendMessage(ChatColor.RED + "You didn't discover any waypoints!");
				return true;
			}
			if (args.length == 0) {
				List<String> l = PlayerWaypointManager.discovered.get(player.getName());
				// The page count rounds up: 20 waypoints gives 20/9 = 2, and since 20 > 18 it
				// becomes 3.
				int total = l.size()/9;
				if (l.size() > total*9) {
					total++;
				}
				int page = 0;
				player.sendMessage(ChatColor.GREEN + "Discovered Waypoints, page " + ChatColor.RED + "1" + ChatColor.GREEN + " of " + ChatColor.RED + total);
				for (String x : PlayerWaypointManager.discovered.get(player.getName())) {
					// Here page counts the lines sent, so the loop stops after the first nine
					// names.
					if (page == 9) {
						return true;
					}
					player.sendMessage(ChatColor.RED + x);
					page++;
				}
				return true;
			} else if (args.length == 1) {
				int page = 0;
				int count = 0;
				try {
					page = Integer.parseInt(args[0]);
				} catch (NumberFormatException nfe) {
					player.sendMessage(ChatColor.RED + "Usage: /ftlist <page>");
					return true;
				}
				List<String> l = PlayerWaypointManager.discovered.get(player.getName());
				int total = l.size()/9;
				if (l.size() > total*9) {
					total++;
				}
				player.sendMessage(ChatColor.GREEN + "Discovered Waypoints, page " + ChatColor.RED + page + ChatColor.GREEN + " of " + ChatColor.RED + total);
				// tpage is the page the current name falls on, and count resets every nine names.
				// For page 2 of 20 names, names 1 to 9 are skipped, names 10 to 18 print, and name
				// 19 moves tpage to 3 and returns. Page 0 or below returns before any name is
				// printed, leaving only the header.
				int tpage = 1;
				for (String x : l) {
					if (count == 9) {
						count = 0;
						tpage++;
					}
					if (tpage > page) {
						return true;
					}
					if (tpage >= page) {
						player.sendMessage(ChatColor.RED + x);
					}
					count++;
				}
				return true;
			} else {
				// More than one argument only prints usage.
				player.sendMessage(ChatColor.RED + "Usage: /ftlist <page>");
				return true;
			}
		}
		return true;
	}
	
	//Checks for existence of fast travel files, or one of them
	public boolean checkFiles() {
		// All four paths are built from the plugin's data folder; createFiles and loadFiles
		// rebuild them the same way.
		File plugindir = new File(getDataFolder().getPath());
		File waypointfile =  new File(plugindir.getPath() + File.separator + "waypoints.txt"); 
		File playerdir = new File(plugindir.getPath() + File.separator + "players");
		File config = new File(plugindir.getPath() + File.separator + "config.txt");
		if (!plugindir.exists()) {
			return false;
		}
		if (!waypointfile.exists()) {
			return false;
		}
		if (!playerdir.exists()) {
			return false;
		}
		if (!config.exists()) {
			return false;
		}
		return true;
	}
	
	//Creates all the required files for fast travel
	public boolean createFiles() {
		File plugindir = new File(getDataFolder().getPath());
		File waypointfile =  new File(plugindir.getPath() + File.separator + "waypoints.txt"); 
		File playerdir = new File(plugindir.getPath() + File.separator + "players");
		File config = new File(plugindir.getPath() + File.separator + "config.txt");
		FileOutputStream fos;
		BufferedWriter bw;
		try {
			// Directories are made first so the files below can be created inside them.
			if (!plugindir.exists()) {plugindir.mkdir();}
			if (!playerdir.exists()) {playerdir.mkdir();}
			if (!waypointfile.exists()) {
				// Opening and closing an output stream creates the empty file, then the header is
				// written through a FileWriter.
				fos = new FileOutputStream(waypointfile);
				fos.flush();
				fos.close();
				bw = new BufferedWriter(new FileWriter (waypointfile));
				// Header lines start with '#', which loadFiles skips, so a new file loads zero
				// waypoints.
				bw.write("#This file stores all references to waypoints, and this is the format:");
				bw.newLine();
				bw.write("#Waypoint: x1,y1,z1,World,x2,y2,z2, x3,y3,z3");
				bw.newLine();
				bw.write("#Waypoints that fail to have the proper format will be skipped");
				bw.newLine();
				
				bw.flush();
				bw.close();
			}
			if (!config.exists()) {
				fos = new FileOutputStream(config);
				fos.flush();
				fos.close();
				bw = new BufferedWriter(new FileWriter (config));
				bw.write("#FastTravel Configuration, Generated by " + getDescription().getVersion());
				bw.newLine();
				bw.write("#Options for entering/leaving waypoints");
				bw.newLine();
				// These keys match what loadFiles parses. Once loaded, the file's values replace
				// the static defaults; e.g. EnterMessage no longer has the '&' codes of the static
				// default.
				bw.write("EnableEnterMessage: true");
				bw.newLine();
				bw.write("EnableLeaveMessage: true");
				bw.newLine();
				bw.write("#Message sent to player when leaving/entering waypoints");
				bw.newLine();
				bw.write("#Use '#' to indicate the player, '%' to indicate the waypoint");
				bw.newLine();
				bw.write("EnterMessage: Now entering: %");
				bw.newLine();
				bw.write("LeaveMessage: Now leaving: %");
				bw.newLine();
				bw.write("#Item used in cuboid selection, use item id.  Default Ender pearl");
				bw.newLine();
				bw.write("SelectTool: 368");
				bw.newLine();
				
				bw.flush();
				bw.close();
			}
		} catch (IOException ioe) {
			return false;
		}
		return true;
	}
	
	//Loads fast travel files into memory
	public boolean loadFiles() {
		File plugindir = new File(getDataFolder().getPath());
		File waypointfile =  new File(plugindir.getPath() + File.separator + "waypoints.txt"); 
		File config = new File(plugindir.getPath() + File.separator + "config.txt");
		BufferedReader br;
		String l;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(waypointfile)));
			while ((l = br.readLine()) != null) {
				if (l.startsWith("#")) {
					continue;
				}
				String colon = "[:]";
				String spaces = "[ ]+";
				String commas = "[,]";
				// Splits at the first colon only. "Spawn: 0,64,0,world,10,70,10,5,65,5" gives the
				// name "Spawn" and the coordinate text; lines with no colon are skipped.
				String waypoint[] = l.split(colon, 2);
				if (waypoint.length != 2) {
					continue;
				}
				// Removes every space from the coordinate part by joining the space-separated
				// pieces, so " 0, 64" becomes "0,64". World names are therefore looked up without
				// spaces.
				String spaceouts[] = waypoint[1].split(spaces);
				String locs = "";
				for (String x : spaceouts) {
					locs += x;
				}
				// The limit of 10 leaves any extra commas inside the tenth field, whose
				// parseDouble then fails and skips the line. Lines with fewer than ten fields are
				// skipped as well.
				String commaseps[] = locs.split(commas, 10);
				if (commaseps.length != 10) {
					continue;
				}
				double x = 0;
				double y = 0;
				double z = 0;
				World w = null;
				double x2 = 0;
				double y2 = 0;
				double z2 = 0;
				double x3 = 0;
				double y3 = 0;
				double z3 = 0;
				try {
					x = Double.parseDouble(commaseps[0]);
					y = Double.parseDouble(commaseps[1]);
					z = Double.parseDouble(commaseps[2]);
					// A line naming a world that is not loaded is skipped, so no cuboid is built
					// with a null world.
					if (getServer().getWorld(commaseps[3]) == null) {
						continue;
					}
					w = getServer().getWorld(commaseps[3]);
					x2 = Double.parseDouble(commaseps[4]);
					y2 = Double.parseDouble(commaseps[5]);
					z2 = Double.parseDouble(commaseps[6]);
					x3 = Double.parseDouble(commaseps[7]);
					y3 = Double.parseDouble(commaseps[8]);
					z3 = Double.parseDouble(commaseps[9]);
				} catch (NumberFormatException nfe) {
					continue;
				}
				// Fields 0 to 2 and 4 to 6 are the two corners and fields 7 to 9 a third point,
				// all in the same world. The cuboid is appended to the static list.
				WaypointManager.cuboids.add(
						new Cuboid(new Location(w, x, y, z),
								new Location(w, x2, y2, z2), new Location(w, x3, y3, z3), waypoint[0]));
			}
			br.close();
			br = new BufferedReader(new InputStreamReader(new FileInputStream(config)));
			configLines:
			while ((l = br.readLine()) != null) {
				if (l.startsWith("#")) {
					continue;
				}
				// Keys are compared case-insensitively, and lines with no colon or an unknown key
				// are ignored.
				String tokens[] = l.split("[:]", 2);
				if (tokens.length != 2) {
					continue;
				}
				if (tokens[0].equalsIgnoreCase("enableentermessage")) {
					// Spaces are stripped before the comparison, so " true" enables the message.
					// Any other value, including a misspelling, disables it.
					String[] spaced = tokens[1].split("[ ]+");
					String x = "";
					for (String s : spaced) {
						x += s;
					}
					if (x.equalsIgnoreCase("true")) {
						uemessage = true;
					} else {
						uemessage = false;
					}
				} else if (tokens[0].equalsIgnoreCase("enableleavemessage")) {
					String[] spaced = tokens[1].split("[ ]+");
					String x = "";
					for (String s : spaced) {
						x += s;
					}
					if (x.equalsIgnoreCase("true")) {
						ulmessage = true;
					} else {
						ulmessage = false;
					}
				} else if (tokens[0].equalsIgnoreCase("entermessage")) {
					// The limit-2 split keeps colons inside the message: "EnterMessage: Now
					// entering: %" yields " Now entering: %", whose leading spaces are trimmed
					// below.
					if (tokens[1].length() <= 0) {
						continue;
					}
					String x = tokens[1];
					while (x.startsWith(" ")) {
						// A value that is a single space skips the line and keeps the previous
						// message; LeaveMessage below does the same.
						if (tokens[1].length() <= 1) {
							continue configLines;
						}
						x = x.substring(1);
					}
					emessage = x;
				} else if (tokens[0].equalsIgnoreCase("leavemessage")) {
					if (tokens[1].length() <= 0) {
						continue;
					}
					String x = tokens[1];
					while (x.startsWith(" ")) {
						if (tokens[1].length() <= 1) {
							continue configLines;
						}
						x = x.substring(1);
					}
					lmessage = x;
				} else if (tokens[0].equalsIgnoreCase("selecttool")) {
					// A non-numeric id is skipped silently, and an id with no Material logs a
					// warning. Both leave selector at its previous value, 368 unless an earlier
					// line changed it.
					int id = 368;
					String x = "";
					String[] spaced = tokens[1].split("[ ]+");
					for (String s : spaced) {
						x += s;
					}
					try {
						id = Integer.parseInt(x);
						Material m = Material.getMaterial(id);
						if (m == null) {
							log.warning("[FastTravel]\"" + x + "\" is not a valid item id, defaulting to enderpearl.");
							continue;
						}
						selector = id;
					} catch (NumberFormatException nfe) {
						continue;
					}
				}
			}
			br.close();
		} catch (IOException ioe) {
			return false;
		}
		return true;
	}
	
	//Sends the player the specified message
	public void sendMessage(Player player, String message) {
		// A null player means a non-player sender, so the text goes to the server log instead of
		// chat.
		if (player == null) {
			log.info(message);
		} else {
			player.sendMessage(message);
		}
	}
}
