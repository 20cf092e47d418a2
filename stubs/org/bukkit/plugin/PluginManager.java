// Stand-in for the Bukkit server API: registers listeners' @EventHandler methods and calls them.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final List<Method> handlers = new ArrayList<Method>();

	/** Takes each @EventHandler method whose one parameter is an Event, and warns of any other. */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// The plugin is ignored; Bukkit refuses a plugin that is not enabled.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				Class<?>[] parameters = method.getParameterTypes();
				if (parameters.length == 1 && Event.class.isAssignableFrom(parameters[0])) {
					listeners.add(listener);
					handlers.add(method);
				} else {
					System.out.println("[WARNING] Not an event handler, left out: " + method);
				}
			}
		}
	}

	/** Runs each handler that takes this event; a handler's exception is printed, and the rest still run. */
	public void callEvent(Event event) {
		// Registration order only; Bukkit calls by EventPriority.
		for (int i = 0; i < handlers.size(); i++) {
			if (handlers.get(i).getParameterTypes()[0].isInstance(event)) {
				try {
					handlers.get(i).invoke(listeners.get(i), event);
				} catch (InvocationTargetException e) {
					System.out.println("[SEVERE] " + handlers.get(i).getName() + " failed on " + event.getClass().getSimpleName() + ": " + e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
