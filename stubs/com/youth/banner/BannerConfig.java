// Stand-in for the Banner 1.x library (not served here): only the members the app calls.
package com.youth.banner;

/** Indicator gravities for Banner.setIndicatorGravity. */
public class BannerConfig {
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;
}
