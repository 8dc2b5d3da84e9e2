/*
 * Runs the icon designer from start to finish. Two apps are registered with the package manager,
 * the launcher loads them, and the designer is started with Alpha's item delivered through a
 * Parcel. The test walks the scaling rule, rounded corners, original icon and apply rules screens
 * and then presses Done. Each sub-screen is built from the intent its caller started for a result,
 * with its calling activity set. The started map keeps that intent so back() can hand the
 * sub-screen's result to the right caller. The final result is checked and then delivered to the
 * launcher, where Alpha takes the whole design and Bravo only the rule.
 */
package cn.belrotor.launcher2.ui.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.BubbleTextView;
import cn.belrotor.launcher2.HomeScreenTest;
import cn.belrotor.launcher2.IconState;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.TraversalType;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import mobi.ralvoto.launcher7pro.R;
import mobi.ralvoto.wallpaper.WallpaperManagerStandIn;

/** J16: an icon designed on the designer and its sub-screens comes back to the launcher with the design. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WallpaperManagerStandIn.class)
public class IconDesignerTest {

    /**
     * Set inside the test, since the apps must be installed before the launcher starts; tearDown
     * stops it.
     */
    private ActivityController<Launcher> home;

    @After
    public void tearDown() throws Exception {
        HomeScreenTest.stopHome(home);
    }

    /**
     * Depth-first search returning the first view that is an instance of type (subclasses count),
     * or null if there is none.
     */
    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown row with that title, in any list of the screen. */
    static View row(View view, String title) {
        // A ListView's children are taken as rows and the search does not go into them; only rows
        // already laid out are seen.
        if (view instanceof ListView) {
            for (int i = 0; i < ((ListView) view).getChildCount(); i++) {
                View row = ((ListView) view).getChildAt(i);
                if (title.equals(((TextView) row.findViewById(R.id.header)).getText().toString())) {
                    return row;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void frames() {
        // Advancing the clock 50 ms lets the paused choreographer deliver frames, so lists lay out
        // their rows before they are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void tap(Activity screen, int title) {
        frames();
        View row = row(screen.getWindow().getDecorView(), screen.getString(title));
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
    }

    /** The sub-screen the tap started, as Android starts it for a result. */
    private final Map<Activity, Intent> started = new HashMap<Activity, Intent>();

    Activity open(Activity caller, Class<? extends Activity> screen) {
        // Consumes the caller's latest request for a result and checks that it names the expected
        // screen.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        ActivityController<? extends Activity> sub = Robolectric.buildActivity(screen, request.intent);
        // Lets the sub-screen's getCallingActivity return its caller, as it would when Android
        // starts it for a result.
        shadowOf(sub.get()).setCallingActivity(caller.getComponentName());
        // Recorded before setup, so the entry exists before the sub-screen's onCreate runs; setup
        // returns the same instance, which keeps the key valid.
        started.put(sub.get(), request.intent);
        return sub.setup().get();
    }

    /** The sub-screen has closed: its result goes back to the caller. */
    void back(Activity caller, Activity sub) {
        assertTrue(sub.isFinishing());
        // The result goes back with the stored request intent, from which the caller's shadow
        // matches it to the original request.
        shadowOf(caller).receiveResult(started.get(sub), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    /**
     * Registers an exported activity named pkg + ".Main" with a MAIN/LAUNCHER filter, so a query
     * for launchable apps finds it; for example "org.example.alpha" yields
     * org.example.alpha/org.example.alpha.Main.
     */
    static ComponentName install(String pkg, String label) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = pkg;
        activity.exported = true;
        shadowOf(pm).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName component = new ComponentName(pkg, activity.name);
        shadowOf(pm).addIntentFilterForActivity(component, filter);
        return component;
    }

    /**
     * Returns the tag of the first BubbleTextView in depth order whose text equals the label, or
     * null if none does.
     */
    static AtomItemInfo item(View root, String label) {
        if (root instanceof BubbleTextView && label.equals(((BubbleTextView) root).getText().toString())) {
            return (AtomItemInfo) root.getTag();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                AtomItemInfo found = item(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void designedIconReturnsWithItsRuleScopeAndAppIcon() {
        ShadowChoreographer.setPaused(true);
        // Both apps are installed before the launcher starts, so its first load already includes
        // them.
        ComponentName alpha = install("org.example.alpha", "Alpha");
        ComponentName bravo = install("org.example.bravo", "Bravo");
        home = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        // The model loads on its worker looper; idling it runs the load, and frames() then lets
        // the binding posted to the main thread lay out the icons.
        shadowOf(cn.belrotor.launcher2.LauncherModel.getWorkerLooper()).idle();
        frames();
        View workspace = home.get().getWindow().getDecorView();
        AtomItemInfo item = item(workspace, "Alpha");

        // What the item menu starts, delivered as Android delivers it (through a Parcel).
        Bundle extras = new Bundle();
        extras.putParcelable("icon_shortcut_info", item);
        Intent design = new Intent(home.get(), IosLikeIconDesignerActivity.class).putExtras(extras);
        // The round trip gives the designer a copy of the item rebuilt from the Parcel, not the
        // launcher's own object.
        Parcel parcel = Parcel.obtain();
        design.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        design = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Recording the request on the home screen lets receiveResult at the end match the result
        // to request code 14.
        home.get().startActivityForResult(design, 14);
        ActivityController<IosLikeIconDesignerActivity> controller =
                Robolectric.buildActivity(IosLikeIconDesignerActivity.class, design).setup();
        IosLikeIconDesignerActivity designer = controller.get();

        tap(designer, R.string.icon_design_scaling_rule);
        Activity scaling = open(designer, IosLikeScalingRuleActivity.class);
        tap(scaling, R.string.icon_design_scaling_rule_2);
        back(designer, scaling);

        frames();
        // Rounded corners is a toggle on the designer's own row; no sub-screen is opened for it.
        row(designer.getWindow().getDecorView(), designer.getString(R.string.icon_design_rounded_corners))
                .findViewById(R.id.toggle).performClick();

        tap(designer, R.string.icon_design_original_icon_name);
        Activity original = open(designer, IosLikeIconOriginalIconActivity.class);
        tap(original, R.string.icon_design_original_application_icon);
        // The app list is opened from the original-icon screen, not the designer, so results go
        // back in order: apps to original, then original to designer.
        Activity apps = open(original, IosLikeIconApplicationIconActivity.class);
        frames();
        GridView grid = (GridView) find(apps.getWindow().getDecorView(), GridView.class);
        int at = -1;
        // The grid's items are ComponentNames; at stays -1 if Alpha is missing, and the last match
        // wins if it appears twice.
        for (int i = 0; i < grid.getCount(); i++) {
            if (alpha.equals(grid.getItemAtPosition(i))) {
                at = i;
            }
        }
        // getChildAt takes a child index, which equals the position only while the grid is not
        // scrolled.
        grid.performItemClick(grid.getChildAt(at), at, at);
        back(original, apps);
        back(designer, original);

        tap(designer, R.string.icon_design_apply_rules);
        Activity rules = open(designer, IosLikeIconDesignerApplyRulesActivity.class);
        tap(rules, R.string.icon_design_apply_rules_3);
        back(designer, rules);

        designer.getRightButton().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(designer).getResultCode());
        Intent result = shadowOf(designer).getResultIntent();
        // The third apply-rules choice is expected to come back as the scope that covers every
        // app.
        assertEquals(TraversalType.TRAVERSAL_ALL_APP, result.getSerializableExtra("apply_rules_value_key"));
        IconState state = ((AtomItemInfo) result.getParcelableExtra("icon_shortcut_info")).getIconState();
        // Type 1 is what the scaling-rule choice made above is expected to store.
        assertEquals(1, state.type);
        assertTrue(state.roundedCorners);
        // The icon name is built from Alpha's flattened component and the same type.
        assertEquals(IconFactory.buildIconPath(alpha.flattenToString(), 1), state.iconName);
        // the stored name loads as the item's icon (AtomItemInfo.loadIcon)
        assertNotNull(IconFactory.loadByName((cn.belrotor.launcher2.LauncherApplication) designer.getApplication(), state.iconName));

        // Back on the home screen: Alpha takes the whole design, every other app the rule with its own icon.
        shadowOf(home.get()).receiveResult(design, Activity.RESULT_OK, result);
        // The items are read again from the same workspace after the result, so these states are
        // the ones the launcher applied.
        IconState alphaState = item(workspace, "Alpha").getIconState();
        IconState bravoState = item(workspace, "Bravo").getIconState();
        assertEquals(state.iconName, alphaState.iconName);
        assertEquals(1, bravoState.type);
        assertTrue(bravoState.roundedCorners);
        // Bravo takes the rule's type and corners but keeps a null icon name, so it shows its own
        // icon.
        assertEquals(null, bravoState.iconName);
    }
}
