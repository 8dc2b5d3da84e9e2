/*
 * Lists every activity that answers the HOME intent, showing each one's icon, label, package and
 * class name, and flags the one the system resolves as the default. Each row is a map keyed by
 * keys, which SimpleAdapter binds to the matching view in viewIds.
 */
package cn.belrotor.launcher2;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.ralvoto.launcher7pro.R;

public class ClearPreferredLauncher extends ListActivity {
	private List entries = new ArrayList(); 
	
	/**
	 * Parallel to viewIds: the value stored under keys[i] is shown in the view viewIds[i], so both
	 * arrays must keep the same order.
	 */
	private String[] keys = {
			"icon",
			"label", 
			"default",
			"pkgname",
			"clssname"
	};	
	
	private int[] viewIds = {
			R.id.launcher_icon,
			R.id.launcher_label,
			R.id.launcher_perferred,
			R.id.launcher_pkgname,
			R.id.launcher_clssname
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_preferred_launcher);
        // The home apps, the default one checked.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = getPackageManager();
        // With MATCH_DEFAULT_ONLY this returns the preferred home activity if one is set.
        // Otherwise it can be null or the system chooser, and then no row is flagged.
        ResolveInfo preferred = pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : pm.queryIntentActivities(home, 0)) {
            Map entry = new HashMap();
            entry.put(keys[0], info.loadIcon(pm));
            entry.put(keys[1], info.loadLabel(pm).toString());
            // Flagged only when both package and class name equal the resolved default.
            entry.put(keys[2], preferred != null && info.activityInfo.packageName.equals(preferred.activityInfo.packageName)
                    && info.activityInfo.name.equals(preferred.activityInfo.name));
            entry.put(keys[3], info.activityInfo.packageName);
            entry.put(keys[4], info.activityInfo.name);
            entries.add(entry);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, entries, R.layout.clear_preferred_launcher_item, keys, viewIds);
        // SimpleAdapter cannot put a Drawable into an ImageView by itself, so the icon is set
        // here. Returning false leaves the label, flag and names to the adapter's default binding.
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String text) {
                if (data instanceof Drawable) {
                    ((ImageView) view).setImageDrawable((Drawable) data);
                    return true;
                }
                return false;
            }
        });
        setListAdapter(adapter);
    }
}
