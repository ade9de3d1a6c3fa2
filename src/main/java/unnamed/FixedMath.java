package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers: 8-bit fixed point (256 = 1.0), 256-step trigonometry, asset lookup and key state.
 */
public final class FixedMath {
    /** sin for 0..64 (a quarter turn), in fixed point. */
    private static final short[] SIN = new short[65];
    /** tan for 0..63, in fixed point, rising; used to invert tan. */
    private static final int[] TAN = new int[64];

    /** Keys held on the keypad, set in GameCanvas.tick from the queued key events. */
    private static int heldKeys;
    /** Keys released since the last frame; they read as held until the frame ends. */
    private static int releasedKeys;
    /** Keys set by the touch screen's virtual pad. */
    private static int virtualKeys;
    /** Shortest time in ms a tapped key keeps reading as held. */
    private static int minHoldTime;
    private static long[] pressTimes = new long[32];

    static {
        for (int i = 0; i <= 64; i++) {
            // 128 steps make half a turn, so SIN[64] = 256 (1.0). Adding 0.5 before the floor
            // rounds.
            SIN[i] = (short) Math.floor(Math.sin(i * Math.PI / 128.0) * 256.0 + 0.5);
        }
        for (int i = 0; i < 64; i++) {
            TAN[i] = (int) Math.floor(Math.tan(i * Math.PI / 128.0) * 256.0 + 0.5);
        }
    }

    private FixedMath() {
    }

    public static int toFixed(int x) {
        return x << 8;
    }

    public static long toFixed(long x) {
        return x << 8;
    }

    /** A speed of x pixels a second as fixed point per millisecond (the story crawl's speeds). */
    public static int fromInt(int x) {
        // 100 px/s gives 25600 / 1000 = 25, about 0.098 px/ms; the fraction .6 is truncated.
        return toFixed(x) / 1000;
    }

    public static long toFixedLong(long x) {
        return x << 8;
    }

    public static int toInt(int x) {
        return x >> 8;
    }

    public static long toInt(long x) {
        return x >> 8;
    }

    public static int multiply(int a, int b) {
        // The long product avoids overflow. 512 (2.0) times 768 (3.0) gives 1536 (6.0).
        return (int) (((long) a * b) >> 8);
    }

    public static long multiplyLong(long a, long b) {
        return (a * b) >> 8;
    }

    public static int divide(int a, int b) {
        // b of 0 throws ArithmeticException. 256 / 512 gives 128 (0.5).
        return (int) (((long) a << 8) / b);
    }

    public static long divideLong(long a, long b) {
        return (a << 8) / b;
    }

    /** Sine of a 256-step angle, -256..256. */
    public static int sin(int angle) {
        // Wraps any angle, negative ones included, to 0..255.
        angle &= 0xff;
        if (angle <= 64) {
            return SIN[angle];
        } else if (angle <= 128) {
            // Second quadrant mirrors the first: angle 96 reads SIN[32].
            return SIN[128 - angle];
        } else if (angle <= 192) {
            return -SIN[angle - 128];
        }
        return -SIN[256 - angle];
    }

    public static int cos(int angle) {
        // Cosine is the sine a quarter turn (64 steps) ahead.
        return sin(angle + 64);
    }

    /** Angle 0..64 whose tangent is the fixed-point ratio (ratio >= 0). */
    public static int arctan(int ratio) {
        // Only the first quadrant is returned. Callers handle signs and the other quadrants.
        if (ratio <= 0) {
            return 0;
        }
        int lo = 0;
        int hi = 64;
        // The smallest angle whose tangent reaches the ratio; 64 when it passes every entry.
        while (lo < hi) {
            int mid = (lo + hi) >> 1;
            if (TAN[mid] >= ratio) {
                hi = mid;
            } else {
                lo = mid + 1;
            }
        }
        // Steps back one when the lower entry is the nearer of the two.
        if (lo > 0 && lo < 64 && ratio - TAN[lo - 1] < TAN[lo] - ratio) {
            lo--;
        }
        return lo;
    }

    public static byte tableAngle(int ratio) {
        return (byte) arctan(ratio);
    }

    /** Integer square root. */
    public static int sqrt(int n) {
        return (int) isqrt(n);
    }

    /** Square root of a whole number, in fixed point. */
    public static long fixedSqrt(long n) {
        // The root is truncated first: n = 10 gives 3 << 8 = 768.
        return isqrt(n) << 8;
    }

    private static long isqrt(long n) {
        if (n <= 0) {
            return 0;
        }
        long r = (long) Math.sqrt((double) n);
        // Corrects for double rounding, which can be off by one for large n.
        while (r * r > n) {
            r--;
        }
        while ((r + 1) * (r + 1) <= n) {
            r++;
        }
        return r;
    }

    /** v scaled by the fixed-point fraction t. */
    public static int scale(int v, int t) {
        return (int) (((long) v * t) >> 8);
    }

    /** Ease-in-out on 0..64 (64 = 1.0). */
    public static int curve(int t) {
        if (t <= 0) {
            return 0;
        }
        if (t >= 64) {
            return 64;
        }
        // Smoothstep 3t² - 2t³ scaled to 64. t = 32 gives 32 * 32 * 128 >> 12 = 32.
        return (t * t * (3 * 64 - 2 * t)) >> 12;
    }

    /** Index of the file in GameAssets.FILE_NAMES, or -1. */
    public static int fileIndex(String name) {
        String[] names = GameAssets.FILE_NAMES;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The shot image (16) recoloured with palette n of pals.bin; the plain image when there is none. */
    public static Image loadShotImage(int palette) {
        return ImageLoader.loadImage(16, palette, ImageLoader.loadBytes(4));
    }

    /** Clips to the rectangle. */
    public static void drawMask(Graphics g, int x, int y, int w, int h) {
        g.clipRect(x, y, w, h);
    }

    /** Clears the key state; minHold is the shortest time in ms a tapped key reads as held. */
    public static void init(int minHold) {
        minHoldTime = minHold;
        heldKeys = 0;
        releasedKeys = 0;
        virtualKeys = 0;
    }

    /** Keys held on the touch screen's virtual pad. */
    public static void setKeys(int mask) {
        virtualKeys = mask;
    }

    public static boolean isKeyDown(int mask) {
        // Released keys still count, so a tap shorter than a frame is seen.
        return ((heldKeys | releasedKeys | virtualKeys) & mask) != 0;
    }

    static void keyDown(int mask, long now) {
        heldKeys |= mask;
        for (int i = 0; i < 32; i++) {
            if ((mask & (1 << i)) != 0) {
                // Each bit remembers its own press time for endFrame.
                pressTimes[i] = now;
            }
        }
    }

    static void keyUp(int mask) {
        heldKeys &= ~mask;
        // A release moves the key to releasedKeys rather than dropping it at once.
        releasedKeys |= mask;
    }

    /** Ends a frame: keys released during it stop reading as held once held long enough. */
    static void endFrame(long now) {
        for (int i = 0; i < 32; i++) {
            int bit = 1 << i;
            // A released key clears only after minHoldTime since its press, so a tap always reads
            // as held for at least that long.
            if ((releasedKeys & bit) != 0 && now - pressTimes[i] >= minHoldTime) {
                releasedKeys &= ~bit;
            }
        }
    }

    /** Forgets every key, as after a platform pause. */
    static void clearKeys() {
        heldKeys = 0;
        releasedKeys = 0;
        virtualKeys = 0;
    }
}
