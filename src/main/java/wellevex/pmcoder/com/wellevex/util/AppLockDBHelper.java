/*
 * Creates the SQLite database applockpk.db at version 1 with one table, applockpkgs, that holds an
 * autoincrement id and a package name for each locked app.
 */
package wellevex.pmcoder.com.wellevex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppLockDBHelper extends SQLiteOpenHelper{

    public AppLockDBHelper(Context context) {
        super(context, "applockpk.db", null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // packagename has no unique constraint; AppLockPkgDAO.addPackage avoids duplicates by
        // checking first.
        db.execSQL("CREATE TABLE applockpkgs (_id integer primary key autoincrement," +
                "packagename varchar(60))");
    }

    /**
     * Nothing runs on upgrade, so raising the version number leaves the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
