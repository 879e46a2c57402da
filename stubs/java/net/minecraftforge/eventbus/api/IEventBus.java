// Stand-in for Forge 47 (not the real Forge): an event bus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods; an object, its instance methods. */
    void register(Object target);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> listener);

    /** Returns true when the event was canceled. */
    boolean post(Event event);
}
