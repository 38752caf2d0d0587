/*
 * Opens an SQLite database with a fixed name and version, creates the Location, Area and
 * PickUpTime tables on first open, and replaces them when the version changes. Each DAO getter
 * builds its DAO on the first call and keeps it in a field, so later calls on the same helper
 * return that same DAO. SQL errors while creating or dropping tables are printed and then
 * swallowed, so opening the database still completes.
 */
package com.hb.coffee.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.hb.coffee.model.Area;
import com.hb.coffee.model.Location;
import com.hb.coffee.model.PickUpTime;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite helper for the location, area and pickup-time tables used by DatabaseManager.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "locations.db";
    /**
     * Raising this number makes the platform call onUpgrade on the next open, and onUpgrade below
     * throws away every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * These stay null until their getter first runs; null means the DAO has not been fetched yet.
     */
    private Dao<Location, Integer> locationDao = null;
    private Dao<Area, Integer> areaDao = null;
    private Dao<PickUpTime, Integer> pickUpTimeDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // All three creations share one try block, so if one throws, the tables after it are not
        // created.
        try {
            TableUtils.createTable(connectionSource, Location.class);
            TableUtils.createTable(connectionSource, Area.class);
            TableUtils.createTable(connectionSource, PickUpTime.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops all three tables and creates them again, so stored rows are lost on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, Location.class, true);
            TableUtils.dropTable(connectionSource, Area.class, true);
            TableUtils.dropTable(connectionSource, PickUpTime.class, true);
            // The tables are rebuilt by reusing onCreate; the true flag passed to dropTable makes
            // it ignore errors, such as a table that does not exist.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Dao<Location, Integer> getLocationDao() throws SQLException {
        // getDao runs only on the first call; every later call returns the cached DAO.
        if (locationDao == null) {
            locationDao = getDao(Location.class);
        }
        return locationDao;
    }

    public Dao<Area, Integer> getAreaDao() throws SQLException {
        if (areaDao == null) {
            areaDao = getDao(Area.class);
        }
        return areaDao;
    }

    public Dao<PickUpTime, Integer> getPickUpTimeDao() throws SQLException {
        if (pickUpTimeDao == null) {
            pickUpTimeDao = getDao(PickUpTime.class);
        }
        return pickUpTimeDao;
    }
}
