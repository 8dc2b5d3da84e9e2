package cn.belrotor.launcher2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The alarm submit service that a refused licence check stops; it offers no binding. */
public class UDAlarmSubmitService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
