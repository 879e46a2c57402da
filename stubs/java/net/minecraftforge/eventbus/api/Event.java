// Stand-in for Forge 47 (not the real Forge): the base of every event.
package net.minecraftforge.eventbus.api;

public class Event {
    /** Nothing in the stand-in cancels an event. */
    public boolean isCanceled() {
        // Always false in this stub; Forge returns the flag set by setCanceled.
        return false;
    }
}
