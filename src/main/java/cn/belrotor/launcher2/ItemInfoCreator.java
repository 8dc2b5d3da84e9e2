/*
 * Creates ItemInfo objects of one fixed subclass from a Parcel, and arrays of that subclass, for
 * the Parcelable machinery.
 */
package cn.belrotor.launcher2;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

// Parcelable creator that builds instances of a given ItemInfo subclass.
class ItemInfoCreator implements Parcelable.Creator {

    Class itemClass;

    public ItemInfoCreator(Class typeClass) {
        this.itemClass = typeClass;
    }

    public ItemInfo readItem(Parcel in) {
        try {
            // This needs an accessible no-argument constructor. Any failure, including one thrown
            // while reading the parcel, surfaces as a RuntimeException naming the class.
            ItemInfo instance = (ItemInfo) itemClass.newInstance();
            instance.readFromParcel(in);
            return instance;
        } catch (Exception e) {
            throw new RuntimeException("Instance " + itemClass.getSimpleName() + " error!");
        }
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return readItem(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newItemArray(size);
    }

    public ItemInfo[] newItemArray(int size) {
        // The array's element type is itemClass itself, so the cast succeeds only when itemClass
        // is ItemInfo or a subclass of it.
        return (ItemInfo[]) Array.newInstance(itemClass, size);
    }
}
