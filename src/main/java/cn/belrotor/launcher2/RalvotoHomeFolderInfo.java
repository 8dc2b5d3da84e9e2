/*
 * A FolderInfo subclass with no behaviour of its own. Each constructor hands its argument to
 * FolderInfo's, and CREATOR rebuilds parcelled instances of this class through ItemInfoCreator.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcelable;

/**
 * The home folder made for the launcher's manager action.
 */
public class RalvotoHomeFolderInfo extends FolderInfo {
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(RalvotoHomeFolderInfo.class);

    RalvotoHomeFolderInfo() {
    }

    public RalvotoHomeFolderInfo(ContentValues values) {
        super(values);
    }

    public RalvotoHomeFolderInfo(Intent intent) {
        super(intent);
    }
}
