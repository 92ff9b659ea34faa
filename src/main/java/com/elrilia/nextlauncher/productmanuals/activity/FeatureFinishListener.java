/*
 * Closes the introduction activity when the clicked view is tapped; it is attached to the feature
 * title.
 */
package com.elrilia.nextlauncher.productmanuals.activity;

import android.view.View;

class FeatureFinishListener implements View.OnClickListener {
    final FeaturesIntroduceActivity owner;

     FeatureFinishListener(FeaturesIntroduceActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.finish();
    }
}
