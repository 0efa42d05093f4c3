// Stand-in for the game server (Bukkit API), written for this project's tests; only the members the plug-in calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class SimplePluginManager implements PluginManager {
	private final Map<String, Plugin> plugins = new LinkedHashMap<>();
	private final List<RegisteredListener> listeners = new ArrayList<>();

	public synchronized Plugin[] getPlugins() {
		return plugins.values().toArray(new Plugin[0]);
	}

	@Override
	public void enablePlugin(Plugin plugin) {
		synchronized (this) {
			// A plug-in is added here only when it is enabled, so getPlugins lists enabled
			// plug-ins, whereas Bukkit lists every loaded plug-in.
			plugins.put(plugin.getName(), plugin);
		}
		try {
			((JavaPlugin) plugin).setEnabled(true);
		} catch (Throwable ex) {
			System.out.println("Error occurred while enabling " + plugin.getName());
			ex.printStackTrace();
		}
	}

	@Override
	public void disablePlugin(Plugin plugin) {
		if (!plugin.isEnabled()) return;
		try {
			((JavaPlugin) plugin).setEnabled(false);
		} catch (Throwable ex) {
			System.out.println("Error occurred while disabling " + plugin.getName());
			ex.printStackTrace();
		}
		// Only scheduled tasks and event handlers are released here; Bukkit's manager also
		// unregisters the plug-in's services and messaging channels.
		Bukkit.getScheduler().cancelTasks(plugin);
		synchronized (this) {
			listeners.removeIf(l -> l.plugin == plugin);
		}
	}

	@Override
	public void callEvent(Event event) {
		RegisteredListener[] handlers;
		synchronized (this) {
			handlers = listeners.toArray(new RegisteredListener[0]);
		}
		for (RegisteredListener l : handlers) {
			if (!l.type.isInstance(event)) continue;
			if (l.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
			try {
				l.method.invoke(l.listener, event);
			} catch (InvocationTargetException ex) {
				System.out.println("Could not pass event " + event.getClass().getSimpleName() + " to " + l.plugin.getName());
				ex.getCause().printStackTrace();
			} catch (IllegalAccessException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Handlers are registered even while the plug-in is disabled, unlike Bukkit, which throws
		// IllegalPluginAccessException.
		Set<Method> methods = new HashSet<>();
		for (Method m : listener.getClass().getMethods()) methods.add(m);
		for (Method m : listener.getClass().getDeclaredMethods()) methods.add(m);
		List<RegisteredListener> found = new ArrayList<>();
		for (Method m : methods) {
			EventHandler eh = m.getAnnotation(EventHandler.class);
			if (eh == null || m.isBridge() || m.isSynthetic()) continue;
			if (m.getParameterTypes().length != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
				System.out.println(plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + m + "\"");
				continue;
			}
			m.setAccessible(true);
			found.add(new RegisteredListener(listener, m, eh, plugin));
		}
		synchronized (this) {
			listeners.addAll(found);
			listeners.sort(Comparator.comparingInt(l -> l.priority.ordinal()));
		}
	}

	public synchronized void unregisterAll(Listener listener) {
		listeners.removeIf(l -> l.listener == listener);
	}

	private static final class RegisteredListener {
		final Listener listener;
		final Method method;
		final Class<?> type;
		final EventPriority priority;
		final boolean ignoreCancelled;
		final Plugin plugin;

		RegisteredListener(Listener listener, Method method, EventHandler eh, Plugin plugin) {
			this.listener = listener;
			this.method = method;
			this.type = method.getParameterTypes()[0];
			this.priority = eh.priority();
			this.ignoreCancelled = eh.ignoreCancelled();
			this.plugin = plugin;
		}
	}
}
