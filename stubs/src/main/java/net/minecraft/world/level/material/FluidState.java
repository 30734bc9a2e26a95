// Stand-in for the game's FluidState: the fluid in a block, if any, by its fluid tag.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public record FluidState(TagKey<Fluid> tag) {
    public static final FluidState EMPTY = new FluidState(null);

    public boolean is(TagKey<Fluid> fluidTag) {
        return fluidTag.equals(this.tag);
    }

    public boolean isEmpty() {
        return this.tag == null;
    }
}
