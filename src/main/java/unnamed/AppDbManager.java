/*
 * Keeps one handle on the rp.db database and reads or replaces the app names in its apps table.
 * The constructor opens the database at once, so clearTable, saveApps and getApps rely on database
 * being set. After close, openDatabase must run again before any further call.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppDbManager {

    private static final String logTag= AppDbManager.class.getName();

    /**
     * Handed to the helper as the schema version. Raising it makes SQLiteOpenHelper call
     * onUpgrade, which alters no tables.
     */
    private static int dbVersion =1;

    private Context context=null;

    private SQLiteDatabase database = null;
    private AppDbHelper dbHelper=null;

    public AppDbManager(Context ctx){
        context = ctx;
        openDatabase();
    }

    /** Opens the database for writing, falling back to read-only access. */
    public void openDatabase() {
        this.dbHelper = new AppDbHelper(context, "rp.db", null, dbVersion);
        try {
            database = dbHelper.getWritableDatabase() ;
        } catch (Exception ex) {
            Log.d(logTag, "open:" + ex.getMessage());
            database = dbHelper.getReadableDatabase() ;
        }
    }

    /** Deletes all rows of the table and resets its autoincrement counter. */
    public void clearTable(String tableName){
        database.delete(tableName, null, null);
        // AUTOINCREMENT keeps the last used id in sqlite_sequence, so setting seq to 0 makes the
        // next insert get id 1 again.
        String sql = "update sqlite_sequence set seq=0 where name=?";
        database.execSQL( sql, new Object[]{tableName} );
    }

    /** Replaces the stored app names with the given list. */
    public void saveApps(List apps){
        // The delete and the inserts share one transaction, so their changes are committed
        // together at endTransaction because setTransactionSuccessful ran first.
        database.beginTransaction();
        clearTable("apps") ;


        for (int i=0;i<apps.size();i++){
            ContentValues values = new ContentValues();
            values.put("name", (String)apps.get(i));
            AppLog.log(logTag,"apps.get(i) = "+(String)apps.get(i));
            database.insert("apps", "name", values);
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }


    public void close(){
        dbHelper.close();
        database.close();
    }

    public List getApps(){
        List result = new ArrayList();
        Cursor c = null ;
        try{
            c = database.query("apps", null, null, null, null, null, null);

            while (c.moveToNext()) {
                result.add( c.getString(c.getColumnIndex("name")));
            }
            c.close();
        }catch(Exception ex){
            AppLog.log(logTag, "getApps: " + ex.getMessage());
        }
        return result ;

    }


}
