/*
 * Finds the activity that answers the MAIN/LAUNCHER intent inside this app's own package, loads
 * that class by name and has Robolectric build it, then renders the decor view into a bitmap. The
 * bitmap is written out as a PNG. Only one test method exists, and it keeps no state between runs.
 */
package visu.suni.snakesandladders10by10;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
 * The start: opens the app as Android's launcher would, under Robolectric, and draws its window
 * to target/start.png. Its name keeps it out of the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // resolveActivity returns null when no activity in the package declares the launcher
        // filter, and the next line then throws a NullPointerException.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        // Putting the resolved component on the intent means the activity is built from an
        // explicit intent that names itself.
        intent.setClassName(context, launcher.activityInfo.name);
        // The cast to Class<Activity> is unchecked, which is why the method suppresses that
        // warning. setup() brings the activity up to resumed and visible, so its views are laid
        // out and have a size before drawing.
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.activityInfo.name), intent).setup().get();

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if the target folder is absent.
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png))
        {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(launcher.activityInfo.name + " drawn to " + png);
    }
}
