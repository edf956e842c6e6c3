/*
 * Keeps each player's discovered waypoint names in a static map keyed by player name, backed by
 * players/<name>.txt with one name per line under a '#' header. loadPlayerFile fills the map from
 * the file, discover appends to both file and map, and unloadPlayerFile drops the map entry
 * without writing, since discover has already saved each name.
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
	static HashMap<String, List<String>> discovered = new HashMap<String, List<String>>();
	
	public PlayerWaypointManager (FastTravelMain plugin){
		p = plugin;
	}
	
	/**
	 * Truncates any existing file to just the header; discover calls it only when the file is
	 * missing.
	 */
	public boolean createPlayerFile(Player player){
		File pf = new File (p.getDataFolder().getPath()+File.separator+"players");
		File pfile = new File (pf.getPath()+File.separator+player.getName()+".txt");
		if (!pf.exists()){
			pf.mkdir();
		}
		try {
			FileOutputStream fos = new FileOutputStream(pfile);
			fos.flush();
			fos.close();
			BufferedWriter bw = new BufferedWriter(new FileWriter(pfile));
			bw.write("#DiscoveredLocations:");
			bw.newLine();
			bw.flush();
			bw.close();
			return true;
		} catch (IOException ioe){
			return false;
		}
	}
	
	/**
	 * Returns null and leaves discovered untouched when the folder or file is missing or reading
	 * fails. A name is kept only if WaypointManager.waypointscuboid holds it exactly,
	 * case-sensitively, at this moment, so waypoints must be loaded first.
	 */
	public List<String> loadPlayerFile(Player player){
		File pf = new File (p.getDataFolder().getPath()+File.separator+"players");
		File pfile = new File (pf.getPath()+File.separator+player.getName()+".txt");
		List<String> v = new ArrayList<String>();
		if (!pf.exists()){
			return null;
		}
		if (!pfile.exists()){
			return null;
		}
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(pfile)))) {
			String l;
			while ((l=br.readLine())!=null){
				if (l.startsWith("#")){
					continue;
				} else if (!WaypointManager.waypointscuboid.containsKey(l)){
					continue;
				} else {
					v.add(l);
				}
			}
		} catch (IOException ioe){
			return null;
		}
		discovered.put(player.getName(), v);
		return v;
	}
	
	public boolean unloadPlayerFile(Player player){
		if (discovered.containsKey(player.getName())){
			discovered.remove(player.getName());
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Appends without checking for an existing entry, so discovering a name twice stores it twice
	 * in both file and list. The map is updated only after the write succeeds.
	 */
	public boolean discover (Player player, String waypoint){
		File pf = new File (p.getDataFolder().getPath()+File.separator+"players");
		File pfile = new File (pf.getPath()+File.separator+player.getName()+".txt");
		if (!pf.exists()){
			pf.mkdir();
		}
		if (!pfile.exists()){
			this.createPlayerFile(player);
		}
		// createPlayerFile returns false on an IOException, so the file is checked again before
		// writing.
		if (!pfile.exists()){
			return false;
		}
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(pfile, true));
			bw.write(waypoint);
			bw.newLine();
			bw.flush();
			bw.close();
			if (!discovered.containsKey(player.getName())){
				List<String> l = new ArrayList<String>();
				l.add(waypoint);
				discovered.put(player.getName(), l);
			} else {
				List<String> l = discovered.get(player.getName());
				l.add(waypoint);
				discovered.put(player.getName(), l);
			}
			return true;
		} catch (IOException ioe){
			return false;
		}
	}
}
