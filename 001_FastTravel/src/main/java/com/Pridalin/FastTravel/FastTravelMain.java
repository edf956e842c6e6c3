/*
 * Runs the fast-travel plugin: on enable it registers the event listener, creates any missing data
 * files, loads waypoints and settings, loads per-player data for players already online and hooks
 * Vault when that plugin is present. Settings live in static fields that start at the same
 * defaults createFiles writes and are overwritten by loadFiles. onCommand handles /fasttravel
 * (discovery, optional per-waypoint permission and optional charge before teleporting through
 * WaypointManager), /waypoint (help, toggle, create, warp, delete) and /ftlist, which pages a
 * player's discovered waypoint names nine per page.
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
	Logger log = Logger.getLogger("Minecraft");
    WaypointManager wm = new WaypointManager(this);
    FTPL plistener = new FTPL(this);
    PlayerWaypointManager pwm = new PlayerWaypointManager(this);
    /**
     * Players who turned cuboid selection off with /waypoint toggle; the toggle checks contains
     * before add or remove, so a player appears at most once.
     */
    List<Player> nocuboid = new ArrayList<Player>();
    static boolean uemessage = true;
    static boolean ulmessage = true;
    /**
     * In the generated config, '%' marks the waypoint name and '#' the player.
     */
    static String emessage = "&6Now entering: &b%";
    static String lmessage = "&6Now leaving: &b%";
    static boolean wpperms = false;
    /**
     * Item id used to select cuboids; loadFiles changes it only to an id that Material.getMaterial
     * recognises.
     */
    static int selector = 368;
    static boolean useEco = false;
    static double costft = 10.0D;
    /**
     * Stays null unless the Vault plugin is found in onEnable, and the /fasttravel charge step is
     * skipped while it is null.
     */
    VaultFTBridge money = null;
    
	@Override
	public void onEnable() {
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(this.plistener, this);
		// checkFiles is false if any one of the four paths is missing; createFiles then makes only
		// the missing ones, so existing waypoints and config are kept.
		if(!this.checkFiles()) {
			this.log.info("[FastTravel]Creating files...");
			this.createFiles();
		}
		this.loadFiles();
		// Covers players who are already online when the plugin enables.
		for(Player p : this.getServer().getOnlinePlayers()) {
			this.pwm.loadPlayerFile(p);
		}
		// Vault is detected by plugin name; the bridge's MoneyHandler looks up the economy
		// provider on each call, not here.
		if(this.getServer().getPluginManager().getPlugin("Vault") != null) {
			this.money = new VaultFTBridge();
			this.money.init();
		}
		this.log.info("[FastTravel]Version " + this.getDescription().getVersion() + " by Robin Ashdown enabled!");
	}
	
	@Override
	public void onDisable() {
		// Releases per-player data for everyone still online, mirroring the loop in onEnable.
		// Nothing is saved here: discover has already written each name to the player's file.
		for(Player p : this.getServer().getOnlinePlayers()) {
			this.pwm.unloadPlayerFile(p);
		}
		this.log.info("[FastTravel]FastTravel is now disabled!");
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Stays null for the console and other non-player senders; the branches below either
		// refuse them or log through sendMessage.
		Player player = null;
		if(sender instanceof Player) {
			player = (Player) sender;
		}
		// Compared by the registered command name, so an alias also reaches this branch, while the
		// later branches compare the typed label.
		if(cmd.getName().equalsIgnoreCase("fasttravel")) {
			if(player == null) {
				this.log.info("[FastTravel]No fast traveling for you!");
				return true;
			}
			if(!player.hasPermission("fasttravel.ft")) {
				player.sendMessage(ChatColor.RED + "Walk there!  You don't deserve to fast travel.");
				return true;
			}
			// Checks run in order: waypoint exists, player has discovered it, optional
			// per-waypoint permission, optional payment, and only then the teleport.
			if(args.length == 1) {
				if(!this.wm.cuboidExists(args[0])) {
					player.sendMessage("No such fast travel location!");
					return true;
				}
				// discovered maps a player name to the list of waypoint names that player has
				// found; a player with no entry is treated as knowing none.
				if(!PlayerWaypointManager.discovered.containsKey(player.getName())) {
					player.sendMessage(ChatColor.RED + "You don't know where that place is");
					return true;
				} else {
					if(!PlayerWaypointManager.discovered.get(player.getName()).contains(args[0])) {
						player.sendMessage(ChatColor.RED + "You don't know where that place is");
					} else if(wpperms && !player.hasPermission("fasttravel.ft." + args[0])) {
						player.sendMessage(ChatColor.RED + "You aren't allowed to fast travel to " + args[0]);
						return true;
					} else {
						String c = null;
						// Charging needs ChargeMoney on, a cost above zero, Vault hooked and no
						// fasttravel.free permission; otherwise c stays null and the plain message
						// is sent. With Vault but no economy provider, hasEnough is true, charge
						// does nothing and getReadable gives null, so the plain message is also
						// shown.
						if(useEco && costft > 0 && money != null && !player.hasPermission("fasttravel.free")) {
							if(!money.hasEnough(player, costft)) {
								c = money.getReadable(costft);
								player.sendMessage(ChatColor.RED + "You need " + c + " to fast travel!");
								return true;
							}
							// The money is withdrawn before the teleport is performed.
							money.charge(player, costft);
							c = money.getReadable(costft);
						}
						this.wm.fastTravel(player, args[0]);
						if(c == null)
							player.sendMessage("Fast traveling to " + args[0]);
						else
							player.sendMessage("You have paid " + c + " to fast travel to " + args[0]);
					}
				}
				return true;
			} else {
				player.sendMessage(ChatColor.RED + "Usage: /ft <waypoint>");
				return true;
			}
		} else if(commandLabel.equalsIgnoreCase("waypoint")) {
			if(args.length == 0) {
				if(player == null) {
					// With no player, sendMessage writes to the log; the console only sees delete,
					// the one subcommand it may run.
					this.sendMessage(player, "[FastTravel]FastTravel version " + this.getDescription().getVersion());
					this.sendMessage(player, "[FastTravel]/waypoint delete - deletes a specified waypoint");
				} else {
					this.sendMessage(player, ChatColor.GREEN + "FastTravel version " + this.getDescription().getVersion());
					if(player.hasPermission("fasttravel.waypointcreate"))
						this.sendMessage(player, ChatColor.GREEN + "/waypoint create - " + ChatColor.RED + " creates a waypoint");
					if(player.hasPermission("fasttravel.waypointdelete"))
						this.sendMessage(player, ChatColor.GREEN + "/waypoint delete - " + ChatColor.RED + " deletes a waypoint");
					if(player.hasPermission("fasttravel.waypointwarp"))
						this.sendMessage(player, ChatColor.GREEN + "/waypoint warp - " + ChatColor.RED + " warps you to a waypoint");
					if(player.hasPermission("fasttravel.waypointtoggle"))
						this.sendMessage(player, ChatColor.GREEN + "/waypoint toggle - " + ChatColor.RED + " toggles use of the EnderPearl cuboid selector");
				}
			} else if(args.length == 1) {
				// A single argument other than toggle sends nothing and falls through to the final
				// return true.
				if(args[0].equalsIgnoreCase("toggle")) {
					if(player == null) {
						this.sendMessage(player, "[FastTravel]FastTravel version " + this.getDescription().getVersion());
						this.sendMessage(player, "[FastTravel]/waypoint delete - deletes a specified waypoint");
						return true;
					} else {
						if(!player.hasPermission("fasttravel.waypointtoggle")) {
							this.sendMessage(player, ChatColor.RED + "You don't have permissions to do this");
						} else {
							if(!this.nocuboid.contains(player)) {
								this.nocuboid.add(player);
								player.sendMessage(ChatColor.GREEN + "Cuboid selection toggled off.");
							} else {
								this.nocuboid.remove(player);
								player.sendMessage(ChatColor.GREEN + "Cuboid selection toggled on.");
							}
						}
					}
				}
			} else if(args.length == 2) {
				if(args[0].equalsIgnoreCase("create")) {
					if(player == null) {
						this.sendMessage(player, "[FastTravel]FastTravel version " + this.getDescription().getVersion());
						this.sendMessage(player, "[FastTravel]/waypoint delete - deletes a specified waypoint");
						return true;
					}
					if(!player.hasPermission("fasttravel.waypointcreate")) {
						this.sendMessage(player, ChatColor.RED + "You don't have permissions to do this");
					} else if(!this.wm.isCuboidSelected(player)) {
						player.sendMessage("You didn't select a cuboid! Right/left click with an enderpearl!");	
					} else {
						// The creator's current position, pitch flattened to level, becomes the
						// waypoint's arrival point.
						Location s = player.getLocation();
						s.setPitch(0.0F);
						this.wm.createWaypointCuboid(WaypointManager.cs1.get(player.getName()), WaypointManager.cs2.get(player.getName()), 
										   			 args[1], s);
						this.sendMessage(player, "Waypoint created successfully");
					}
					return true;
				} else if(args[0].equalsIgnoreCase("warp")) {
					if(player == null) {
						this.sendMessage(player, "[FastTravel]FastTravel version " + this.getDescription().getVersion());
						this.sendMessage(player, "[FastTravel]/waypoint delete - deletes a specified waypoint");
						return true;
					} else {
						if(!player.hasPermission("fasttravel.waypointwarp")) {
							this.sendMessage(player, ChatColor.RED + "You don't have permissions to do this");
						} else {
							// Warp skips the discovery, per-waypoint permission and payment checks
							// that /fasttravel applies.
							this.wm.fastTravel(player, args[1]);
						}
						return true;
					}
				} else if(args[0].equalsIgnoreCase("delete")) {
					// Permission is checked only for players; a null player (the console) may
					// delete any waypoint.
					if(player != null && !player.hasPermission("fasttravel.waypointdelete")) {
						this.sendMessage(player, ChatColor.RED + "You don't have permissions to do this");
					} else if(!this.wm.deleteWaypoint(args[1])) {
						this.sendMessage(player, "No such fast travel location!");
					} else {
						this.sendMessage(player, "Waypoint deleted successfully");
					}
					return true;
				}
			}
		} else if(commandLabel.equalsIgnoreCase("ftlist") || commandLabel.equalsIgnoreCase("fasttravellist")) {
			if(player == null) {
				this.log.info("[FastTrave]You didn't discover any waypoints!");
				return true;
			}
			
			if(PlayerWaypointManager.discovered.get(player.getName()) == null) {
				player.sendMessage(ChatColor.RED + "You didn't discover any waypoints!");
				return true;
			}			
			
			if(args.length == 0) {
				List<String> l = PlayerWaypointManager.discovered.get(player.getName());
				// Page count is size divided by nine, rounded up: 20 names give 20 / 9 = 2, and 20
				// > 18 makes it 3.
				int total = l.size() / 9;
				if(l.size() > total * 9) {
					total++;
				}
				// Here page counts names sent, so only the first nine are listed and the header
				// always says page 1.
				int page = 0;
				player.sendMessage(ChatColor.GREEN + "Discovered Waypoints, page " + ChatColor.RED + (page+1) + ChatColor.GREEN + " of " + ChatColor.RED + total);		
				for(String x : PlayerWaypointManager.discovered.get(player.getName())) {
					if(page == 9) {
						return true;
					}
					player.sendMessage(ChatColor.RED + x);
					page++;
				}
				return true;
			} else if(args.length == 1) {
				int page = 0;
				int count = 0;
				try {
					page = Integer.parseInt(args[0]);
				} catch(NumberFormatException nfe) {
					player.sendMessage(ChatColor.RED + "Usage: /ftlist <page>");
					return true;
				}
				List<String> l = PlayerWaypointManager.discovered.get(player.getName());
				int total = l.size() / 9;
				if(l.size() > total * 9) {
					total++;
				}
				player.sendMessage(ChatColor.GREEN + "Discovered Waypoints, page " + ChatColor.RED + page + ChatColor.GREEN + " of " + ChatColor.RED + total);
				// tpage advances after every nine names; names print while tpage equals the
				// requested page and the loop returns once it passes it. For page 2 of 20 names,
				// indices 9 to 17 are shown and index 18 moves tpage to 3, which ends it.
				int tpage = 1;
				for(String x : l) {
					if(count == 9) {
						count = 0;
						tpage++;
					}
					if(tpage > page) {
						return true;
					} else if(tpage >= page) {
						player.sendMessage(ChatColor.RED + x);
					}
					count++;
				}
				return true;
			} else {
				player.sendMessage(ChatColor.RED + "Usage: /ftlist <page>");
				return true;
			}
		}
		return true;
	}
	
	/**
	 * True only when the data folder, waypoints.txt, the players folder and config.txt all exist.
	 */
	public boolean checkFiles() {
		File plugindir = new File(this.getDataFolder().getPath());
		File waypointfile = new File(plugindir.getPath() + File.separator + "waypoints.txt");
		File playerdir = new File(plugindir.getPath() + File.separator + "players");
		File config = new File(plugindir.getPath() + File.separator + "config.txt");
		if(!plugindir.exists()) {
			return false;
		}
		if(!waypointfile.exists()) {
			return false;
		}
		if(!playerdir.exists()) {
			return false;
		}

		if(!config.exists()) {
			return false;
		}
		return true;	
	}
	
	/**
	 * Returns false on an IOException, leaving the files after the failing one uncreated.
	 */
	public boolean createFiles() {
		File plugindir = new File(this.getDataFolder().getPath());
		File waypointfile = new File(plugindir.getPath() + File.separator + "waypoints.txt");
		File playerdir = new File(plugindir.getPath() + File.separator + "players");
		File config = new File(plugindir.getPath() + File.separator + "config.txt");
		try {
			if(!plugindir.exists()) {
				plugindir.mkdir();
			}
			if(!playerdir.exists()) {
				playerdir.mkdir();
			}
			if(!waypointfile.exists()) {
				// The empty stream creates the file, and the FileWriter below then writes its
				// comment header into it.
				FileOutputStream fos = new FileOutputStream(waypointfile);
				fos.flush();
				fos.close();
				BufferedWriter bw = new BufferedWriter(new FileWriter(waypointfile));
				bw.write("#This file stores all references to waypoints, and this is the format:");
				bw.newLine();
				// Coordinates are the first corner, world name, second corner and arrival point;
				// loadFiles also accepts an eleventh value as the yaw.
				bw.write("#Waypoint: x1,y1,z1,World,x2,y2,z2, x3,y3,z3");
				bw.newLine();
				bw.write("#Waypoints that fail to have the proper format will be skipped");
				bw.newLine();
				bw.flush();
				bw.close();
			}
			if(!config.exists()) {
				FileOutputStream fos = new FileOutputStream(config);
				fos.flush();
				fos.close();
				BufferedWriter bw = new BufferedWriter(new FileWriter(config));
				// The header records the plugin version from the plugin description.
				bw.write("#FastTravel Configuration, Generated by " + this.getDescription().getVersion());
				bw.newLine();
				bw.write("#Options for entering/leaving waypoints");
				bw.newLine();
				bw.write("EnableEnterMessage: true");
				bw.newLine();
				bw.write("EnableLeaveMessage: true");
				bw.newLine();
				bw.write("#Message sent to player when leaving/entering waypoints");
				bw.newLine();
				bw.write("#Use '#' to indicate the player, '%' to indicate the waypoint");
				bw.newLine();
				bw.write("EnterMessage: &6Now entering: &b%");
				bw.newLine();
				bw.write("LeaveMessage: &6Now leaving: &b%");
				bw.newLine();
				bw.write("#Item used in cuboid selection, use item id.  Default Ender pearl");
				bw.newLine();
				bw.write("SelectTool: 368");
				bw.newLine();
				bw.write("#Check if a player has \"fasttravel.ft.<waypoint>\" when the player uses /ft");
				bw.newLine();
				bw.write("WaypointPerms: false");
				bw.newLine();
				bw.write("#Use money(you must have Vault)");
				bw.newLine();
				bw.write("ChargeMoney: false");
				bw.newLine();
				bw.write("#Cost to fast travel");
				bw.newLine();
				bw.write("TravelCost: 10");
				bw.newLine();
				bw.flush();
				bw.close();
			}
		} catch (IOException ioe) {
			return false;
		}
		return true;
	}
	
	/**
	 * Reads waypoints.txt, then config.txt; an IOException on either returns false at once, so a
	 * failure on the waypoint file also leaves the config unread.
	 */
	public boolean loadFiles() {
		File plugindir = new File(this.getDataFolder().getPath());
		File waypointfile = new File(plugindir.getPath() + File.separator + "waypoints.txt");
		File config = new File(plugindir.getPath() + File.separator + "config.txt");
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(waypointfile)));
			String l;
			while((l = br.readLine()) != null) {
				//Skips comment lines
				if(l.startsWith("#")) {
					continue;
				}				
				String colon = "[:]";
				String spaces = "[ ]+";
				String commas = "[,]";
				// Limit 2 splits at the first colon only: the text before it is the waypoint name,
				// unchanged, and any later colons stay in the coordinate part.
				String[] waypoint = l.split(colon, 2);
				if(waypoint.length != 2) {
					continue;
				}
				// Every space is removed from the coordinate part, so "1, 64 ,2" becomes "1,64,2";
				// world names lose their spaces too.
				String[] spaceouts = waypoint[1].split(spaces);
				String locs = "";
				for(String x : spaceouts) {
					locs += x;
				}
				// Limit 11 gives ten fields without yaw or eleven with it; any extra commas stay
				// inside the eleventh field, which then fails parseFloat and skips the line.
				// Example: "Spawn: 0,64,0,world,10,70,10,5,65,5,90" gives arrival 5,65,5 with yaw
				// 90.
				String[] commaseps = locs.split(commas, 11);
				if(commaseps.length != 10 && commaseps.length != 11) {
					continue;
				}
				double x, y, z, x2, y2, z2, x3, y3, z3;
				float yaw = 0.0F;
				World w;
				try {
					x = Double.parseDouble(commaseps[0]);
					y = Double.parseDouble(commaseps[1]);
					z = Double.parseDouble(commaseps[2]);
					// Lines naming a world not loaded on this server are skipped.
					if(this.getServer().getWorld(commaseps[3]) == null) {
						continue;
					}
					w = this.getServer().getWorld(commaseps[3]);
					x2 = Double.parseDouble(commaseps[4]);
					y2 = Double.parseDouble(commaseps[5]);
					z2 = Double.parseDouble(commaseps[6]);
					x3 = Double.parseDouble(commaseps[7]);
					y3 = Double.parseDouble(commaseps[8]);
					z3 = Double.parseDouble(commaseps[9]);
					if(commaseps.length == 11) {
						yaw = Float.parseFloat(commaseps[10]);
					}
				} catch(NumberFormatException nfe) {
					continue;
				}
				// The arrival point keeps the stored yaw and a pitch of 0; both corners share the
				// same world.
				Location s = new Location(w, x3, y3, z3);
				s.setYaw(yaw);
				WaypointManager.cuboids.add(new Cuboid(new Location(w, x, y, z),
													   new Location(w, x2, y2, z2),
													   s, waypoint[0]));
			}
			br.close();
			br = new BufferedReader(new InputStreamReader(new FileInputStream(config)));
			while((l = br.readLine()) != null) {
				if(l.startsWith("#")) {
					continue;
				}
				// Limit 2 keeps any colons after the key, so message values may contain them.
				String[] tokens = l.split("[:]", 2);
				if(tokens.length != 2) {
					continue;
				}
				if(tokens[0].equalsIgnoreCase("enableentermessage")) {
					// Spaces are removed before comparing, so " TRUE" enables the option and any
					// other value disables it.
					uemessage = tokens[1].replaceAll(" ", "").equalsIgnoreCase("true");
				} else if(tokens[0].equalsIgnoreCase("enableleavemessage")) {
					ulmessage = tokens[1].replaceAll(" ", "").equalsIgnoreCase("true");
				} else if(tokens[0].equalsIgnoreCase("entermessage")) {
					// trim keeps the spaces inside the message and drops only those at the ends.
					emessage = tokens[1].trim();
				} else if(tokens[0].equalsIgnoreCase("leavemessage")) {
					lmessage = tokens[1].trim();
				} else if(tokens[0].equalsIgnoreCase("waypointperms")) {
					wpperms = tokens[1].replaceAll(" ", "").equalsIgnoreCase("true");
				} else if(tokens[0].equalsIgnoreCase("selecttool")) {
					// Spaces are removed before parsing; a non-number is skipped without a
					// warning, and an unknown id logs a warning, both leaving selector unchanged.
					int id = 368;
					String x = "";
					for(String s : tokens[1].split("[ ]+")) {
						x += s;
					}
					try {
						id = Integer.parseInt(x);
						@SuppressWarnings("deprecation")
						Material m = Material.getMaterial(id);
						if(m == null) {
							this.log.warning("[FastTravel]\"" + x + "\" is not a valid item id, defaulting to enderpearl.");
							continue;
						}
						selector = id;
					} catch(NumberFormatException nfe) {
						continue;
					}
					
				} else if(tokens[0].equalsIgnoreCase("chargemoney")) {
					useEco = tokens[1].replaceAll(" ", "").equalsIgnoreCase("true");
				} else if(tokens[0].equalsIgnoreCase("travelcost")) {
					// An unparseable value logs a warning and leaves costft at its current value;
					// a negative one is replaced by 10. Zero is accepted and turns charging off,
					// because /fasttravel only charges when the cost is above zero.
					double i = 0.0D;
					try {
						i = Double.parseDouble(tokens[1].replaceAll(" ", ""));
					} catch(NumberFormatException nfe) {
						this.log.warning("[FastTravel]\"" + tokens[1].replaceAll(" ", "") + "\" is not a valid number, travel cost defaulting to 10");
						continue;
					}
					if(i < 0) {
						this.log.warning("[FastTravel]\"" + i + "\" is negative, defaulting travel cost to 10");
						i = 10.0D;
					}
					costft = i;
				}
			}
			br.close();
		} catch (IOException ioe) {
			return false;
		}
		return true;
	}
	
	/**
	 * Lets console branches share the player code path: a null player sends the text to the log
	 * instead.
	 */
	public void sendMessage(Player player, String message) {
		if(player == null) {
			this.log.info(message);
		} else {
			player.sendMessage(message);
		}
	}
}
