/*
 * Robolectric tests of the main screen and its eight feature items, plus helpers the introduction
 * tests import: startMain, touch, tap, centre, openFeature and assertStorePageOpened. Touches go
 * through Activity.dispatchTouchEvent at window coordinates, as a finger's would. Intents the app
 * starts are read from the shadow application's queue of started activities. The scaling test sets
 * new device qualifiers before each start, so each activity sees a different screen height.
 */
package com.elrilia.nextlauncher.productmanuals.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilia.nextlauncher.productmanuals.R;
import com.elrilia.nextlauncher.productmanuals.view.NextImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ProductManualsActivityTest {

    /** The items in the index order of openFeature, with their labels. */
    static final int[] ITEMS = {R.id.home_screen, R.id.dock, R.id.appdrawer, R.id.folder,
            R.id.gesture, R.id.widget, R.id.visual, R.id.more};
    /**
     * LABELS[i] is the string expected on ITEMS[i] and the resource id expected in that item's
     * title extra.
     */
    static final int[] LABELS = {R.string.home_screen, R.string.dock, R.string.appdrawer,
            R.string.folder, R.string.gesture, R.string.widget, R.string.visual, R.string.more};

    static ActivityController<ProductManualsActivity> startMain() {
        // Window focus is given after setup, as a device gives it after resume.
        return Robolectric.buildActivity(ProductManualsActivity.class).setup().windowFocusChanged(true);
    }

    static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are equal, so each event stands alone with no motion
        // history.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    static float[] centre(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The centre is in window coordinates, the frame dispatchTouchEvent expects; a 200x100
        // view at (40, 300) gives (140, 350).
        return new float[] {location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f};
    }

    /** A tap as a finger makes it: down and up on the view's centre. */
    static void tap(Activity activity, View view) {
        float[] at = centre(view);
        touch(activity, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(activity, MotionEvent.ACTION_UP, at[0], at[1]);
        // Idling runs the click handlers posted to the main looper, so the intent is queued before
        // the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        // Removes and returns the oldest started intent, or null when none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens a feature as a user does, by tapping its item, and returns the intent sent. */
    static Intent openFeature(int index) {
        Activity main = startMain().get();
        tap(main, main.findViewById(ITEMS[index]));
        // Each call starts a fresh main activity, so one test can open several features in a row.
        return nextStarted();
    }

    static String label(View item) {
        // The item must be a ViewGroup; its label is its first TextView child, or null if it has
        // none.
        ViewGroup group = (ViewGroup) item;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                return ((TextView) group.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    static void assertStorePageOpened() {
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the id query parameter is checked, so both a market link and a web link pass.
        assertEquals("com.elrilia.nextlauncher", store.getData().getQueryParameter("id"));
        // The store intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void mainScreenShowsTheLabelledItemsAndDownloadWhileTheLauncherIsAbsent() {
        Activity main = startMain().get();
        for (int i = 0; i < ITEMS.length; i++) {
            View item = main.findViewById(ITEMS[i]);
            assertEquals(main.getString(LABELS[i]), label(item));
            // Covers start INVISIBLE, so they keep their layout space.
            assertEquals(View.INVISIBLE, item.findViewById(R.id.imageview_cover).getVisibility());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.download_launcher).getVisibility());

        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.elrilia.nextlauncher";
        // Installing the package affects only screens started afterwards, which is why a fresh
        // main screen is checked.
        shadowOf(main.getPackageManager()).installPackage(launcher);
        assertEquals(View.INVISIBLE, startMain().get().findViewById(R.id.download_launcher).getVisibility());
    }

    @Test
    public void tappingAnItemOpensItsFeature() {
        for (int i = 0; i < ITEMS.length; i++) {
            Intent intent = openFeature(i);
            assertEquals(FeaturesIntroduceActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i, intent.getIntExtra(ProductManualsActivity.KEY_FEATURE_INDEX, -1));
            // The title extra holds the label's string resource id, not its text.
            assertEquals(LABELS[i], intent.getIntExtra(ProductManualsActivity.KEY_FEATURE_TITLE, 0));
        }
    }

    @Test
    public void touchesOffTheSameItemOpenNothingAndLeaveNoCover() {
        Activity main = startMain().get();
        View folder = main.findViewById(R.id.folder);
        float[] down = centre(folder);
        // A down on the item shows its pressed cover at once.
        touch(main, MotionEvent.ACTION_DOWN, down[0], down[1]);
        assertEquals(View.VISIBLE, folder.findViewById(R.id.imageview_cover).getVisibility());
        float[] up = centre(main.findViewById(R.id.gesture));
        // Lifting over a different item must open neither item.
        touch(main, MotionEvent.ACTION_UP, up[0], up[1]);

        // A tap at (1, 1), outside every item, opens nothing either, and afterwards no cover may
        // stay visible.
        touch(main, MotionEvent.ACTION_DOWN, 1, 1);
        touch(main, MotionEvent.ACTION_UP, 1, 1);
        assertNull(nextStarted());
        for (int item : ITEMS) {
            assertEquals(View.INVISIBLE, main.findViewById(item).findViewById(R.id.imageview_cover).getVisibility());
        }
    }

    @Test
    public void shorterScreensScaleItemsAndIntroImagesAndDropMargins() {
        // Each height in dp pairs with the factor expected for it: 470 gives 0.7, 800 gives 0.85,
        // 1000 gives 0.9, and 1280 is expected unscaled.
        int[] heights = {470, 800, 1000, 1280};
        float[] factors = {0.7f, 0.85f, 0.9f, 1f};
        for (int i = 0; i < heights.length; i++) {
            float factor = factors[i];
            // Margins are expected to be dropped only in the two lowest buckets, where the factor
            // is below 0.9.
            boolean marginsDropped = factor < 0.9f;
            RuntimeEnvironment.setQualifiers("w480dp-h" + heights[i] + "dp");
            Activity main = startMain().get();
            Resources res = main.getResources();
            View item = main.findViewById(R.id.dock);
            assertSize(res.getDrawable(R.drawable.dock), factor, item.findViewById(R.id.imageview));
            assertSize(res.getDrawable(R.drawable.icon_pressed), factor, item.findViewById(R.id.imageview_cover));
            assertEquals(marginsDropped, topMargin(main.findViewById(R.id.title)) == 0);

            tap(main, item);
            // The introduction starts from the intent the tap queued, so it reads the same extras
            // the app sent.
            Activity intro = Robolectric.buildActivity(FeaturesIntroduceActivity.class, nextStarted()).setup().get();
            View page = ((ViewGroup) intro.findViewById(R.id.feature_introduce_group)).getChildAt(0);
            assertSize(res.getDrawable(R.drawable.dock_introduce1), factor, page.findViewById(R.id.feature_image));
            assertEquals(marginsDropped, topMargin(page.findViewById(R.id.feature_summary)) == 0);
            assertEquals(marginsDropped, topMargin(page.findViewById(R.id.feature_introduce)) == 0);
            float indicatorMargin = res.getDimension(R.dimen.feature_indicator_margintop);
            // The expected indicator margin is 0 when margins are dropped, 0.9 of the dimension at
            // factor 0.9, and the full dimension otherwise; a 40 px dimension gives 36 at height
            // 1000.
            int expected = (int) (marginsDropped ? 0 : factor == 0.9f ? 0.9f * indicatorMargin : indicatorMargin);
            assertEquals(expected, topMargin(intro.findViewById(R.id.feature_indicator)));
        }
    }

    static void assertSize(Drawable drawable, float factor, View view) {
        // Sizes are truncated as an int cast does: a drawable 101 px wide at 0.85 expects 85.
        assertEquals((int) (drawable.getIntrinsicWidth() * factor), view.getWidth());
        assertEquals((int) (drawable.getIntrinsicHeight() * factor), view.getHeight());
    }

    static int topMargin(View view) {
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
    }

    @Test
    public void downloadButtonOpensTheStorePage() {
        Activity main = startMain().get();
        tap(main, main.findViewById(R.id.download_launcher));
        assertStorePageOpened();
    }

    @Test
    public void destroyingTheMainScreenReleasesItAndEndsTheProcess() {
        ActivityController<ProductManualsActivity> controller = startMain();
        ImageView image = controller.get().findViewById(R.id.home_screen).findViewById(R.id.imageview);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        controller.pause().stop().destroy();
        assertTrue(bitmap.isRecycled());
        // Destroying the main screen is expected to kill the app's own process as well.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void releasingOneItemLeavesTheOthersDrawable() {
        Activity main = startMain().get();
        ((NextImageView) main.findViewById(R.id.home_screen)).release();
        float[] at = centre(main.findViewById(R.id.dock));
        touch(main, MotionEvent.ACTION_DOWN, at[0], at[1]);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        // Drawing with real graphics throws on a recycled bitmap, so this draw of the whole window
        // touches every visible item.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        ImageView cover = main.findViewById(R.id.dock).findViewById(R.id.imageview_cover);
        // The dock's pressed cover must still hold a live bitmap after home_screen was released.
        assertFalse(((BitmapDrawable) cover.getDrawable()).getBitmap().isRecycled());
    }
}
