// Stand-in for the game's ParticleTypes: the particle the mod plays.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions PORTAL = new ParticleOptions("minecraft:portal");

    private ParticleTypes() {
    }
}
