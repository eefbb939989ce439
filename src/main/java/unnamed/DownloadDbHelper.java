/*
 * Opens the download SQLite database and creates its one download_info table. The table's info
 * column holds the JSON text that DownloadStore reads and rewrites.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DownloadDbHelper extends SQLiteOpenHelper{

    private static final String TAG=DownloadDbHelper.class.getName();

    /**
     * With AUTOINCREMENT, the first inserted row gets id 1, and DownloadStore.putString updates by
     * that id.
     */
    private final String[] createStatements={"CREATE TABLE download_info("+"id integer PRIMARY KEY AUTOINCREMENT,"+"info varchar(20)"+")"};

    public DownloadDbHelper(Context context, String dbname, SQLiteDatabase.CursorFactory cursorFactory, int version){
        super(context, dbname, cursorFactory, version);
    }

    private void execAll(SQLiteDatabase db,String sqls[]){
        Log.i(TAG, "i=");
        for (int i=0;i<sqls.length;++i){
            db.execSQL(sqls[i]);
            Log.i(TAG, "i="+i);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        execAll(db, createStatements);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        System.out.println("oldVersion = "+ oldVersion+ " newVersion = "+newVersion);
    }
}
