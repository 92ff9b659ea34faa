/*
 * Finds the entry activity by intent rather than by class name, runs it as a device would, and
 * captures its window as real pixels. NATIVE graphics mode makes the draw produce an actual image
 * instead of Robolectric's recording canvas.
 */
package com.elrilia.nextlauncher.productmanuals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the host's part under Robolectric. It resolves the launcher activity from the
 * manifest, starts it as a device would and saves a picture of its screen to
 * target/screens/main.png. The plain test command does not run it (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // resolveActivity gives null when no launcher activity matches this package, and the next
        // line then throws and fails the test.
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible; window focus is given
        // afterwards, as on a device.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().windowFocusChanged(true).get();
        System.out.println("Running " + activity.getComponentName().flattenToShortString());

        View screen = activity.getWindow().getDecorView();
        // The decor view must be laid out by now; a width or height of zero would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/screens/main.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the screen to " + file);
    }
}
