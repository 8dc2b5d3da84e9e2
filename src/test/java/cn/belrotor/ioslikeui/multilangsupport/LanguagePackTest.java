/*
 * Checks that, on a French device, AboutUsActivity takes its title and back-button texts from an
 * installed language package. The test writes a manifest and a strings file to a temp directory,
 * builds an apk from them with aapt, wraps it in Resources registered under the package name, and
 * installs that package. It then starts the activity and reads its text views. A string the
 * package does not define still resolves from the app's own resources.
 */
package cn.belrotor.ioslikeui.multilangsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import cn.belrotor.launcher2.ui.ios.AboutUsActivity;
import mobi.ralvoto.launcher7pro.R;

/** J21: on a French device, a settings screen shows the texts of the installed French language package. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "fr-rFR")
public class LanguagePackTest {
    /**
     * The manifest written below declares this name as its package, and the Resources map and the
     * install use it as their key, so all three must match.
     */
    static final String FRENCH = "mobi.ralvoto.launcher.language.fr_FR";

    @Test
    public void settingsScreenShowsThePackTexts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("langpack").toFile();
        // Creates res/values so that strings.xml can be written there; aapt takes res as its
        // resource directory.
        new File(dir, "res/values").mkdirs();
        Files.write(new File(dir, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android="
                + "\"http://schemas.android.com/apk/res/android\" package=\"" + FRENCH + "\"/>").getBytes());
        Files.write(new File(dir, "res/values/strings.xml").toPath(), ("<resources><string name=\"about_us\">A propos</string>"
                + "<string name=\"settings_back\">Retour</string></resources>").getBytes());
        File apk = new File(dir, "fr.apk");
        // No asset directory is passed, because the language package has only string resources.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // A failed aapt build stops the test before an apk that does not exist is added.
        assertEquals(0, aapt.waitFor());
        AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(apk.getPath());
        Resources own = app.getResources();
        ShadowPackageManager.resources.put(FRENCH, new Resources(assets, own.getDisplayMetrics(), own.getConfiguration()));
        PackageInfo info = new PackageInfo();
        info.packageName = FRENCH;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = FRENCH;
        shadowOf(app.getPackageManager()).installPackage(info);

        // The activity is built only after the package is installed and its Resources registered,
        // so its views can show the package's texts.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("A propos", ((TextView) about.findViewById(R.id.settings_title)).getText().toString());
        assertEquals("Retour", ((TextView) about.findViewById(R.id.buttonLeft)).getText().toString());
        // a text the package lacks stays the app's own
        assertEquals(app.getString(R.string.about_version), about.getString(R.string.about_version));
    }
}
