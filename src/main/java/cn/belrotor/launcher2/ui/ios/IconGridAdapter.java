/*
 * Serves a list of entries to a GridView as square ImageViews sized to the launcher's icon width,
 * reusing views the grid hands back. getView loads each icon again through loadIcon. Subclasses
 * override loadIcon for entries that are not theme image names; by default the theme manager loads
 * a bitmap by the entry's name.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.belrotor.iconloader.ThemeManager;
import cn.belrotor.launcher2.LauncherConfig;

import java.util.List;

/** A grid of icons to pick from; by default the entries are names of the theme's images. */
class IconGridAdapter extends BaseAdapter {
    final Context context;
    private final List entries;
    private final ThemeManager themeManager;

    IconGridAdapter(Context context, List entries, ThemeManager themeManager) {
        this.context = context;
        this.entries = entries;
        this.themeManager = themeManager;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on the grid passing back only views this method created; null means a
        // new view is needed.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            // The size is read only when a view is created, so recycled views keep the size they
            // were made with.
            int size = LauncherConfig.getInstance(context).iconWidthPx;
            view = new ImageView(context);
            view.setLayoutParams(new GridView.LayoutParams(size, size));
        }
        // The icon is loaded on every bind, recycled views included; nothing is cached.
        view.setImageDrawable(loadIcon(entries.get(position)));
        return view;
    }

    Drawable loadIcon(Object entry) {
        // Needs a non-null themeManager and String entries; a subclass that passes null must
        // override this.
        return new BitmapDrawable(context.getResources(), themeManager.loadBackground((String) entry));
    }
}
