package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a plug-in's plugin.yml: its name, version, main class, and its commands with their
 * aliases.
 */
public class PluginDescriptionFile {
	private final String name;
	private final String version;
	private final String main;
	private final Map<String, List<String>> commands = new LinkedHashMap<String, List<String>>();

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream in) {
		Map<String, Object> yml = new Yaml().load(in);
		// A missing name, version or main becomes the text "null" here, where Bukkit's constructor
		// throws an InvalidDescriptionException.
		name = String.valueOf(yml.get("name"));
		version = String.valueOf(yml.get("version"));
		main = String.valueOf(yml.get("main"));
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yml.get("commands");
		if (declared == null) {
			return;
		}
		for (Map.Entry<String, Map<String, Object>> e : declared.entrySet()) {
			List<String> aliases = new ArrayList<String>();
			Object a = e.getValue() == null ? null : e.getValue().get("aliases");
			if (a instanceof List) {
				for (Object alias : (List<Object>) a) {
					aliases.add(String.valueOf(alias));
				}
			} else if (a != null) {
				aliases.add(String.valueOf(a));
			}
			commands.put(e.getKey(), aliases);
		}
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getMain() {
		return main;
	}

	public Map<String, List<String>> getCommands() {
		return commands;
	}
}
