/*
 * Receives a drag's start, every frame moved by a drag or a snap, and a snap's end, each with the
 * page the group last settled on.
 */
package com.elrilia.nextlauncher.productmanuals.scoller;

/**
 * Told by WeatherDetailScrollGroup how its pages scroll. screen is the page index.
 */
public interface ScrollGroupListener {

    void onScrollStart(WeatherDetailScrollGroup group, int screen);

    void onScrolling(WeatherDetailScrollGroup group, int screen);

    void onScrollFinish(WeatherDetailScrollGroup group, int screen);
}
