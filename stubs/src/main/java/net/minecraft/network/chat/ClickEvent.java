// Stand-in for the game's ClickEvent: what clicking a piece of chat does.
package net.minecraft.network.chat;

public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {
    }
}
