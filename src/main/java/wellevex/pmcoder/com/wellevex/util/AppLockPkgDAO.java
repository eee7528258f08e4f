/*
 * Stores and queries the locked package names in the applockpkgs table. Each method gets its own
 * database from AppLockDBHelper and closes it again before returning, so calls share no open
 * connection. addPackage calls findPackage first, so the two open the database one after the
 * other.
 */
package wellevex.pmcoder.com.wellevex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AppLockPkgDAO {
    private AppLockDBHelper appLockDBHelper;
    private Context context;

    public AppLockPkgDAO(Context context) {
        this.context = context;
        appLockDBHelper = new AppLockDBHelper(context);
    }

    public boolean findPackage(String packagename) {
        boolean isPackage = false;
        SQLiteDatabase sqLiteDatabase = appLockDBHelper.getReadableDatabase();
        if (sqLiteDatabase.isOpen()) {
            Cursor cursor = sqLiteDatabase.rawQuery("select packagename from  applockpkgs where" +
                    " packagename = ?",new String[]{packagename});
            // True as soon as one matching row exists.
            if(cursor.moveToNext()) {
                isPackage = true;
            }
        cursor.close();
        sqLiteDatabase.close();
        }
        return isPackage ;
    }

    public void addPackage(String packagename) {
        // The lookup keeps the same package from being inserted twice, because the table itself
        // allows duplicate names.
        if (!findPackage(packagename)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("packagename",packagename);
            SQLiteDatabase sqLiteDatabase = appLockDBHelper.getWritableDatabase();
            sqLiteDatabase.insert("applockpkgs",null,contentValues);
            sqLiteDatabase.close();
        }
    }

    public void deletePackage(String packagename) {
        SQLiteDatabase sqLiteDatabase = appLockDBHelper.getWritableDatabase();
        if (sqLiteDatabase.isOpen()) {
            // Deletes every row with this name, including any duplicates.
            sqLiteDatabase.delete("applockpkgs","packagename = ?", new String[]{packagename});
            sqLiteDatabase.close();
        }
    }

    public List<String> getAllPkgsName() {
        List<String> packageNameList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = appLockDBHelper.getReadableDatabase();
        // If the database is not open, an empty list is returned.
        if (sqLiteDatabase.isOpen()) {
            Cursor cursor = sqLiteDatabase.rawQuery("select packagename from applockpkgs",null);
            while (cursor.moveToNext()) {
                String pkgName = cursor.getString(0);
                packageNameList.add(pkgName);
            }
            cursor.close();
            sqLiteDatabase.close();

        }
        return packageNameList;
    }


}
