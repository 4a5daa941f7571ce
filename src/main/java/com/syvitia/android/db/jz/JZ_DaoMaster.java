/*
 * Builds and opens the jz schema. The static helpers run the seven tables' create or drop DDL.
 * OpenHelper ties SQLiteOpenHelper to SCHEMA_VERSION, so onCreate builds every table. The
 * constructor records one DaoConfig per DAO class. Callers open a database through an OpenHelper
 * subclass, wrap it in JZ_DaoMaster, and call newSession to get a JZ_DaoSession whose DAOs all use
 * that database. The DAO classes listed in createAllTables, dropAllTables and the constructor must
 * stay the same set, since a session looks up each config by class.
 */
package com.syvitia.android.db.jz;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * greenDAO master for the parenting (家长) database "<uid>_jz". It registers the seven DAOs that
 * every JZ_DaoSession clones.
 */
public class JZ_DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it sends an
     * existing database through onUpgrade, which in DevOpenHelper drops every table.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, tables that already exist are skipped, so the call can be
        // repeated on an open database. onCreate passes false because the file is new.
        HomeworkDao.createTable(db, ifNotExists);
        HomeworkArticleDao.createTable(db, ifNotExists);
        IssueDao.createTable(db, ifNotExists);
        InformationDao.createTable(db, ifNotExists);
        MediaAlbumDao.createTable(db, ifNotExists);
        MediaAlbumTrackDao.createTable(db, ifNotExists);
        QaDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        HomeworkDao.dropTable(db, ifExists);
        HomeworkArticleDao.dropTable(db, ifExists);
        IssueDao.dropTable(db, ifExists);
        InformationDao.dropTable(db, ifExists);
        MediaAlbumDao.dropTable(db, ifExists);
        MediaAlbumTrackDao.dropTable(db, ifExists);
        QaDao.dropTable(db, ifExists);
    }

    /**
     * Stays abstract because SQLiteOpenHelper requires onUpgrade, which each subclass must supply.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Everything here is a cache of the server's answers, so it is simply fetched again.
            dropAllTables(db, true);
            // onCreate runs after the drop so the tables come back empty with the current columns.
            // Dropping with ifExists true also works when a table was never made.
            onCreate(db);
        }
    }

    public JZ_DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(HomeworkDao.class);
        registerDaoClass(HomeworkArticleDao.class);
        registerDaoClass(IssueDao.class);
        registerDaoClass(InformationDao.class);
        registerDaoClass(MediaAlbumDao.class);
        registerDaoClass(MediaAlbumTrackDao.class);
        registerDaoClass(QaDao.class);
    }

    @Override
    public JZ_DaoSession newSession() {
        // Session scope gives the new session its own identity caches, so two sessions hand out
        // separate objects for the same row.
        return new JZ_DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public JZ_DaoSession newSession(IdentityScopeType type) {
        return new JZ_DaoSession(db, type, daoConfigMap);
    }

}
