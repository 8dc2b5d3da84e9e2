package cn.belrotor.launcher2.ui.ios;

import android.view.View;
import android.widget.AdapterView;

import mobi.ralvoto.launcher7pro.R;

// A row of the sort list: the home screen sorts its icons that way (message 16, arg1 = the row).
class SortItemClickListener implements AdapterView.OnItemClickListener {
    final IconSortActivity activity;

    SortItemClickListener(IconSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.pendingMessage = activity.handler.obtainMessage(16, position, 0);
        activity.showToast(R.string.icon_sort_done);
        activity.sendMessageAndLaunch(activity.pendingMessage);
    }
}
