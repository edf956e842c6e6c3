/*
 * Runs a Bukkit plugin that lets players fast travel to named waypoints they have discovered. On
 * enable it registers one listener for move, interact, join and quit events, creates any missing
 * data files, loads waypoints and config into static fields, and then loads each online player's
 * discovered list through PlayerWaypointManager. Commands read the shared static maps of
 * WaypointManager and PlayerWaypointManager, and hand travel, creation, warping and deletion to
 * WaypointManager. Waypoints must be loaded before player files, because player loading drops any
 * name absent from the waypoint map.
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
import org.bukkit.event.Event;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class FastTravelMain extends JavaPlugin {
	Logger log = Logger.getLogger("Minecraft");
	WaypointManager wm = new WaypointManager(this);
	FTPL plistener = new FTPL(this);
	PlayerWaypointManager pwm = new PlayerWaypointManager(this);
	/**
	 * Players who switched cuboid selection off with /waypoint toggle; each toggle adds the player
	 * if absent and removes them otherwise.
	 */
	List<Player> nocuboid = new ArrayList<Player>();
	
	//config options
	static boolean uemessage = true;
	/**
	 * These and uemessage are defaults that loadFiles overwrites from config.txt; the generated
	 * config describes '%' in the messages as the waypoint name.
	 */
	static boolean ulmessage = true;
	static String emessage = "Now entering: %";
	static String lmessage = "Now leaving: %";
	/**
	 * Item id of the cuboid selection tool; loadFiles replaces it only with an id that
	 * Material.getMaterial recognises.
	 */
	static int selector = 368;
	
	/**
	 * Order matters: files must exist before loadFiles reads them, and waypoints must be in
	 * WaypointManager.waypointscuboid before loadPlayerFile runs, since it keeps only names found
	 * there. Players already online get no join event, so their files are loaded here.
	 */
	public void onEnable(){
		//Registers listeners, creates missing files and loads them
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvent(Event.Type.PLAYER_MOVE, plistener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.PLAYER_INTERACT, plistener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.PLAYER_JOIN, plistener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.PLAYER_QUIT, plistener, Event.Priority.Normal, this);
		// createFiles only makes what is missing, so existing files are kept when just one item is
		// absent.
		if (!checkFiles()){
			log.info("[FastTravel]Creating files...");
			createFiles();
		}
		this.loadFiles();
		for (Player p:getServer().getOnlinePlayers()){
			pwm.loadPlayerFile(p);
		}
		log.info("[FastTravel]Version "+this.getDescription().getVersion()+" by Corvane enabled!");
	}
	
	/**
	 * Drops the in-memory discovered lists of online players; nothing is written here, since
	 * discover appends to the player file as each waypoint is found.
	 */
	public void onDisable(){
		for (Player p:getServer().getOnlinePlayers()){
			pwm.unloadPlayerFile(p);
		}
		log.info("[FastTravel]FastTravel is now disabled!");
	}
	
	/**
	 * Always returns true, so Bukkit never prints the plugin.yml usage text; wrong usage either
	 * does nothing or sends a message. Console senders leave player null, and sendMessage then
	 * routes output to the log.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
		String commandLabel, String[] args) {
		Player player = null;
		if (sender instanceof Player){
			player = (Player) sender;
		}
		// /ft <name> needs the permission, exactly one argument, a waypoint present in both the
		// cuboid and spawn maps, and the name in the player's discovered list; names are compared
		// case-sensitively as map keys.
		if (commandLabel.equalsIgnoreCase("fasttravel") || commandLabel.equalsIgnoreCase("ft")){
			if (player==null){
				log.info("[FastTravel]No fast traveling for you!");
				return true;
			}
			//player based commands
			if (!player.hasPermission("fasttravel.ft")){
				player.sendMessage(ChatColor.RED+"Walk there!  You don't deserve to fast travel.");
				return true;
			}
			if (args.length!=1){
				player.sendMessage(ChatColor.RED+"Usage: /ft <waypoint>");
				return true;
			}
			//Fast travels to the waypoint
			if (WaypointManager.waypointscuboid.containsKey(args[0]) && WaypointManager.waypointspawn.containsKey(args[0])){
				// A player with no discovered entry at all gets the same reply as one who has not
				// yet found this waypoint.
				if (!PlayerWaypointManager.discovered.containsKey(player.getName())){
					player.sendMessage(ChatColor.RED+"You don't know where that place is");
				} else if (!PlayerWaypointManager.discovered.get(player.getName()).contains(args[0])){
					player.sendMessage(ChatColor.RED+"You don't know where that place is");
				} else {
					wm.fastTravel(player, args[0]);
					player.sendMessage("Fast traveling to "+args[0]);
				}
			} else {
				player.sendMessage("No such fast travel location!");
				return true;
			}
		} else if (commandLabel.equalsIgnoreCase("waypoint")){
			//waypoint commands
			if (args.length==0){
				// Console help lists only delete, the one waypoint subcommand that accepts a
				// console sender.
				if (player==null){
					sendMessage(player, "[FastTravel]FastTravel version "+this.getDescription().getVersion());
					sendMessage(player, "[FastTravel]/waypoint delete - deletes a specified waypoint");
				} else {
					sendMessage(player, ChatColor.GREEN+"FastTravel version "+this.getDescription().getVersion());
					// Each help line is shown only if the player holds its permission.
					if (player.hasPermission("fasttravel.waypointcreate"))
						sendMessage(player, ChatColor.GREEN+"/waypoint create - "+ChatColor.RED+" creates a waypoint");
					if (player.hasPermission("fasttravel.waypointdelete"))
						sendMessage(player, ChatColor.GREEN+"/waypoint delete - "+ChatColor.RED+" deletes a waypoint");
					if (player.hasPermission("fasttravel.waypointwarp"))
						sendMessage(player, ChatColor.GREEN+"/waypoint warp - "+ChatColor.RED+" warps you to a waypoint");
					if (player.hasPermission("fasttravel.waypointtoggle"))
						sendMessage(player, ChatColor.GREEN+"/waypoint toggle - "+ChatColor.RED+" toggles use of the EnderPearl cuboid selector");
				}
			} else if (args.length==1){
				// Any other single argument falls through and does nothing.
				if (args[0].equalsIgnoreCase("toggle")){
					if (player==null){
						sendMessage(player, "[FastTravel]FastTravel version "+this.getDescription().getVersion());
						sendMessage(player, "[FastTravel]/waypoint delete - deletes a specified waypoint");
					} else {
						if (!player.hasPermission("fasttravel.waypointtoggle")){
							sendMessage(player, ChatColor.RED+"You don't have permissions to do this");
							return true;
						}
						// nocuboid is a list, so contains and remove use Player equality;
						// membership flips on each call.
						if (!nocuboid.contains(player)){
							nocuboid.add(player);
							player.sendMessage(ChatColor.GREEN+"Cuboid selection toggled off.");
						} else {
							nocuboid.remove(player);
							player.sendMessage(ChatColor.GREEN+"Cuboid selection toggled on.");
						}
					}
				}
			} else if (args.length==2){
				if (args[0].equalsIgnoreCase("create")){
					if (player==null){
						sendMessage(player, "[FastTravel]FastTravel version "+this.getDescription().getVersion());
						sendMessage(player, "[FastTravel]/waypoint delete - deletes a specified waypoint");
						return true;
					}
					if (!player.hasPermission("fasttravel.waypointcreate")){
						sendMessage(player, ChatColor.RED+"You don't have permissions to do this");
						return true;
					}
					// cs1 and cs2 are read by player name, so both corners must be stored before
					// this branch is reached; isCuboidSelected gates that.
					if (!wm.isCuboidSelected(player)){
						player.sendMessage("You didn't select a cuboid! Right/left click with an enderpearl!");
					} else {
						// The spawn point is the creator's eye position with pitch zeroed, so
						// travellers arrive looking level while keeping the creator's yaw.
						Location s = player.getEyeLocation();
						s.setPitch(0.0F);
						wm.createWaypointCuboid(WaypointManager.cs1.get(player.getName()), WaypointManager.cs2.get(player.getName()), args[1], s);
						sendMessage(player, "Waypoint created successfully");
					}
					return true;
				} else if (args[0].equalsIgnoreCase("warp")){
					if (player==null){
						sendMessage(player, "[FastTravel]FastTravel version "+this.getDescription().getVersion());
						sendMessage(player, "[FastTravel]/waypoint delete - deletes a specified waypoint");
						return true;
					}
					if (!player.hasPermission("fasttravel.waypointwarp")){
						sendMessage(player, ChatColor.RED+"You don't have permissions to do this");
					} else {
						wm.warpToWaypoint(player, args[1]);
					}
					return true;
				} else if (args[0].equalsIgnoreCase("delete")){
					// Console may delete: the permission check applies only when player is
					// non-null.
					if (player!=null && !player.hasPermission("fasttravel.waypointdelete")){
						sendMessage(player, ChatColor.RED+"You don't have permissions to do this");
					} else if (!wm.deleteWaypoint(args[1])){
						sendMessage(player, "No such fast travel location!");
					} else {
						sendMessage(player, "Waypoint deleted successfully");
					}
					return true;
				}
			}
		} else if (commandLabel.equalsIgnoreCase("ftlist") || commandLabel.equalsIgnoreCase("fasttravellist")){
			//List commands
			if (player==null){
				log.info("[FastTrave]You didn't discover any waypoints!");
				return true;
			}
			// Only a missing entry gets this reply; an entry with an empty list falls through and
			// prints a header reading page 1 of 0.
			if (PlayerWaypointManager.discovered.get(player.getName())==null){
				player.sendMessage(ChatColor.RED+"You didn't discover any waypoints!");
			} else {
				if (args.length==0){
					List<String> l = PlayerWaypointManager.discovered.get(player.getName());
                    // Ceiling of size/9: with 20 names, 20/9 = 2 and 20 > 18, so total becomes 3
                    // pages.
                    int total = l.size()/9;
                    if (l.size()>total*9){
                            total++;
                    }
                    // Without an argument the first nine names are printed; page here counts
                    // printed lines, not pages.
                    int page = 0;
                    player.sendMessage(ChatColor.GREEN+"Discovered Waypoints, page "+ChatColor.RED+"1"+ChatColor.GREEN+" of "+ChatColor.RED+total);
					for (String x:PlayerWaypointManager.discovered.get(player.getName())){
						if (page==9){
							break;
						}
						player.sendMessage(ChatColor.RED+x);
						page++;
					}
				} else if (args.length==1){
					// For /ftlist N, count counts names within the current page and tpage is the
					// page the current name falls on; names print only when tpage equals N.
					int page = 0, count = 0;
					try{
						page = Integer.parseInt(args[0]);
					} catch (NumberFormatException nfe){
						player.sendMessage(ChatColor.RED+"Usage: /ftlist <page>");
						return true;
					}
					List<String> l = PlayerWaypointManager.discovered.get(player.getName());
                    int total = l.size()/9;
                    if (l.size()>total*9){
                            total++;
                    }
                    player.sendMessage(ChatColor.GREEN+"Discovered Waypoints, page "+ChatColor.RED+page+ChatColor.GREEN+" of "+ChatColor.RED+total);
                    int tpage = 1;
					for (String x:l){
						if (count==9){
							count = 0;
							tpage++;
						}
						// With N = 2 and 20 names: names 1-9 are skipped on page 1, the tenth
						// wraps count so tpage becomes 2 and names 10-18 print, then the
						// nineteenth makes tpage 3 and the loop breaks. A page above total prints
						// only the header.
						if (tpage>page){
							break;
						}
						if (tpage>=page){
							player.sendMessage(ChatColor.RED+x);
						}
						count++;
					}
				} else {
					player.sendMessage(ChatColor.RED+"Usage: /ftlist <page>");
				}
			}
		}
		//if the usage is wrong, nothing will execute
		return true;
	}
	
	/**
	 * Returns true only when the data folder, waypoints.txt, the players folder and config.txt all
	 * exist; any single missing one makes onEnable call createFiles.
	 */
	public boolean checkFiles(){
		File plugindir = new File(this.getDataFolder().getPath());
		File waypointfile = new File (plugindir.getPath()+File.separator+"waypoints.txt");
		File playerdir = new File (plugindir.getPath()+File.separator+"players");
		File config = new File (plugindir.getPath()+File.separator+"config.txt");
		if (!plugindir.exists()){
			return false;
		}
		if (!waypointfile.exists()){
			return false;
		}
		if (!playerdir.exists()){
			return false;
		}
		if (!config.exists()){
			return false;
		}
		return true;
	}
	
	/**
	 * Creates each missing item and leaves existing ones untouched. The waypoints file gets only
	 * '#' header lines, which loadFiles skips, and the config file gets values matching the static
	 * defaults. An IOException returns false partway, leaving earlier items in place.
	 */
	public boolean createFiles(){
		File plugindir = new File(this.getDataFolder().getPath());
		File waypointfile = new File (plugindir.getPath()+File.separator+"waypoints.txt");
		File playerdir = new File (plugindir.getPath()+File.separator+"players");
		File config = new File (plugindir.getPath()+File.separator+"config.txt");
		try{
			if (!plugindir.exists()){
				plugindir.mkdir();
			}
			if (!playerdir.exists()){
				playerdir.mkdir();
			}
			if (!waypointfile.exists()){
				FileOutputStream fos = new FileOutputStream(waypointfile);
				fos.flush();
				fos.close();
				BufferedWriter bw = new BufferedWriter(new FileWriter(waypointfile));
				bw.write("#This file stores all references to waypoints, and this is the format:");
				bw.newLine();
				bw.write("#Waypoint: x1,y1,z1,World,x2,y2,z2, x3,y3,z3");
				bw.newLine();
				bw.write("#Waypoints that fail to have the proper format will be skipped");
				bw.newLine();
				bw.flush();
				bw.close();
			}
			if (!config.exists()){
				FileOutputStream fos = new FileOutputStream(config);
				fos.flush();
				fos.close();
				BufferedWriter bw = new BufferedWriter(new FileWriter(config));
				bw.write("#FastTravel Configuration, Generated by "+this.getDescription().getVersion());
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
			return true;
		} catch (IOException ioe){
			return false;
		}
	}
	
	/**
	 * Reads waypoints.txt into WaypointManager's static maps, then config.txt into the static
	 * config fields. An IOException on either returns false, and a failure on the waypoints file
	 * also skips the config file. Lines starting with '#' and malformed lines are skipped without
	 * a message.
	 */
	public boolean loadFiles(){
		File plugindir = new File(this.getDataFolder().getPath());
		File waypointfile = new File (plugindir.getPath()+File.separator+"waypoints.txt");
		File config = new File (plugindir.getPath()+File.separator+"config.txt");
		try {
			BufferedReader br = new BufferedReader (new InputStreamReader(new FileInputStream(waypointfile)));
			String l;
			while ((l=br.readLine())!=null){
				if (l.startsWith("#")){
					continue;
				} else {
					String colon = "[:]", spaces = "[ ]+", commas = "[,]";
					// The name is everything before the first colon, kept exactly as written,
					// including any spaces around it.
					String waypoint[] = l.split(colon, 2);
					if (waypoint.length!=2){
						continue;
					} else {
						// All spaces are removed from the coordinate part, so 'x1, y1' and 'x1,y1'
						// parse the same; a world name containing spaces is looked up without
						// them.
						String spaceouts[] = waypoint[1].split(spaces);
						String locs = "";
						for (String x:spaceouts){
							locs = locs + x;
						}
						// Limit 10 keeps any extra commas inside the tenth field, which then fails
						// parseDouble, so the line is skipped; fewer than ten fields also skip it.
						String commaseps[] = locs.split(commas, 10);
						if (commaseps.length!=10){
							continue;
						} else {
							double x, y, z, x2, y2, z2, x3, y3, z3;
							World w;
							try{
								x = Double.parseDouble(commaseps[0]);
								y = Double.parseDouble(commaseps[1]);
								z = Double.parseDouble(commaseps[2]);
								// Fields 0-2 and 4-6 are the cuboid corners, 7-9 the spawn point,
								// and field 3 a world name that must be loaded on the server or
								// the line is skipped.
								if (this.getServer().getWorld(commaseps[3])==null){
									continue;
								}else{
									w = this.getServer().getWorld(commaseps[3]);
								}
								x2 = Double.parseDouble(commaseps[4]);
								y2 = Double.parseDouble(commaseps[5]);
								z2 = Double.parseDouble(commaseps[6]);
								x3 = Double.parseDouble(commaseps[7]);
								y3 = Double.parseDouble(commaseps[8]);
								z3 = Double.parseDouble(commaseps[9]);	
							} catch (NumberFormatException nfe){
								continue;
							}
							// The cuboid value comes from getBlocksInCuboid on the two corners;
							// the spawn is stored separately under the same name, and /ft needs
							// both.
							WaypointManager.waypointscuboid.put(waypoint[0], wm.getBlocksInCuboid(new Location(w, x, y, z), new Location(w, x2, y2, z2)));
							WaypointManager.waypointspawn.put(waypoint[0], new Location(w, x3, y3, z3));
						}
					}
				}
			}
			br.close();
			br = new BufferedReader (new InputStreamReader(new FileInputStream(config)));
			while ((l=br.readLine())!=null){
				if (l.startsWith("#")){
					continue;
				} else {
					// Keys are matched case-insensitively but must have no spaces before the
					// colon, since the key token is not trimmed.
					String tokens[] = l.split("[:]", 2);
					if (tokens.length!=2){
						continue;
					} else if (tokens[0].equalsIgnoreCase("enableentermessage")){
						String spaced[] = tokens[1].split("[ ]+");
						String x = "";
						for (String s:spaced){
							x = x + s;
						}
						// Any value other than 'true' in any case, including a typo, turns the
						// message off.
						if (x.equalsIgnoreCase("true")){
							uemessage = true;
						} else {
							uemessage = false;
						}
					} else if (tokens[0].equalsIgnoreCase("enableleavemessage")){
						String spaced[] = tokens[1].split("[ ]+");
						String x = "";
						for (String s:spaced){
							x = x + s;
						}
						if (x.equalsIgnoreCase("true")){
							ulmessage = true;
						} else {
							ulmessage = false;
						}
					} else if (tokens[0].equalsIgnoreCase("entermessage")){
						if (tokens[1].length() > 0){
							String x = tokens[1];
							// Strips leading spaces but keeps a lone space, so a value of only
							// spaces becomes ' '; trailing spaces stay, and an empty value keeps
							// the previous message.
							while (x.startsWith(" ")){
								if (x.length() > 1){
									x = x.substring(1);
								} else {
									break;
								}
							}
							emessage = x;
						}
					} else if (tokens[0].equalsIgnoreCase("leavemessage")){
						if (tokens[1].length() > 0){
							String x = tokens[1];
							while (x.startsWith(" ")){
								if (x.length() > 1){
									x = x.substring(1);
								} else {
									break;
								}
							}
							lmessage = x;
						}
					} else if (tokens[0].equalsIgnoreCase("selecttool")){
						// An unknown id logs a warning and keeps the current selector; a
						// non-numeric value is skipped without a warning.
						int id = 368;
						String x = "";
						String spaced[] = tokens[1].split("[ ]+");
						for (String s:spaced){
							x = x + s;
						}
						try {
							id = Integer.parseInt(x);
							Material m = Material.getMaterial(id);
							if (m==null){
								log.warning("[FastTravel]\""+x+"\" is not a valid item id, defaulting to enderpearl.");
							} else {
								selector = id;
							}
						} catch (NumberFormatException e){
							continue;
						}
					}
				}
			}
			br.close();
			return true;
		} catch (IOException ioe){
			return false;
		}
	}
	
	/**
	 * Lets command code answer console and player senders alike: a null player sends the text to
	 * the plugin logger at info level.
	 */
	public void sendMessage(Player player, String message){
		if (player==null){
			log.info(message);
		} else {
			player.sendMessage(message);
		}
	}
}
