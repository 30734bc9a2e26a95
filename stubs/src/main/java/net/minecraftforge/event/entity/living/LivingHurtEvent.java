// Stand-in for Forge's LivingHurtEvent: an entity is about to take damage.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class LivingHurtEvent extends Event {
    private final LivingEntity entity;
    private final float amount;

    public LivingHurtEvent(LivingEntity entity, float amount) {
        this.entity = entity;
        this.amount = amount;
    }

    public LivingEntity getEntity() {
        return this.entity;
    }

    public float getAmount() {
        return this.amount;
    }
}
