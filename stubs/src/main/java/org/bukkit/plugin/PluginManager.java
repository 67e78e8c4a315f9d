// Stand-in for the Paper API (not the real one): finds @EventHandler methods and calls them in
// EventPriority order; a handler with ignoreCancelled skips an already cancelled event.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

import standin.Server;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info) {}

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, and the plugin is ignored; Bukkit also registers
        // non-public handlers and refuses a plugin that is not enabled.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            handlers.add(new Handler(listener, m, info));
        }
    }

    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler h : handlers) if (h.method.getParameterTypes()[0].isInstance(event)) matching.add(h);
        matching.sort(Comparator.comparing(h -> h.info.priority()));
        for (Handler h : matching) {
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException | IllegalAccessException ex) {
                Throwable cause = ex instanceof InvocationTargetException ite ? ite.getCause() : ex;
                Server.get().log("ERROR", "Could not pass " + event.getClass().getSimpleName() + " to " + h.listener.getClass().getSimpleName() + ": " + cause);
                cause.printStackTrace();
            }
        }
    }

    /** Stand-in internals: the plugin is disabled. */
    public void clear() { handlers.clear(); }
}
