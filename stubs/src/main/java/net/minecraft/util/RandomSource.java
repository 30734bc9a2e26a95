// Stand-in for the game's RandomSource.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random = new Random();

    public double nextDouble() {
        return this.random.nextDouble();
    }
}
