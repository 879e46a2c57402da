// Stand-in for Forge 47 (not the real Forge): the base of every event; cancelable when its class says so.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }
}
