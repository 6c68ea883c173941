/*
 * Starts the app through its launcher intent under Robolectric, drains the main looper, then reads
 * the toolbar title, the device list text and the fragment in the container. It prints these and
 * writes a PNG of the window before asserting anything, so the printout and picture exist even
 * when a check fails. The checks cover the application and activity classes, the title as the
 * first leftArray entry, the device list string, a LeftOneFragment page and a camera permission
 * request.
 */
package com.norribex.meterboxprobes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.norribex.meterboxprobes.leftfragment.LeftOneFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start: launches the app as a phone would (the manifest's launcher intent, the real
 * ProbesApplication and MainActivity), lets it settle, prints what the main screen shows and
 * saves a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void appStartsOnTheStandardPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the intent's component, so the test follows whichever activity the
        // manifest marks as launcher; the instanceof check below confirms that it is MainActivity.
        // A manifest without a launcher gives a null intent here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, post-create, resume and visible,
        // which also lays out the views measured below.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        // Runs tasks still queued on the main looper, such as pending fragment transactions, so
        // the container lookup finds the attached page.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentActivity activity = (FragmentActivity) controller.get();

        String title = ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
        String devices = ((TextView) activity.findViewById(R.id.device_list_tv)).getText().toString();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Title: " + title);
        System.out.println("Device list: " + devices);
        System.out.println("Page: " + page.getClass().getSimpleName());

        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a width or height of zero, so this relies on setup() having laid
        // out the decor view.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream fails to open.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());

        assertTrue(app instanceof ProbesApplication);
        assertTrue(activity instanceof MainActivity);
        assertEquals(app.getResources().getStringArray(R.array.leftArray)[0], title);
        assertEquals(app.getString(R.string.device_list), devices);
        assertTrue(page instanceof LeftOneFragment);
        // Only the most recent permission request is inspected; if nothing was requested the
        // getter yields null and this line throws.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        controller.pause().stop().destroy();
    }
}
