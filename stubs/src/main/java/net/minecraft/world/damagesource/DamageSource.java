// Stand-in for the game's DamageSource: the kind of damage and who dealt it, if anyone.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(String type, Entity attacker) {
}
