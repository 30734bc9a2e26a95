// Stand-in for the game's DataFixTypes; the stand-in upgrades no data.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
