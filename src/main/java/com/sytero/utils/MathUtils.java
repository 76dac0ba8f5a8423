/*
 * Small static helpers over arrays: min and max read the ends of a sorted copy built by getTmpArr,
 * averages sum the values then divide, and getRandom maps a random draw into a range.
 */
package com.sytero.utils;

import java.util.Arrays;
import java.util.Random;

public class MathUtils {
    public static int getRandom(int max, int min) {
        Random random = new Random();

        // max must be positive for nextInt; e.g. max 10, min 5 draws 0..9, mod 6 gives 0..5, plus
        // 5 gives 5..10.
        return random.nextInt(max) % (max - min + 1) + min;
    }

    public static int getMax(int[] values) {
        int len = values.length;
        // An empty array throws ArrayIndexOutOfBoundsException here, since len - 1 is -1.
        return getTmpArr(values)[len - 1];
    }

    public static float getMax(float[] values) {
        int len = values.length;
        return getTmpArr(values)[len - 1];
    }

    public static int getMin(int[] values) {
        return getTmpArr(values)[0];
    }

    public static float getMin(float[] values) {
        return getTmpArr(values)[0];
    }

    static int[] getTmpArr(int[] values) {
        int len = values.length;
        int[] tmp = new int[len];
        System.arraycopy(values, 0, tmp, 0, len);
        Arrays.sort(tmp);
        return tmp;
    }

    static float[] getTmpArr(float[] values) {
        int len = values.length;
        float[] tmp = new float[len];
        System.arraycopy(values, 0, tmp, 0, len);
        // Sorting a copy leaves the caller's array untouched; for floats NaN sorts last, so getMax
        // returns NaN if any value is NaN.
        Arrays.sort(tmp);
        return tmp;
    }

    public static int getAvg(int[] values) {
        if (values.length == 0) {
            return 0;
        }

        int result = 0;
        int len = values.length;

        for (int i = 0; i < len; i++) {
            result += values[i];
        }

        // Integer division truncates: {1, 2} sums to 3 and returns 1; a sum past Integer.MAX_VALUE
        // wraps around.
        return result / len;
    }

    public static float getAvg(float[] values) {
        if (values.length == 0) {
            return 0;
        }

        float result = 0;
        int len = values.length;
        for (int i = 0; i < len; i++) {
            result += values[i];
        }

        return result / len;
    }
}
