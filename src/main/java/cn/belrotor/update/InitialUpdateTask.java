package cn.belrotor.update;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.belrotor.launcher2.util.PreferenceStore;
import mobi.ralvoto.lifecycle.common.ResponseReader;

/**
 * A first-run update: sends one kind of update ("data" or "shortcut") with the install's event label
 * to the update server. Once the server confirms that kind, its flag is stored (UAInitialUpdated for
 * "data", IMHInitialUpdated for "shortcut") so that it doesn't run again. Either way the handler then
 * gets MSG_UPDATE_DONE with the kind in obj and arg1 = 1 if it was confirmed.
 */
public class InitialUpdateTask extends AsyncTask<Void, Void, Boolean> {
    public static final int MSG_UPDATE_DONE = 1;
    private static final String TAG = "InitialUpdateTask";

    private final Context context;
    private final Handler handler;
    private final String type;
    private final String eventLabel;

    public InitialUpdateTask(Context context, Handler handler, String type, String eventLabel) {
        this.context = context;
        this.handler = handler;
        this.type = type;
        this.eventLabel = eventLabel;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            byte[] body = ("type=" + Uri.encode(type) + "&label=" + Uri.encode(eventLabel)).getBytes("UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL("http://3g.launcher.example/index.php/tools/update.php").openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(body);
            boolean done = connection.getResponseCode() == HttpURLConnection.HTTP_OK
                    && ResponseReader.read(connection).startsWith("type=" + type + "&");
            connection.disconnect();
            return done;
        } catch (IOException e) {
            Log.w(TAG, "update " + type + " failed: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (done) {
            PreferenceStore.getInstance(context).setBoolean("data".equals(type) ? "UAInitialUpdated" : "IMHInitialUpdated", true);
        }
        handler.obtainMessage(MSG_UPDATE_DONE, done ? 1 : 0, 0, type).sendToTarget();
    }
}
