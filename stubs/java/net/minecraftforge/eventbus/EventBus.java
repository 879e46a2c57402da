// Stand-in for Forge 47 (not the real Forge): posts events to listeners by event type (and generic type), in priority order.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, Type genericType, EventPriority priority, Consumer<Event> action) {}

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        // Only a Class target works here; an instance fails this cast. Forge registers an
        // instance's non-static @SubscribeEvent methods.
        for (Method method : ((Class<?>) target).getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            // Non-static @SubscribeEvent methods are skipped silently here. Forge throws
            // IllegalArgumentException when a class containing one is registered.
            if (subscribe == null || !Modifier.isStatic(method.getModifiers())) continue;
            method.setAccessible(true);
            Type parameter = method.getGenericParameterTypes()[0];
            Type generic = parameter instanceof ParameterizedType parameterized ? parameterized.getActualTypeArguments()[0] : null;
            add(new Listener(method.getParameterTypes()[0], generic, subscribe.priority(), event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException runtime) throw runtime;
                    if (e.getCause() instanceof Error error) throw error;
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
                                              Consumer<T> listener) {
        add(new Listener(eventType, null, priority, event -> listener.accept(eventType.cast(event))));
    }

    private synchronized void add(Listener listener) {
        listeners.add(listener);
        // A stable sort keeps registration order within one priority.
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = List.copyOf(listeners);
        }
        for (Listener listener : snapshot) {
            if (!listener.eventType().isInstance(event)) continue;
            if (listener.genericType() != null && event instanceof GenericEvent<?> generic
                    && !listener.genericType().equals(generic.getGenericType())) continue;
            listener.action().accept(event);
        }
        return event.isCanceled();
    }
}
