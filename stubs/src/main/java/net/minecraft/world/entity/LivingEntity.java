// Stand-in for the game's LivingEntity: an entity with health.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

/**
 * Keeps only health, capped at 20; isSleeping is always false.
 */
public abstract class LivingEntity extends Entity {
    private float health = this.getMaxHealth();

    protected LivingEntity(UUID uuid, Level level) {
        super(uuid, level);
    }

    public float getMaxHealth() {
        return 20.0F;
    }

    public float getHealth() {
        return this.health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(this.getMaxHealth(), health));
    }

    public boolean isAlive() {
        return !this.isRemoved() && this.health > 0.0F;
    }

    public boolean isSleeping() {
        return false;
    }
}
