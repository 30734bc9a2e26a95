/*
 * Searches a fixed neighborhood around a requested point for a spot where a player can stand.
 * findSafe walks the offsets in order, runs checkCandidate on each and returns the first safe
 * position. checkCandidate runs bounds and chunk checks before reading any block state, then tests
 * collision, ground and hazards. Configured block ids are resolved into a block set only by
 * refreshConfiguration, which the constructor calls; it must be called again after the id list
 * changes. Other config flags are read fresh on each findSafe call.
 */
package org.quatelor.stellarrtp.teleport.safety;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.quatelor.stellarrtp.config.StellarRtpConfig;

/**
 * 传送落点安全检查器：以候选中心为起点，按{@link #SEARCH_OFFSETS}扫描落点附近20个格子，
 * 寻找既不卡方块（脚/头空间无碰撞）、脚下有支撑、也不在危险方块/流体中的安全站立位置。
 *
 * <p>此外还拒绝：虚空（Y贴近最低高度）、未加载区块、超出世界边界、没有可站立的支撑方块等。
 */
public final class SafeLocationFinder {

	/**
	 * The order is the priority: the exact point, then straight up and one down, then side
	 * neighbors, raised diagonals, level diagonals and finally two blocks out.
	 */
	private static final int[][] SEARCH_OFFSETS = {
			{0, 0, 0}, {0, 1, 0}, {0, 2, 0}, {0, -1, 0},
			{1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1},
			{1, 1, 0}, {-1, 1, 0}, {0, 1, 1}, {0, 1, -1},
			{1, 0, 1}, {1, 0, -1}, {-1, 0, 1}, {-1, 0, -1},
			{2, 0, 0}, {-2, 0, 0}, {0, 0, 2}, {0, 0, -2}
	};

	private final Supplier<StellarRtpConfig> configSupplier;
	/**
	 * refreshConfiguration replaces this whole with an immutable set; it is never mutated in
	 * place.
	 */
	private Set<Block> configuredUnsafeBlocks = Set.of();

	public SafeLocationFinder(Supplier<StellarRtpConfig> configSupplier) {
		this.configSupplier = configSupplier;
		this.refreshConfiguration();
	}

	public SafetyCheckResult findSafe(ServerLevel level, double x, double y, double z) {
		StellarRtpConfig config = this.configSupplier.get();
		// containing floors each coordinate, so x = -0.5 lands in block -1.
		BlockPos base = BlockPos.containing(x, y, z);
		SafetyCheckResult firstFailure = null;
		for (int[] offset : SEARCH_OFFSETS) {
			BlockPos candidate = base.offset(offset[0], offset[1], offset[2]);
			SafetyCheckResult result = this.checkCandidate(level, candidate, config);
			if (result.safe()) {
				return result;
			}
			// The center offset is checked first, so when nothing is safe the reported reason is
			// the center's own failure.
			if (firstFailure == null) {
				firstFailure = result;
			}
		}
		if (firstFailure != null && firstFailure.failureReason().isPresent()) {
			return SafetyCheckResult.unsafe(firstFailure.failureReason().get());
		}
		return SafetyCheckResult.unsafe(SafetyFailureReason.BLOCKED);
	}

	private SafetyCheckResult checkCandidate(ServerLevel level, BlockPos feetPos, StellarRtpConfig config) {
		if (level == null) {
			return SafetyCheckResult.unsafe(SafetyFailureReason.DIMENSION_UNAVAILABLE);
		}
		if (feetPos.getY() < level.getMinY() || feetPos.getY() >= level.getMaxY()) {
			return SafetyCheckResult.unsafe(SafetyFailureReason.OUT_OF_BOUNDS);
		}
		if (!level.getWorldBorder().isWithinBounds(feetPos)) {
			return SafetyCheckResult.unsafe(SafetyFailureReason.OUT_OF_BOUNDS);
		}
		// Shifting right by 4 floors the division by 16, so x = -1 maps to chunk -1, not 0.
		int chunkX = feetPos.getX() >> 4;
		int chunkZ = feetPos.getZ() >> 4;
		// This returns before any getBlockState call, so block states are read only from chunks
		// the source already holds.
		if (!level.getChunkSource().hasChunk(chunkX, chunkZ)) {
			return SafetyCheckResult.unsafe(SafetyFailureReason.CHUNK_UNLOADED);
		}
		BlockPos headPos = feetPos.above();
		BlockPos belowPos = feetPos.below();
		BlockState feetState = level.getBlockState(feetPos);
		BlockState headState = level.getBlockState(headPos);
		BlockState belowState = level.getBlockState(belowPos);

		if (!feetState.getCollisionShape(level, feetPos).isEmpty()
				|| !headState.getCollisionShape(level, headPos).isEmpty()) {
			return SafetyCheckResult.unsafe(SafetyFailureReason.BLOCKED);
		}
		// Any one of three ground kinds is enough: a sturdy top face, leaves when allowed, or
		// water when water landing is allowed.
		boolean sturdyGround = belowState.isFaceSturdy(level, belowPos, Direction.UP);
		boolean leavesGround = config.allowLeavesAsGround && belowState.is(BlockTags.LEAVES);
		boolean waterGround = config.allowWaterLanding && belowState.getFluidState().is(FluidTags.WATER);
		if (!sturdyGround && !leavesGround && !waterGround) {
			return SafetyCheckResult.unsafe(SafetyFailureReason.NO_GROUND);
		}
		if (belowState.isAir()) {
			return SafetyCheckResult.unsafe(SafetyFailureReason.NO_GROUND);
		}
		if (this.isDangerous(feetState, config) || this.isDangerous(headState, config)
				|| this.isDangerous(belowState, config)) {
			return SafetyCheckResult.unsafe(SafetyFailureReason.DANGEROUS);
		}
		// With a minimum Y of -64, feet at -64 or -63 are rejected as too close to the void.
		if (feetPos.getY() <= level.getMinY() + 1) {
			return SafetyCheckResult.unsafe(SafetyFailureReason.VOID);
		}
		return SafetyCheckResult.safe(feetPos);
	}

	private boolean isDangerous(BlockState state, StellarRtpConfig config) {
		if (state.getFluidState().is(FluidTags.LAVA)) {
			return true;
		}
		// With water landing off, water in the feet, head or ground block marks the spot
		// dangerous, even when it sits inside a sturdy block.
		if (!config.allowWaterLanding && state.getFluidState().is(FluidTags.WATER)) {
			return true;
		}
		if (state.is(Blocks.CACTUS) || state.is(Blocks.POWDER_SNOW) || state.is(Blocks.MAGMA_BLOCK)) {
			return true;
		}
		if (CampfireBlock.isLitCampfire(state)) {
			return true;
		}
		if (state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE)) {
			return true;
		}
		// This is checked last, so configured ids can only add hazards on top of the built-in
		// ones.
		return this.configuredUnsafeBlocks.contains(state.getBlock());
	}

	public void refreshConfiguration() {
		Set<Block> resolved = new HashSet<>();
		for (String blockId : this.configSupplier.get().unsafeBlocks) {
			// Null and blank ids are skipped here, and unparseable or unregistered ids are dropped
			// silently below. Duplicate ids collapse in the set.
			if (blockId == null || blockId.isBlank()) {
				continue;
			}
			Identifier location = Identifier.tryParse(blockId);
			if (location != null && BuiltInRegistries.BLOCK.containsKey(location)) {
				resolved.add(BuiltInRegistries.BLOCK.getValue(location));
			}
		}
		this.configuredUnsafeBlocks = Set.copyOf(resolved);
	}
}
