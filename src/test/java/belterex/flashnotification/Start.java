/*
 * A single test walks the start-up path and prints what it finds to standard output rather than
 * asserting it.
 */
package belterex.flashnotification;

import android.Manifest;
import android.app.Activity;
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

import belterex.flashnotification.ui.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as its host does it: the launcher intent, then MainActivity behind the
 * launcher's package check, with the alerts enabled as a user does, drawn to
 * target/main-screen.png. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Takes the launch intent from the package manager, so the launcher activity comes from
        // the manifest rather than a named class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // Loads that class by name and runs it through setup with the launch intent; whether it
        // finished itself is printed, not asserted.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("launcher " + launch.getComponent().getShortClassName()
                + (launcher.isFinishing() ? " closed" : " open"));

        // Camera and phone-state permissions are granted before MainActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.ivEnableAll).performClick();
        // Runs work the tap posted, so the drawing shows the enabled state.
        shadowOf(main.getMainLooper()).idle();
        View decor = main.getWindow().getDecorView();
        // Measuring and laying out at exactly 1080 by 1920 makes the decor view the same size as
        // the bitmap it is drawn into.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Bitmap.compress ignores the quality of 100; the file path is
            // relative to the working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen drawn to " + file.getAbsolutePath());
    }
}
