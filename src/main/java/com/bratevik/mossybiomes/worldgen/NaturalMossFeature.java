/*
 * Places moss carpet during world generation, choosing one of six strategies from the
 * configuration's kind: rings around tree trunks, patches near water, irregular patches near
 * trees, patches on stone, decoration along fallen horizontal logs, around exposed mossy
 * cobblestone clusters, and on spruce or dark oak village roofs. Most strategies pick an anchor or
 * candidate set, grow a connected formation of surface positions by a biased random walk, then
 * call placeValidatedFormation, which places each carpet and removes them again when fewer than
 * three succeed. The chunk-scan strategies read the chunk plus a margin, skip logs or stones
 * already gathered into a run or cluster, and decorate a run or cluster only from the chunk
 * holding its canonical position. canPlaceCarpet is the shared gate that every candidate and every
 * final placement must pass.
 */
package com.bratevik.mossybiomes.worldgen;

import com.mojang.serialization.Codec;
import com.bratevik.mossybiomes.block.MossCarpetBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public final class NaturalMossFeature extends Feature<MossPatchConfiguration> {
    /**
     * Minimum size of a usable formation: growth results smaller than this are discarded, and
     * placeValidatedFormation undoes its carpets unless at least this many were actually placed.
     */
    private static final int MIN_SUCCESSFUL_FORMATION_SIZE = 3;
    private static final int TREE_CHECK_RADIUS = 4;
    private static final int PATCH_TREE_CHECK_RADIUS = 6;
    /**
     * Rolls are drawn from 0 to FORMATION_ROLL_BOUND - 1; rolls 0 to 84 choose the trunk patch, 85
     * to 94 the water patch, and the last five rolls the irregular tree patch.
     */
    private static final int TREE_FORMATION_CHANCE = 85;
    private static final int WATER_FORMATION_CHANCE = 10;
    private static final int IRREGULAR_FORMATION_CHANCE = 5;
    private static final int FORMATION_ROLL_BOUND = 100;
    /**
     * Upper bound for the water branch: 85 + 10 = 95, so a roll below 95 that missed the trunk
     * branch selects water.
     */
    private static final int WATER_FORMATION_ROLL_LIMIT = TREE_FORMATION_CHANCE + WATER_FORMATION_CHANCE;
    /**
     * Once a preferred trunk or water attempt fails, the irregular tree patch is tried with this
     * probability, so about one failure in ten gets a second chance.
     */
    private static final float FAILED_PRIORITY_FALLBACK_CHANCE = 0.10F;
    /**
     * The trunk search radius is searchRadius + 2 clamped into these bounds, e.g. searchRadius 3
     * gives 5, raised to 6, and searchRadius 10 gives 12, lowered to 8.
     */
    private static final int TREE_TRUNK_SEARCH_MIN_RADIUS = 6;
    private static final int TREE_TRUNK_SEARCH_MAX_RADIUS = 8;
    private static final int WATER_CHECK_RADIUS = 4;
    /**
     * growFormation keeps every position within this many blocks of its anchor on X and Z, and
     * placeStonePatch uses the same distance for its water and tree checks.
     */
    private static final int MAX_GROWTH_RADIUS = 5;

    private static final int FALLEN_LOG_EDGE_LENGTH = 4;
    /**
     * The fallen-log scan reads this many columns beyond each chunk edge, so runs reaching in from
     * a neighbour chunk can still be found and measured.
     */
    private static final int FALLEN_LOG_SCAN_MARGIN = FALLEN_LOG_EDGE_LENGTH;
    private static final int MOSSY_COBBLESTONE_SCAN_MARGIN = 3;
    /**
     * Second-phase trunk growth may only reach this many blocks beyond the trunk's bounding box on
     * X and Z.
     */
    private static final int TRUNK_FORMATION_RADIUS = 3;
    /**
     * Number of columns beyond each chunk edge read while looking for roof positions.
     */
    private static final int TAIGA_ROOF_SCAN_MARGIN = 8;
    /**
     * Built once so a random horizontal direction is a single array lookup by index.
     */
    private static final Direction[] HORIZONTAL_DIRECTIONS = Direction.Plane.HORIZONTAL.stream().toArray(Direction[]::new);

    public NaturalMossFeature(Codec<MossPatchConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<MossPatchConfiguration> context) {
        return switch (context.config().kind()) {
            case TREE -> placeTreePatch(context);
            case FALLEN_LOG -> placeFallenLogPatch(context);
            case FALLEN_LOG_SCAN -> placeFallenLogScan(context);
            case TAIGA_VILLAGE_ROOF -> placeTaigaVillageRoofPatch(context);
            case MOSSY_COBBLESTONE_SCAN -> placeMossyCobblestoneScan(context);
            case STONE -> placeStonePatch(context);
        };
    }

    /**
     * Example: roll 42 tries the trunk patch, and on failure a float below 0.10 lets the irregular
     * patch run; roll 90 does the same with the water patch first; roll 97 goes straight to the
     * irregular patch with no fallback.
     */
    private boolean placeTreePatch(FeaturePlaceContext<MossPatchConfiguration> context) {
        RandomSource random = context.random();
        int roll = random.nextInt(FORMATION_ROLL_BOUND);

        if (roll < TREE_FORMATION_CHANCE) {
            return placeTreeTrunkPatch(context) || (random.nextFloat() < FAILED_PRIORITY_FALLBACK_CHANCE && placeIrregularTreePatch(context));
        }

        if (roll < WATER_FORMATION_ROLL_LIMIT) {
            return placeWaterPatch(context) || (random.nextFloat() < FAILED_PRIORITY_FALLBACK_CHANCE && placeIrregularTreePatch(context));
        }

        return placeIrregularTreePatch(context);
    }

    /**
     * Tries up to searchAttempts random surface positions around the origin and keeps the first
     * one that takes a carpet, has a log or leaves within four blocks, and has water within four
     * blocks or passes the dry-placement chance; that position anchors a ground-mode formation.
     */
    private boolean placeIrregularTreePatch(FeaturePlaceContext<MossPatchConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        MossPatchConfiguration config = context.config();
        BlockPos anchor = null;

        for (int attempt = 0; attempt < config.searchAttempts(); attempt++) {
            BlockPos candidate = randomSurfacePosition(level, context.origin(), random, config.searchRadius());
            if (canPlaceCarpet(level, candidate)
                    && hasNearbyTree(level, candidate, TREE_CHECK_RADIUS)
                    && (hasNearbyWater(level, candidate, TREE_CHECK_RADIUS) || random.nextFloat() < config.dryPlacementChance())
                    && acceptsPreferredOrigin(level, candidate, random, 0.35F)) {
                anchor = candidate;
                break;
            }
        }

        // Sea level 0 is passed because ground mode never reads it.
        return anchor != null && placeGrownFormation(level, anchor, random, config, PlacementMode.GROUND, 0);
    }

    /**
     * Finds a qualifying trunk, requires water within four blocks of its centre or a passed
     * dry-placement roll, then grows a formation around the trunk and places it only if it has at
     * least three positions, two of them directly beside a log.
     */
    private boolean placeTreeTrunkPatch(FeaturePlaceContext<MossPatchConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        MossPatchConfiguration config = context.config();
        TrunkBase trunk = findTreeTrunkBase(level, context.origin(), random, config);
        if (trunk == null || (!hasNearbyWater(level, trunk.center(), WATER_CHECK_RADIUS) && random.nextFloat() >= config.dryPlacementChance())) {
            return false;
        }

        // The trunk formation is capped at 12 positions. Example: min 4 and max 20 give a cap of
        // 12 and a wanted size from 4 to 12; if maxPatchSize is below minPatchSize, the range
        // collapses to minPatchSize.
        int maxSize = Math.min(config.maxPatchSize(), 12);
        int wanted = nextIntInclusive(random, config.minPatchSize(), Math.max(config.minPatchSize(), maxSize));
        List<BlockPos> formation = growTrunkFormation(level, trunk, random, wanted);
        // The two-adjacent rule keeps the patch hugging the trunk rather than drifting off into
        // the open ground around it.
        if (formation.size() < MIN_SUCCESSFUL_FORMATION_SIZE || countTrunkAdjacentPositions(formation, trunk) < 2) {
            return false;
        }

        return placeValidatedFormation(level, formation, random);
    }

    /**
     * Like the irregular patch, but the anchor must have water within four blocks and pass
     * acceptsWaterOrigin, and growth runs in water mode so every grown position must also stay
     * near water.
     */
    private boolean placeWaterPatch(FeaturePlaceContext<MossPatchConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        MossPatchConfiguration config = context.config();
        BlockPos anchor = null;

        for (int attempt = 0; attempt < config.searchAttempts(); attempt++) {
            BlockPos candidate = randomSurfacePosition(level, context.origin(), random, config.searchRadius());
            if (canPlaceCarpet(level, candidate)
                    && hasNearbyWater(level, candidate, WATER_CHECK_RADIUS)
                    && acceptsWaterOrigin(level, candidate, random)) {
                anchor = candidate;
                break;
            }
        }

        return anchor != null && placeGrownFormation(level, anchor, random, config, PlacementMode.WATER, 0);
    }

    /**
     * Finds a horizontal natural log near the origin by random column probes and decorates the run
     * that log belongs to.
     */
    private boolean placeFallenLogPatch(FeaturePlaceContext<MossPatchConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        MossPatchConfiguration config = context.config();
        BlockPos logPos = findFallenLog(level, context.origin(), random, config);
        if (logPos == null) {
            return false;
        }

        return placeFallenLogDecoration(level, logPos, random, config);
    }

    /**
     * The sea level comes from the chunk generator and is passed through so stone mode can limit
     * deepslate to shallow depths.
     */
    private boolean placeStonePatch(FeaturePlaceContext<MossPatchConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        MossPatchConfiguration config = context.config();
        int seaLevel = context.chunkGenerator().getSeaLevel();
        BlockPos anchor = null;

        for (int attempt = 0; attempt < config.searchAttempts(); attempt++) {
            BlockPos candidate = randomSurfacePosition(level, context.origin(), random, config.searchRadius());
            // The anchor must rest on or beside an accepted stone, then needs water or a tree
            // within five blocks or a passed dry roll, and finally the preferred-origin check with
            // a 45% open chance.
            if (isStoneMossPosition(level, candidate, seaLevel)
                    && (hasNearbyWater(level, candidate, MAX_GROWTH_RADIUS) || hasNearbyTree(level, candidate, MAX_GROWTH_RADIUS) || random.nextFloat() < config.dryPlacementChance())
                    && acceptsPreferredOrigin(level, candidate, random, 0.45F)) {
                anchor = candidate;
                break;
            }
        }

        return anchor != null && placeGrownFormation(level, anchor, random, config, PlacementMode.STONE, seaLevel);
    }

    /**
     * Picks a target size between minPatchSize and maxPatchSize inclusive, grows toward it and
     * places the result only when growth reached at least three positions.
     */
    private boolean placeGrownFormation(WorldGenLevel level, BlockPos anchor, RandomSource random, MossPatchConfiguration config, PlacementMode mode, int seaLevel) {
        int wanted = nextIntInclusive(random, config.minPatchSize(), Math.max(config.minPatchSize(), config.maxPatchSize()));
        List<BlockPos> formation = growFormation(level, anchor, random, wanted, mode, seaLevel);
        if (formation.size() < MIN_SUCCESSFUL_FORMATION_SIZE) {
            return false;
        }

        return placeValidatedFormation(level, formation, random);
    }

    /**
     * Grows a patch outward from the anchor. Each attempt picks a random accepted position, steps
     * one block in a direction biased toward the previous step, drops to the heightmap surface
     * there, and keeps the result only if it is new, within one block of height of its base,
     * inside the growth box, valid for the mode, connected and accepted by the edge/tree rules.
     * Example: wanted 5 allows max(36, 70) = 70 attempts. The result may fall short of wanted, and
     * it is empty when the anchor itself is invalid.
     */
    private List<BlockPos> growFormation(WorldGenLevel level, BlockPos anchor, RandomSource random, int wanted, PlacementMode mode, int seaLevel) {
        List<BlockPos> accepted = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        if (!isValidFormationPosition(level, anchor, mode, seaLevel)) {
            return accepted;
        }

        accepted.add(anchor);
        seen.add(anchor);
        // The previous direction carries across attempts, including rejected ones, so growth tends
        // to stretch in one heading instead of forming a compact blob.
        Direction previousDirection = randomHorizontalDirection(random);

        int attempts = Math.max(36, wanted * 14);
        for (int attempt = 0; attempt < attempts && accepted.size() < wanted; attempt++) {
            BlockPos base = accepted.get(random.nextInt(accepted.size()));
            Direction direction = nextGrowthDirection(previousDirection, random);
            previousDirection = direction;
            BlockPos moved = base.relative(direction);
            BlockPos candidate = surfacePosition(level, moved.getX(), moved.getZ());
            // The seen set is filled before the other checks run, so a rejected surface position
            // is never tested again in this growth.
            if (!seen.add(candidate)
                    || Math.abs(candidate.getY() - base.getY()) > 1
                    || !isInsideGrowthRadius(anchor, candidate)
                    || !isValidFormationPosition(level, candidate, mode, seaLevel)
                    || !isReasonablyConnected(candidate, accepted, wanted)
                    || !acceptsPatchPosition(level, candidate, random, accepted.size(), wanted)) {
                continue;
            }
            accepted.add(candidate);
        }
        return accepted;
    }

    /**
     * Returns the previous direction with 45% chance, its clockwise turn 20%, its
     * counter-clockwise turn 20%, and a uniformly random horizontal direction for the last 15%,
     * which may itself repeat the previous direction.
     */
    private Direction nextGrowthDirection(Direction previous, RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.45F) {
            return previous;
        }
        if (roll < 0.65F) {
            return previous.getClockWise();
        }
        if (roll < 0.85F) {
            return previous.getCounterClockWise();
        }
        return randomHorizontalDirection(random);
    }

    /**
     * Accepts a candidate origin that sits against a natural raised edge or has a log or leaves
     * within four blocks, and otherwise accepts it with the given open chance.
     */
    private boolean acceptsPreferredOrigin(WorldGenLevel level, BlockPos pos, RandomSource random, float openChance) {
        return hasNearbyTerrainEdge(level, pos)
                || hasNearbyTree(level, pos, TREE_CHECK_RADIUS)
                || random.nextFloat() < openChance;
    }

    /**
     * Same idea as acceptsPreferredOrigin, with adjacent or underlying supported stone as an extra
     * reason and a fixed 35% chance for open positions.
     */
    private boolean acceptsWaterOrigin(WorldGenLevel level, BlockPos pos, RandomSource random) {
        return hasNearbyTerrainEdge(level, pos)
                || hasNearbyTree(level, pos, TREE_CHECK_RADIUS)
                || hasNearbySupportedStone(level, pos)
                || random.nextFloat() < 0.35F;
    }

    /**
     * Positions against a raised edge are always kept, positions with a log or leaves within six
     * blocks are kept 88% of the time, and open positions are kept freely until the formation has
     * three positions, then 45% of the time when wanted is at least 10 and 28% otherwise. The free
     * early acceptance lets small patches reach the minimum size.
     */
    private boolean acceptsPatchPosition(WorldGenLevel level, BlockPos pos, RandomSource random, int acceptedCount, int wanted) {
        if (hasNearbyTerrainEdge(level, pos)) {
            return true;
        }
        if (hasNearbyTree(level, pos, PATCH_TREE_CHECK_RADIUS)) {
            return random.nextFloat() < 0.88F;
        }
        float openChance = wanted >= 10 ? 0.45F : 0.28F;
        return acceptedCount < MIN_SUCCESSFUL_FORMATION_SIZE || random.nextFloat() < openChance;
    }

    /**
     * A candidate must touch an accepted position on the same Y with Manhattan distance 1.
     * Formations aiming for eight or more also accept a candidate two steps away in XZ, diagonal
     * or straight, with Y within one. Example: accepted (0,64,0) and candidate (1,65,1) fail the
     * first loop but pass the second when wanted is 8.
     */
    private boolean isReasonablyConnected(BlockPos candidate, List<BlockPos> accepted, int wanted) {
        for (BlockPos pos : accepted) {
            if (pos.getY() == candidate.getY() && pos.distManhattan(candidate) == 1) {
                return true;
            }
        }

        if (wanted < 8) {
            return false;
        }

        for (BlockPos pos : accepted) {
            int dx = Math.abs(pos.getX() - candidate.getX());
            int dz = Math.abs(pos.getZ() - candidate.getZ());
            if (Math.abs(pos.getY() - candidate.getY()) <= 1
                    && dx + dz == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * The growth box is 11 by 11 columns around the anchor, with Y no more than two blocks above
     * or below it.
     */
    private boolean isInsideGrowthRadius(BlockPos anchor, BlockPos candidate) {
        return Math.abs(anchor.getX() - candidate.getX()) <= MAX_GROWTH_RADIUS
                && Math.abs(anchor.getZ() - candidate.getZ()) <= MAX_GROWTH_RADIUS
                && Math.abs(anchor.getY() - candidate.getY()) <= 2;
    }

    /**
     * Places each position through placeCarpet, which re-checks canPlaceCarpet at that moment, and
     * records the successes. With fewer than three successes, the moss carpet at each success and
     * directly above it is removed, and the call reports failure.
     */
    private boolean placeValidatedFormation(WorldGenLevel level, List<BlockPos> formation, RandomSource random) {
        List<BlockPos> placed = new ArrayList<>();
        for (BlockPos pos : formation) {
            if (placeCarpet(level, pos, random)) {
                placed.add(pos.immutable());
            }
        }

        if (placed.size() >= MIN_SUCCESSFUL_FORMATION_SIZE) {
            return true;
        }

        for (BlockPos pos : placed) {
            removeGeneratedCarpet(level, pos);
            removeGeneratedCarpet(level, pos.above());
        }
        return false;
    }

    private void removeGeneratedCarpet(WorldGenLevel level, BlockPos pos) {
        if (level.getBlockState(pos).is(Blocks.MOSS_CARPET)) {
            // UPDATE_ALL triggers block updates and sends the change to clients.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Scans every column in a disc around the origin, finds the bottom of a vertical log near the
     * surface in each, expands it to the trunk's full footprint, and keeps trunks that have
     * placeable ground around them and leaves within six blocks above. One of the kept trunks is
     * chosen at random, or null when none qualify. Example: radius 6 skips columns with dx² + dz²
     * over 36.
     */
    private TrunkBase findTreeTrunkBase(WorldGenLevel level, BlockPos origin, RandomSource random, MossPatchConfiguration config) {
        int radius = Mth.clamp(config.searchRadius() + 2, TREE_TRUNK_SEARCH_MIN_RADIUS, TREE_TRUNK_SEARCH_MAX_RADIUS);
        List<TrunkBase> trunks = new ArrayList<>();
        Set<BlockPos> seenBases = new HashSet<>();

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }

                // The heightmap ignores leaves but counts logs, so this height sits just above the
                // topmost log in a trunk column.
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos base = findVerticalTrunkBaseInColumn(level, x, surfaceY, z);
                if (base == null || !seenBases.add(base.immutable())) {
                    continue;
                }

                TrunkBase trunk = collectTrunkBase(level, base);
                if (trunk != null && hasNaturalGroundAroundTrunk(level, trunk) && hasNearbyLeaves(level, trunk.center(), PATCH_TREE_CHECK_RADIUS)) {
                    trunks.add(trunk);
                }
            }
        }

        if (trunks.isEmpty()) {
            return null;
        }
        return trunks.get(random.nextInt(trunks.size()));
    }

    /**
     * Searches from three above to six below the heightmap height for the first vertical log, then
     * follows vertical logs downward to the lowest one. The downward walk has no limit, so the
     * returned base can lie below the searched window.
     */
    private BlockPos findVerticalTrunkBaseInColumn(WorldGenLevel level, int x, int surfaceY, int z) {
        for (int y = surfaceY + 3; y >= surfaceY - 6; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!isVerticalLog(level.getBlockState(pos))) {
                continue;
            }

            while (isVerticalLog(level.getBlockState(pos.below()))) {
                pos = pos.below();
            }
            return pos;
        }
        return null;
    }

    /**
     * Looks at the 3 by 3 columns centred on the base for log columns whose bottom lies within one
     * block of the base Y, and records each distinct bottom and the bounding box of them all.
     * Example: a 2 by 2 trunk found at base (10,64,10) with logs at x and z 10 to 11 gives a box
     * of 10..11 on both axes. A neighbouring log column within that window is included the same
     * way.
     */
    private TrunkBase collectTrunkBase(WorldGenLevel level, BlockPos base) {
        List<BlockPos> logs = new ArrayList<>();
        int minX = base.getX();
        int maxX = base.getX();
        int minZ = base.getZ();
        int maxZ = base.getZ();

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos column = new BlockPos(base.getX() + dx, base.getY(), base.getZ() + dz);
                BlockPos logBase = findNearbyTrunkBase(level, column, base.getY());
                if (logBase == null || logs.contains(logBase)) {
                    continue;
                }
                logs.add(logBase);
                minX = Math.min(minX, logBase.getX());
                maxX = Math.max(maxX, logBase.getX());
                minZ = Math.min(minZ, logBase.getZ());
                maxZ = Math.max(maxZ, logBase.getZ());
            }
        }

        // The recorded base Y is the starting base's Y, not the lowest of the gathered logs.
        return logs.isEmpty() ? null : new TrunkBase(logs, minX, maxX, minZ, maxZ, base.getY());
    }

    /**
     * Finds a vertical log in this column between expectedY + 1 and expectedY - 1, follows it down
     * to its bottom and returns that bottom only when it is within one block of expectedY.
     * Example: expectedY 64 with a column whose bottom is at 62 returns null.
     */
    private BlockPos findNearbyTrunkBase(WorldGenLevel level, BlockPos column, int expectedY) {
        for (int y = expectedY + 1; y >= expectedY - 1; y--) {
            BlockPos pos = new BlockPos(column.getX(), y, column.getZ());
            if (!isVerticalLog(level.getBlockState(pos))) {
                continue;
            }

            while (isVerticalLog(level.getBlockState(pos.below()))) {
                pos = pos.below();
            }
            return Math.abs(pos.getY() - expectedY) <= 1 ? pos : null;
        }
        return null;
    }

    /**
     * Ring positions already pass canPlaceCarpet when added, so this is true when the ring holds
     * at least one position.
     */
    private boolean hasNaturalGroundAroundTrunk(WorldGenLevel level, TrunkBase trunk) {
        for (BlockPos pos : collectTrunkRing(level, trunk)) {
            if (canPlaceCarpet(level, pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the formation in two phases. First it takes positions from the row directly beyond
     * each trunk face, with sides in shuffled order, until a direct target is met and two sides
     * are touched. Then it grows outward by random steps within three blocks of the trunk. The
     * result is discarded when it touches fewer than two sides and has fewer than five positions.
     */
    private List<BlockPos> growTrunkFormation(WorldGenLevel level, TrunkBase trunk, RandomSource random, int wanted) {
        List<BlockPos> ring = collectTrunkRing(level, trunk);
        if (ring.size() < MIN_SUCCESSFUL_FORMATION_SIZE) {
            return List.of();
        }

        List<BlockPos> accepted = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        EnumSet<Direction> touchedSides = EnumSet.noneOf(Direction.class);
        List<Direction> sideOrder = randomTrunkSides(random);
        // Example: ring size 10 and wanted 8 give a direct target drawn from 3 to min(10, max(4,
        // 7)) = 7; ring size 3 and wanted 3 give exactly 3.
        int directTarget = Math.min(ring.size(), nextIntInclusive(random, Math.min(MIN_SUCCESSFUL_FORMATION_SIZE, ring.size()), Math.min(ring.size(), Math.max(4, wanted - 1))));

        for (Direction side : sideOrder) {
            List<BlockPos> sideCandidates = collectTrunkSidePositions(level, trunk, side);
            while (!sideCandidates.isEmpty() && accepted.size() < directTarget) {
                // Side positions are drawn at random without replacement, so each side's list is
                // tried at most once per position.
                BlockPos candidate = sideCandidates.remove(random.nextInt(sideCandidates.size()));
                if (!seen.add(candidate) || !canPlaceCarpet(level, candidate)) {
                    continue;
                }
                // After the first position, one that is neither next to an accepted position nor,
                // while fewer than three are accepted, next to a log is still kept when the float
                // falls below 0.45.
                if (!accepted.isEmpty() && !isConnectedToTrunkFormation(candidate, accepted, trunk) && random.nextFloat() >= 0.45F) {
                    continue;
                }
                accepted.add(candidate);
                addTouchedTrunkSides(candidate, trunk, touchedSides);
            }

            // The side loop ends early only when the direct target is met and two sides are
            // touched; otherwise the remaining sides are still visited.
            if (accepted.size() >= directTarget && touchedSides.size() >= 2) {
                break;
            }
        }

        if (accepted.isEmpty()) {
            return List.of();
        }

        int attempts = Math.max(36, wanted * 12);
        for (int attempt = 0; attempt < attempts && accepted.size() < wanted; attempt++) {
            BlockPos base = accepted.get(random.nextInt(accepted.size()));
            Direction direction = nextGrowthDirection(randomHorizontalDirection(random), random);
            // Most steps move one block, but a quarter move two or three. A longer step survives
            // only if it lands next to an accepted position, because the connectivity check below
            // requires Manhattan distance 1.
            int distance = random.nextFloat() < 0.25F ? nextIntInclusive(random, 2, 3) : 1;
            BlockPos moved = base.relative(direction, distance);
            BlockPos candidate = surfacePosition(level, moved.getX(), moved.getZ());

            // The random keep at the end only applies to open positions: candidates against a
            // raised edge or directly beside a log are always kept, and the rest 65% of the time.
            if (!seen.add(candidate)
                    || !isNearTrunk(trunk, candidate, TRUNK_FORMATION_RADIUS)
                    || isInsideTrunk(trunk, candidate)
                    || Math.abs(candidate.getY() - base.getY()) > 1
                    || !canPlaceCarpet(level, candidate)
                    || !isConnectedToTrunkFormation(candidate, accepted, trunk)
                    || !(hasNearbyTerrainEdge(level, candidate) || isAdjacentToTrunk(trunk, candidate) || random.nextFloat() <= 0.65F)) {
                continue;
            }

            accepted.add(candidate);
            addTouchedTrunkSides(candidate, trunk, touchedSides);
        }

        if (touchedSides.size() < 2 && accepted.size() < 5) {
            return List.of();
        }
        return accepted;
    }

    /**
     * Shuffles the four sides with a Fisher-Yates pass, swapping each slot from the end with a
     * random slot at or before it.
     */
    private List<Direction> randomTrunkSides(RandomSource random) {
        List<Direction> sides = new ArrayList<>(List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST));
        for (int i = sides.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            Direction previous = sides.set(i, sides.get(j));
            sides.set(j, previous);
        }
        return sides;
    }

    /**
     * Lists the placeable surface positions in the row just outside one face of the bounding box,
     * without corners. Example: a trunk spanning x 10..11 and z 20..21 gives NORTH columns (10,19)
     * and (11,19).
     */
    private List<BlockPos> collectTrunkSidePositions(WorldGenLevel level, TrunkBase trunk, Direction side) {
        List<BlockPos> positions = new ArrayList<>();
        if (side == Direction.NORTH || side == Direction.SOUTH) {
            int z = side == Direction.NORTH ? trunk.minZ() - 1 : trunk.maxZ() + 1;
            for (int x = trunk.minX(); x <= trunk.maxX(); x++) {
                addTrunkRingPosition(level, positions, trunk, x, z);
            }
        } else {
            int x = side == Direction.WEST ? trunk.minX() - 1 : trunk.maxX() + 1;
            for (int z = trunk.minZ(); z <= trunk.maxZ(); z++) {
                addTrunkRingPosition(level, positions, trunk, x, z);
            }
        }
        return positions;
    }

    /**
     * Walks the perimeter one block outside the bounding box: north row west to east, east column,
     * south row east to west, then west column, visiting each column once, corners included.
     * Example: a 1 by 1 trunk gives 3 + 2 + 2 + 1 = 8 columns.
     */
    private List<BlockPos> collectTrunkRing(WorldGenLevel level, TrunkBase trunk) {
        List<BlockPos> ring = new ArrayList<>();
        int minX = trunk.minX() - 1;
        int maxX = trunk.maxX() + 1;
        int minZ = trunk.minZ() - 1;
        int maxZ = trunk.maxZ() + 1;

        for (int x = minX; x <= maxX; x++) {
            addTrunkRingPosition(level, ring, trunk, x, minZ);
        }
        for (int z = minZ + 1; z <= maxZ; z++) {
            addTrunkRingPosition(level, ring, trunk, maxX, z);
        }
        for (int x = maxX - 1; x >= minX; x--) {
            addTrunkRingPosition(level, ring, trunk, x, maxZ);
        }
        for (int z = maxZ - 1; z > minZ; z--) {
            addTrunkRingPosition(level, ring, trunk, minX, z);
        }

        return ring;
    }

    /**
     * Each column is dropped to its heightmap surface and kept only when it lies outside the trunk
     * box, within one block of the trunk base Y and passes canPlaceCarpet.
     */
    private void addTrunkRingPosition(WorldGenLevel level, List<BlockPos> ring, TrunkBase trunk, int x, int z) {
        BlockPos pos = surfacePosition(level, x, z);
        if (!isInsideTrunk(trunk, pos)
                && Math.abs(pos.getY() - trunk.baseY()) <= 1
                && canPlaceCarpet(level, pos)) {
            ring.add(pos.immutable());
        }
    }

    /**
     * A candidate is connected when it touches an accepted position at Manhattan distance 1 with Y
     * within one. With an empty formation it must instead be beside a log.
     */
    private boolean isConnectedToTrunkFormation(BlockPos candidate, List<BlockPos> accepted, TrunkBase trunk) {
        if (accepted.isEmpty()) {
            return isAdjacentToTrunk(trunk, candidate);
        }
        for (BlockPos pos : accepted) {
            if (Math.abs(pos.getY() - candidate.getY()) <= 1 && pos.distManhattan(candidate) == 1) {
                return true;
            }
        }
        // Beside-a-log counts as a connection only while the formation has fewer than three
        // positions, so later growth must attach to existing carpet.
        return isAdjacentToTrunk(trunk, candidate) && accepted.size() < MIN_SUCCESSFUL_FORMATION_SIZE;
    }

    private int countTrunkAdjacentPositions(List<BlockPos> formation, TrunkBase trunk) {
        int count = 0;
        for (BlockPos pos : formation) {
            if (isAdjacentToTrunk(trunk, pos)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only the logs' bottom blocks are compared, so a position is adjacent only at the exact base
     * Y of a log it touches on a face.
     */
    private boolean isAdjacentToTrunk(TrunkBase trunk, BlockPos pos) {
        for (BlockPos log : trunk.logs()) {
            if (log.getY() == pos.getY() && log.distManhattan(pos) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores Y, so any position in the trunk's column footprint counts as inside.
     */
    private boolean isInsideTrunk(TrunkBase trunk, BlockPos pos) {
        return pos.getX() >= trunk.minX()
                && pos.getX() <= trunk.maxX()
                && pos.getZ() >= trunk.minZ()
                && pos.getZ() <= trunk.maxZ();
    }

    /**
     * The trunk box is widened by radius on X and Z, and Y must stay within two blocks of the
     * base.
     */
    private boolean isNearTrunk(TrunkBase trunk, BlockPos pos, int radius) {
        return pos.getX() >= trunk.minX() - radius
                && pos.getX() <= trunk.maxX() + radius
                && pos.getZ() >= trunk.minZ() - radius
                && pos.getZ() <= trunk.maxZ() + radius
                && Math.abs(pos.getY() - trunk.baseY()) <= 2;
    }

    /**
     * A side is touched by a position in the row just outside that face; positions diagonal to a
     * corner touch no side.
     */
    private void addTouchedTrunkSides(BlockPos pos, TrunkBase trunk, EnumSet<Direction> sides) {
        if (pos.getZ() == trunk.minZ() - 1 && pos.getX() >= trunk.minX() && pos.getX() <= trunk.maxX()) {
            sides.add(Direction.NORTH);
        }
        if (pos.getZ() == trunk.maxZ() + 1 && pos.getX() >= trunk.minX() && pos.getX() <= trunk.maxX()) {
            sides.add(Direction.SOUTH);
        }
        if (pos.getX() == trunk.minX() - 1 && pos.getZ() >= trunk.minZ() && pos.getZ() <= trunk.maxZ()) {
            sides.add(Direction.WEST);
        }
        if (pos.getX() == trunk.maxX() + 1 && pos.getZ() >= trunk.minZ() && pos.getZ() <= trunk.maxZ()) {
            sides.add(Direction.EAST);
        }
    }

    /**
     * Samples searchAttempts random columns within searchRadius and checks from the heightmap
     * height down three blocks for a natural fallen log, returning the first found or null.
     */
    private BlockPos findFallenLog(WorldGenLevel level, BlockPos origin, RandomSource random, MossPatchConfiguration config) {
        for (int attempt = 0; attempt < config.searchAttempts(); attempt++) {
            int x = origin.getX() + Mth.nextInt(random, -config.searchRadius(), config.searchRadius());
            int z = origin.getZ() + Mth.nextInt(random, -config.searchRadius(), config.searchRadius());
            int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);

            for (int y = surfaceY; y >= surfaceY - 3; y--) {
                BlockPos candidate = new BlockPos(x, y, z);
                if (isNaturalFallenLog(level, candidate)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Accepts an overworld natural log lying along X or Z that has a same-axis log on at least one
     * end and natural ground below, beside or below a side.
     */
    private boolean isNaturalFallenLog(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!state.is(BlockTags.OVERWORLD_NATURAL_LOGS) || !state.hasProperty(RotatedPillarBlock.AXIS)) {
            return false;
        }

        Direction.Axis axis = state.getValue(RotatedPillarBlock.AXIS);
        if (axis == Direction.Axis.Y) {
            return false;
        }

        // EAST and SOUTH are the positive directions of the X and Z axes, so checking one step
        // each way along the log covers both ends.
        Direction positive = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        boolean connected = isHorizontalLog(level.getBlockState(pos.relative(positive)), axis)
                || isHorizontalLog(level.getBlockState(pos.relative(positive.getOpposite())), axis);

        return connected && hasNaturalSupportNearFallenLog(level, pos);
    }

    private boolean isHorizontalLog(BlockState state, Direction.Axis axis) {
        return state.is(BlockTags.OVERWORLD_NATURAL_LOGS)
                && state.hasProperty(RotatedPillarBlock.AXIS)
                && state.getValue(RotatedPillarBlock.AXIS) == axis;
    }

    /**
     * Needs a run of at least two logs and at least one candidate. Wanted size scales with run
     * length: 2 to 3 logs give 3..7, 4 to 6 give 5..10, and 7 or more give 7..14. Candidates are
     * placed in random order until wanted is reached or the list runs out. Any single carpet
     * counts as success, with no minimum and no rollback.
     */
    private boolean placeFallenLogDecoration(WorldGenLevel level, BlockPos origin, RandomSource random, MossPatchConfiguration config) {
        List<BlockPos> logs = collectConnectedFallenLogs(level, origin);
        if (logs.size() < 2) {
            return false;
        }

        List<BlockPos> candidates = collectFallenLogDecorationCandidates(level, logs);
        if (candidates.isEmpty()) {
            return false;
        }

        int wantedMin = logs.size() >= 7 ? 7 : (logs.size() >= 4 ? 5 : MIN_SUCCESSFUL_FORMATION_SIZE);
        int wantedMax = logs.size() >= 7 ? 14 : (logs.size() >= 4 ? 10 : 7);
        int wanted = nextIntInclusive(random, wantedMin, wantedMax);
        List<BlockPos> placed = new ArrayList<>();

        while (!candidates.isEmpty() && placed.size() < wanted) {
            BlockPos candidate = candidates.remove(random.nextInt(candidates.size()));
            if (placeCarpet(level, candidate, random)) {
                placed.add(candidate.immutable());
            }
        }

        return !placed.isEmpty();
    }

    /**
     * Walks back along the log axis to the start of the run, then forward collecting logs.
     * getValue needs the axis property, which callers guarantee by passing a position accepted by
     * isNaturalFallenLog. The distance is checked before each backward step, so the start can be
     * up to seven blocks back, and the size is checked before each add, so at most 14 logs are
     * returned.
     */
    private List<BlockPos> collectConnectedFallenLogs(WorldGenLevel level, BlockPos origin) {
        Direction.Axis axis = level.getBlockState(origin).getValue(RotatedPillarBlock.AXIS);
        Direction along = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        BlockPos start = origin;
        while (isHorizontalLog(level.getBlockState(start.relative(along.getOpposite())), axis)
                && start.distManhattan(origin) <= 6) {
            start = start.relative(along.getOpposite());
        }

        List<BlockPos> logs = new ArrayList<>();
        BlockPos cursor = start;
        while (isHorizontalLog(level.getBlockState(cursor), axis) && logs.size() <= 13) {
            logs.add(cursor.immutable());
            cursor = cursor.relative(along);
        }

        return logs;
    }

    /**
     * For each log, collects the block above, both sides across the axis, two diagonal offsets,
     * and the position two blocks out beyond any vertical log beside it. Each is dropped to its
     * column's heightmap surface and kept within two blocks of height when carpet can go there;
     * the set removes duplicates.
     */
    private List<BlockPos> collectFallenLogDecorationCandidates(WorldGenLevel level, List<BlockPos> logs) {
        Set<BlockPos> candidates = new HashSet<>();
        Direction.Axis axis = level.getBlockState(logs.getFirst()).getValue(RotatedPillarBlock.AXIS);
        Direction along = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        Direction across = axis == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;

        for (BlockPos log : logs) {
            addCandidateIfValid(level, candidates, log.above());
            addCandidateIfValid(level, candidates, log.relative(across));
            addCandidateIfValid(level, candidates, log.relative(across.getOpposite()));
            addCandidateIfValid(level, candidates, log.relative(across).relative(along));
            addCandidateIfValid(level, candidates, log.relative(across.getOpposite()).relative(along.getOpposite()));

            for (Direction direction : Direction.Plane.HORIZONTAL) {
                if (isVerticalLog(level.getBlockState(log.relative(direction)))) {
                    addCandidateIfValid(level, candidates, log.relative(direction).relative(direction));
                }
            }
        }

        return new ArrayList<>(candidates);
    }

    /**
     * Clearing the low four bits gives the chunk's minimum block coordinate, e.g. origin x = -5
     * gives -16, so the chunk spans -16..-1. The scan covers the chunk plus four columns around it
     * and nine Y levels centred on each column's heightmap height.
     */
    private boolean placeFallenLogScan(FeaturePlaceContext<MossPatchConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        MossPatchConfiguration config = context.config();
        int chunkMinX = context.origin().getX() & ~15;
        int chunkMinZ = context.origin().getZ() & ~15;
        int chunkMaxX = chunkMinX + 15;
        int chunkMaxZ = chunkMinZ + 15;
        Set<BlockPos> processed = new HashSet<>();
        boolean placedAny = false;

        for (int x = chunkMinX - FALLEN_LOG_SCAN_MARGIN; x <= chunkMaxX + FALLEN_LOG_SCAN_MARGIN; x++) {
            for (int z = chunkMinZ - FALLEN_LOG_SCAN_MARGIN; z <= chunkMaxZ + FALLEN_LOG_SCAN_MARGIN; z++) {
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                for (int y = surfaceY + 4; y >= surfaceY - 4; y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (processed.contains(pos) || !isNaturalFallenLog(level, pos)) {
                        continue;
                    }

                    List<BlockPos> logs = collectConnectedFallenLogs(level, pos);
                    // All logs of a run are marked processed, so other columns reaching the same
                    // run do not collect it again in this scan.
                    processed.addAll(logs);
                    if (logs.size() < 2 || !hasNaturalEvidenceAroundFallenLog(level, logs)) {
                        continue;
                    }

                    // A run is decorated only by the chunk holding its canonical log, so
                    // neighbouring chunks whose scans reach the same run skip it.
                    BlockPos canonical = canonicalPosition(logs);
                    if (canonical.getX() < chunkMinX
                            || canonical.getX() > chunkMaxX
                            || canonical.getZ() < chunkMinZ
                            || canonical.getZ() > chunkMaxZ) {
                        continue;
                    }

                    placedAny |= placeFallenLogDecoration(level, canonical, random, config);
                }
            }
        }

        return placedAny;
    }

    /**
     * Returns the smallest position by X, then Z, then Y. Example: (3,70,5) and (2,71,9) give
     * (2,71,9).
     */
    private BlockPos canonicalPosition(List<BlockPos> positions) {
        BlockPos canonical = positions.getFirst();
        for (BlockPos pos : positions) {
            if (pos.getX() < canonical.getX()
                    || pos.getX() == canonical.getX() && pos.getZ() < canonical.getZ()
                    || pos.getX() == canonical.getX() && pos.getZ() == canonical.getZ() && pos.getY() < canonical.getY()) {
                canonical = pos;
            }
        }
        return canonical;
    }

    /**
     * True when any log has natural support or any horizontal neighbour of any log is leaves, a
     * vertical log, or a red or brown mushroom; the counts are only compared with zero.
     */
    private boolean hasNaturalEvidenceAroundFallenLog(WorldGenLevel level, List<BlockPos> logs) {
        int naturalSupports = 0;
        int leavesOrStumps = 0;
        for (BlockPos log : logs) {
            if (hasNaturalSupportNearFallenLog(level, log)) {
                naturalSupports++;
            }
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockState nearby = level.getBlockState(log.relative(direction));
                if (nearby.is(BlockTags.LEAVES) || isVerticalLog(nearby) || nearby.is(Blocks.RED_MUSHROOM) || nearby.is(Blocks.BROWN_MUSHROOM)) {
                    leavesOrStumps++;
                }
            }
        }
        return naturalSupports > 0 || leavesOrStumps > 0;
    }

    /**
     * Natural ground directly below, directly beside, or below a side position each count as
     * support.
     */
    private boolean hasNaturalSupportNearFallenLog(WorldGenLevel level, BlockPos log) {
        if (isNaturalGround(level.getBlockState(log.below()))) {
            return true;
        }

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos side = log.relative(direction);
            if (isNaturalGround(level.getBlockState(side)) || isNaturalGround(level.getBlockState(side.below()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gathers carpet positions on roof blocks inside this chunk, requires at least three and a
     * nearby path, then splits them into connected groups and places a small grown patch on every
     * group with three or more positions.
     */
    private boolean placeTaigaVillageRoofPatch(FeaturePlaceContext<MossPatchConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        int chunkMinX = context.origin().getX() & ~15;
        int chunkMinZ = context.origin().getZ() & ~15;
        int chunkMaxX = chunkMinX + 15;
        int chunkMaxZ = chunkMinZ + 15;
        List<BlockPos> candidates = new ArrayList<>();

        for (int x = chunkMinX - TAIGA_ROOF_SCAN_MARGIN; x <= chunkMaxX + TAIGA_ROOF_SCAN_MARGIN; x++) {
            for (int z = chunkMinZ - TAIGA_ROOF_SCAN_MARGIN; z <= chunkMaxZ + TAIGA_ROOF_SCAN_MARGIN; z++) {
                BlockPos roof = findTaigaVillageRoofCandidate(level, x, z);
                if (roof == null) {
                    continue;
                }
                if (roof.getX() >= chunkMinX && roof.getX() <= chunkMaxX && roof.getZ() >= chunkMinZ && roof.getZ() <= chunkMaxZ) {
                    candidates.add(roof);
                }
            }
        }

        // Roof positions are kept only inside this chunk. At least three are needed, plus a dirt
        // path, gravel or cobblestone surface within 18 columns of any of them, in this chunk or a
        // neighbour.
        if (candidates.size() < MIN_SUCCESSFUL_FORMATION_SIZE || !hasNearbyVillagePath(level, candidates)) {
            return false;
        }

        // Groups connect only positions at the same Y that touch on a face, so roof levels at
        // different heights form separate groups.
        List<List<BlockPos>> groups = groupConnectedPositions(candidates);
        boolean placedAny = false;
        for (List<BlockPos> group : groups) {
            if (group.size() < MIN_SUCCESSFUL_FORMATION_SIZE) {
                continue;
            }
            // Example: a group of 20 positions allows a wanted size from 3 to min(12, 20) = 12; a
            // group of 5 allows 3 to 5.
            int wantedMax = group.size() >= 18 ? 12 : 8;
            int wanted = nextIntInclusive(random, MIN_SUCCESSFUL_FORMATION_SIZE, Math.min(wantedMax, group.size()));
            List<BlockPos> patch = selectRoofPatch(group, random, wanted);
            if (patch.size() >= MIN_SUCCESSFUL_FORMATION_SIZE) {
                placedAny |= placeValidatedFormation(level, patch, random);
            }
        }
        return placedAny;
    }

    /**
     * Checks from the heightmap height down four blocks for a carpet position whose block below is
     * a roof material, that passes canPlaceCarpet, and lies at or above one less than the
     * WORLD_SURFACE_WG height of that column.
     */
    private BlockPos findTaigaVillageRoofCandidate(WorldGenLevel level, int x, int z) {
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        for (int y = surfaceY; y >= surfaceY - 4; y--) {
            BlockPos supportPos = new BlockPos(x, y - 1, z);
            BlockState support = level.getBlockState(supportPos);
            BlockPos carpetPos = supportPos.above();
            if (isTaigaRoofSupport(support) && canPlaceCarpet(level, carpetPos) && isElevatedAboveNaturalTerrain(level, carpetPos)) {
                return carpetPos.immutable();
            }
        }
        return null;
    }

    private boolean isTaigaRoofSupport(BlockState state) {
        return state.is(Blocks.SPRUCE_PLANKS)
                || state.is(Blocks.SPRUCE_SLAB)
                || state.is(Blocks.SPRUCE_LOG)
                || state.is(Blocks.STRIPPED_SPRUCE_LOG)
                || state.is(Blocks.DARK_OAK_PLANKS)
                || state.is(Blocks.DARK_OAK_SLAB);
    }

    private boolean isElevatedAboveNaturalTerrain(WorldGenLevel level, BlockPos pos) {
        int terrainY = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, pos.getX(), pos.getZ());
        return pos.getY() >= terrainY - 1;
    }

    /**
     * Looks at the top block of every column in a 37 by 37 square around each roof position and
     * returns true on the first dirt path, gravel or cobblestone.
     */
    private boolean hasNearbyVillagePath(WorldGenLevel level, List<BlockPos> roofPositions) {
        int radius = 18;
        for (BlockPos roof : roofPositions) {
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int x = roof.getX() + dx;
                    int z = roof.getZ() + dz;
                    // The region holds only this chunk and its neighbours, so farther columns are skipped.
                    if (Math.abs((x >> 4) - (roof.getX() >> 4)) > 1 || Math.abs((z >> 4) - (roof.getZ() >> 4)) > 1) {
                        continue;
                    }
                    // The heightmap height is the first position above the top block, so
                    // subtracting one reads the top block itself.
                    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                    cursor.set(x, y, z);
                    BlockState state = level.getBlockState(cursor);
                    if (state.is(Blocks.DIRT_PATH) || state.is(Blocks.GRAVEL) || state.is(Blocks.COBBLESTONE)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Breadth-first flood fill: positions are removed from the remaining set when queued, so each
     * lands in exactly one group. Start points come from HashSet iteration, so group order is not
     * tied to world position.
     */
    private List<List<BlockPos>> groupConnectedPositions(List<BlockPos> positions) {
        Set<BlockPos> remaining = new HashSet<>(positions);
        List<List<BlockPos>> groups = new ArrayList<>();

        while (!remaining.isEmpty()) {
            BlockPos start = remaining.iterator().next();
            remaining.remove(start);
            List<BlockPos> group = new ArrayList<>();
            Queue<BlockPos> queue = new ArrayDeque<>();
            queue.add(start);

            while (!queue.isEmpty()) {
                BlockPos current = queue.remove();
                group.add(current);
                for (Direction direction : Direction.Plane.HORIZONTAL) {
                    BlockPos neighbor = current.relative(direction);
                    if (remaining.remove(neighbor)) {
                        queue.add(neighbor);
                    }
                }
            }
            groups.add(group);
        }
        return groups;
    }

    /**
     * Grows a patch inside a group by random steps from accepted positions, taking a neighbour
     * only if it is still in the group. If the walk ends with fewer than min(3, wanted) positions,
     * arbitrary remaining positions are added, which need not touch the rest.
     */
    private List<BlockPos> selectRoofPatch(List<BlockPos> group, RandomSource random, int wanted) {
        List<BlockPos> accepted = new ArrayList<>();
        Set<BlockPos> remaining = new HashSet<>(group);
        BlockPos start = group.get(random.nextInt(group.size()));
        accepted.add(start);
        remaining.remove(start);

        int attempts = Math.max(24, wanted * 8);
        for (int attempt = 0; attempt < attempts && accepted.size() < wanted && !remaining.isEmpty(); attempt++) {
            BlockPos base = accepted.get(random.nextInt(accepted.size()));
            Direction direction = nextGrowthDirection(randomHorizontalDirection(random), random);
            BlockPos candidate = base.relative(direction);
            if (remaining.remove(candidate)) {
                accepted.add(candidate);
            }
        }

        while (accepted.size() < Math.min(MIN_SUCCESSFUL_FORMATION_SIZE, wanted) && !remaining.isEmpty()) {
            BlockPos candidate = remaining.iterator().next();
            remaining.remove(candidate);
            accepted.add(candidate);
        }
        return accepted;
    }

    /**
     * Candidates are moved to the heightmap surface of their column and kept only when that
     * surface is within two blocks of the requested height and can take a carpet.
     */
    private void addCandidateIfValid(WorldGenLevel level, Set<BlockPos> candidates, BlockPos pos) {
        BlockPos surface = surfacePosition(level, pos.getX(), pos.getZ());
        if (Math.abs(surface.getY() - pos.getY()) <= 2 && canPlaceCarpet(level, surface)) {
            candidates.add(surface.immutable());
        }
    }

    /**
     * Scans the chunk plus three columns around it and seven Y levels from each column's heightmap
     * height down, collecting clusters of exposed mossy cobblestone and decorating those whose
     * canonical block lies in this chunk.
     */
    private boolean placeMossyCobblestoneScan(FeaturePlaceContext<MossPatchConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        int chunkMinX = context.origin().getX() & ~15;
        int chunkMinZ = context.origin().getZ() & ~15;
        int chunkMaxX = chunkMinX + 15;
        int chunkMaxZ = chunkMinZ + 15;
        Set<BlockPos> processed = new HashSet<>();
        boolean placedAny = false;

        for (int x = chunkMinX - MOSSY_COBBLESTONE_SCAN_MARGIN; x <= chunkMaxX + MOSSY_COBBLESTONE_SCAN_MARGIN; x++) {
            for (int z = chunkMinZ - MOSSY_COBBLESTONE_SCAN_MARGIN; z <= chunkMaxZ + MOSSY_COBBLESTONE_SCAN_MARGIN; z++) {
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                for (int y = surfaceY; y >= surfaceY - 6; y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (processed.contains(pos) || !isExposedMossyCobblestone(level, pos, surfaceY)) {
                        continue;
                    }

                    List<BlockPos> cluster = collectMossyCobblestoneCluster(level, pos);
                    // Marking the whole cluster processed keeps later columns from collecting the
                    // same cluster again in this scan.
                    processed.addAll(cluster);
                    if (cluster.size() < 2) {
                        continue;
                    }

                    BlockPos canonical = canonicalPosition(cluster);
                    if (canonical.getX() < chunkMinX
                            || canonical.getX() > chunkMaxX
                            || canonical.getZ() < chunkMinZ
                            || canonical.getZ() > chunkMaxZ) {
                        continue;
                    }

                    placedAny |= placeMossyCobblestoneDecoration(level, cluster, random);
                }
            }
        }
        return placedAny;
    }

    /**
     * A mossy cobblestone block counts as exposed when air or leaf litter sits directly above it.
     */
    private boolean isExposedMossyCobblestone(WorldGenLevel level, BlockPos pos, int surfaceY) {
        return level.getBlockState(pos).is(Blocks.MOSSY_COBBLESTONE)
                && Math.abs(surfaceY - pos.getY()) <= 6
                && isAirOrLeafLitter(level.getBlockState(pos.above()));
    }

    /**
     * Breadth-first search over all six directions from the origin, bounded to six blocks on X and
     * Z and four on Y, stopping once 48 blocks are collected. Non-cobblestone positions are queued
     * but skipped on removal, so the search only spreads through mossy cobblestone.
     */
    private List<BlockPos> collectMossyCobblestoneCluster(WorldGenLevel level, BlockPos origin) {
        List<BlockPos> cluster = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        Queue<BlockPos> queue = new ArrayDeque<>();
        queue.add(origin.immutable());
        seen.add(origin.immutable());

        while (!queue.isEmpty() && cluster.size() < 48) {
            BlockPos current = queue.remove();
            if (!level.getBlockState(current).is(Blocks.MOSSY_COBBLESTONE)) {
                continue;
            }
            cluster.add(current.immutable());
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = current.relative(direction);
                if (Math.abs(neighbor.getX() - origin.getX()) <= 6
                        && Math.abs(neighbor.getY() - origin.getY()) <= 4
                        && Math.abs(neighbor.getZ() - origin.getZ()) <= 6
                        && seen.add(neighbor.immutable())) {
                    queue.add(neighbor.immutable());
                }
            }
        }
        return cluster;
    }

    /**
     * Candidates are the block above each stone, its four sides and the block above each side, all
     * moved to their heightmap surface. At least three are required. The wanted size is 3 to
     * min(10, candidates) for clusters of eight or more stones, else 3 to min(6, candidates).
     */
    private boolean placeMossyCobblestoneDecoration(WorldGenLevel level, List<BlockPos> cluster, RandomSource random) {
        Set<BlockPos> candidates = new HashSet<>();
        for (BlockPos stone : cluster) {
            addMossyCobblestoneCandidate(level, candidates, stone.above());
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                addMossyCobblestoneCandidate(level, candidates, stone.relative(direction));
                addMossyCobblestoneCandidate(level, candidates, stone.relative(direction).above());
            }
        }

        if (candidates.size() < MIN_SUCCESSFUL_FORMATION_SIZE) {
            return false;
        }

        List<BlockPos> candidateList = new ArrayList<>(candidates);
        int wantedMax = cluster.size() >= 8 ? 10 : 6;
        int wanted = nextIntInclusive(random, MIN_SUCCESSFUL_FORMATION_SIZE, Math.min(wantedMax, candidateList.size()));
        List<BlockPos> selected = selectConnectedSubset(candidateList, random, wanted);
        return selected.size() >= MIN_SUCCESSFUL_FORMATION_SIZE && placeValidatedFormation(level, selected, random);
    }

    private void addMossyCobblestoneCandidate(WorldGenLevel level, Set<BlockPos> candidates, BlockPos pos) {
        BlockPos surface = surfacePosition(level, pos.getX(), pos.getZ());
        if (Math.abs(surface.getY() - pos.getY()) <= 2 && canPlaceCarpet(level, surface)) {
            candidates.add(surface.immutable());
        }
    }

    /**
     * Same walk as selectRoofPatch over an arbitrary candidate list: random single steps from
     * accepted positions, then arbitrary leftovers to reach min(wanted, 3). An empty list or
     * non-positive wanted returns an empty list.
     */
    private List<BlockPos> selectConnectedSubset(List<BlockPos> candidates, RandomSource random, int wanted) {
        if (candidates.isEmpty() || wanted <= 0) {
            return List.of();
        }

        List<BlockPos> accepted = new ArrayList<>();
        Set<BlockPos> remaining = new HashSet<>(candidates);
        BlockPos start = candidates.get(random.nextInt(candidates.size()));
        accepted.add(start);
        remaining.remove(start);

        int attempts = Math.max(24, wanted * 8);
        for (int attempt = 0; attempt < attempts && accepted.size() < wanted && !remaining.isEmpty(); attempt++) {
            BlockPos base = accepted.get(random.nextInt(accepted.size()));
            Direction direction = nextGrowthDirection(randomHorizontalDirection(random), random);
            BlockPos candidate = base.relative(direction);
            if (remaining.remove(candidate)) {
                accepted.add(candidate);
            }
        }

        while (accepted.size() < Math.min(wanted, MIN_SUCCESSFUL_FORMATION_SIZE) && !remaining.isEmpty()) {
            BlockPos candidate = remaining.iterator().next();
            remaining.remove(candidate);
            accepted.add(candidate);
        }
        return accepted;
    }

    private List<BlockPos> collectFallenLogSeeds(WorldGenLevel level, BlockPos origin) {
        List<BlockPos> seeds = new ArrayList<>();
        Direction.Axis axis = level.getBlockState(origin).getValue(RotatedPillarBlock.AXIS);
        Direction along = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        Direction across = axis == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;

        for (int offset = -FALLEN_LOG_SCAN_MARGIN; offset <= FALLEN_LOG_SCAN_MARGIN; offset++) {
            BlockPos logPos = origin.relative(along, offset);
            if (!isHorizontalLog(level.getBlockState(logPos), axis)) {
                continue;
            }

            addSeedIfValid(level, seeds, logPos.above());
            addSeedIfValid(level, seeds, logPos.relative(across));
            addSeedIfValid(level, seeds, logPos.relative(across.getOpposite()));
        }

        return seeds;
    }

    private void addSeedIfValid(WorldGenLevel level, List<BlockPos> seeds, BlockPos pos) {
        if (canPlaceCarpet(level, pos)) {
            seeds.add(pos.immutable());
        }
    }

    /**
     * Selects the rule each grown position must meet: placeable ground, placeable ground with
     * water within four blocks, or a stone position.
     */
    private boolean isValidFormationPosition(WorldGenLevel level, BlockPos pos, PlacementMode mode, int seaLevel) {
        return switch (mode) {
            case GROUND -> canPlaceCarpet(level, pos);
            case WATER -> canPlaceCarpet(level, pos) && hasNearbyWater(level, pos, WATER_CHECK_RADIUS);
            case STONE -> isStoneMossPosition(level, pos, seaLevel);
        };
    }

    /**
     * The carpet must be placeable and rest on accepted stone directly below, or touch accepted
     * stone on a horizontal side at its own height.
     */
    private boolean isStoneMossPosition(WorldGenLevel level, BlockPos pos, int seaLevel) {
        if (!canPlaceCarpet(level, pos)) {
            return false;
        }

        if (isSupportedStone(level.getBlockState(pos.below()), pos.getY() - 1, seaLevel)) {
            return true;
        }

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (isSupportedStone(level.getBlockState(pos.relative(direction)), pos.getY(), seaLevel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deepslate counts only at or above seaLevel - 24, e.g. Y 39 or higher with sea level 63. The
     * other listed stones count at any height.
     */
    private boolean isSupportedStone(BlockState state, int y, int seaLevel) {
        if (state.is(Blocks.DEEPSLATE)) {
            return y >= seaLevel - 24;
        }

        return state.is(Blocks.STONE)
                || state.is(Blocks.COBBLESTONE)
                || state.is(Blocks.MOSSY_COBBLESTONE)
                || state.is(Blocks.ANDESITE)
                || state.is(Blocks.GRANITE)
                || state.is(Blocks.DIORITE)
                || state.is(Blocks.TUFF);
    }

    /**
     * Reads sea level from the server level, not the chunk generator, and accepts accepted stone
     * on any horizontal side or directly below.
     */
    private boolean hasNearbySupportedStone(WorldGenLevel level, BlockPos pos) {
        int seaLevel = level.getLevel().getSeaLevel();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = pos.relative(direction);
            if (isSupportedStone(level.getBlockState(neighbor), neighbor.getY(), seaLevel)) {
                return true;
            }
        }
        return isSupportedStone(level.getBlockState(pos.below()), pos.getY() - 1, seaLevel);
    }

    /**
     * Shared gate for every candidate: the region must allow writing here, the block must not be
     * protected vegetation, hold no fluid, and be air or leaf litter, and the block below must
     * have a sturdy top face and let a moss carpet survive. ensureCanWrite is tested first, so
     * positions outside the writable area are rejected before any block is read.
     */
    private boolean canPlaceCarpet(WorldGenLevel level, BlockPos pos) {
        if (!level.ensureCanWrite(pos) || isProtectedVegetation(level, pos) || !level.getFluidState(pos).isEmpty()) {
            return false;
        }

        BlockState target = level.getBlockState(pos);
        if (!isAirOrLeafLitter(target)) {
            return false;
        }

        BlockPos belowPos = pos.below();
        BlockState below = level.getBlockState(belowPos);
        return below.isFaceSturdy(level, belowPos, Direction.UP)
                && Blocks.MOSS_CARPET.defaultBlockState().canSurvive(level, pos);
    }

    private boolean isAirOrLeafLitter(BlockState state) {
        return state.isAir() || state.is(Blocks.LEAF_LITTER);
    }

    /**
     * Re-checks canPlaceCarpet at placement time, since earlier carpets in the same formation can
     * change what is valid. If the moss carpet block is not a MossCarpetBlock, nothing is placed
     * and false is returned.
     */
    private boolean placeCarpet(WorldGenLevel level, BlockPos pos, RandomSource random) {
        return canPlaceCarpet(level, pos)
                && Blocks.MOSS_CARPET instanceof MossCarpetBlock mossCarpet
                && mossCarpet.placeNaturally(level, pos, random);
    }

    /**
     * Mushrooms, grasses, ferns, snow, vines, lichen, roots, flowers, saplings, crops and cave
     * vines block carpet placement on their position.
     */
    private boolean isProtectedVegetation(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.is(Blocks.RED_MUSHROOM)
                || state.is(Blocks.BROWN_MUSHROOM)
                || state.is(Blocks.SHORT_GRASS)
                || state.is(Blocks.TALL_GRASS)
                || state.is(Blocks.FERN)
                || state.is(Blocks.LARGE_FERN)
                || state.is(Blocks.DEAD_BUSH)
                || state.is(Blocks.SNOW)
                || state.is(Blocks.VINE)
                || state.is(Blocks.GLOW_LICHEN)
                || state.is(Blocks.HANGING_ROOTS)
                || state.is(BlockTags.FLOWERS)
                || state.is(Blocks.OAK_SAPLING)
                || state.is(Blocks.SPRUCE_SAPLING)
                || state.is(Blocks.BIRCH_SAPLING)
                || state.is(Blocks.JUNGLE_SAPLING)
                || state.is(Blocks.ACACIA_SAPLING)
                || state.is(Blocks.DARK_OAK_SAPLING)
                || state.is(Blocks.MANGROVE_PROPAGULE)
                || state.is(Blocks.CHERRY_SAPLING)
                || state.is(BlockTags.CROPS)
                || state.is(BlockTags.CAVE_VINES);
    }

    /**
     * Offsets are drawn inclusively on each axis, giving a square of side 2 * radius + 1 around
     * the origin.
     */
    private BlockPos randomSurfacePosition(WorldGenLevel level, BlockPos origin, RandomSource random, int radius) {
        int x = origin.getX() + Mth.nextInt(random, -radius, radius);
        int z = origin.getZ() + Mth.nextInt(random, -radius, radius);
        return surfacePosition(level, x, z);
    }

    /**
     * The heightmap height is the first Y above the highest motion-blocking non-leaf block, so the
     * position is where a carpet would rest, on the ground even beneath leaves.
     */
    private BlockPos surfacePosition(WorldGenLevel level, int x, int z) {
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    private Direction randomHorizontalDirection(RandomSource random) {
        return HORIZONTAL_DIRECTIONS[random.nextInt(HORIZONTAL_DIRECTIONS.length)];
    }

    /**
     * Mth.nextInt is inclusive on both ends; an empty or single-value range returns min, e.g. (5,
     * 3) returns 5.
     */
    private int nextIntInclusive(RandomSource random, int min, int max) {
        return max <= min ? min : Mth.nextInt(random, min, max);
    }

    private enum PlacementMode {
        GROUND,
        WATER,
        STONE
    }

    /**
     * logs holds the bottom block of each vertical log column; the bounds span their X and Z. The
     * centre uses integer division, which truncates toward zero, e.g. minX -3 and maxX -2 give -5
     * / 2 = -2.
     */
    private record TrunkBase(List<BlockPos> logs, int minX, int maxX, int minZ, int maxZ, int baseY) {
        private BlockPos center() {
            return new BlockPos((minX + maxX) / 2, baseY, (minZ + maxZ) / 2);
        }
    }

    private boolean isVerticalLog(BlockState state) {
        // Uses the broad LOGS tag, unlike the fallen-log checks, which use OVERWORLD_NATURAL_LOGS.
        return state.is(BlockTags.LOGS)
                && state.hasProperty(RotatedPillarBlock.AXIS)
                && state.getValue(RotatedPillarBlock.AXIS) == Direction.Axis.Y;
    }

    /**
     * Searches a square of radius around the centre from two below to seven above for a natural
     * log or leaves. Example: radius 4 reads up to 9 * 9 * 10 = 810 blocks, returning early on the
     * first match.
     */
    private boolean hasNearbyTree(WorldGenLevel level, BlockPos center, int radius) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -2; dy <= 7; dy++) {
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    BlockState state = level.getBlockState(cursor);
                    if (state.is(BlockTags.OVERWORLD_NATURAL_LOGS) || state.is(BlockTags.LEAVES)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only looks above the centre, from one to nine blocks up, so leaves below the trunk base
     * never count.
     */
    private boolean hasNearbyLeaves(WorldGenLevel level, BlockPos center, int radius) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = 1; dy <= 9; dy++) {
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    if (level.getBlockState(cursor).is(BlockTags.LEAVES)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Tests fluid state, so waterlogged blocks count as water too; Y runs from two below to one
     * above the centre.
     */
    private boolean hasNearbyWater(WorldGenLevel level, BlockPos center, int radius) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -2; dy <= 1; dy++) {
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    if (level.getFluidState(cursor).is(FluidTags.WATER)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when a horizontal neighbour presents a sturdy natural face toward this position, so the
     * position sits against a step, wall or log.
     */
    private boolean hasNearbyTerrainEdge(WorldGenLevel level, BlockPos pos) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos edgePos = pos.relative(direction);
            BlockState edge = level.getBlockState(edgePos);
            if (isNaturalRaisedEdge(edge, level, edgePos, direction.getOpposite())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The face must be sturdy, and the block must be natural ground, overworld base stone, a
     * natural log, a moss block or accepted stone at its own height.
     */
    private boolean isNaturalRaisedEdge(BlockState state, WorldGenLevel level, BlockPos pos, Direction face) {
        return state.isFaceSturdy(level, pos, face)
                && (isNaturalGround(state)
                || state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.OVERWORLD_NATURAL_LOGS)
                || state.is(Blocks.MOSS_BLOCK)
                || isSupportedStone(state, pos.getY(), level.getLevel().getSeaLevel()));
    }

    /**
     * Natural ground covers the dirt, mud and grass-block tags plus podzol, coarse dirt and rooted
     * dirt.
     */
    private boolean isNaturalGround(BlockState state) {
        return state.is(BlockTags.DIRT)
                || state.is(BlockTags.MUD)
                || state.is(BlockTags.GRASS_BLOCKS)
                || state.is(Blocks.PODZOL)
                || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.ROOTED_DIRT);
    }
}
