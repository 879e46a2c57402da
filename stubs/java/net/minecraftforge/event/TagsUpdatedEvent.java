// Stand-in for Forge 47 (not the real Forge): posted once the server's tags are bound.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
}
