/*
 * Robolectric tests of the feature introduction screen. Each test starts the screen from the
 * intent that tapping an item on the main screen produces, through openFeature, so the extras are
 * the ones the app sends. The helpers feed touch sequences through dispatchTouchEvent and then
 * idle the main looper, so a snap finishes before the assertions read scrollX. The indicator's
 * state is read from its private fields by reflection.
 */
package com.elrilia.nextlauncher.productmanuals.activity;

import static com.elrilia.nextlauncher.productmanuals.activity.ProductManualsActivityTest.assertStorePageOpened;
import static com.elrilia.nextlauncher.productmanuals.activity.ProductManualsActivityTest.centre;
import static com.elrilia.nextlauncher.productmanuals.activity.ProductManualsActivityTest.openFeature;
import static com.elrilia.nextlauncher.productmanuals.activity.ProductManualsActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilia.nextlauncher.productmanuals.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FeaturesIntroduceActivityTest {

    /**
     * The controller is returned rather than the activity, so a test can take it on to destroy.
     */
    static ActivityController<FeaturesIntroduceActivity> startIntro(int index) {
        return Robolectric.buildActivity(FeaturesIntroduceActivity.class, openFeature(index)).setup();
    }

    /**
     * Expects the page's feature_image to hold a BitmapDrawable; any other drawable throws
     * ClassCastException here.
     */
    static Bitmap pageBitmap(ViewGroup group, int page) {
        ImageView image = group.getChildAt(page).findViewById(R.id.feature_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * Reads the indicator's private selectedIndex field, so renaming that field breaks these tests
     * at run time rather than at compile time.
     */
    static int selectedPage(Activity intro) {
        return ReflectionHelpers.getField(intro.findViewById(R.id.feature_indicator), "selectedIndex");
    }

    /** Drags across the page group in ten moves over the given time, then lets it settle. */
    static void drag(Activity intro, float fromX, float toX, long millis) {
        float y = centre(intro.findViewById(R.id.feature_introduce_group))[1];
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // x moves in ten equal steps; from 96 to 384, each step adds 28.8.
            float x = fromX + (toX - fromX) * i / 10;
            // The event times spread evenly over millis, so the velocity the group sees is the
            // distance divided by that time: the same distance is quick over 50 ms and slow over
            // 2000 ms.
            MotionEvent event = MotionEvent.obtain(down, down + millis * i / 10, action, x, y, 0);
            intro.dispatchTouchEvent(event);
            if (i == 10) {
                // The up reuses the last move's position and time, so the release adds no motion
                // of its own.
                event.setAction(MotionEvent.ACTION_UP);
                intro.dispatchTouchEvent(event);
            }
            event.recycle();
        }
        // Idling two seconds of the looper's clock lets the posted animation frames run until the
        // snap ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The group has settled on the page, and the indicator selects it. */
    static void assertOnPage(Activity intro, int page) {
        View group = intro.findViewById(R.id.feature_introduce_group);
        // A page i that has settled has a scrollX of exactly i times the group width.
        assertEquals(page * group.getWidth(), group.getScrollX());
        assertEquals(page, selectedPage(intro));
    }

    @Test
    public void introductionShowsTheRowPagesInOrderWithTitleAndIndicator() {
        // Index 7 is the last item, more, in ITEMS order.
        Activity intro = startIntro(7).get();
        // The pages are expected in this order, starting with introduce4 rather than in the order
        // of the file numbers.
        int[] images = {R.drawable.more_introduce4, R.drawable.more_introduce1, R.drawable.more_introduce2,
                R.drawable.more_introduce3, R.drawable.more_introduce5};
        int[][] texts = {{R.string.title_more_introduce4, R.string.text_more_introduce4},
                {R.string.title_more_introduce1, R.string.text_more_introduce1},
                {R.string.title_more_introduce2, R.string.text_more_introduce2},
                {R.string.title_more_introduce3, R.string.text_more_introduce3},
                {R.string.title_more_introduce5, R.string.text_more_introduce5}};
        ViewGroup group = intro.findViewById(R.id.feature_introduce_group);
        assertEquals(images.length, group.getChildCount());
        for (int i = 0; i < images.length; i++) {
            View page = group.getChildAt(i);
            assertEquals(images[i], shadowOf(pageBitmap(group, i)).getCreatedFromResId());
            assertEquals(intro.getString(texts[i][0]), ((TextView) page.findViewById(R.id.feature_summary)).getText().toString());
            assertEquals(intro.getString(texts[i][1]), ((TextView) page.findViewById(R.id.feature_introduce)).getText().toString());
        }
        assertEquals(intro.getString(R.string.more), ((TextView) intro.findViewById(R.id.feature_title)).getText().toString());
        View indicator = intro.findViewById(R.id.feature_indicator);
        // pageCount is another private field of the indicator, read by reflection.
        assertEquals(images.length, (int) ReflectionHelpers.getField(indicator, "pageCount"));
        assertEquals(0, selectedPage(intro));
        assertEquals(View.VISIBLE, intro.findViewById(R.id.feature_download_launcher).getVisibility());
    }

    @Test
    public void swipesMoveOnePageUpToTheEndsAndTheIndicatorFollows() {
        Activity intro = startIntro(3).get();
        int width = intro.findViewById(R.id.feature_introduce_group).getWidth();
        // Dragging right on the first page cannot go further back, so the group stays on page 0.
        drag(intro, width * 0.2f, width * 0.8f, 200);
        assertOnPage(intro, 0);

        drag(intro, width * 0.8f, width * 0.2f, 200);
        assertOnPage(intro, 1);

        // A second forward drag stays on page 1, so the test expects the introduction for index 3
        // to end there.
        drag(intro, width * 0.8f, width * 0.2f, 200);
        assertOnPage(intro, 1);
    }

    @Test
    public void releaseSnapsToAPageByDistanceOrFling() {
        Activity intro = startIntro(4).get();
        int width = intro.findViewById(R.id.feature_introduce_group).getWidth();
        // A 20% drag over 2 s neither crosses half a page nor counts as a fling, so the group
        // snaps back to page 0.
        drag(intro, width * 0.6f, width * 0.4f, 2000);
        assertOnPage(intro, 0);

        // The same 20% drag over 50 ms is fast enough to move one page forward.
        drag(intro, width * 0.6f, width * 0.4f, 50);
        assertOnPage(intro, 1);

        // A slow 60% drag right from page 1 leaves scrollX at 0.4 of the width, and (0.4 + 0.5)
        // rounds down to page 0.
        drag(intro, width * 0.2f, width * 0.8f, 2000);
        assertOnPage(intro, 0);
    }

    @Test
    public void tappingTheTitleFinishesTheIntroduction() {
        Activity intro = startIntro(0).get();
        // Tapping the title acts as a back control here.
        tap(intro, intro.findViewById(R.id.feature_title));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void downloadButtonOpensTheStorePage() {
        Activity intro = startIntro(1).get();
        tap(intro, intro.findViewById(R.id.feature_download_launcher));
        assertStorePageOpened();
    }

    @Test
    public void destroyingTheIntroductionReleasesItsPagesAndBitmaps() {
        ActivityController<FeaturesIntroduceActivity> controller = startIntro(2);
        ViewGroup group = controller.get().findViewById(R.id.feature_introduce_group);
        // The bitmap is taken before destroy so that its recycled state can be checked afterwards.
        Bitmap page = pageBitmap(group, 0);
        controller.pause().stop().destroy();
        assertTrue(page.isRecycled());
        // Destroy must also remove every page from the group.
        assertEquals(0, group.getChildCount());
    }
}
