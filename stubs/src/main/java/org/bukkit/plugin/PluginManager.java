package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerListener;

/**
 * Stand-in for Bukkit's plug-in manager: knows the plug-ins by name and calls the registered
 * handlers of an event, in the order they were registered.
 */
public class PluginManager {
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
	private final List<Object[]> handlers = new ArrayList<Object[]>();

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void addPlugin(String name, Plugin plugin) {
		plugins.put(name, plugin);
	}

	/**
	 * The old registration: the listener's PlayerListener method for that type handles it.
	 */
	public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin) {
		Class<? extends Event> c = type.eventClass;
		try {
			Method m = PlayerListener.class.getMethod("on" + c.getSimpleName().replace("Event", ""), c);
			handlers.add(new Object[] {listener, m});
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(type + " has no listener method", e);
		}
	}

	/**
	 * The annotated registration: each method marked @EventHandler handles the event it takes.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method m : listener.getClass().getMethods()) {
			if (m.isAnnotationPresent(EventHandler.class)) {
				handlers.add(new Object[] {listener, m});
			}
		}
	}

	public void callEvent(Event event) {
		for (Object[] h : handlers) {
			Method m = (Method) h[1];
			if (m.getParameterTypes()[0].isInstance(event)) {
				try {
					m.invoke(h[0], event);
				} catch (InvocationTargetException e) {
					// Bukkit logs a handler's exception and goes on; here it stops the remaining
					// handlers.
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
