/*
 * Keeps a SQLite store of devices keyed by a unique MAC address, with name, IP and code columns,
 * plus a history table that this class only clears. getInstance hands out a single shared
 * instance. Its insert, find, save, update and clear methods are synchronized on that instance and
 * get the cached connection through getWritableDb or getReadableDb. Each of them closes the
 * connection before returning, so the next call reopens it. saveDevice performs an upsert by
 * looking the MAC up and then calling updateCode or insertDevice, which take the same monitor
 * again.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalvobex.jolimark_inkjct.bean.DevInfo;

public class DeviceDbHelper extends SQLiteOpenHelper {

    /**
     * Created lazily under the class lock in getInstance and never replaced afterwards.
     */
    private static DeviceDbHelper instance;
    /**
     * Connection cached by getWritableDb and getReadableDb. The data methods close it after use,
     * so it is usually reopened on the next call.
     */
    SQLiteDatabase database;
    /**
     * Used in the queries and the drop statement. The CREATE statements spell the name users out
     * literally.
     */
    private static String tableName = "users";

    private DeviceDbHelper(Context context) {
        // Schema version 3. An older file on disk runs onUpgrade, and a missing file runs
        // onCreate.
        super(context, "jolimark_udp.dd", null, 3);
    }

    /**
     * Only the context from the first call is used to build the helper. Contexts passed later are
     * ignored.
     */
    public static synchronized DeviceDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceDbHelper(context);
        }
        return instance;
    }

    public synchronized boolean insertDevice(DevInfo info) {
        SQLiteDatabase database = getWritableDb();
        // Creates the users table before inserting if it is missing from the open database.
        if (!tableExists(database, tableName)) {
            database.execSQL("create table if not exists users(id INTEGER PRIMARY KEY AUTOINCREMENT, name char(20) not null, mac char(30) not null UNIQUE, ip char(20), code char(8))");
        }
        ContentValues values = new ContentValues();
        values.put("name", info.name);
        values.put("mac", info.mac);
        values.put("ip", info.ip);
        values.put("code", info.code);
        // insert returns -1 on failure, for example when the MAC already exists and hits the
        // UNIQUE constraint, and this gives false.
        boolean result = database.insert(tableName, null, values) != -1;
        database.close();
        return result;
    }


    public synchronized DevInfo findDevice(String mac) {
        // A null or empty MAC returns null without opening the database.
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        DevInfo info = null;
        SQLiteDatabase database = getWritableDb();
        Cursor cursor = database.query(tableName, null, "mac=?", new String[]{mac}, null, null, null);
        if (cursor != null) {
            // Only the first matching row is read, and the UNIQUE mac column allows at most one.
            // Columns 1 to 4 are name, mac, ip and code, following id at 0 in the CREATE order.
            if (cursor.moveToNext()) {
                info = new DevInfo();
                info.name = cursor.getString(1);
                info.mac = cursor.getString(2);
                info.ip = cursor.getString(3);
                info.code = cursor.getString(4);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return info;
    }

    /**
     * Counts sqlite_master rows of type table with the given name, and any count above zero means
     * the table exists. Unlike the data methods, it is not synchronized and leaves the given
     * database open.
     */
    public boolean tableExists(SQLiteDatabase mDatabase, String tableName) {
        Cursor cursor = mDatabase.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =? ",
                new String[]{String.valueOf(tableName)});
        boolean result = false;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        }
        if (cursor != null) {
            cursor.close();
        }
        return result;

    }

    /**
     * For a MAC that is already stored, only its code is rewritten, so the name and ip in info are
     * not saved. A new MAC is inserted with all four fields. The nested call closes the connection
     * itself, and this method then closes it again.
     */
    public synchronized boolean saveDevice(DevInfo info) {
        SQLiteDatabase database = getWritableDb();
        boolean result = false;
        Cursor cursor = database.query(tableName, null, "mac=?", new String[]{info.mac}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            result = updateCode(info.mac, info.code);
        } else {
            result = insertDevice(info);
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return result;
    }

    public synchronized boolean updateCode(String mac, String newCode) {
        SQLiteDatabase database = getWritableDb();
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("code", newCode);
        // update reports how many rows changed. A MAC with no matching row changes zero rows and
        // still gives true here.
        if (database.update(tableName, values, "mac=?", new String[]{mac}) != -1) {
            result = true;
        }
        database.close();
        return result;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install builds both tables at the current schema version.
        db.execSQL("create table if not exists users(id INTEGER PRIMARY KEY AUTOINCREMENT, name char(20) not null, mac char(30) not null UNIQUE, ip char(20), code char(8))");
        db.execSQL("create table if not exists history(id INTEGER PRIMARY KEY AUTOINCREMENT, name text not null UNIQUE)");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.isReadOnly();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from version 1 drops users and rebuilds it, which discards every stored
        // device.
        if (oldVersion < 2) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            db.execSQL("create table if not exists users(id INTEGER PRIMARY KEY AUTOINCREMENT, name char(20) not null, mac char(30) not null UNIQUE, ip char(20), code char(8))");
        }
        // Adds the history table. Going from version 1 to 3 runs both blocks in order.
        if (oldVersion < 3) {
            db.execSQL("create table if not exists history(id INTEGER PRIMARY KEY AUTOINCREMENT, name text not null UNIQUE)");
        }

    }

    /**
     * Returns the cached connection when it is open and writable, and opens a new one only when
     * none is open. An open read-only connection is returned as it is. After an exception the
     * field is returned unchanged, possibly null.
     */
    private synchronized SQLiteDatabase getWritableDb() {
        try {
            if (database != null && database.isOpen() && !database.isReadOnly()) {
                return database;
            }
            if (database == null || !database.isOpen()) {
                database = getWritableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return database;
    }

    /**
     * Returns any open cached connection, writable or not, and otherwise opens one through
     * getReadableDatabase. Errors are printed and the field is returned as it stands.
     */
    public synchronized SQLiteDatabase getReadableDb() {
        try {
            if (database != null && database.isOpen()) {
                return database;
            }
            if (database == null || !database.isOpen()) {
                database = getReadableDatabase();
            }
        } catch (Exception el) {
            el.printStackTrace();
        }
        return database;
    }

    /**
     * Deletes every history row through the shared connection, then closes it.
     */
    public synchronized void clearHistory() {
        SQLiteDatabase database = getReadableDb();
        database.execSQL("delete from history");
        database.close();
    }



}
