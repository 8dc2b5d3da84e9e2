/*
 * Builds the quick-search overlay: a query box, a results list and a settings row. Every text
 * change rebuilds the results from scratch by walking the sources from QuickSearchManager,
 * skipping those switched off in the search settings. For each remaining source it adds one label
 * and one intent in step, and it always ends with a web search row. The click listener passed in
 * receives list positions, which getResult turns back into intents.
 */
package cn.belrotor.fmquicksearch.ui;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.fmquicksearch.QuickSearchManager;
import cn.belrotor.fmquicksearch.SearchSource;
import cn.belrotor.launcher2.LauncherConfig;
import cn.belrotor.launcher2.LauncherUrls;
import cn.belrotor.launcher2.ui.ios.SearchPageSettings;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.util.ArrayList;

import mobi.ralvoto.launcher7pro.R;

/**
 * The quick-search page over the home screen: a query box titled with the device's name
 * (LauncherConfig.corpusTitle) and, as the text changes, the results of the sources the search
 * settings leave on ("search_content_key" lists the ones switched off): the matching apps, a
 * search in each other source, and the web search. A tap hands the result's intent to the
 * listener (getResult). Its last row opens the search settings.
 */
public class SearchPanel extends LinearLayout implements TextWatcher {
    private final EditText query;
    private final ListView results;
    private final ArrayAdapter<String> labels;
    /**
     * Parallel to labels: index i of this list is the intent for row i of the adapter, which add
     * keeps true.
     */
    private final ArrayList<Intent> intents = new ArrayList<Intent>();

    public SearchPanel(Context context, AdapterView.OnItemClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xEE20242A);
        query = new EditText(context);
        query.setSingleLine();
        query.setHint(LauncherConfig.corpusTitle);
        query.addTextChangedListener(this);
        addView(query, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        labels = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        results = new ListView(context);
        results.setAdapter(labels);
        results.setOnItemClickListener(listener);
        // Height 0 with weight 1 lets the list take the space left between the query box and the
        // settings row.
        addView(results, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        TextView settings = new TextView(context);
        settings.setText(R.string.settings_searching_page_title);
        settings.setPadding(24, 24, 24, 24);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings row is its own view outside the list, so list positions never count
                // it.
                getContext().startActivity(new Intent(getContext(), SearchPageSettings.class));
            }
        });
        addView(settings, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public Intent getResult(int position) {
        // The position comes from the click listener on the list and indexes intents directly.
        return intents.get(position);
    }

    public void show() {
        query.setHint(LauncherConfig.corpusTitle);
        // Clearing the text runs afterTextChanged, which empties the previous results.
        query.setText("");
        setVisibility(VISIBLE);
        query.requestFocus();
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Shows the results from this row on (0: from the top). */
    public void showPage(int position) {
        results.setSelection(position);
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Both lists are emptied together so indices stay aligned, even when the new query turns
        // out blank.
        labels.clear();
        intents.clear();
        String q = text.toString().trim();
        if (q.length() == 0) {
            return;
        }
        Context context = getContext();
        PackageManager pm = context.getPackageManager();
        // A colon-separated list of switched-off source keys, empty by default.
        String off = SettingsHelper.getInstance(context).getPreferences().getString("search_content_key", "");
        for (Object o : QuickSearchManager.getInstance(context).getSourceManager().getSources()) {
            String name = ((SearchSource) o).getName();
            // Only the part before "/" is matched, so switching off a package hides all of its
            // activities. With off = "apps:com.x:", the text ":apps:com.x:" contains ":apps:", so
            // the "apps" source is skipped. An entry counts only when a colon follows it.
            if ((":" + off).contains(":" + name.split("/")[0] + ":")) {
                continue;
            }
            if ("apps".equals(name)) {
                Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                for (ResolveInfo app : pm.queryIntentActivities(main, 0)) {
                    String label = app.loadLabel(pm).toString();
                    // Case-insensitive substring match: "cal" matches "Calendar".
                    if (label.toLowerCase().contains(q.toLowerCase())) {
                        add(label, new Intent(main).setComponent(
                                new ComponentName(app.activityInfo.packageName, app.activityInfo.name)));
                    }
                }
            } else {
                // A "package/activity" name becomes an explicit ACTION_SEARCH intent carrying the
                // query.
                ComponentName source = ComponentName.unflattenFromString(name);
                Intent search = new Intent(Intent.ACTION_SEARCH).setComponent(source).putExtra(SearchManager.QUERY, q);
                ResolveInfo info = pm.resolveActivity(search, 0);
                // If the activity no longer resolves, the raw source name is used as its label.
                add(context.getString(R.string.search_in_source, info == null ? name : info.loadLabel(pm)), search);
            }
        }
        // Always the last result; the query is URL-encoded and appended to the configured search
        // URL prefix.
        add(context.getString(R.string.search_the_web, q),
                new Intent(Intent.ACTION_VIEW, Uri.parse(LauncherUrls.getSearchUrl(context) + Uri.encode(q))));
    }

    private void add(String label, Intent intent) {
        labels.add(label);
        intents.add(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
