package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for Android's media store, which Robolectric lacks: a provider for authority "media"
 * over one SQLite table of files, serving content://media/external/images/media and
 * content://media/external/file alike, and a row by its id appended to either. The start and the
 * tests register it with Robolectric; the app's manifest does not.
 */
public class MediaStoreProvider extends ContentProvider {
    static final String TABLE = "files";
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, orientation INTEGER DEFAULT 0, date_modified INTEGER, mime_type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A trailing id replaces any given selection; Android's media store combines both.
        if (uri.getLastPathSegment().matches("\\d+")) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Like Android's, the bucket is the file's folder: its lower-cased path's hash and its name. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File folder = new File(values.getAsString("_data")).getParentFile();
        values.put("bucket_id", folder.getAbsolutePath().toLowerCase().hashCode());
        values.put("bucket_display_name", folder.getName());
        return ContentUris.withAppendedId(uri, db.insert(TABLE, null, values));
    }

    /** Removes the matching rows and, like Android's, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The uri's id is ignored; only selection picks rows, here and in update.
        try (Cursor cursor = db.query(TABLE, new String[]{"_data"}, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
