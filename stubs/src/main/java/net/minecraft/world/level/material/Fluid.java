// Stand-in for the game's Fluid: water or lava, known by its fluid tag.
package net.minecraft.world.level.material;

public final class Fluid {
    private Fluid() {
    }
}
