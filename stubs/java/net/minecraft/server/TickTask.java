// Stand-in for Minecraft 1.20.1 (not the real game): a task for the server's queue; the queued tick is not needed here.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final Runnable runnable;

    /**
     * The tick is dropped, unlike Minecraft.
     */
    public TickTask(int tick, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
