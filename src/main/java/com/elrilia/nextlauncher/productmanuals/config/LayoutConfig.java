/*
 * Holds process-wide sizes in static fields that one activity fills in and several views read
 * later. Every field starts at 0 or false, so code that reads them before they are written gets
 * those defaults. Nothing here checks the order of writes and reads.
 */
package com.elrilia.nextlauncher.productmanuals.config;

/**
 * Screen size and scaled view sizes. ProductManualsActivity writes them in onCreate, before any
 * view is inflated; NextImageView, FeatureLayout and FeaturesIntroduceActivity read them.
 */
public class LayoutConfig {

    public static int screenWidth;
    public static int screenHeight;
    /**
     * True below 1280 px of screen height, where the sizes below are set.
     */
    public static boolean scaled;
    /**
     * Scales the introduction indicator's top margin: 0 in the two lower height buckets, where the
     * title and text top margins are dropped too, 0.9 in the third.
     */
    public static float topMarginScale;
    /**
     * Size of the item images, taken from the app drawer image.
     */
    public static int appDrawerWidth;
    public static int appDrawerHeight;
    /**
     * Size of the pressed cover.
     */
    public static int pressedWidth;
    public static int pressedHeight;
    /**
     * Size of the introduction images, taken from the first app drawer page.
     */
    public static int introWidth;
    public static int introHeight;
}
