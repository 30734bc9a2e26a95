// Stand-in for the game's SoundEvents: the sound the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent ENDERMAN_TELEPORT = new SoundEvent("minecraft:entity.enderman.teleport");

    private SoundEvents() {
    }
}
