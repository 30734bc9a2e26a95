/*
 * Flags every reason a player is currently unfit to teleport. recordDamage and recordAttack stamp
 * wall-clock times per player UUID. checkDanger compares those stamps against the caller's
 * nowMillis, so that value must come from the same System.currentTimeMillis clock. The clear
 * methods drop a player's stamps.
 */
package org.quatelor.stellarrtp.teleport.safety;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 危险状态检查器：检查玩家当前是否处于不适合传送的状态（死亡、着火、缺氧、坠落、近期受伤/攻击、
 * 睡觉、骑乘、传送门中、世界边界外、虚空附近、站在危险方块上等）。
 */
public final class DangerStateChecker {

	/**
	 * A stamp counts as recent while now minus stamp is at most 3,000 ms. For example, a player
	 * hurt at 10,000 is flagged when checked at 13,000 but not at 13,001.
	 */
	private static final long RECENT_HURT_WINDOW_MILLIS = 3_000L;
	private static final long RECENT_ATTACK_WINDOW_MILLIS = 3_000L;
	private static final double VOID_Y_OFFSET = 4.0D;

	/**
	 * An absent entry reads as 0, so an unrecorded player's gap is huge and never falls inside the
	 * window.
	 */
	private final Map<UUID, Long> lastHurtAt = new HashMap<>();
	private final Map<UUID, Long> lastAttackAt = new HashMap<>();

	public void recordDamage(UUID playerId) {
		this.lastHurtAt.put(playerId, System.currentTimeMillis());
	}

	public void recordAttack(UUID playerId) {
		this.lastAttackAt.put(playerId, System.currentTimeMillis());
	}

	/**
	 * Collects every matching reason rather than stopping at the first, except that a dead or
	 * removed player returns DEAD alone without running the other checks.
	 */
	public Set<DangerReason> checkDanger(ServerPlayer player, long nowMillis) {
		Set<DangerReason> reasons = EnumSet.noneOf(DangerReason.class);
		if (!player.isAlive() || player.isRemoved()) {
			reasons.add(DangerReason.DEAD);
			return reasons;
		}
		if (player.isOnFire()) {
			reasons.add(DangerReason.ON_FIRE);
		}
		// This uses integer division: with a maximum of 300 the threshold is 100, so air 99 flags.
		// Being under water flags no matter how much air is left.
		if (player.getAirSupply() < player.getMaxAirSupply() / 3 || player.isUnderWater()) {
			reasons.add(DangerReason.LOW_AIR);
		}
		if (player.fallDistance > 3.0D || player.getDeltaMovement().y < -0.35D) {
			reasons.add(DangerReason.FALLING);
		}
		if (nowMillis - this.lastHurtAt.getOrDefault(player.getUUID(), 0L) <= RECENT_HURT_WINDOW_MILLIS) {
			reasons.add(DangerReason.RECENT_DAMAGE);
		}
		if (nowMillis - this.lastAttackAt.getOrDefault(player.getUUID(), 0L) <= RECENT_ATTACK_WINDOW_MILLIS) {
			reasons.add(DangerReason.RECENT_ATTACK);
		}
		if (player.isSleeping()) {
			reasons.add(DangerReason.SLEEPING);
		}
		if (player.isPassenger() || player.isVehicle()) {
			reasons.add(DangerReason.RIDING);
		}
		if (player.portalProcess != null || player.isOnPortalCooldown()) {
			reasons.add(DangerReason.IN_PORTAL);
		}
		if (!player.level().getWorldBorder().isWithinBounds(player.position())) {
			reasons.add(DangerReason.OUTSIDE_BORDER);
		}
		BlockPos feet = player.blockPosition();
		BlockPos below = feet.below();
		BlockState feetState = player.level().getBlockState(feet);
		BlockState belowState = player.level().getBlockState(below);
		// With a minimum Y of -64, the player must be at or below -60 and the block under their
		// feet must have an empty collision shape.
		if (player.getY() <= player.level().getMinY() + VOID_Y_OFFSET
				&& !hasSupportBelow(player, below, belowState)) {
			reasons.add(DangerReason.VOID_RISK);
		}
		if (isDangerousBlock(feetState) || isDangerousBlock(belowState)) {
			reasons.add(DangerReason.DANGEROUS_BLOCK);
		}
		return reasons;
	}

	/**
	 * Support means any collision shape at all, not a full sturdy top face.
	 */
	private boolean hasSupportBelow(ServerPlayer player, BlockPos belowPos, BlockState belowState) {
		return !belowState.getCollisionShape(player.level(), belowPos).isEmpty();
	}

	private boolean isDangerousBlock(BlockState state) {
		if (state.getFluidState().is(FluidTags.LAVA)) {
			return true;
		}
		if (state.is(Blocks.CACTUS) || state.is(Blocks.POWDER_SNOW) || state.is(Blocks.MAGMA_BLOCK)) {
			return true;
		}
		if (CampfireBlock.isLitCampfire(state)) {
			return true;
		}
		return state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE);
	}

	public void clear(UUID uuid) {
		this.lastAttackAt.remove(uuid);
		this.lastHurtAt.remove(uuid);
	}

	public void clearAll() {
		this.lastAttackAt.clear();
		this.lastHurtAt.clear();
	}

	public void clear(Entity entity) {
		this.clear(entity.getUUID());
	}
}
