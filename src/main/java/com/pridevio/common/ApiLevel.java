/*
 * Reports the Android SDK level of the running device and compares it against fixed level numbers.
 * The level is read once into a static field, and each isXOrLater method checks it with a
 * greater-or-equal test against one of the constants below.
 */
package com.pridevio.common;

import android.os.Build;

/**
 * 系统版本号
 */
public class ApiLevel {
    /**
     * Read from Build.VERSION.SDK_INT once, when the class is first loaded; every check below uses
     * this cached value through getSdkInt.
     */
    static final int sdkInt = Build.VERSION.SDK_INT;

    public static int getSdkInt() {
        return sdkInt;
    }

    /**
     * The literal 11 equals honeycomb (0xb), so this is exactly the negation of
     * isHoneycombOrLater.
     */
    public static boolean isPreHoneycomb() {
        return getSdkInt() < 11;
    }

    public static boolean isHoneycombOrLater() {
        return getSdkInt() >= ApiLevel.honeycomb;
    }

    public static boolean isIceCreamSandwichMr1OrLater() {
        return getSdkInt() >= ApiLevel.iceCreamSandwichMr1;
    }

    public static boolean isIceCreamSandwichOrLater() {
        return getSdkInt() >= ApiLevel.iceCreamSandwich;
    }

    public static boolean isHoneycombMr1OrLater() {
        return getSdkInt() >= ApiLevel.honeycombMr1;
    }

    public static boolean isJellyBeanMr1OrLater() {
        return getSdkInt() >= ApiLevel.jellyBeanMr1;
    }

    public static boolean isJellyBeanOrLater() {
        return getSdkInt() >= ApiLevel.jellyBean;
    }

    /**
     * Hex values: 0xb is 11, 0xc is 12, 0xe is 14, 0xf is 15, 0x10 is 16 and 0x11 is 17; none of
     * them is 13.
     */
    public static final int honeycomb = 0xb;
    public static final int honeycombMr1 = 0xc;
    public static final int iceCreamSandwich = 0xe;
    public static final int iceCreamSandwichMr1 = 0xf;
    public static final int jellyBean = 0x10;
    public static final int jellyBeanMr1 = 0x11;
}
