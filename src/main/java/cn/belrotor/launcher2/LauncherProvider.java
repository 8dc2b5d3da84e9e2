/*
 * Serves one SQLite database to content URIs. Each operation turns its URI and selection into a
 * table, a where clause and arguments through SqlArguments, then runs on the writable database
 * from the shared helper. A write that changes rows then calls sendNotify, which tells observers
 * of the table URI. getDatabase reads a static field that only onCreate sets, so callers elsewhere
 * need the provider to have been created first.
 */
package cn.belrotor.launcher2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * The launcher's settings database behind content://cn.belrotor.launcher7pro.settings: the
 * tables favorites, applock, userclicks and customicon. A URI names a table, optionally followed
 * by a row id; "?notify=false" writes without telling observers.
 */
public class LauncherProvider extends ContentProvider {
    private static final String DATABASE_NAME = "launcher.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Static so getDatabase can reach it without a provider instance; it stays null until onCreate
     * runs, and an earlier getDatabase call throws NullPointerException.
     */
    private static SQLiteOpenHelper openHelper;

    @Override
    public boolean onCreate() {
        openHelper = new DatabaseHelper(getContext());
        return true;
    }

    public static SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        // Each requested column is a quoted identifier; a name that names no column reads as its text.
        String[] columns = null;
        if (projection != null) {
            columns = new String[projection.length];
            for (int i = 0; i < projection.length; i++) {
                columns[i] = '"' + projection[i] + '"';
            }
        }
        Cursor c = getDatabase().query(args.table, columns, args.where, args.args, null, null, sortOrder);
        // The cursor watches the request URI, while writes notify the table URI (see sendNotify).
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SqlArguments args = new SqlArguments(uri, null, null);
        // SQLiteDatabase.insert returns -1 on failure, which leads to a null result and no
        // notification.
        long rowId = getDatabase().insert(args.table, null, values);
        if (rowId < 0) {
            return null;
        }
        // Built from the table name alone, so any row id or query in the request URI is dropped; a
        // new row 12 in favorites yields the favorites table URI plus "/12".
        Uri result = ContentUris.withAppendedId(tableUri(args.table), rowId);
        sendNotify(uri);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        int count = getDatabase().delete(args.table, args.where, args.args);
        // A delete that matches no row notifies nobody; update below follows the same rule.
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        int count = getDatabase().update(args.table, values, args.where, args.args);
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    private void sendNotify(Uri uri) {
        // A missing notify parameter or any value but "false" notifies. The first path segment
        // picks the table URI, so a write through a row URI such as favorites/7 reaches observers
        // of favorites.
        if (!"false".equals(uri.getQueryParameter("notify"))) {
            getContext().getContentResolver().notifyChange(tableUri(uri.getPathSegments().get(0)), null);
        }
    }

    private static Uri tableUri(String table) {
        return Uri.parse("content://cn.belrotor.launcher7pro.settings/" + table);
    }

    /** The table of a URI, and with a row id the selection "_id=?". */
    private static class SqlArguments {
        final String table;
        final String where;
        final String[] args;

        SqlArguments(Uri uri, String where, String[] args) {
            // The first segment is the table and a second one is a row id; any further segments
            // are ignored. With a row id the caller's selection and arguments are discarded, so
            // favorites/7 gives "_id=?" with {"7"}. A URI with no path segment makes get(0) throw.
            List segments = uri.getPathSegments();
            table = (String) segments.get(0);
            if (segments.size() == 1) {
                this.where = where;
                this.args = args;
            } else {
                this.where = "_id=?";
                this.args = new String[] { (String) segments.get(1) };
            }
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(android.content.Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Inserts that leave out taskbarOrder or appWidgetId get -1 in them.
            db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, intent TEXT, container INTEGER,"
                    + " screen INTEGER, position INTEGER, title TEXT, customTitle TEXT, customIconPath TEXT,"
                    + " iconType INTEGER, icon BLOB, taskbarOrder INTEGER DEFAULT -1, appWidgetId INTEGER DEFAULT -1)");
            db.execSQL("CREATE TABLE applock (_id INTEGER PRIMARY KEY, pkgName TEXT, className TEXT)");
            db.execSQL("CREATE TABLE userclicks (_id INTEGER PRIMARY KEY, intent TEXT, package TEXT, clickTime INTEGER)");
            db.execSQL("CREATE TABLE customicon (_id INTEGER PRIMARY KEY, intent TEXT, iconName TEXT, position INTEGER,"
                    + " type INTEGER, showLabel INTEGER, roundedCorners INTEGER, shadow INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
