/*
 * Creates the schema of a database with one apps table of autoincremented ids and names.
 * SQLiteOpenHelper calls onCreate when the database is first made, and onUpgrade only prints the
 * two version numbers without changing the schema.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDbHelper extends SQLiteOpenHelper{

    private static final String logTag= AppDbHelper.class.getName();

    private String[] createStatements = {
            "CREATE TABLE apps(id integer PRIMARY KEY AUTOINCREMENT,name varchar(20))"
    };

    public AppDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context,name,factory,version);
    }

    private void executeStatements(final SQLiteDatabase db, final String[] ddlStatements){
        AppLog.log(logTag,"i=");
        // Statements run in array order, and a failing execSQL throws, which skips every statement
        // after it.
        for( int i=0; i<ddlStatements.length; i++ ){
            db.execSQL(ddlStatements[i]);
            AppLog.log(logTag,"i="+i);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeStatements(db, createStatements);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        System.out.println( "oldVersion = " + oldVersion + " newVersion = " + newVersion );
    }

}
