/*
 * Holds a lazily created singleton that opens the "contacts_db" database through greenDAO and
 * keeps its writable database and session. getDaoSession and getDb throw until init has run.
 */
package com.telsabex.callshow.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telsabex.callshow.dao.DaoMaster;
import com.telsabex.callshow.dao.DaoSession;

public class GreenDaoUtil {

    private DaoMaster.DevOpenHelper mHelper;

    private SQLiteDatabase db;

    private DaoMaster mDaoMaster;

    private DaoSession mDaoSession;

    private static GreenDaoUtil instance;

    /**
     * This overload never calls init, so an instance created here needs an explicit init call
     * before its getters work.
     */
    public static GreenDaoUtil getInstance() {
        if (instance == null) {
            instance = new GreenDaoUtil();
        }
        return instance;
    }

    /**
     * init runs only when this call creates the instance. If the no-argument overload created it
     * first, the instance stays uninitialised.
     */
    public static GreenDaoUtil getInstance(Context context) {
        if(instance == null) {
            instance = new GreenDaoUtil();
            instance.init(context);
        }
        return instance;
    }

    /**
     * Calling init again opens a new helper and replaces the stored database and session.
     */
    public void init(Context context) {
        mHelper = new DaoMaster.DevOpenHelper(context, "contacts_db", null);
        db = mHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        if (mDaoSession == null) {
            throw new RuntimeException("please init");
        } else {
            return this.mDaoSession;
        }
    }

    public SQLiteDatabase getDb() {
        if (db == null) {
            throw new RuntimeException("please init");
        } else {
            return this.db;
        }
    }

}
