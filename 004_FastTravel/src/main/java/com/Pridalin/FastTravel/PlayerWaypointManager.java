/*
 * Tracks which waypoints each player has discovered, both in a text file named after the player
 * under the data folder's players directory and in the static discovered map keyed by player name.
 * createPlayerFile writes a fresh file holding only a header line, loadPlayerFile fills the map
 * from that file, discover appends to both, and unloadPlayerFile drops the map entry.
 * WaypointManager.isDiscovering reads the same map.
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
import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.Player;

public class PlayerWaypointManager {
	private FastTravelMain p;
	/**
	 * Shared by every instance; a missing key means neither loadPlayerFile nor discover has run
	 * for that name since the last unload.
	 */
	static HashMap<String, List<String>> discovered = new HashMap<String, List<String>>();

	public PlayerWaypointManager(FastTravelMain plugin) {
		p = plugin;
	}

	public boolean createPlayerFile(final Player player) {
		final File pf = new File(p.getDataFolder().getPath()
				+ File.separator + "players");
		final File pfile = new File(pf.getPath() + File.separator
				+ player.getName() + ".txt");

		if (!pf.exists())
			pf.mkdir();

		try {
			// Opening without append creates the file or empties an existing one, so calling this
			// for a player who already has a file erases their discoveries.
			final FileOutputStream fos = new FileOutputStream(pfile);
			fos.flush();
			fos.close();

			final BufferedWriter bw = new BufferedWriter(new FileWriter(pfile));
			bw.write("#DiscoveredLocations:");
			bw.newLine();
			bw.flush();
			bw.close();

			return true;
		} catch (IOException ioe) {
			return false;
		}
	}

	public List<String> loadPlayerFile(final Player player) {
		final File pf = new File(p.getDataFolder().getPath()
				+ File.separator + "players");
		final File pfile = new File(pf.getPath() + File.separator
				+ player.getName() + ".txt");
		final List<String> v = new ArrayList<String>();

		// A missing directory or file yields null rather than an empty list, and any cached entry
		// is left as it was.
		if (!pf.exists())
			return null;

		if (!pfile.exists())
			return null;

		try (final BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(
				pfile)))) {
			String l;
			while ((l = br.readLine()) != null) {
				if (l.startsWith("#"))
					continue;
				// Names of waypoints that no longer exist are left out of the cache but stay in
				// the file.
				if (p.wm.cuboidExists(l))
					v.add(l);
			}
		} catch (IOException ioe) {
			return null;
		}

		discovered.put(player.getName(), v);

		return v;
	}

	public boolean unloadPlayerFile(final Player player) {
		if (discovered.containsKey(player.getName())) {
			discovered.remove(player.getName());
			return true;
		} else {
			return false;
		}

	}

	public boolean discover(final Player player, final String waypoint) {
		final File pf = new File(p.getDataFolder().getPath()
				+ File.separator + "players");
		final File pfile = new File(pf.getPath() + File.separator
				+ player.getName() + ".txt");

		if (!pf.exists())
			pf.mkdir();

		if (!pfile.exists())
			createPlayerFile(player);

		// This second check catches a failed createPlayerFile, whose boolean result is not used.
		if (!pfile.exists())
			return false;

		try {
			final BufferedWriter bw = new BufferedWriter(new FileWriter(pfile, true));
			bw.write(waypoint);
			bw.newLine();
			bw.flush();
			bw.close();

			// The cache changes only after the write succeeds; for a player with no cached list,
			// the new list holds just this waypoint, not the earlier lines of the file.
			if (!discovered.containsKey(player.getName())) {
				final List<String> l = new ArrayList<String>();
				l.add(waypoint);
				discovered.put(player.getName(), l);
			} else {
				final List<String> l = discovered.get(player.getName());
				l.add(waypoint);
				discovered.put(player.getName(), l);
			}

			return true;
		} catch (IOException ioe) {
			return false;
		}
	}

}
