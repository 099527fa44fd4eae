/*
 * Thin wrapper over the ORMLite Dao for DBOrderInfo rows, taken from the shared OrderDbHelper.
 * Every operation catches SQLException and only prints it, so callers see no error: writes
 * silently do nothing, and reads give null or an empty list. If getting the Dao fails in the
 * constructor, orderDao stays null and later calls throw NullPointerException, which is not
 * caught.
 */
package com.garvobex.onesdk.google.db;

import android.content.Context;

import com.garvobex.sdk.util.BtsdkLog;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OrderDao {
    private Dao<DBOrderInfo, String> orderDao;
    private OrderDbHelper dbHelper;

    public OrderDao(Context context) {
        try {
            dbHelper = OrderDbHelper.getInstance(context);
            orderDao = dbHelper.getDao(DBOrderInfo.class);
        } catch (SQLException e) {
            BtsdkLog.e(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A row whose orderId already exists makes the insert fail with a caught SQLException;
     * createOrUpdate replaces instead.
     */
    public void add(DBOrderInfo orderInfo) {
        try {
            orderDao.create(orderInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(DBOrderInfo orderInfo) {
        try {
            orderDao.delete(orderInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteById(String orderId) {
        try {
            orderDao.deleteById(orderId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(DBOrderInfo orderInfo) {
        try {
            orderDao.update(orderInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void createOrUpdate(DBOrderInfo orderInfo) {
        try {
            orderDao.createOrUpdate(orderInfo);
        } catch (SQLException e) {
            BtsdkLog.e(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no row has this id and when the query fails.
     */
    public DBOrderInfo queryForId(String orderId) {
        DBOrderInfo info = null;
        try {
            info = orderDao.queryForId(orderId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Gives an empty list if the query fails.
     */
    public List<DBOrderInfo> queryForAll() {
        List<DBOrderInfo> list = new ArrayList<DBOrderInfo>();
        try {
            list = orderDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Oldest rows come first, ascending by updatetime; unlike queryForAll, this returns null on
     * failure.
     */
    public List<DBOrderInfo> queryForAllbyUpdateTime() {
        List<DBOrderInfo> list = null;
        try {
            list = orderDao.queryBuilder().orderBy("updatetime", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * The helper is a process-wide singleton, so this closes the database for every OrderDao, not
     * just this one.
     */
    public void close() {
        dbHelper.close();
    }
}
