/*
 * Unlike Bukkit, where Server is an interface that the game implements, this is a class that plays
 * a typed session. Each line joins, moves, clicks or runs a command, and events go through
 * PluginManager to the listeners. A bad line prints an error and the session goes on.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

import standin.MemoryEconomy;

/**
 * Stand-in for the Bukkit server, not a game: it loads plug-ins, has the worlds "world" and
 * "world_nether", and plays a session typed one line at a time (see the README). It prints each
 * player's messages, teleports and effects, and the "Minecraft" log, one line each.
 */
public class Server {
	private final PrintStream out;
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Map<Command, JavaPlugin> owners = new HashMap<Command, JavaPlugin>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final Logger log = Logger.getLogger("Minecraft");
	private MemoryEconomy economy;

	/**
	 * Run in a folder that has plugins/: java -jar bukkit-standin.jar [--vault] < session
	 */
	public static void main(String[] args) throws Exception {
		File[] jars = new File("plugins").listFiles();
		List<File> plugins = new ArrayList<File>();
		for (File f : jars == null ? new File[0] : jars) {
			if (f.getName().endsWith(".jar")) {
				plugins.add(f);
			}
		}
		Collections.sort(plugins);
		run(new File("."), Arrays.asList(args).contains("--vault"),
				new BufferedReader(new InputStreamReader(System.in, "UTF-8")),
				new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"), plugins.toArray(new File[0]));
	}

	/**
	 * Starts a server in folder with the given plug-in jars or class folders, plays the session
	 * read from in, then disables the plug-ins. With vault, a plug-in named Vault and an economy
	 * in memory are there too.
	 */
	public static void run(File folder, boolean vault, BufferedReader in, PrintStream out, File... plugins)
			throws Exception {
		Server server = new Server(out);
		new File(folder, "plugins").mkdirs();
		if (vault) {
			server.economy = new MemoryEconomy();
			server.pluginManager.addPlugin("Vault", new JavaPlugin());
			server.servicesManager.register(Economy.class, server.economy);
		}
		for (File f : plugins) {
			server.load(f, folder);
		}
		for (JavaPlugin p : server.plugins) {
			p.onEnable();
		}
		for (String line; (line = in.readLine()) != null;) {
			server.play(line);
		}
		for (JavaPlugin p : server.plugins) {
			p.onDisable();
		}
	}

	private Server(final PrintStream out) {
		this.out = out;
		Bukkit.server = this;
		worlds.put("world", new World("world"));
		worlds.put("world_nether", new World("world_nether"));
		log.setUseParentHandlers(false);
		for (Handler h : log.getHandlers()) {
			log.removeHandler(h);
		}
		log.addHandler(new Handler() {
			@Override
			public void publish(LogRecord r) {
				out.println(r.getLevel() + ": " + r.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	private void load(File file, File folder) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Server.class.getClassLoader()) {
			// The plug-in's own classes come first, so each server has its own statics even
			// where the plug-in is on the class path too, as in the tests.
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					if (c != null) {
						return c;
					}
					try {
						return findClass(name);
					} catch (ClassNotFoundException e) {
						return super.loadClass(name, resolve);
					}
				}
			}
		};
		InputStream yml = loader.findResource("plugin.yml").openStream();
		PluginDescriptionFile description = new PluginDescriptionFile(yml);
		yml.close();
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).newInstance();
		plugin.init(this, description, new File(folder, "plugins" + File.separator + description.getName()));
		pluginManager.addPlugin(description.getName(), plugin);
		plugins.add(plugin);
		for (Map.Entry<String, List<String>> e : description.getCommands().entrySet()) {
			Command command = new Command(e.getKey());
			owners.put(command, plugin);
			commands.put(e.getKey().toLowerCase(), command);
			for (String alias : e.getValue()) {
				commands.put(alias.toLowerCase(), command);
			}
		}
	}

	private void play(String line) {
		String text = line.trim();
		if (text.isEmpty()) {
			return;
		}
		String[] w = text.split("\\s+");
		try {
			if (text.startsWith("/")) {
				command(new CommandSender() {
				}, w, 0);
			} else if (w[0].endsWith(":") && w.length > 1 && w[1].startsWith("/")) {
				command(player(w[0].substring(0, w[0].length() - 1)), w, 1);
			} else if (w[0].equals("join")) {
				// Each player joins at 0,64,0 in world, which is where the tests' spawn and
				// teleport numbers start from.
				Player p = new Player(w[1], new Location(worlds.get("world"), 0, 64, 0), out);
				players.put(w[1], p);
				pluginManager.callEvent(new PlayerJoinEvent(p));
			} else if (w[0].equals("quit")) {
				pluginManager.callEvent(new PlayerQuitEvent(player(w[1])));
				players.remove(w[1]);
			} else if (w[0].equals("op")) {
				player(w[1]).setOp(true);
			} else if (w[0].equals("perm")) {
				for (String node : Arrays.copyOfRange(w, 2, w.length)) {
					player(w[1]).addPermission(node);
				}
			} else if (w[0].equals("hold")) {
				player(w[1]).setItemInHand(new ItemStack(Material.getMaterial(Integer.parseInt(w[2]))));
			} else if (w[0].equals("click")) {
				Player p = player(w[1]);
				Location at = new Location(p.getLocation().getWorld(), Double.parseDouble(w[3]),
						Double.parseDouble(w[4]), Double.parseDouble(w[5]));
				Action action = Action.valueOf(w[2].toUpperCase() + "_CLICK_BLOCK");
				pluginManager.callEvent(new PlayerInteractEvent(p, action, at.getBlock()));
			} else if (w[0].equals("move")) {
				Player p = player(w[1]);
				World world = w.length > 5 ? worlds.get(w[5]) : p.getLocation().getWorld();
				if (world == null) {
					throw new IllegalArgumentException("no world " + w[5]);
				}
				PlayerMoveEvent e = new PlayerMoveEvent(p, new Location(world, Double.parseDouble(w[2]),
						Double.parseDouble(w[3]), Double.parseDouble(w[4])));
				pluginManager.callEvent(e);
				if (!e.isCancelled()) {
					// The player is moved only if no listener cancelled the event.
					p.moveTo(e.getTo());
				}
			} else if (w[0].equals("money")) {
				if (economy == null) {
					throw new IllegalStateException("no economy without --vault");
				}
				economy.set(w[1], Double.parseDouble(w[2]));
			} else {
				throw new IllegalArgumentException("unknown line");
			}
		} catch (RuntimeException e) {
			out.println("Error in \"" + text + "\": " + e);
		}
	}

	private Player player(String name) {
		Player p = players.get(name);
		if (p == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return p;
	}

	private void command(CommandSender sender, String[] w, int at) {
		String label = w[at].substring(1);
		Command command = commands.get(label.toLowerCase());
		if (command == null) {
			out.println("Unknown command: " + label);
			return;
		}
		// The result of onCommand is ignored here, unlike Bukkit, which sends the plugin.yml usage
		// message when it returns false.
		owners.get(command).onCommand(sender, command, label, Arrays.copyOfRange(w, at + 1, w.length));
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<Player>(players.values());
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}
}
