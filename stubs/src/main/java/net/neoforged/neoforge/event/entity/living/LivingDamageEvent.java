// Stand-in for NeoForge's LivingDamageEvent; the host fires Post once damage is applied.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public abstract class LivingDamageEvent extends Event {
    private final LivingEntity entity;

    protected LivingDamageEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return this.entity;
    }

    /**
     * Post carries no damage source here, unlike NeoForge's, which has getSource.
     */
    public static class Post extends LivingDamageEvent {
        private final float inflictedDamage;

        public Post(LivingEntity entity, float inflictedDamage) {
            super(entity);
            this.inflictedDamage = inflictedDamage;
        }

        public float getInflictedDamage() {
            return this.inflictedDamage;
        }
    }
}
