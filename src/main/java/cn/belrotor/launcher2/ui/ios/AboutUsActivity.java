/*
 * Builds the about screen as a settings list parsed from string arrays and hands row taps to a
 * separate listener, which calls back into the package-private actions below. Those actions show
 * the version or licence in a dialog, start a version check, open a share or mail chooser, or
 * build the query string of the more-apps page. The version text comes from RequestParams wherever
 * it is shown or sent, so the dialog, the mail subject and the query all carry the same value.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.net.Uri;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsArrayParser;

import mobi.ralvoto.launcher7pro.R;
import mobi.ralvoto.lifecycle.VersionCheckTask;
import mobi.ralvoto.lifecycle.common.RequestParams;

/**
 * About the launcher: version, update check, share, feedback, licence and more apps
 * (AboutUsItemClickListener).
 */
public class AboutUsActivity extends AbsSettingsActivity {

    @Override
    protected void onCreateSettings() {
        setTitle(R.string.about_us);
        IosLikeListContainer list = new IosLikeListContainer(this);
        // The parser is built from the shared settings_begin and settings_end arrays, then turns
        // the about_us array into the list's rows.
        SettingsArrayParser parser = SettingsArrayParser.getInstance(this, R.array.settings_begin, R.array.settings_end);
        list.setItems(parser.parseItems(R.array.about_us));
        // The listener gets this activity so that row taps can reach the package-private methods
        // below.
        list.getListView().setOnItemClickListener(new AboutUsItemClickListener(this));
        addView(list);
    }

    void showVersion() {
        new IosLikeDialogBuilder(this).setTitle(R.string.about_version)
                .setMessage(RequestParams.getAppVersion(this))
                .setPositiveButton(R.string.ok_button, null).show();
    }

    /** The version check of the app's life cycle; its answer shows as the update dialog. */
    void checkUpdate() {
        // The task runs with no arguments; the empty array fills its parameter list.
        new VersionCheckTask(this).execute(new String[0]);
    }

    void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, getString(R.string.about_share_text));
        startActivity(Intent.createChooser(send, getString(R.string.about_share)));
    }

    void sendFeedback() {
        // ACTION_SENDTO with a mailto Uri keeps the chooser to mail apps; the address is a string
        // resource.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.about_feedback_address)));
        // The subject is the app name, a space, then the version.
        mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + RequestParams.getAppVersion(this));
        startActivity(Intent.createChooser(mail, getString(R.string.about_feedback)));
    }

    void showLicense() {
        new IosLikeDialogBuilder(this).setTitle(R.string.about_license)
                .setMessage(getString(R.string.about_license_text))
                .setPositiveButton(R.string.ok_button, null).show();
    }

    /** The query of the more-apps page: package, version and language. */
    String getAppParams() {
        // The last pair gets an empty separator where the others get "&", since it ends the query.
        return RequestParams.formatParam("pkg=", getPackageName(), "&")
                + RequestParams.formatParam("ver=", RequestParams.getAppVersion(this), "&")
                + RequestParams.formatParam("lang=", RequestParams.getLanguage(), "");
    }
}
