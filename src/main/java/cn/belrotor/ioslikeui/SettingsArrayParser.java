package cn.belrotor.ioslikeui;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a settings list from a string-array. Each row is a block between the begin and the end
 * marker (the single entries of the two marker arrays) holding key, type, title and optionally
 * value; an entry outside the blocks is the list's description.
 */
public class SettingsArrayParser {
    private final Resources resources;
    private final String begin;
    private final String end;

    private SettingsArrayParser(Context context, int beginArrayId, int endArrayId) {
        resources = context.getResources();
        begin = resources.getStringArray(beginArrayId)[0];
        end = resources.getStringArray(endArrayId)[0];
    }

    public static SettingsArrayParser getInstance(Context context, int beginArrayId, int endArrayId) {
        return new SettingsArrayParser(context, beginArrayId, endArrayId);
    }

    public List parseItems(int arrayId) {
        List items = new ArrayList();
        List<String> block = null;
        for (String entry : resources.getStringArray(arrayId)) {
            if (entry.equals(begin)) {
                block = new ArrayList<String>();
            } else if (entry.equals(end)) {
                items.add(new SettingsItem(block.get(0), Integer.parseInt(block.get(1)), null, block.get(2),
                        block.size() > 3 ? block.get(3) : null, null));
                block = null;
            } else if (block != null) {
                block.add(entry);
            }
        }
        return items;
    }

    public String parseDescription(int arrayId) {
        boolean inBlock = false;
        for (String entry : resources.getStringArray(arrayId)) {
            if (entry.equals(begin)) {
                inBlock = true;
            } else if (entry.equals(end)) {
                inBlock = false;
            } else if (!inBlock) {
                return entry;
            }
        }
        return null;
    }
}
