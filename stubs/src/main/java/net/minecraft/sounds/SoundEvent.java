// Stand-in for the game's SoundEvent: a sound by id.
package net.minecraft.sounds;

public record SoundEvent(String id) {
}
