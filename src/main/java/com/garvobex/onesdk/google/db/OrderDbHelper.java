/*
 * SQLite open helper for the SupportOrder.db database, version 1, holding a single table mapped
 * from DBOrderInfo. Access goes through one shared instance bound to the application context, and
 * Dao objects are cached by simple class name so that repeated getDao calls return the same
 * object. A change of DB_VERSION runs onUpgrade, which drops the table and recreates it empty, so
 * stored order rows do not survive a version change.
 */
package com.garvobex.onesdk.google.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garvobex.sdk.util.BtsdkLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class OrderDbHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "SupportOrder.db";
    private static final int DB_VERSION = 1;
    /**
     * Shared by every caller of getInstance, including all OrderDao objects.
     */
    private static OrderDbHelper instance;

    /**
     * Cache of Dao objects keyed by simple class name, filled by getDao.
     */
    private Map<String, Dao> daos = new HashMap<String, Dao>();

    public OrderDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized OrderDbHelper getInstance(Context context) {
        // Taking the application context keeps the singleton from holding on to a shorter-lived
        // context such as an Activity.
        context = context.getApplicationContext();
        if (instance == null) {
            synchronized (OrderDbHelper.class) {
                if (instance == null)
                    instance = new OrderDbHelper(context);
            }
        }

        return instance;
    }


    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        BtsdkLog.d("sdb onCreate");
        try {
            // The "if not exists" form lets onUpgrade call this again after dropping the table.
            TableUtils.createTableIfNotExists(connectionSource, DBOrderInfo.class);
        } catch (Exception e) {
            BtsdkLog.d("创建表失败");
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, so a missing table does not stop the recreate that
            // follows.
            TableUtils.dropTable(connectionSource, DBOrderInfo.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            BtsdkLog.d("更新表操作");
            e.printStackTrace();
        }
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daos.containsKey(className)) {
            dao = daos.get(className);
        } else {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;

    }

    @Override
    public void close() {
        super.close();

        for (String key : daos.keySet()) {
            Dao dao = daos.get(key);
        }
    }
}
