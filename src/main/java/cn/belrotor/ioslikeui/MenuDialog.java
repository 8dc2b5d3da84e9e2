package cn.belrotor.ioslikeui;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A menu of rows in a dialog; the listener gets the row's position (and the adapter's item). The last one shown is
 * getCurrent(), which the listeners dismiss.
 */
public class MenuDialog extends Dialog {
    private static MenuDialog current;
    private final ListView list;

    public MenuDialog(Context context, ListAdapter rows, AdapterView.OnItemClickListener listener) {
        super(context);
        list = new ListView(context);
        list.setAdapter(rows);
        list.setOnItemClickListener(listener);
        setContentView(list);
    }

    public ListView getListView() {
        return list;
    }

    public static MenuDialog getCurrent() {
        return current;
    }

    @Override
    public void show() {
        current = this;
        super.show();
    }
}
