package jp.garrerix.shogun;

import java.util.BitSet;

/**
 * The game's global flags and its read (kidoku) flags.
 */
class Flags {
    BitSet global = new BitSet();
    BitSet kidoku = new BitSet();

    byte[] saveKidokuFlags() {
        return kidoku.toByteArray();
    }

    void loadKidokuFlags(byte[] _b) {
        kidoku = BitSet.valueOf(_b);
    }
}
