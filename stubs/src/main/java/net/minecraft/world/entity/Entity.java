// Stand-in for the game's Entity: position, facing, level and the state fields the mod reads.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Stores position, facing and level without physics; several state queries give fixed answers.
 */
public abstract class Entity {
    private static final double EYE_HEIGHT = 1.62D;

    public double fallDistance;
    /**
     * The stand-in has no portals, so this stays null.
     */
    public Object portalProcess;

    private final UUID uuid;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround = true;
    private boolean removed;

    protected Entity(UUID uuid, Level level) {
        this.uuid = uuid;
        this.level = level;
    }

    public abstract Component getName();

    public Component getDisplayName() {
        return this.getName();
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public Level level() {
        return this.level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    public float getYRot() {
        return this.yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 position() {
        return new Vec3(this.x, this.y, this.z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(this.x, this.y, this.z);
    }

    public boolean isRemoved() {
        return this.removed;
    }

    public void setRemoved() {
        this.removed = true;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isOnFire() {
        return false;
    }

    /**
     * Always full at 300, unlike the game, where it drops while the head is underwater.
     */
    public int getAirSupply() {
        return this.getMaxAirSupply();
    }

    public int getMaxAirSupply() {
        return 300;
    }

    /**
     * Tested at a fixed eye height of 1.62 on each call, where the game reads a flag it updates
     * each tick.
     */
    public boolean isUnderWater() {
        return this.level.getBlockState(BlockPos.containing(this.x, this.y + EYE_HEIGHT, this.z)).getFluidState().is(FluidTags.WATER);
    }

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0D;
    }

    public boolean isPassenger() {
        return false;
    }

    public boolean isVehicle() {
        return false;
    }

    public boolean isOnPortalCooldown() {
        return false;
    }
}
