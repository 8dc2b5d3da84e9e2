package mobi.ralvoto.lifecycle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * A dialog button that opens a web page, in a new task when asked (as it must be from an
 * Application context).
 */
public class UrlOpener implements View.OnClickListener {
    private final Context context;
    private final String url;
    private final boolean newTask;

    public UrlOpener(Context context, String url, boolean newTask) {
        this.context = context;
        this.url = url;
        this.newTask = newTask;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
