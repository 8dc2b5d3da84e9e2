/*
 * Watches the notes provider and reports how many notes NoteStore returns for "0" to a single
 * StateListener. register and unregister attach the observer to the context's content resolver;
 * each change triggers a recount, but only while a listener is set, and getState recounts on
 * demand.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import cn.belrotor.launcher2.hub.NoteStore;

import java.util.List;

public class NotesObserver extends ContentObserver implements StateProvider {

    Context context;

    private StateListener listener;

    private NoteStore noteStore;

    /**
     * The handler passed here decides which thread receives onChange.
     */
    public NotesObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        noteStore = new NoteStore(this.context);
    }

    public void register() {
        // notifyForDescendants is true, so changes under any path below the note URI also trigger
        // onChange.
        context.getContentResolver().registerContentObserver(Uri.parse("content://mobi.ralvoto.launcher7pro.notes/note"), true, this);
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    public int getNoteCount() {
        List notes = noteStore.getNotes("0");
        if (notes == null || "".equals(notes)) {
            return 0;
        }
        return notes.size();
    }

    @Override
    public void onChange(boolean selfChange) {
        if (listener != null) {
            notifyState(this, getNoteCount());
        }
    }

    @Override
    public void setListener(StateListener listener) {
        // The first listener is kept until clearListener, which drops it whatever argument is
        // passed.
        if (this.listener == null) {
            this.listener = listener;
        }
    }

    @Override
    public void clearListener(StateListener listener) {
        this.listener = null;
    }

    public void notifyState(Object object, Object state) {
        if (listener != null) {
            // The logged count is a separate query from the state value passed in, so each
            // notification queries the store twice.
            System.out.println("getState-->" + getNoteCount());
            listener.onStateChanged(object, state);
        }
    }

    @Override
    public Object getState(Object object) {
        System.out.println("getState-->" + getNoteCount());
        return getNoteCount();
    }
}
