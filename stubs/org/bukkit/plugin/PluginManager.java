// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Calls each registered @EventHandler method whose parameter takes the event, LOWEST priority
 * first and in order of registration within a priority, while its plug-in is enabled.
 */
public class PluginManager {
    private static final class Handler {
        final Listener listener;
        final Method method;
        final EventPriority priority;
        final JavaPlugin plugin;

        Handler(Listener listener, Method method, JavaPlugin plugin) {
            this.listener = listener;
            this.method = method;
            this.priority = method.getAnnotation(EventHandler.class).priority();
            this.plugin = plugin;
        }
    }

    private final List<Handler> handlers = new ArrayList<Handler>();

    /**
     * Accepted for a disabled plug-in; Bukkit throws IllegalPluginAccessException.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are found; Bukkit also registers private and protected ones.
        for (Method m : listener.getClass().getMethods())
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                handlers.add(new Handler(listener, m, plugin));
    }

    /** A handler that throws is logged, as a server does, and the others still run. */
    public void callEvent(Event event) {
        for (EventPriority p : EventPriority.values())
            for (Handler h : new ArrayList<Handler>(handlers))
                if (h.priority == p && h.plugin.isEnabled() && h.method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        h.method.invoke(h.listener, event);
                    } catch (InvocationTargetException | IllegalAccessException ex) {
                        Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
                        Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass "
                                + event.getClass().getSimpleName() + " to " + h.plugin.getDescription().getName(), cause);
                    }
                }
    }
}
