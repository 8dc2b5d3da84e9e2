/*
 * Builds the launcher's intent action names from its package name, and the web URLs for the
 * navigation, search and home pages. getInstance creates one instance on its first call, and that
 * constructor fills the public static action strings, so they stay null until getInstance has run.
 * The URL builders are static and need no instance. Each of them appends the client id, a channel
 * id and the default locale as query parameters.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

import cn.belrotor.base.client.ClientIdUtil;
import mobi.ralvoto.launcher7pro.R;

public class LauncherUrls {

    public static String hubStartAction;
    public static String presenterStartAction;
    public static String managerAction;
    public static String presenterIntentUri;
    private static LauncherUrls instance;

    public static LauncherUrls getInstance(Context context){
        // The instance is made once and then reused, so the context passed to any later call is
        // ignored.
        if(instance == null)
            instance = new LauncherUrls(context);

        return instance;
    }

    private LauncherUrls(Context context){
        initActions(context);
    }

    private void initActions(Context context){
        String packageName = context.getPackageName();
        // For a package a.b this gives a.b.hub.HubActivity.START; the other actions use the same
        // package prefix.
        hubStartAction = packageName + ".hub.HubActivity.START";
        presenterStartAction = packageName + ".AppPresenter.START";
        managerAction = packageName + ".MANAGER";
        // An intent URI string that carries the presenter action and the default category, built
        // from the action set just above.
        presenterIntentUri = "#Intent;action=" + presenterStartAction
                +";category=android.intent.category.DEFAULT;end";
    }

    // Navigation part url
    public static String getNavigationUrl(Context context){
        // Locale.toString gives forms such as en_US.
        String locale = Locale.getDefault().toString();

        String clientId = ClientIdUtil.getClientId(context);
        // The navigation and search URLs read their channel ids from string resources, while the
        // home URL reads its channel from manifest meta-data.
        String channelId = context.getResources().getString(R.string.navigation_channel_id);

        StringBuilder builder = new StringBuilder("http://3g.launcher.example/index.php/tools/nav.php");
        builder.append("?clientID=").append (clientId);
        builder.append("&channelID=").append(channelId);
        builder.append("&locale=").append(locale);

        return builder.toString();
    }

    public static String getSearchUrl(Context context){
        String locale = Locale.getDefault().toString();

        String clientId = ClientIdUtil.getClientId(context);
        String channelId = context.getResources().getString(R.string.search_channel_id);

        StringBuilder builder = new StringBuilder("http://3g.launcher.example/index.php/tools/search.php");
        builder.append("?clientID=").append (clientId);
        builder.append("&channelID=").append(channelId);
        builder.append("&locale=").append(locale);
        // q is left last with an empty value, so a caller can append the search term directly.
        builder.append("&q=");

        return builder.toString();
    }

    public static String getHomeUrl(Context context){
        String locale = Locale.getDefault().toString();
        
        String clientId = ClientIdUtil.getClientId(context);
        String channelId = LauncherUrls.getChannelId(context);

        StringBuilder builder = new StringBuilder("http://m.launcher.example");
        builder.append("?clientID=").append (clientId);
        builder.append("&channelID=").append(channelId);
        builder.append("&locale=").append(locale);

        return builder.toString();
    }
    
    private static String getChannelId(final Context context) {

        ApplicationInfo myInfo = null;
        try {
            // GET_META_DATA is needed to have metaData filled in; without that flag metaData is
            // null.
            myInfo = ((Activity) context).getPackageManager()
                            .getApplicationInfo(
                                    ((Activity) context).getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged; myInfo stays null and the fixed default channel is
            // used.
            e.printStackTrace();
        }

        String mapValue = null;
        if(myInfo != null && myInfo.metaData != null){
           mapValue = myInfo.metaData.getString("UMENG_CHANNEL");
        }
        
        // The result is el- followed by the meta-data channel, or by a fixed default when the key
        // or the metadata is absent; for example, channel abc gives el-abc.
        return "el-" + ((mapValue != null) ? mapValue : "google");
    }
}
