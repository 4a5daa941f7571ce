/*
 * Defines the greenDAO schema for the account database: six entity tables created or dropped
 * together, and a master that registers each DAO's configuration and opens sessions over one
 * SQLiteDatabase. The OpenHelper subclass creates the tables when Android first creates the
 * database file. The DbUtils helpers reach a session from newSession through DBManager.
 */
package com.syvitia.android.db.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class AccountDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes Android call onUpgrade on existing databases.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * With ifNotExists true this can run on a database that already has some of the tables without
     * failing.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        APPAccountDao.createTable(db, ifNotExists);
        SellerDao.createTable(db, ifNotExists);
        AccountDao.createTable(db, ifNotExists);
        ChildrenDao.createTable(db, ifNotExists);
        SchoolDao.createTable(db, ifNotExists);
        ParentDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        APPAccountDao.dropTable(db, ifExists);
        SellerDao.dropTable(db, ifExists);
        AccountDao.dropTable(db, ifExists);
        ChildrenDao.dropTable(db, ifExists);
        SchoolDao.dropTable(db, ifExists);
        ParentDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only on a brand-new database, where no table
            // exists yet.
            createAllTables(db, false);
        }
    }

    /** Only logs the upgrade; the tables are left as they are. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        }
    }

    /**
     * Every DAO used by AccountDaoSession must be registered here, since the session looks up each
     * config by DAO class.
     */
    public AccountDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(APPAccountDao.class);
        registerDaoClass(SellerDao.class);
        registerDaoClass(AccountDao.class);
        registerDaoClass(ChildrenDao.class);
        registerDaoClass(SchoolDao.class);
        registerDaoClass(ParentDao.class);
    }

    /**
     * Session scope caches loaded entities by key, so repeated reads within one session return the
     * same object.
     */
    public AccountDaoSession newSession() {
        return new AccountDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public AccountDaoSession newSession(IdentityScopeType type) {
        return new AccountDaoSession(db, type, daoConfigMap);
    }

}
