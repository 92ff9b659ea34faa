/*
 * Builds a full-screen, swipeable run of pages for one of eight features, chosen by the index in
 * the starting intent. initViews reads the feature index and title from the extras, creates one
 * FeatureLayout per page from two parallel resource tables, and gives the indicator the same page
 * count. FeatureScrollListener moves the indicator as pages settle, FeatureFinishListener closes
 * the screen from the title, and FeatureInstallListener opens a store page from the download
 * button. onDestroy hands everything to recycle, which detaches views and frees the bitmaps this
 * activity decoded itself.
 */
package com.elrilia.nextlauncher.productmanuals.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrilia.nextlauncher.productmanuals.R;
import com.elrilia.nextlauncher.productmanuals.config.LayoutConfig;
import com.elrilia.nextlauncher.productmanuals.scoller.WeatherDetailScrollGroup;
import com.elrilia.nextlauncher.productmanuals.view.FeatureIndicator;
import com.elrilia.nextlauncher.productmanuals.view.FeatureLayout;

/**
 * Shows the introduction pages of one launcher feature.
 */
public class FeaturesIntroduceActivity extends Activity {

    /**
     * Page images indexed [feature][page], in the same feature order as the indices
     * ProductManualsActivity sends. The page counts are 8, 2, 5, 2, 5, 3, 4 and 5.
     */
    private int mDrawableIds[][] = {{R.drawable.screen_introduce6, R.drawable.screen_introduce1,R.drawable.screen_introduce2,
        R.drawable.screen_introduce3,R.drawable.screen_introduce7,R.drawable.screen_introduce8, R.drawable.screen_introduce4,
        R.drawable.screen_introduce5},{R.drawable.dock_introduce1, R.drawable.dock_introduce2},{R.drawable.appdrawer_introduce5, R.drawable.appdrawer_introduce1,
        R.drawable.appdrawer_introduce2,R.drawable.appdrawer_introduce3,R.drawable.appdrawer_introduce4},{R.drawable.folder_introduce1, R.drawable.folder_introduce2},
        {R.drawable.gesture_introduce1, R.drawable.gesture_introduce2,R.drawable.gesture_introduce3,R.drawable.gesture_introduce4,R.drawable.gesture_introduce5},
        {R.drawable.widget_introduce1, R.drawable.widget_introduce2, R.drawable.widget_introduce3},{R.drawable.visual_introduce1, R.drawable.visual_introduce2,
            R.drawable.visual_introduce3, R.drawable.visual_introduce4}, {R.drawable.more_introduce4, R.drawable.more_introduce1, R.drawable.more_introduce2,
            R.drawable.more_introduce3, R.drawable.more_introduce5}};
    /**
     * Title and body string ids indexed [feature][page][0 for title, 1 for text]. Each feature
     * must list as many pages as mDrawableIds, because initViews walks both tables using the
     * drawable table's length.
     */
    private int mStringIds[][][] = {{{R.string.title_screen_introduce6, R.string.text_screen_introduce6},{R.string.title_screen_introduce1, R.string.text_screen_introduce1},
        {R.string.title_screen_introduce2, R.string.text_screen_introduce2}, {R.string.title_screen_introduce3, R.string.text_screen_introduce3},
        {R.string.title_screen_introduce7, R.string.text_screen_introduce7}, {R.string.title_screen_introduce8, R.string.text_screen_introduce8},
        {R.string.title_screen_introduce4, R.string.text_screen_introduce4}, {R.string.title_screen_introduce5, R.string.text_screen_introduce5}},
            {{R.string.title_dock_introduce1, R.string.text_dock_introduce1},{R.string.title_dock_introduce2, R.string.text_dock_introduce2}},
            {{R.string.title_appdrawer_introduce5, R.string.text_appdrawer_introduce5}, {R.string.title_appdrawer_introduce1, R.string.text_appdrawer_introduce1},
            {R.string.title_appdrawer_introduce2, R.string.text_appdrawer_introduce2},{R.string.title_appdrawer_introduce3, R.string.text_appdrawer_introduce3},
            {R.string.title_appdrawer_introduce4, R.string.text_appdrawer_introduce4}},
        {{R.string.title_folder_introduce1, R.string.text_folder_introduce1},{R.string.title_folder_introduce2, R.string.text_folder_introduce2}},
        {{R.string.title_gesture_introduce1, R.string.text_gesture_introduce1},{R.string.title_gesture_introduce2, R.string.text_gesture_introduce2},
            {R.string.title_gesture_introduce3, R.string.text_gesture_introduce3},{R.string.title_gesture_introduce4, R.string.text_gesture_introduce4},
            {R.string.title_gesture_introduce5, R.string.text_gesture_introduce5}},{{R.string.title_widget_introduce1, R.string.text_widget_introduce1},
            {R.string.title_widget_introduce2, R.string.text_widget_introduce2},{R.string.title_widget_introduce3, R.string.text_widget_introduce3}},
            {{R.string.title_visual_introduce1, R.string.text_visual_introduce1},{R.string.title_visual_introduce2, R.string.text_visual_introduce2},
            {R.string.title_visual_introduce3, R.string.text_visual_introduce3},{R.string.title_visual_introduce4, R.string.text_visual_introduce4}},
            {{R.string.title_more_introduce4, R.string.text_more_introduce4},{R.string.title_more_introduce1, R.string.text_more_introduce1},{R.string.title_more_introduce2, R.string.text_more_introduce2},
                {R.string.title_more_introduce3, R.string.text_more_introduce3},{R.string.title_more_introduce5, R.string.text_more_introduce5}}};

    private ImageView bgView;
    private WeatherDetailScrollGroup mIntroduceGroup;
    private int mFeatureIndex = 0;
    private Bitmap bgBitmap;
    private ImageView mDownloadView;
    private Bitmap downloadBitmap;
    /**
     * Package-private so FeatureScrollListener can move the selection.
     */
    FeatureIndicator mIndicator;
    private TextView mTitleView;
    private int mFeatureTitle;
    private boolean launcherInstalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window requests come before setContentView, because requestWindowFeature must run
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.feature_introduce);
        initViews();
    }

    private void initViews() {
        bgView = (ImageView) findViewById(R.id.layout_bg);
        // Decoded by hand, so this activity owns the bitmap and recycle can free it.
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.feature_introduce_bg);
        bgView.setImageBitmap(bgBitmap);

        Intent intent = getIntent();
        // Missing extras fall back to 0, which shows the first feature's pages. An index outside 0
        // to 7 makes the table lookups throw ArrayIndexOutOfBoundsException.
        mFeatureIndex = intent.getIntExtra(ProductManualsActivity.KEY_FEATURE_INDEX, 0);
        mFeatureTitle = intent.getIntExtra(ProductManualsActivity.KEY_FEATURE_TITLE, 0);
        
        int length = mDrawableIds[mFeatureIndex].length;
        // Only the full package name is checked; the trial package does not count as installed
        // here.
        launcherInstalled = ProductManualsActivity.isPackageInstalled(getApplicationContext(), "com.elrilia.nextlauncher");
        downloadBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.download_launcher);
        mDownloadView = (ImageView) findViewById(R.id.feature_download_launcher);
        // The button is shown only when the full launcher is absent. INVISIBLE, unlike GONE, keeps
        // its space in the layout.
        if(!launcherInstalled){
			mDownloadView.setVisibility(View.VISIBLE);
		}else{
			mDownloadView.setVisibility(View.INVISIBLE);
		}
		mDownloadView.setImageBitmap(downloadBitmap);
		mDownloadView.setClickable(launcherInstalled);
        mDownloadView.setOnClickListener(new FeatureInstallListener(this));
        mTitleView = (TextView)findViewById(R.id.feature_title);
        mTitleView.setText(mFeatureTitle);
        mTitleView.setOnClickListener(new FeatureFinishListener(this));
        mIndicator = (FeatureIndicator) findViewById(R.id.feature_indicator);
        mIndicator.setDrawables(getResources().getDrawable(
                R.drawable.indicator_notselected), getResources().getDrawable(
                R.drawable.indicator_selected));
        // One dot per page of the chosen feature, for example 2 dots for index 1.
        mIndicator.setPageCount(length);
        mIndicator.setSelectedIndex(0);

        mIntroduceGroup = (WeatherDetailScrollGroup) findViewById(R.id.feature_introduce_group);

        // Pages are added in table order, so child i of the group is page i. recycle relies on
        // this when it casts each child back to FeatureLayout.
        for (int i = 0; i < length; i++) {
            FeatureLayout layout = new FeatureLayout(this);
            layout.setImage(mDrawableIds[mFeatureIndex][i]);
            layout.setTexts(mStringIds[mFeatureIndex][i][0], mStringIds[mFeatureIndex][i][1]);
            mIntroduceGroup.addView(layout);
        }

        mIntroduceGroup.setScrollEnabled(true);
        // initScroll runs after every page is a child and before the listener is attached.
        mIntroduceGroup.initScroll();
        mIntroduceGroup.setScrollListener(new FeatureScrollListener(this));
        
        if(LayoutConfig.scaled){
        	// On scaled layouts the indicator's top margin is passed in by the caller
        	int topMargin = (int) intent.getFloatExtra(ProductManualsActivity.KEY_VIEW_MARGIN_TOP, 0);
        	// The cast requires the indicator to sit in a RelativeLayout. The float extra is
        	// truncated, so 0.9 × 45.5 = 40.95 becomes 40. It is 0 in the two lower height buckets
        	// and also when the extra is absent.
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIndicator.getLayoutParams();
        	params.setMargins(0, topMargin, 0, 0);
        	mIndicator.setLayoutParams(params);
        }
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycle();
    }

    /**
     * Each step checks its field and then nulls it, so a second call does nothing beyond
     * System.gc.
     */
    public void recycle() {
        if (bgView != null) {
            bgView.setImageBitmap(null);
            bgView = null;
        }

        if (mIntroduceGroup != null) {
            // This uses the current feature's page count, so it must run before mDrawableIds is
            // nulled below.
            int length = mDrawableIds[mFeatureIndex].length;
            for (int i = 0; i < length; i++) {
                FeatureLayout featureLayout = (FeatureLayout) mIntroduceGroup.getChildAt(i);
                featureLayout.release();
            }
            mIntroduceGroup.removeAllViews();
            mIntroduceGroup = null;
        }

        if (mDrawableIds != null) {
            mDrawableIds = null;
        }
        
        if (mStringIds != null) {
            mStringIds = null;
        }

        if (mIndicator != null) {
            mIndicator.release();
            mIndicator = null;
        }

        if (mDownloadView != null) {
            mDownloadView.setImageBitmap(null);
            mDownloadView.setOnClickListener(null);
            mDownloadView = null;
        }
  
        
        if (mTitleView != null) {
            mTitleView.setText(null);
            mTitleView = null;
        }
        
        // Bitmaps are recycled only after bgView and mDownloadView have dropped them above, so no
        // view is left holding a recycled bitmap. isRecycled prevents recycling twice.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }

        if (downloadBitmap != null && !downloadBitmap.isRecycled()) {
            downloadBitmap.recycle();
            downloadBitmap = null;
        }

        // Only requests a collection; the VM may ignore it.
        System.gc();
    }
}
