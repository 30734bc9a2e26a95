// Stand-in for the game's EntityHitResult: where an attack hit its target.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public record EntityHitResult(Entity entity) {
}
