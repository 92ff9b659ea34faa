/*
 * Runs the manual's main page: eight feature icons arranged around the screen center, a title, and
 * a download button shown when the full launcher is missing. Before inflating the layout, onCreate
 * measures the screen and writes static LayoutConfig values: the scale flag, a top-margin factor
 * and scaled drawable sizes. FeaturesIntroduceActivity later reads the scale flag. The activity
 * hit-tests touches itself. computeSlots places eight slot centers on the first focus change, and
 * findItemAt maps a touch to the nearest slot. onTouchEvent presses an item on down and opens
 * FeaturesIntroduceActivity when the finger lifts over the same slot. onDestroy releases the icons
 * and ends the process.
 */
package com.elrilia.nextlauncher.productmanuals.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrilia.nextlauncher.productmanuals.R;
import com.elrilia.nextlauncher.productmanuals.config.LayoutConfig;
import com.elrilia.nextlauncher.productmanuals.view.NextImageView;

/**
 * Main page of the product manual, listing the launcher features.
 */
public class ProductManualsActivity extends Activity {

    /**
     * Extra keys read by FeaturesIntroduceActivity: the feature index 0 to 7 as an int, the title
     * string id as an int, and the indicator top margin in pixels as a float, which is sent only
     * on scaled screens.
     */
    public static final String KEY_FEATURE_INDEX = "drawable_index";
    public static final String KEY_FEATURE_TITLE = "feature_title";
    public static final String KEY_VIEW_MARGIN_TOP = "view_top_margin";

    private NextImageView homeScreenView;
    private NextImageView dockView;
    private NextImageView appDrawerView;
    private NextImageView folderView;
    private NextImageView gestureView;
    private NextImageView widgetView;
    private NextImageView visualView;
    private NextImageView moreView;
    private ImageView downloadView;
    private boolean launcherInstalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Buckets go by raw pixel height. For example, a screen 854 px high lands in the second
        // bucket and is scaled by 0.85; a screen 1280 px or taller is left unscaled.
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        LayoutConfig.screenWidth = dm.widthPixels;
        LayoutConfig.screenHeight = dm.heightPixels;
        if (LayoutConfig.screenHeight <= 500) {
            LayoutConfig.scaled = true;
            // topMarginScale stays 0 in the two lower buckets. openFeature then sends a top margin
            // of 0, and initViews drops the title's top margin.
            LayoutConfig.topMarginScale = 0;
            applyScale(0.7f);
        } else if (LayoutConfig.screenHeight <= 900) {
            LayoutConfig.scaled = true;
            LayoutConfig.topMarginScale = 0;
            applyScale(0.85f);
        } else if (LayoutConfig.screenHeight < 1280) {
            LayoutConfig.scaled = true;
            // At 0.9 the title keeps its margin, since the check there is topMarginScale < 0.9, and
            // the indicator margin is multiplied by 0.9.
            LayoutConfig.topMarginScale = 0.9f;
            applyScale(0.9f);
        } else {
            LayoutConfig.scaled = false;
        }

        setContentView(R.layout.product_manuals);
        initViews();
    }

    /**
     * Multiplies the intrinsic sizes of three drawables by the factor and stores them in
     * LayoutConfig, truncating the fraction. For example, a 200 px width at 0.85 gives 170.
     * Nothing in this activity reads these values back.
     */
    private void applyScale(float scale) {
    	Drawable appDrawer = getResources().getDrawable(R.drawable.appdrawer);
    	Drawable pressed = getResources().getDrawable(R.drawable.icon_pressed);
    	Drawable intro = getResources().getDrawable(R.drawable.appdrawer_introduce1);
    	LayoutConfig.appDrawerWidth = (int) (appDrawer.getIntrinsicWidth() * scale);
    	LayoutConfig.appDrawerHeight = (int) (appDrawer.getIntrinsicHeight() * scale);
    	LayoutConfig.pressedWidth = (int) (pressed.getIntrinsicWidth() * scale);
    	LayoutConfig.pressedHeight = (int) (pressed.getIntrinsicHeight() * scale);
    	LayoutConfig.introWidth = (int) (intro.getIntrinsicWidth() * scale);
    	LayoutConfig.introHeight = (int) (intro.getIntrinsicHeight() * scale);
	}

	/**
	 * Icons by feature index. This order must match the title switch in openFeature, the slot
	 * positions in computeSlots, and the table order in FeaturesIntroduceActivity.
	 */
	private NextImageView[] mItemViews = new NextImageView[8];
    /**
     * The item hit by the last ACTION_DOWN, or -1 when that touch landed on no slot.
     */
    int pressedIndex = -1;
    private void initViews() {
    	ImageView title = (ImageView) findViewById(R.id.title);
    	// Only the two lower height buckets, which store topMarginScale 0, reach this branch.
    	if(LayoutConfig.scaled && LayoutConfig.topMarginScale < 0.9f){
    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
    		params.topMargin = 0;
    		title.setLayoutParams(params);
    	}
    	// Same rule as the introduction screen: the button is visible only when the full launcher
    	// is not installed.
    	launcherInstalled = isPackageInstalled(getApplicationContext(), "com.elrilia.nextlauncher");
        downloadView = (ImageView) findViewById(R.id.download_launcher);
        if(!launcherInstalled){
			downloadView.setVisibility(View.VISIBLE);
		}else{
			downloadView.setVisibility(View.INVISIBLE);
		}
        downloadView.setClickable(launcherInstalled);
        downloadView.setOnClickListener(new ManualsInstallListener(this));
        
        homeScreenView = (NextImageView) findViewById(R.id.home_screen);
        // Every icon gets the same icon_pressed drawable as its second image.
        homeScreenView.setImages(R.drawable.home_screen, R.drawable.icon_pressed);
        homeScreenView.setText(R.string.home_screen);

        dockView = (NextImageView) findViewById(R.id.dock);
        dockView.setImages(R.drawable.dock, R.drawable.icon_pressed);
        dockView.setText(R.string.dock);

        folderView = (NextImageView) findViewById(R.id.folder);
        folderView.setImages(R.drawable.folder, R.drawable.icon_pressed);
        folderView.setText(R.string.folder);

        gestureView = (NextImageView) findViewById(R.id.gesture);
        gestureView.setImages(R.drawable.gesture, R.drawable.icon_pressed);
        gestureView.setText(R.string.gesture);

        visualView = (NextImageView) findViewById(R.id.visual);
        visualView.setImages(R.drawable.visual, R.drawable.icon_pressed);
        visualView.setText(R.string.visual);

        moreView = (NextImageView) findViewById(R.id.more);
        moreView.setImages(R.drawable.more, R.drawable.icon_pressed);
        moreView.setText(R.string.more);

        appDrawerView = (NextImageView) findViewById(R.id.appdrawer);
        appDrawerView.setImages(R.drawable.appdrawer, R.drawable.icon_pressed);
        appDrawerView.setText(R.string.appdrawer);

        widgetView = (NextImageView) findViewById(R.id.widget);
        widgetView.setImages(R.drawable.widget, R.drawable.icon_pressed);
        widgetView.setText(R.string.widget);

        mItemViews[0] = homeScreenView;
        mItemViews[1] = dockView;
        mItemViews[2] = appDrawerView;
        mItemViews[3] = folderView;
        mItemViews[4] = gestureView;
        mItemViews[5] = widgetView;
        mItemViews[6] = visualView;
        mItemViews[7] = moreView;
    }

    /**
     * Touch geometry filled by computeSlots, in pixels measured from the screen size.
     */
    private Point mCenter;
    private Point[] mSlotPoints;
    private int mItemWidth;
    private int mItemHeight;
    private int mHalfItemWidth;
    private int mHalfItemHeight;
    /**
     * The squared hit radius, compared with squared distances so no square root is needed.
     */
    private int mTouchRadiusSQ;

    // Computes the touch centers of the eight items around the screen center
    private void computeSlots() {
        if (mCenter == null) {
            mCenter = new Point();
        }
        // The item size comes from the home-screen icon alone, so all eight slots use its width
        // and height.
        mItemWidth = homeScreenView.getWidth();
        mItemHeight = homeScreenView.getHeight();
        mCenter.x = LayoutConfig.screenWidth / 2;
        mCenter.y = LayoutConfig.screenHeight / 2;
        mHalfItemWidth = mItemWidth / 2;
        mHalfItemHeight = mItemHeight / 2;
        // For a 120 × 100 item, the halves are 60 and 50, the smaller is 50, 50² = 2500, and 2500
        // / 2 = 1250, a radius of about 35 px. The cast applies before the integer division.
        mTouchRadiusSQ = (int) Math.pow(Math.min(mHalfItemWidth, mHalfItemHeight), 2) / 2;

        if (mSlotPoints == null) {
            mSlotPoints = new Point[8];
        }

        // Items 0, 1, 3, 4, 6 and 7 form three rows of two at center.x ± half width, with rows at
        // -height, 0 and +height. Items 2 and 5 sit on center.x, half a height above and below
        // center. For example, center (240, 400) with a 120 × 100 item puts slot 0 at (180, 300)
        // and slot 5 at (240, 450).
        for (int i = 0; i < 8; i++) {
            mSlotPoints[i] = new Point();
            switch (i) {
                case 0:
                    mSlotPoints[i].x = mCenter.x - mHalfItemWidth;
                    mSlotPoints[i].y = mCenter.y - mItemHeight;
                    break;
                case 1:
                    mSlotPoints[i].x = mCenter.x + mHalfItemWidth;
                    mSlotPoints[i].y = mCenter.y - mItemHeight;
                    break;
                case 2:
                    mSlotPoints[i].x = mCenter.x;
                    mSlotPoints[i].y = mCenter.y - mHalfItemHeight;
                    break;
                case 3:
                    mSlotPoints[i].x = mCenter.x - mHalfItemWidth;
                    mSlotPoints[i].y = mCenter.y;
                    break;
                case 4:
                    mSlotPoints[i].x = mCenter.x + mHalfItemWidth;
                    mSlotPoints[i].y = mCenter.y;
                    break;
                case 5:
                    mSlotPoints[i].x = mCenter.x;
                    mSlotPoints[i].y = mCenter.y + mHalfItemHeight;
                    break;
                case 6:
                    mSlotPoints[i].x = mCenter.x - mHalfItemWidth;
                    mSlotPoints[i].y = mCenter.y + mItemHeight;
                    break;
                case 7:
                    mSlotPoints[i].x = mCenter.x + mHalfItemWidth;
                    mSlotPoints[i].y = mCenter.y + mItemHeight;
                    break;
            }
        }
    }

    // Returns the nearest item within the touch radius, or -1
    private int findItemAt(float x, float y) {
        // Keeps the smallest squared distance among slots inside the radius, and nearestDistance 0
        // stands for none found yet. With radius 1250 and slots at 900 and 400, the slot at 400
        // wins.
        int index = -1;
        int nearestDistance = 0;
        for (int i = 0; i < 8; i++) {
            int distance = distanceSquared(mSlotPoints[i].x, mSlotPoints[i].y, x, y);
            if (distance <= mTouchRadiusSQ) {
                if (nearestDistance == 0) {
                    nearestDistance = distance;
                    index = i;
                } else {
                    if (nearestDistance > distance) {
                        nearestDistance = distance;
                        index = i;
                    }
                }
            }
        }
        return index;
    }

    private int distanceSquared(int px, int py, float x, float y) {
        // The fractional touch offsets survive until the sum, and only the total is truncated. For
        // example, dx 3.5 and dy 0 give 12.25, which becomes 12.
        return (int) (Math.pow((px - x), 2) + Math.pow((py - y), 2));
    }

    private boolean mInitialized = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!mInitialized) {
            // By the first focus change the layout has been measured, so the icon's getWidth and
            // getHeight hold real sizes. Later focus changes keep this first geometry.
            computeSlots();
            mInitialized = true;
        }
    }

    private void openFeature(int index) {
        Intent intent = new Intent(ProductManualsActivity.this, FeaturesIntroduceActivity.class);
        // With CLEAR_TOP, an introduction screen already in the task is cleared along with
        // anything above it, rather than stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_FEATURE_INDEX, index);
        // The margin is topMarginScale times the dimension, so 0 in the two lower buckets.
        if(LayoutConfig.scaled){
        	intent.putExtra(KEY_VIEW_MARGIN_TOP,
        	        LayoutConfig.topMarginScale * getResources().getDimension(R.dimen.feature_indicator_margintop));
        }
        // Titles follow the same 0 to 7 order as mItemViews. Only 0 to 7 reach this switch,
        // because onTouchEvent filters out -1.
        switch (index) {
            case 0:
                intent.putExtra(KEY_FEATURE_TITLE, R.string.home_screen);
                break;
            case 1:
                intent.putExtra(KEY_FEATURE_TITLE, R.string.dock);
                break;
            case 2:
                intent.putExtra(KEY_FEATURE_TITLE, R.string.appdrawer);
                break;
            case 3:
                intent.putExtra(KEY_FEATURE_TITLE, R.string.folder);
                break;
            case 4:
                intent.putExtra(KEY_FEATURE_TITLE, R.string.gesture);
                break;
            case 5:
                intent.putExtra(KEY_FEATURE_TITLE, R.string.widget);
                break;
            case 6:
                intent.putExtra(KEY_FEATURE_TITLE, R.string.visual);
                break;
            case 7:
                intent.putExtra(KEY_FEATURE_TITLE, R.string.more);
                break;
        }
        startActivity(intent);
    }

    private void setItemPressed(int index, boolean pressed) {
        mItemViews[index].setPressed(pressed);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is compared without masking, so pointer and move events fall to default and
        // are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedIndex = findItemAt(event.getX(), event.getY());
                if (pressedIndex >= 0) {
                    setItemPressed(pressedIndex, true);
                }
                break;
            case MotionEvent.ACTION_UP: {
                // An up acts only after a down that hit an item. The press is cleared first, and
                // the feature opens only if the finger lifts over the same slot, so sliding onto
                // another item or empty space opens nothing.
                if (pressedIndex >= 0) {
                    setItemPressed(pressedIndex, false);
                    int releasedIndex = findItemAt(event.getX(), event.getY());
                    if (pressedIndex == releasedIndex) {
                        openFeature(pressedIndex);
                    }
                }
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleViews();
        // The process ends right after cleanup, which also discards the static LayoutConfig values
        // written in onCreate.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Each icon is released once through its own field. mItemViews holds the same eight objects,
     * so the array is only dropped, not released again.
     */
    private void recycleViews() {
        if (homeScreenView != null) {
            homeScreenView.release();
            homeScreenView = null;
        }
        if (dockView != null) {
            dockView.release();
            dockView = null;
        }
        if (folderView != null) {
            folderView.release();
            folderView = null;
        }
        if (gestureView != null) {
            gestureView.release();
            gestureView = null;
        }
        if (visualView != null) {
            visualView.release();
            visualView = null;
        }
        if (moreView != null) {
            moreView.release();
            moreView = null;
        }
        if (appDrawerView != null) {
            appDrawerView.release();
            appDrawerView = null;
        }
        if (widgetView != null) {
            widgetView.release();
            widgetView = null;
        }
        if (mItemViews != null) {
            mItemViews = null;
        }
    }

    /**
     * Checks whether the given package is installed.
     *
     * @param context
     * @param packageName
     * @return boolean true if a context for the package can be created
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        // createPackageContext throws NameNotFoundException when the package is not installed. Any
        // other exception is also reported as not installed.
        try {
            context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        catch (Exception e) {
            installed = false;
        }
        return installed;
    }
    
}
