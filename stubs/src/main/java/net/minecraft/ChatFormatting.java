// Stand-in for the game's ChatFormatting: the colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA,
    AQUA,
    BLUE,
    GREEN,
    YELLOW,
    RED
}
