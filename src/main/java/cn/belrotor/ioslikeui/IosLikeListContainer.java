/*
 * A vertical group that inflates ios_list_container for its title and description, then inserts
 * its own ListView among those views. The ListView is measured with a huge AT_MOST height, so it
 * lays out every row and the outer settings column does the scrolling. ItemAdapter turns each
 * element of items into a row, choosing the check mark, summary text and switch from the item's
 * type. When a switch changes, the item's value is updated first, then the item's own listener is
 * told, then the container's listener. refresh() redraws the rows; AbsSettingsActivity calls it on
 * resume.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7pro.R;

/**
 * A group of settings rows (SettingsItem) shown whole inside the settings column, with an
 * optional title above and a description below.
 */
public class IosLikeListContainer extends LinearLayout {
    private final TextView titleView;
    private final ListView listView;
    private final TextView descriptionView;
    /**
     * The raw list is read on every layout, and getView casts each element to SettingsItem, so
     * only SettingsItem objects may be put in it.
     */
    private List items = new ArrayList();
    private final ItemAdapter adapter = new ItemAdapter();
    private OnToggleChangedListener toggleListener;

    public IosLikeListContainer(Context context) {
        this(context, false);
    }

    public IosLikeListContainer(Context context, boolean hasTitle) {
        super(context);
        setOrientation(VERTICAL);
        // With attachToRoot true, the layout's views become direct children of this container.
        LayoutInflater.from(context).inflate(R.layout.ios_list_container, this, true);
        titleView = (TextView) findViewById(R.id.list_container_title);
        descriptionView = (TextView) findViewById(R.id.list_container_description);
        titleView.setVisibility(hasTitle ? VISIBLE : GONE);
        // Integer.MAX_VALUE >> 2 is about the largest size a MeasureSpec can hold, because its top
        // two bits carry the mode.
        listView = new ListView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // as tall as all its rows: the settings column scrolls, not the list
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        listView.setAdapter(adapter);
        // Index 1 places the list after the first inflated child; setTitleContent later inserts at
        // 0, which pushes the list down one place.
        addView(listView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The caller's list is kept rather than copied, so later changes to it appear after refresh().
     */
    public void setItems(List items) {
        this.items = items;
        refresh();
    }

    public ListView getListView() {
        return listView;
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /** A view of its own above the rows, in place of the title text. */
    public void setTitleContent(View view) {
        titleView.setVisibility(GONE);
        addView(view, 0);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
        descriptionView.setVisibility(VISIBLE);
    }

    /** Told of every switch of this list, after the row's own listener. */
    public void setOnCheckedChangeListener(OnToggleChangedListener listener) {
        toggleListener = listener;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every property below is set on each call; convertView may
            // still show another item.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.ios_list_item, parent, false);
            final SettingsItem item = (SettingsItem) items.get(position);
            TextView header = (TextView) row.findViewById(R.id.header);
            TextView summary = (TextView) row.findViewById(R.id.summary);
            header.setText(item.getTitle());
            // Only types 4 and 13 get the check mark, and only when value is exactly "true"; null
            // counts as unchecked.
            ItemViewHelper.setChecked(header, (item.type == 4 || item.type == 13) && "true".equals(item.value));
            // Type 7 shows its value in the summary slot; other types show the summary, which may
            // be null.
            summary.setText(item.type == 7 ? item.value : item.summary);
            summary.setCompoundDrawablesWithIntrinsicBounds(item.drawables[0], item.drawables[1],
                    item.drawables[2], item.drawables[3]);
            IosLikeToggleButton toggle = (IosLikeToggleButton) row.findViewById(R.id.toggle);
            // The old listener is removed before setChecked; otherwise a recycled row would fire
            // the previous item's listener with this item's state.
            toggle.setOnCheckedChangeListener(null);
            // Only type 0 shows the switch, yet its checked state is still set for the other
            // types.
            toggle.setVisibility(item.type == 0 ? VISIBLE : GONE);
            toggle.setTag(item);
            // A row with its own listener asks that listener for its state; otherwise any value
            // except "false", null included, shows as on.
            toggle.setChecked(item.toggleListener != null ? item.toggleListener.isChecked(getContext(), item)
                    : !"false".equals(item.value));
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // The value becomes "true" or "false" before the listeners run, so they and
                    // later redraws see the new state.
                    item.setChecked(checked);
                    if (item.toggleListener != null) {
                        item.toggleListener.onToggleChanged((IosLikeToggleButton) button, checked);
                    }
                    if (toggleListener != null) {
                        toggleListener.onToggleChanged((IosLikeToggleButton) button, checked);
                    }
                }
            });
            return row;
        }
    }
}
