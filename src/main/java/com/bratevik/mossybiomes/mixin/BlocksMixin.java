/*
 * Replaces the block factory that the game's Blocks static initialiser passes when it registers
 * moss carpet, so the registered block is built by MossCarpetBlock's constructor from the game's
 * own properties.
 */
package com.bratevik.mossybiomes.mixin;

import com.bratevik.mossybiomes.block.MossCarpetBlock;

import java.util.function.Function;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Slice;

/**
 * Makes the game build its moss carpet as a MossCarpetBlock, so NaturalMossFeature can place it.
 */
@Mixin(Blocks.class)
public abstract class BlocksMixin {
	/**
	 * The slice starts at the string constant moss_carpet, so ordinal 0 is the first register call
	 * after it, the one for that block, and index 1 is its Function argument.
	 */
	@ModifyArg(
			method = "<clinit>",
			slice = @Slice(from = @At(value = "CONSTANT", args = "stringValue=moss_carpet")),
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/world/level/block/Blocks;register(Ljava/lang/String;Ljava/util/function/Function;Lnet/minecraft/world/level/block/state/BlockBehaviour$Properties;)Lnet/minecraft/world/level/block/Block;",
					ordinal = 0),
			index = 1)
	private static Function<BlockBehaviour.Properties, Block> mossybiomes$buildMossCarpet(Function<BlockBehaviour.Properties, Block> factory) {
		// The game's factory is dropped; the properties it would have received go to
		// MossCarpetBlock instead.
		return MossCarpetBlock::new;
	}
}
