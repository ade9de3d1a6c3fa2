/*
 * Constant lookup tables, most of them rows of two numbers, shared with every type that implements
 * or extends this interface. Each field is implicitly public, static and final and is set when the
 * interface initializes; a few come from the static init methods at the bottom, which build new
 * arrays at that moment. Only the array references are final, so element values can still be
 * changed at run time and every user sees the change.
 */
package unnamed;

public interface LookupTables extends GameAssets {

    // Interface bulk data
    int speedGrowth = initSpeedGrowth();
    short[][] parallaxFactors = {
            {320, 350, 128}, {320, 350, 128}, {320, 350, 128}, {128, 89, 20},
            {128, 89, 20}, {128, 89, 320}, {128, 89, 320}, {128, 89, 320},
            {320, 128, 89}, {128, 89, 320}, {128, 89, 320}, {128, 89, 320},
            {128, 89, 20}, {128, 89, 320}, {230, 215, 200}
    };
    /**
     * Holds one area number for each of 14 level indexes; areaFirstLevel gives where each area
     * starts, with a final 14 closing the last one, so area a covers indexes areaFirstLevel[a] to
     * areaFirstLevel[a+1]-1, e.g. area 2 covers 5 and 6.
     */
    byte[] areaOfLevel = {0, 0, 0, 1, 1, 2, 2, 3, 3, 3, 4, 4, 4, 4};
    byte[] areaFirstLevel = initAreaFirstLevel();

    short[][] rangesA = {
            {0, 5}, {6, 11}, {12, 23}, {24, 30}, {31, 40}, {41, 48}, {49, 57},
            {58, 70}, {71, 81}, {82, 103}, {104, 109}, {107, 109},
            {110, 113}, {0, 6}
    };

    short[][] rangesB = {
            {0, 3}, {4, 13}, {14, 20}, {21, 27}, {28, 34}, {35, 39},
            {40, 42}, {43, 51}, {52, 65}, {66, 72}, {71, 72}, {73, 73},
            {74, 78}, {77, 78}, {79, 79}, {80, 86}
    };

    short[][] indexPairs = {
            {0, 0}, {2, 1}, {3, 2}, {4, 3}, {5, 4}, {6, 5}, {7, 6},
            {8, 7}, {9, 8}, {10, 9}, {11, 10}, {12, 11}, {13, 15}
    };

    short[][] indexRowsA = {
            {47, 54, 70, 81, 102}, {34, 39, 42, 49, 65}
    };

    short[][] indexRowsB = {
            {46, 53, 67, 76, 91}, {32, 38, 42, 48, 58}
    };

    short pairA[] = {1, 81};
    short pairB[] = {4, 84};
    short[] startsA = {108, 72};
    short[] startsB = {90, 78};

    /**
     * Two blocks of three rows of three values; the blocks differ only in their last two rows.
     */
    short[][][] tripleTable = {
            {{1, 2, 0}, {2, 3, 0}, {2, 3, 4}},
            {{1, 2, 0}, {2, 4, 0}, {2, 4, 5}}
    };

    short[][] rangesC = initRangesC();

    short[][] rangesD = {
            {0, 3}, {4, 13}, {14, 16}, {17, 23}, {24, 25}, {26, 31}
    };

    short[][] rangesE = {
            {0, 3}, {4, 13}, {14, 20}, {21, 29}, {30, 34}, {30, 32}
    };

    short[][] rangesF = {
            {0, 3}, {4, 13}, {14, 19}, {20, 22}, {23, 29}
    };

    short[] stepSeq = {1, 2, 3, 2, 7, 4, 1, 2, 7, 4};

    short[][] rangesG = {
            {0, 3}, {4, 13}, {14, 18}, {19, 27}, {28, 30}, {31, 37},
            {38, 40}, {41, 46}, {47, 55}, {56, 58}, {59, 59}, {60, 61},
            {62, 67}, {66, 67}, {62, 65}
    };

    short[][] rangesH = initRangesH();
    short[][] pairC = {{0, 2}, {3, 3}};

    short[][] rangesI = initRangesI();
    short[][] powerupRanges = {
            {0, 2}, {3, 15}, {16, 18}, {19, 31}, {32, 34}, {35, 48}, {49, 53}
    };

    short[][] vehicleRanges = {
            {0, 0}, {1, 6}, {7, 10}, {11, 18}, {19, 22}, {23, 28}, {29, 29},
            {30, 35}, {36, 39}, {40, 40}, {41, 41}, {42, 43}, {43, 43}
    };

    /**
     * Only the first value of each pair varies, stepping 0, -1, 0, 1.
     */
    short[][] jitterOffsets = {{0, 0}, {-1, 0}, {0, 0}, {1, 0}};

    short[][] explosionRanges = {
            {0, 2}, {3, 3}, {4, 15}, {16, 18}, {19, 20}, {21, 26}
    };

    short[][] rangesM = initRangesM();
    short[][] rangeSingle = {{0, 3}};
    /** Frame ranges {first, last} of the direction arrow and of its breaking: the opening, then the loop. */
    short[][] arrowSequence = {{0, 1}, {2, 3}};
    short[][] arrowBreakSequence = {{0, 1}, {2, 3}};

    short[] attackFrames = {6, 8, 10};

    short[][] rangeOne = {{0, 1}};

    short[][] rangesN = initRangesN();
    short[][] rangePair = {{0, 3}, {4, 7}};

    /**
     * Fourteen entries, as in areaOfLevel and levelNameTextIds; only index 9 (200) and index 13
     * (400) are non-zero.
     */
    short[] bossBonus = initBossBonus();
    /**
     * Each row is a permutation of 0-7 whose first entry equals its row index; row 0 is the
     * identity, so index 0 leaves a value unchanged.
     */
    short[][] mirrorTable = {
            {0, 1, 2, 3, 4, 5, 6, 7},
            {1, 0, 3, 2, 5, 4, 7, 6},
            {2, 3, 0, 1, 6, 7, 4, 5},
            {3, 2, 1, 0, 7, 6, 5, 4},
            {4, 6, 5, 7, 0, 2, 1, 3},
            {5, 7, 4, 6, 1, 3, 0, 2},
            {6, 4, 7, 5, 2, 0, 3, 1},
            {7, 5, 6, 4, 3, 1, 2, 0}
    };

    short[] levelNameTextIds = {50, 52, 54, 97, 99, 16, 18, 246, 247, 248, 32, 34, 36, 38};


// Static initializers
    static int initSpeedGrowth() {
        // Integer division, so the result is 0 unless the scaled value reaches 100.
        return StreamUtil.scale(75) / 100;
    }

    static byte[] initAreaFirstLevel() {
        return new byte[]{0, 3, 5, 7, 10, 14};
    }

    static short[][] initRangesC() {
        return new short[][]{{0, 3}, {4, 13}, {14, 20}, {21, 29}, {30, 32}, {33, 38}};
    }

    static short[][] initRangesH() {
        return new short[][]{{0, 0}, {1, 4}};
    }

    static short[][] initRangesI() {
        return new short[][]{{14, 14}, {1, 4}, {5, 8}, {9, 13}};
    }

    static short[][] initRangesM() {
        return new short[][]{{0, 0}, {1, 11}, {12, 20}, {21, 36}};
    }

    static short[][] initRangesN() {
        return new short[][]{{0, 6}, {7, 10}};
    }

    static short[] initBossBonus() {
        return new short[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 200, 0, 0, 0, 400};
    }

}
