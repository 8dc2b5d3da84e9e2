/*
 * Builds the list of quick-search sources as SearchSource objects: a fixed "apps" entry first,
 * then one "package/activity" entry for each activity the package manager resolves for
 * ACTION_SEARCH, rebuilt on every getSources call. One lazily created instance is shared.
 */
package cn.belrotor.fmquicksearch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Knows the quick search's sources: the installed apps first, then every app that takes
 * ACTION_SEARCH.
 */
public class QuickSearchManager {
    private static QuickSearchManager instance;
    private final Context context;

    private QuickSearchManager(Context context) {
        this.context = context;
    }

    public static QuickSearchManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the shared instance never holds on to the
            // activity that first asked for it.
            instance = new QuickSearchManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The manager keeps its sources itself. */
    public QuickSearchManager getSourceManager() {
        return this;
    }

    public Collection getSources() {
        ArrayList sources = new ArrayList();
        sources.add(new SearchSource("apps"));
        // The list follows what is installed at call time, so newly added search apps appear on
        // the next call.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEARCH), 0)) {
            sources.add(new SearchSource(info.activityInfo.packageName + "/" + info.activityInfo.name));
        }
        return sources;
    }
}
