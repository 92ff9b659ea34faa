/*
 * Receives scroll callbacks from the page group of FeaturesIntroduceActivity. Only the finish
 * callback acts: it selects the indicator dot for the page the group settled on, so the dot moves
 * once a swipe completes rather than while it runs.
 */
package com.elrilia.nextlauncher.productmanuals.activity;

import com.elrilia.nextlauncher.productmanuals.scoller.WeatherDetailScrollGroup;
import com.elrilia.nextlauncher.productmanuals.scoller.ScrollGroupListener;

/**
 * Keeps the page indicator in step with the scrolled page.
 */
class FeatureScrollListener implements ScrollGroupListener {
    final FeaturesIntroduceActivity owner;

     FeatureScrollListener(FeaturesIntroduceActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStart(WeatherDetailScrollGroup group, int screen) {
    }

    @Override
    public void onScrolling(WeatherDetailScrollGroup group, int screen) {
    }

    @Override
    public void onScrollFinish(WeatherDetailScrollGroup group, int screen) {
        owner.mIndicator.setSelection(screen, -1);
    }
    
}
