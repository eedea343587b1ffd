package com.velnovel.android.mdm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.context2.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as Android would, on Robolectric: the Application named in the manifest, then
 * the services it starts, then the activity with the MAIN/LAUNCHER intent filter, then each activity that the shown one starts.
 * Each screen is saved as a PNG under target/screens/ and its activity's name and texts are printed.
 *
 * Run: mvn test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) {
            throw new AssertionError("No MAIN/LAUNCHER activity in the manifest");
        }
        launch.setClassName(app, found.get(0).activityInfo.name);
        System.out.println("Application: " + app.getClass().getName());
        // Stand-in servers on this machine; each stores its address in the app's setting.
        servers.NarwhalServer.start(app);
        servers.PlanRecommenderServer.start(app);
        StartedServices.run();
        System.out.println("Engine started: " + ServiceLocator.getInstance().componentsStarted);

        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = launch;
        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
            Activity activity = controller.get();
            Intent started = null;
            Throwable failure = null;
            try {
                controller.setup();
                started = waitForNextActivity(app, activity);
            } catch (Throwable t) {
                failure = t;
            }

            View root = activity.getWindow().getDecorView();
            File png = new File(dir, String.format("%02d-%s.png", screen, type.getSimpleName()));
            save(root, png);
            System.out.println("== Screen " + screen + ": " + type.getName() + (activity.isFinishing() ? " (finishing)" : "") + " -> " + png);
            printTexts(root, "   ");
            if (failure != null) {
                System.out.println("   stopped: " + failure);
                break;
            }
            next = started != null && started.getComponent() != null ? started : null;
        }
    }

    /** Runs the main looper, with time for background work, until the activity starts another. */
    private static Intent waitForNextActivity(Application app, Activity activity) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(app).getNextStartedActivity();
            }
            if (started != null) {
                return started;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void save(View root, File png) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 320;
        int height = root.getHeight() > 0 ? root.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
