/*
 * Builds and tears down the SQLite schema for four DAO tables and hands out DaoSession objects
 * bound to one database. The constructor registers each DAO class, which puts its config into
 * daoConfigMap, and newSession passes that map on. OpenHelper creates the tables on first open.
 * DevOpenHelper handles any version change by dropping all four tables and recreating them, so
 * stored rows are lost.
 */
package com.telsabex.callshow.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to DatabaseOpenHelper; raising this number makes existing databases go through
     * onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Tables are created in this fixed order. With ifNotExists true, each statement gets IF
        // NOT EXISTS, so a repeat call skips tables that are already present.
        CollectedEntityDao.createTable(db, ifNotExists);
        ContactsEntityDao.createTable(db, ifNotExists);
        ThemeEntityDao.createTable(db, ifNotExists);
        LocalVideoEntityDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        CollectedEntityDao.dropTable(db, ifExists);
        ContactsEntityDao.dropTable(db, ifExists);
        ThemeEntityDao.dropTable(db, ifExists);
        LocalVideoEntityDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false issues a plain CREATE TABLE, which fails if the table already exists;
            // this is acceptable because onCreate runs only for a new database.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // With ifExists true, the drop succeeds even if some tables are missing. onCreate then
            // rebuilds all four tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Each registerDaoClass adds a DaoConfig keyed by the DAO class, and DaoSession looks configs
     * up by the same classes. If a DAO is left out here, daoConfigMap.get returns null and the
     * session constructor throws when it calls clone.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CollectedEntityDao.class);
        registerDaoClass(ContactsEntityDao.class);
        registerDaoClass(ThemeEntityDao.class);
        registerDaoClass(LocalVideoEntityDao.class);
    }
    
    /**
     * Defaults to Session identity scope, so loaded entities are cached per session.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
