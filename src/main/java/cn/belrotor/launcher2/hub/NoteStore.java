package cn.belrotor.launcher2.hub;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the notes of the note hub's provider (content://mobi.ralvoto.launcher7pro.notes/note).
 */
public class NoteStore {
    static final Uri NOTES_URI = Uri.parse("content://mobi.ralvoto.launcher7pro.notes/note");

    private final Context context;

    public NoteStore(Context context) {
        this.context = context;
    }

    /**
     * The texts of the notes in this folder ("0" is the top folder), or null when the provider is
     * not there.
     */
    public List getNotes(String folder) {
        Cursor c = context.getContentResolver().query(NOTES_URI, new String[] {"content"}, "folder=?",
                new String[] {folder}, null);
        if (c == null) {
            return null;
        }
        List notes = new ArrayList();
        while (c.moveToNext()) {
            notes.add(c.getString(0));
        }
        c.close();
        return notes;
    }
}
