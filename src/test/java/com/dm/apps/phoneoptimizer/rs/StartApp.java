/*
 * Builds the launcher screen from the manifest's real launch intent and saves a picture of its
 * window. The NATIVE graphics mode gives Canvas real pixel drawing, so the saved PNG shows the
 * laid-out screen.
 */
package com.dm.apps.phoneoptimizer.rs;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does (the manifest's launcher activity, through the manifest's
 * Application class) and writes what the screen shows to target/home.png. Run by the README's
 * start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Checks that the environment created the manifest's Application class,
        // FireBaseInitializeApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof FireBaseInitializeApp);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // asSubclass throws ClassCastException if the launcher activity is not a HomeActivity.
        HomeActivity home = (HomeActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(HomeActivity.class), launch).setup().get();
        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup; createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/home.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home screen: " + png);
    }
}
