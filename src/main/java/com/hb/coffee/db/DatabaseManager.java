/*
 * Wraps one DatabaseHelper in a process-wide singleton and exposes save, list, update and delete
 * calls for locations, areas and pickup times through ORMLite DAOs. init(Context) must run before
 * getInstance(), which otherwise returns null, and later init calls keep the first instance.
 * addLocation writes a whole Location tree inside one transaction, while addArea cascades to
 * addPickUpTime with no transaction. Most calls print and swallow SQLException; addLocation and
 * updateLocation rethrow it as RuntimeException, and the list methods return null after a failure.
 */
package com.hb.coffee.db;

import android.content.Context;

import com.hb.coffee.model.Area;
import com.hb.coffee.model.Location;
import com.hb.coffee.model.PickUpTime;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class DatabaseManager {

    /**
     * Set once by init and never reset; getInstance hands it out as is.
     */
    private static DatabaseManager instance;

    private DatabaseHelper helper;

    /**
     * Only the first call builds the manager; the Context passed on any later call is ignored.
     */
    public static void init(Context ctx) {
        if (null == instance) {
            instance = new DatabaseManager(ctx);
        }
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    private DatabaseManager(Context ctx) {
        helper = new DatabaseHelper(ctx);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Saves the location first, then each of its areas and their pickup times, in one transaction;
     * on a SQLException nothing is kept and a RuntimeException is thrown.
     */
    public void addLocation(final Location location) {
        try {
            // The DAOs are fetched before the transaction so the Callable can capture them as
            // finals; the location DAO's connection source scopes the transaction.
            final Dao<Location, Integer> locationDao = getHelper().getLocationDao();
            final Dao<Area, Integer> areaDao = getHelper().getAreaDao();
            final Dao<PickUpTime, Integer> pickUpTimeDao = getHelper().getPickUpTimeDao();
            TransactionManager.callInTransaction(locationDao.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The location row goes in first, then each area followed by its own pickup
                    // times; if any create throws inside call(), callInTransaction rolls back
                    // every earlier insert of this call.
                    locationDao.create(location);
                    for (int i = 0; i < location.getAreas().size(); i++) {
                        Area area = location.getAreas().get(i);
                        areaDao.create(area);
                        for (int j = 0; j < area.getPickUpTimes().size(); j++) {
                            pickUpTimeDao.create(area.getPickUpTimes().get(j));
                        }
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
            // Rethrown so the caller learns the tree was not saved, instead of the failure being
            // only printed.
            throw new RuntimeException(e);
        }
    }

    public List<Location> getAllLocations() {
        // Stays null if the query throws, so callers get null rather than an empty list on error.
        List<Location> contacts = null;
        try {
            Dao<Location, Integer> locationDao = getHelper().getLocationDao();

            contacts = locationDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contacts;
    }

    public void addArea(Area location) {
        try {
            Dao<Area, Integer> locationDao = getHelper().getAreaDao();
            locationDao.create(location);
            // Each pickup time goes through addPickUpTime, which catches its own SQLException, so
            // a failed one is printed and the loop moves on; the area row stays saved either way.
            for (int i = 0; i < location.getPickUpTimes().size(); i++) {
                addPickUpTime(location.getPickUpTimes().get(i));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Area> getAllAreas() {
        List<Area> contacts = null;
        try {
            Dao<Area, Integer> locationDao = getHelper().getAreaDao();

            contacts = locationDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contacts;
    }

    public void addPickUpTime(PickUpTime location) {
        try {
            Dao<PickUpTime, Integer> locationDao = getHelper().getPickUpTimeDao();
            locationDao.create(location);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<PickUpTime> getAllPickUpTimes() {
        List<PickUpTime> contacts = null;
        try {
            Dao<PickUpTime, Integer> locationDao = getHelper().getPickUpTimeDao();

            contacts = locationDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * deleteById removes the Location row with that id; no area or pickup-time DAO is called here.
     */
    public void deleteLocation(int locationId) {
        try {
            Dao<Location, Integer> locationDao = getHelper().getLocationDao();
            locationDao.deleteById(locationId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * update writes the row matched by the object's id; unlike deleteLocation, a failure is
     * rethrown as RuntimeException.
     */
    public void updateLocation(Location location) {
        try {
            Dao<Location, Integer> locationDao = getHelper().getLocationDao();
            locationDao.update(location);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
