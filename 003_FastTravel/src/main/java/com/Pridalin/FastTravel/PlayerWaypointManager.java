/*
 * Keeps each player's discovered waypoint names in the text file players/<name>.txt and mirrors
 * them in the static discovered map, keyed by player name. Lines starting with # are ignored and
 * every other line is one waypoint name. discover appends to both the file and the map,
 * loadPlayerFile rebuilds the map entry from the file, and unloadPlayerFile drops it without
 * touching the file.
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
	 * Static, so the plugin, the listener and this class all read the same map without holding
	 * each other's instances.
	 */
	static HashMap<String, List<String>> discovered = new HashMap<String, List<String>>();
	public PlayerWaypointManager(FastTravelMain plugin){
		p = plugin;
	}
	/**
	 * The player file is always truncated and given the header line, so calling this on an
	 * existing file erases its discoveries.
	 */
	public boolean createPlayerFile(Player player){
		File pf = new File(p.getDataFolder().getPath()+File.separator+"players");
		File pfile = new File(pf.getPath()+File.separator+player.getName()+".txt");
		if(!pf.exists())
		{
			pf.mkdir();
		}
		try
		{
			FileOutputStream fos = new FileOutputStream(pfile);
			fos.flush();
			fos.close();
			BufferedWriter bw = new BufferedWriter(new FileWriter(pfile));
			bw.write("#DiscoveredLocations:");
			bw.newLine();
			bw.flush();
			bw.close();
			return true;
		} catch(IOException ioe)
		{
			return false;
		}
	}
	/**
	 * Returns null, and leaves discovered unchanged, when the folder or the file is missing or
	 * reading fails. Otherwise it replaces the player's entry with the list just read.
	 */
	public List<String> loadPlayerFile(Player player){
		File pf = new File(p.getDataFolder().getPath()+File.separator+"players");
		File pfile = new File(pf.getPath()+File.separator+player.getName()+".txt");
		List<String> v = new ArrayList<String>();
		if(!pf.exists())
		{
			return null;
		}
		if(!pfile.exists())
		{
			return null;
		}
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(pfile)));
			String l;
			while((l = br.readLine()) != null)
			{
				if(l.startsWith("#"))
				{
					continue;
				}
				v.add(l);
			}
			br.close();
		} catch(IOException ioe)
		{
			return null;
		}
		discovered.put(player.getName(), v);
		return v;
	}
	/**
	 * Returns false when nothing was loaded for the player, and true after removing their entry.
	 */
	public boolean unloadPlayerFile(Player player){
		if(discovered.containsKey(player.getName()))
		{
			discovered.remove(player.getName());
		} else{
			return false;
		}
		return true;
	}
	/**
	 * No duplicate check is made: each call appends another line and list entry. The file is
	 * written first, so the map is updated only if the write succeeds.
	 */
	public boolean discover(Player player, String waypoint){
		File pf = new File(p.getDataFolder().getPath()+File.separator+"players");
		File pfile = new File(pf.getPath()+File.separator+player.getName()+".txt");
		if(!pf.exists())
		{
			pf.mkdir();
		}
		if(!pfile.exists())
		{
			createPlayerFile(player);
		}
		// Checked again because createPlayerFile can fail without leaving a file. In that case the
		// discovery is neither written nor recorded.
		if(!pfile.exists())
		{
			return false;
		}	
		try
		{
			// The second FileWriter argument, true, appends after the existing lines instead of
			// truncating the file.
			BufferedWriter bw = new BufferedWriter(new FileWriter(pfile, true));
			bw.write(waypoint);bw.newLine();
			bw.flush();
			bw.close();
			if(!discovered.containsKey(player.getName()))
			{
				List<String> l = new ArrayList<String>();
				l.add(waypoint);
				discovered.put(player.getName(), l);
			} else
			{
				List<String> l = discovered.get(player.getName());
				l.add(waypoint);
				discovered.put(player.getName(), l);
			}
			return true;
		} catch(IOException ioe)
		{
			return false;
		}
		
	}
}
