/*
 * Sends device and app parameters gathered by RequestParams as a form-encoded POST on a background
 * thread. On the UI thread it hands the response code and body to AppLifeCycleManager as message
 * 10012. responseCode is written during the request and read in deliverResult; AsyncTask runs
 * doInBackground before onPostExecute.
 */
package mobi.ralvoto.lifecycle;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import mobi.ralvoto.lifecycle.common.RequestParams;
import mobi.ralvoto.lifecycle.common.ResponseReader;

public class VersionCheckTask extends AsyncTask {
    private Context context = null;
    /**
     * The field stays 0 until a request runs, then holds the HTTP status, or 1 or 2 on failure.
     */
    private int responseCode = 0;

    public VersionCheckTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The cast requires the task to be executed with a String array.
        return requestInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    protected String requestInBackground(String... params) {
        /* Attempt to send request to server, maybe return null or unsuccessful. */
        return sendCheckRequest();
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        Log.i("Network", "check ResponseCode : " + responseCode + " Result String : " + result);
        // Normally this returns the existing singleton, so the context only matters if none exists
        // yet.
        AppLifeCycleManager manager = AppLifeCycleManager.getInstance(context);
        manager.postMessageWithPayload(10012, responseCode, 0, result);
    }

    private String getPackageSuffix() {
        String[] identifiers = context.getPackageName().split("");
        return identifiers[identifiers.length - 1];
    }

    private String sendCheckRequest() {
        String result = null;
        HttpURLConnection connection = null;
        String deviceId = RequestParams.getDeviceId(context);
        // Construct the request data.
        StringBuffer buffer = new StringBuffer();
        buffer.append("")
                .append(RequestParams.formatParam(deviceId, ""))          // 1.
                .append("")
                .append(RequestParams.formatParam("", deviceId, ""))      // 2.
                .append("")
                .append(RequestParams.formatParam("", RequestParams.getSubscriberId(context), "")) //3.
                .append("")
                .append(RequestParams.formatParam("", RequestParams.getAndroidId(context), ""))    // 4.
                .append("")
                .append(RequestParams.formatParam("", RequestParams.getAppVersion(context), ""))   // 5.
                .append("")
                .append(RequestParams.formatParam("", getPackageSuffix(), ""))                        // 6.
                .append("")
                .append(RequestParams.formatParam("", RequestParams.getCountry(), ""))                // 7.
                .append("")
                .append(RequestParams.formatParam("", RequestParams.getTimeZone(), ""))               // 8.
                .append("")
                .append(RequestParams.formatParam("", Build.MODEL, ""))                               // 9.
                .append("")
                .append(RequestParams.formatParam("", RequestParams.getLanguage(), ""))               // 10.
                .append("")
                .append("OPT=")
                .append(RequestParams.formatParam("", RequestParams.getChannel(context), ""));
        // Content-Length below is taken from this byte array, so the header matches the bytes
        // written.
        byte[] requestData = buffer.toString().getBytes();

        // Send request.
        try {
            URL url = new URL("http://3g.appstore.example/index.php/tools/imh.php");
            connection = (HttpURLConnection) url.openConnection();
            // Only a connect timeout is set here.
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", String.valueOf(requestData.length));
            OutputStream out = connection.getOutputStream();
            out.write(requestData);
            responseCode = connection.getResponseCode();

            // The body is read only for 200; other statuses keep their code with a null result.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                //
                // Get the return string.
                //
                result = ResponseReader.read(connection);
            }

            connection.disconnect();
        } catch (UnknownHostException e) {
            // 1 and 2 make handleCommand show the normal or free dialog respectively.
            responseCode = 1;
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            responseCode = 2;
            e.printStackTrace();
        } catch (Exception e) {
            responseCode = 2;
            e.printStackTrace();
        }

        // The result is null unless the server answered 200 and the body was read.
        return result;
    }
}
