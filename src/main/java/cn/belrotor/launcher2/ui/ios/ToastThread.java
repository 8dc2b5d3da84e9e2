package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/** Shows a toast from its own looper thread while the screen's thread waits for the restart. */
public class ToastThread extends Thread {
    private final Context context;
    private final String message;

    public ToastThread(WidgetSettings activity, String name, Context context, String message) {
        super(name);
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Looper.prepare();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        Looper.loop();
    }
}
