package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;

import cn.belrotor.launcher2.cache.ItemCache;

/**
 * A folder on the home screen. Its items have the folder's id as container and their index in
 * the folder as position. The icon is the folder bitmap with the first nine items drawn small in
 * a 3x3 grid over it.
 */
public class FolderInfo extends ItemInfo {
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(FolderInfo.class);
    public static final int MAX_ITEMS = 12;
    private static final int PREVIEW_ITEMS = 9;
    private static int iconWidth = 1;
    private static int iconHeight = 1;

    private final ArrayList contents = new ArrayList();
    private Bitmap preview;

    FolderInfo() {
    }

    public FolderInfo(ContentValues values) {
        super(values);
    }

    public FolderInfo(Intent intent) {
        super(intent);
    }

    public static void setIconSize(int w, int h) {
        iconWidth = w;
        iconHeight = h;
    }

    public static Bitmap getFolderBitmap() {
        return ItemCache.getInstance(LauncherModel.application).getIcon(FolderInfo.class.getName()).getBitmap();
    }

    /** The preview frame grown from nothing (0) to the whole icon (1). */
    public static Rect getFrameRect(float fraction) {
        return new Rect(0, 0, Math.round(iconWidth * fraction), Math.round(iconHeight * fraction));
    }

    /** Where the preview of the item in this slot sits inside the icon. */
    public static int[] getPreviewOffset(int slot) {
        int cell = iconWidth / 3;
        return new int[] { (slot % 3) * cell, (slot / 3 % 3) * cell };
    }

    /**
     * Makes a folder in the item's place, stores it and moves the item into it.
     */
    public static FolderInfo createFolder(Launcher launcher, AtomItemInfo item, String name) {
        ItemCache cache = ItemCache.getInstance(LauncherModel.application);
        FolderInfo folder = (FolderInfo) cache.createItemFromIntent(cache.newFolderIntent(false));
        folder.title = name;
        LauncherModel.addItemToDb(LauncherModel.application, folder, item.getContainer(), item.getScreen(), item.getPosition());
        folder.addItem(item);
        return folder;
    }

    public int getItemCount() {
        return contents.size();
    }

    public AtomItemInfo getItem(int index) {
        return (AtomItemInfo) contents.get(index);
    }

    public Collection getContents() {
        return contents;
    }

    @Override
    public ArrayList getContainerItems() {
        return contents;
    }

    public boolean contains(AtomItemInfo item) {
        return contents.contains(item);
    }

    /** Adds the item as the last one and stores its new place. */
    public void addItem(AtomItemInfo item) {
        contents.add(item);
        LauncherModel.moveItemInDatabase(LauncherModel.application, item, id, 0, contents.size() - 1);
        setIconDirty(true);
    }

    public void removeItem(AtomItemInfo item) {
        contents.remove(item);
        setIconDirty(true);
    }

    /** Takes the item out and puts it where the folder is. */
    public void setItem(AtomItemInfo item) {
        removeItem(item);
        item.setContainer(container);
        item.setScreen(screen);
        item.setPosition(position);
    }

    public boolean isFull() {
        return contents.size() >= MAX_ITEMS;
    }

    public boolean isFullFolder() {
        return isFull();
    }

    public boolean isEmpty() {
        return contents.isEmpty();
    }

    /** A folder that was never stored. */
    public boolean isInvalid() {
        return id == -1;
    }

    public boolean isPreviewItem(AtomItemInfo item) {
        int index = contents.indexOf(item);
        return index >= 0 && index < PREVIEW_ITEMS;
    }

    public void setIconDirty(boolean dirty) {
        if (dirty) {
            // the icon, drawn with the preview, is made anew when next asked for
            preview = null;
            ItemCache.getInstance(LauncherModel.application).refreshItem(this);
        }
        setDirty(dirty);
    }

    public void prepare() {
        getPreviewBitmap();
    }

    public void release() {
        preview = null;
    }

    /** The key of this folder's own icon among the cache's named bitmaps (ItemCache.getIcon). */
    public String getIconKey() {
        return String.valueOf(hashCode());
    }

    public Bitmap getPreviewBitmap() {
        if (preview == null) {
            preview = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(preview);
            ItemCache cache = ItemCache.getInstance(LauncherModel.application);
            int cell = iconWidth / 3;
            int pad = cell / 8;
            for (int i = 0; i < contents.size() && i < PREVIEW_ITEMS; i++) {
                BindCallback icon = cache.getItemDrawable((ItemInfo) contents.get(i));
                if (icon != null && icon.getBitmap() != null) {
                    int[] xy = getPreviewOffset(i);
                    canvas.drawBitmap(icon.getBitmap(), null,
                            new Rect(xy[0] + pad, xy[1] + pad, xy[0] + cell - pad, xy[1] + cell - pad), null);
                }
            }
        }
        return preview;
    }

    /** The folder bitmap with the preview drawn over it. */
    @Override
    public Bitmap getIconBitmap(LauncherApplication app, ItemCache cache) {
        Bitmap folder = getFolderBitmap();
        Bitmap icon = folder.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(icon).drawBitmap(getPreviewBitmap(), 0, 0, null);
        cache.addBitmapToCache(getIconKey(), icon);
        return icon;
    }
}
