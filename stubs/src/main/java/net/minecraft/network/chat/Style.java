// Stand-in for the game's Style: colour, boldness and the click and hover events of a component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Keeps colour, boldness and two events only; the game's Style also has italics.
 */
public record Style(ChatFormatting color, boolean bold, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, false, null, null);

    public Style withColor(ChatFormatting newColor) {
        return new Style(newColor, this.bold, this.clickEvent, this.hoverEvent);
    }

    public Style withBold(boolean newBold) {
        return new Style(this.color, newBold, this.clickEvent, this.hoverEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(this.color, this.bold, event, this.hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(this.color, this.bold, this.clickEvent, event);
    }
}
