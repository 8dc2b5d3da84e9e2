/*
 * Widget host that creates the launcher's own host view for every widget it shows.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

public class LauncherAppWidgetHost extends AppWidgetHost {
	public LauncherAppWidgetHost(Context context, int hostId) {
		super(context, hostId);
	}

	@Override
	protected AppWidgetHostView onCreateView(Context context,
			int appWidgetId, AppWidgetProviderInfo appWidget) {
		// The widget id and the provider info play no part in choosing the view; every widget gets
		// a plain LauncherAppWidgetHostView.
		return new LauncherAppWidgetHostView(context);
	}

}
