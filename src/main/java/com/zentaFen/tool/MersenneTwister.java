package com.zentaFen.tool;

/**
 * The MT19937 pseudo-random generator (Matsumoto and Nishimura), seeded from the clock unless a
 * seed is given.
 */
public class MersenneTwister {

    public static final int N = 624;
    public static final int M = 397;
    public static final int MATRIX_A = 0x9908b0df;
    public static final int UPPER_MASK = 0x80000000;
    public static final int LOWER_MASK = 0x7fffffff;

    public final int[] mt = new int[N];
    public int mti;

    public MersenneTwister() {
        this(System.nanoTime() ^ System.currentTimeMillis());
    }

    public MersenneTwister(long seed) {
        setSeed((int) (seed ^ (seed >>> 32)));
    }

    public final synchronized void setSeed(int seed) {
        mt[0] = seed;
        for (mti = 1; mti < N; mti++) {
            mt[mti] = 1812433253 * (mt[mti - 1] ^ (mt[mti - 1] >>> 30)) + mti;
        }
    }

    public synchronized int nextInt() {
        int y;
        if (mti >= N) {
            int kk;
            for (kk = 0; kk < N - M; kk++) {
                y = (mt[kk] & UPPER_MASK) | (mt[kk + 1] & LOWER_MASK);
                mt[kk] = mt[kk + M] ^ (y >>> 1) ^ ((y & 1) != 0 ? MATRIX_A : 0);
            }
            for (; kk < N - 1; kk++) {
                y = (mt[kk] & UPPER_MASK) | (mt[kk + 1] & LOWER_MASK);
                mt[kk] = mt[kk + (M - N)] ^ (y >>> 1) ^ ((y & 1) != 0 ? MATRIX_A : 0);
            }
            y = (mt[N - 1] & UPPER_MASK) | (mt[0] & LOWER_MASK);
            mt[N - 1] = mt[M - 1] ^ (y >>> 1) ^ ((y & 1) != 0 ? MATRIX_A : 0);
            mti = 0;
        }
        y = mt[mti++];
        y ^= (y >>> 11);
        y ^= (y << 7) & 0x9d2c5680;
        y ^= (y << 15) & 0xefc60000;
        y ^= (y >>> 18);
        return y;
    }

    public long nextLong() {
        return ((long) nextInt() << 32) + nextInt();
    }
}
