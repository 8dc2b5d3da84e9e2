package cn.belrotor.launcher2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mobi.ralvoto.wallpaper.WallpaperManagerStandIn;

/**
 * The start (README): Robolectric, as the host, installs a few apps and creates LauncherApplication;
 * the HOME intent then starts the home activity. Writes the home screen to the PNG named by the first
 * argument and prints the labels it shows. Robolectric's native graphics has no Linux Arm build: there the
 * legacy graphics start the home screen too, and the PNG shows no real drawing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WallpaperManagerStandIn.class)
public class HomeStart {
    public static void main(String[] args) {
        // The test runs in Robolectric's own class loader, so the name goes through a property.
        System.setProperty("home.png", args.length > 0 ? args[0] : "home.png");
        boolean linuxArm = System.getProperty("os.name").startsWith("Linux")
                && System.getProperty("os.arch").equals("aarch64");
        System.setProperty("robolectric.graphicsMode", linuxArm ? "LEGACY" : "NATIVE");
        Result result = JUnitCore.runClasses(HomeStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (String name : new String[] { "Mail", "Maps", "Music", "Notes", "Phone", "Photos" }) {
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = "org.example." + name.toLowerCase();
            activity.name = activity.packageName + ".Main";
            activity.nonLocalizedLabel = name;
            activity.exported = true;
            activity.applicationInfo = new ApplicationInfo();
            activity.applicationInfo.packageName = activity.packageName;
            activity.applicationInfo.nonLocalizedLabel = name;
            shadowOf(pm).addOrUpdateActivity(activity);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(new ComponentName(activity.packageName, activity.name), launcher);
        }

        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        String homeActivity = pm.resolveActivity(home, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(homeActivity).asSubclass(Activity.class), home)
                .setup().get();
        for (int i = 0; i < 4; i++) {
            shadowOf(LauncherModel.getWorkerLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFF1F3A52); // the host draws no wallpaper: a plain one stands for it
        screen.draw(new Canvas(shot));
        String png = System.getProperty("home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home screen " + png + ":");
        printLabels(screen);
    }

    static void printLabels(View view) {
        if (view instanceof BubbleTextView) {
            System.out.println("  " + ((BubbleTextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printLabels(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
