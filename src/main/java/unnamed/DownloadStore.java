/*
 * Keeps a map from package name to notification id as one JSON object, stored in a single text row
 * of download_info. Every operation reads the whole row, changes the parsed object and writes it
 * back. The constructor opens the database, so each instance needs close after use.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadStore {

    private static final String TAG = DownloadStore.class.getName();
    private static int DB_VERSION = 1;
    private Context context = null;
    public SQLiteDatabase database = null;
    private DownloadDbHelper helper = null;

    public DownloadStore(Context context) {
        this.context = context;
        open();
    }

    public int remove(String key) {
        return execute(key, 0, 1);
    }

    public int add(String key, int value) {
        return execute(key, value, 0);
    }

    /**
     * flag 0 stores key→value, 1 removes the key, and 2 looks it up. It returns 1 when an add or
     * remove wrote the row, the stored value for a found key, and 0 otherwise. For example, after
     * add("com.a", 10001), contains("com.a") returns 10001. A stored value of 0 looks the same as
     * a missing key.
     */
    public synchronized int execute(String key, int value, int flag) {

        String str = queryString("download_info", "info");
        int rt = 0;
        try {
            JSONObject json;
            // An empty string means there is no row yet or the query failed.
            if (str.equals("")) {
                json = new JSONObject();
            } else {
                json = new JSONObject(str);
            }
            switch (flag) {
                case 0:
                    json.put(key, value);
                    putString("download_info", "info", json.toString());
                    rt = 1;
                    AppLog.info(TAG, "add：" + key + "   " + value);
                    break;
                case 1:
                    if (json.has(key)) {
                        json.remove(key);
                        putString("download_info", "info", json.toString());
                        rt = 1;
                        AppLog.info(TAG, "remove：" + key);
                    }
                    break;
                case 2:
                    if (json.has(key)) {
                        rt = json.getInt(key);
                        AppLog.info(TAG, "has：" + key);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rt;
    }

    /**
     * Reads the named column from the first row only; a missing table, column or row yields an
     * empty string.
     */
    public String queryString(String table, String rowName) {
        String s = "";
        try {
            Cursor cursor = database.query(table, null, null, null, null, null, null);
            if (cursor.moveToNext()) {
                s = cursor.getString(cursor.getColumnIndex(rowName));
            }
            cursor.close();
        } catch (Exception ex) {
            Log.i(TAG, "queryString: " + ex.getMessage());
            s = "";
        }
        return s;
    }

    /**
     * Falls back to a read-only handle when no writable one can be opened. Writes then fail inside
     * putString's catch.
     */
    public synchronized void open() {
        helper = new DownloadDbHelper(context, "download.db", null, DB_VERSION);
        try {
            database = helper.getWritableDatabase();
        } catch (Exception ex) {
            Log.d(TAG, "open:" + ex.toString());
            database = helper.getReadableDatabase();
        }
    }

    public void putString(String table, String rowName, String value) {
        try {
            Cursor cursor = database.query(table, null, null, null, null, null, null);
            ContentValues values = new ContentValues();
            values.put(rowName, value);
            // An existing row is updated where its id is 1. Otherwise the first row is inserted,
            // and AUTOINCREMENT gives it id 1.
            if (cursor.moveToNext()) {
                database.update(table, values, "id=?", new String[]{"1"});
            } else {
                database.insert(table, rowName, values);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.d(TAG, "update: " + ex.getMessage());
        }
    }

    public int contains(String key) {
        return execute(key, 0, 2);
    }

    public void close() {
        helper.close();
        database.close();
    }
}
