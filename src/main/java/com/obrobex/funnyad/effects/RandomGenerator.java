/*
 * Wraps one Random for effect values; each method scales one uniform draw into its range.
 */
package com.obrobex.funnyad.effects;

import java.util.Random;

public class RandomGenerator {
    private final Random random = new Random();

    // 0 <= result < bound
    public int randomInt(int bound) {
        return random.nextInt(bound);
    }

    // 0 <= result < max
    public float randomFloat(float max) {
        return random.nextFloat() * max;
    }

    // min <= result < max
    public float randomRange(float min, float max) {
        // With min 2 and max 6, a draw of 0.5 gives 2 + 0.5 * 4 = 4.
        return min + random.nextFloat() * (max - min);
    }
}
