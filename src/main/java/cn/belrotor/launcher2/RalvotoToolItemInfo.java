package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcelable;

/**
 * A launcher tool shown as an icon; it starts its intent like an app.
 */
public class RalvotoToolItemInfo extends AppItemInfo {
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(RalvotoToolItemInfo.class);

    RalvotoToolItemInfo() {
    }

    public RalvotoToolItemInfo(ContentValues values) {
        super(values);
    }

    public RalvotoToolItemInfo(Intent intent) {
        super(intent);
    }
}
