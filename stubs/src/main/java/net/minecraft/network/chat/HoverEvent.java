// Stand-in for the game's HoverEvent: what hovering over a piece of chat shows.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
