/*
 * A dock app item that keeps all of AppItemInfo's behaviour and differs only by its class.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcelable;

/**
 * An app in the dock bar.
 */
public class DockbarItemInfo extends AppItemInfo {
    /**
     * Parcels of this item are read back as DockbarItemInfo, not AppItemInfo.
     */
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(DockbarItemInfo.class);

    DockbarItemInfo() {
    }

    public DockbarItemInfo(ContentValues values) {
        super(values);
    }

    public DockbarItemInfo(Intent intent) {
        super(intent);
    }
}
