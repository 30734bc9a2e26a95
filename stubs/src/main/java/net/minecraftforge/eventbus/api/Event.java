// Stand-in for Forge's event base class; the stand-in bus hands Forge events on to net.neoforged:bus.
package net.minecraftforge.eventbus.api;

public abstract class Event extends net.neoforged.bus.api.Event {
}
