package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;

import cn.belrotor.launcher2.cache.IconCallback;
import cn.belrotor.launcher2.cache.ItemCache;

/**
 * Base of every launcher item: one row of the favorites table. container is -100 for the
 * desktop, -200 for the dock, or the id of the folder that holds the item; position is the cell
 * index on its screen.
 */
public class ItemInfo extends SortableItem implements Parcelable, LaunchableItem {
    protected long id = -1;
    protected long container = -100;
    protected int screen;
    protected int position;
    protected String title;
    protected Intent intent;
    protected boolean custom;
    protected double clickFrequency = -1;
    protected long addedTime;
    protected long taskbarOrder = -1;
    private String themeIconUri;
    private boolean dirty;
    private int count;
    private int downloadProgress;
    private IconCallback callback;
    private BubbleTextView view;

    ItemInfo() {
    }

    /**
     * values maps column names to cursor indexes; the row itself is read by restoreFromCursor.
     */
    public ItemInfo(ContentValues values) {
    }

    public ItemInfo(Intent intent) {
        this.intent = intent;
    }

    public void restoreFromCursor(LauncherApplication app, Cursor c, ContentValues cv) {
        id = c.getLong(cv.getAsInteger("_id"));
        container = c.getLong(cv.getAsInteger("container"));
        screen = c.getInt(cv.getAsInteger("screen"));
        position = c.getInt(cv.getAsInteger("position"));
        title = c.getString(cv.getAsInteger("title"));
        taskbarOrder = c.getLong(cv.getAsInteger("taskbarOrder"));
    }

    public void readFromParcel(Parcel in) {
        id = in.readLong();
        container = in.readLong();
        screen = in.readInt();
        position = in.readInt();
        title = in.readString();
        String uri = in.readString();
        try {
            intent = uri == null ? null : Intent.parseUri(uri, 0);
        } catch (URISyntaxException e) {
            intent = null;
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeLong(container);
        out.writeInt(screen);
        out.writeInt(position);
        out.writeString(title);
        out.writeString(intent == null ? null : intent.toUri(0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    void fillValues(ContentValues values) {
        values.put("intent", intent == null ? null : intent.toUri(0));
        values.put("title", title);
    }

    void fillValuesWithPlacement(ContentValues values, long container, int screen, int position) {
        fillValues(values);
        values.put("container", container);
        values.put("screen", screen);
        values.put("position", position);
    }

    public static void writeBitmap(ContentValues values, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        values.put("icon", out.toByteArray());
    }

    public Bitmap getIconBitmap(LauncherApplication app, ItemCache cache) {
        return null;
    }

    public double getClickFrequency(Context ctx) {
        return clickFrequency;
    }

    /** The title is the item's sort key (ItemTitleComparator). */
    @Override
    public String getSortKey() {
        return getTitle();
    }

    /** No home-screen item is pinned: its rank alone places it. */
    @Override
    public boolean isPinned() {
        return false;
    }

    /** Opened per day (getClickFrequency); -1 for an item that is never opened (a folder). */
    @Override
    public double getDensity(Context context) {
        return getClickFrequency(context);
    }

    @Override
    public String getLabel() {
        return getTitle();
    }

    /** The rank by use: opened per hundred days at the item's rate (getDensity). */
    @Override
    public int getRank() {
        return (int) Math.round(getDensity(LauncherModel.application) * 100);
    }

    /**
     * update also stores the title in the item's row.
     */
    public void setTitle(String title, boolean update) {
        this.title = title;
        if (update) {
            ContentValues values = new ContentValues();
            values.put("title", title);
            ItemCache.getInstance(LauncherModel.application).saveItem(this, values);
        }
    }

    public String getTitle() {
        return title;
    }

    /** A label that the item shows for now (a promoted app's download state); it is not stored. */
    public void setTitle(CharSequence title) {
        setTitle(title == null ? null : title.toString(), false);
    }

    /** loaded: the item's view shows the item's title from now on. */
    public void setTitleLoaded(boolean loaded) {
        if (loaded && view != null) {
            view.setText(getTitle());
        }
    }

    public boolean isCustom() {
        return custom;
    }

    public void setDetached(boolean detached) {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getContainer() {
        return container;
    }

    public void setContainer(long container) {
        this.container = container;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setCallback(IconCallback callback) {
        this.callback = callback;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** The number shown on the item's badge. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** 1..101 draws a progress bar of 0..100 % (a download), 0 none. */
    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * An item of an installed app (AppItemInfo): it is deleted with its package, never by the
     * user, so it shows neither the delete mark nor the shortcut badge. Every other item is the
     * user's to remove from the home screen.
     */
    public boolean isDeletedWithPackage() {
        return false;
    }

    public void bindView(BubbleTextView view) {
        this.view = view;
    }

    public void unbindView(BubbleTextView view) {
        if (this.view == view) {
            this.view = null;
        }
    }

    /** The items this one holds, or null for an item that holds none. */
    public ArrayList getContainerItems() {
        return null;
    }

    public boolean isPromoApp() {
        return false;
    }

    public String getThemeIconUri() {
        return themeIconUri;
    }

    public void setThemeIconUri(String uri) {
        this.themeIconUri = uri;
    }
}
