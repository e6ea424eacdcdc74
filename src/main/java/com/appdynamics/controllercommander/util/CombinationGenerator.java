package com.appdynamics.controllercommander.util;

import java.util.NoSuchElementException;

/**
 * Generates, in lexicographic order, every combination of r indices taken from 0 .. n-1.
 * For n = 3 and r = 2 the combinations are [0, 1], [0, 2], [1, 2].
 */
public class CombinationGenerator {

    private final int n;
    private final int r;
    private final int[] current;
    private boolean more;

    public CombinationGenerator(int n, int r) {
        if (r < 1 || n < r) {
            throw new IllegalArgumentException("Cannot choose " + r + " out of " + n);
        }
        this.n = n;
        this.r = r;
        this.current = new int[r];
        for (int i = 0; i < r; i++) {
            current[i] = i;
        }
        this.more = true;
    }

    public boolean hasMore() {
        return more;
    }

    /**
     * Returns the next combination as a new array of ascending indices.
     */
    public int[] getNext() {
        if (!more) {
            throw new NoSuchElementException("All combinations of " + r + " out of " + n + " were returned");
        }
        int[] combination = current.clone();

        // Advance to the next combination: find the rightmost index that can still grow.
        int i = r - 1;
        while (i >= 0 && current[i] == n - r + i) {
            i--;
        }
        if (i < 0) {
            more = false;
        } else {
            current[i]++;
            for (int j = i + 1; j < r; j++) {
                current[j] = current[i] + j - i;
            }
        }
        return combination;
    }
}
