/*
 * Defines the greenDAO schema at version 6 for nine DAOs. Static helpers create or drop all their
 * tables. An open helper builds the tables on first open and moves an older database forward
 * through one migration method per version. Each master instance registers the DAOs and hands out
 * sessions over one open database. The master itself creates no tables, so a helper's onCreate or
 * onUpgrade must already have run on the database it is given.
 */
package com.syvitia.android.db.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class CommonDaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onCreate or
     * onUpgrade to match. If this is raised with no matching case in onUpgrade, the previous
     * version falls into the default branch.
     */
    public static final int SCHEMA_VERSION = 6;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // onCreate passes false, so each table is created without IF NOT EXISTS, and one that
        // already exists makes the call fail. Migrations call createTable with true instead.
        AlbumDao.createTable(db, ifNotExists);
        MediaDao.createTable(db, ifNotExists);
        GroupsDao.createTable(db, ifNotExists);
        GroupsChatDao.createTable(db, ifNotExists);
        ImageDao.createTable(db, ifNotExists);
        KidDao.createTable(db, ifNotExists);
        NoticeDao.createTable(db, ifNotExists);
        PublishScopeDao.createTable(db, ifNotExists);
        SystemMessageEntityDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
    	// With ifExists true, a missing table is skipped instead of raising an error.
    	AlbumDao.dropTable(db, ifExists);
    	SystemMessageEntityDao.dropTable(db, ifExists);
        MediaDao.dropTable(db, ifExists);
    	GroupsDao.dropTable(db, ifExists);
    	GroupsChatDao.dropTable(db, ifExists);
    	ImageDao.dropTable(db, ifExists);
    	KidDao.dropTable(db, ifExists);
    	NoticeDao.dropTable(db, ifExists);
    	PublishScopeDao.dropTable(db, ifExists);
    }
    
    /**
     * onUpgrade is left abstract, so each concrete helper decides how an older file is migrated.
     * onCreate runs only for a database with no stored version.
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
    
    public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 版本发生变化的时候调用 给数据库添加字段 或者重新创建数据库.
			System.out.println("Enic------------------------->" + oldVersion
					+ "      " + newVersion);
			// The cases fall through on purpose: each applies its step and drops into the next, so
			// the database climbs one version at a time to 6. For oldVersion 3 this runs
			// updateFrom3to4, updateFrom4to5 and updateFrom5to6, then breaks. Any oldVersion
			// outside 1 to 5 goes to onCreate instead.
			switch (oldVersion) {
			case 1:
				updateFrom1to2(db);
			case 2:
				updateFrom2to3(db);
			case 3:
				updateFrom3to4(db);
			case 4:
				updateFrom4to5(db);//增加systemMessageEntity表
			case 5:
				updateFrom5to6(db);//重建notice表
				// This is the only break in the chain, so a later step has to go after
				// updateFrom5to6 and above this line.
				break;
			default:
				onCreate(db);
				break;
			}
		}
    }
    
	/**
	 * Drops and recreates the notice table, so stored notice rows are discarded, not carried over.
	 * The true flags keep each call from failing whether or not the table exists.
	 */
	private static void updateFrom1to2(SQLiteDatabase db) {
		NoticeDao.dropTable(db, true);
		NoticeDao.createTable(db, true);
	}
	
	/**
	 * ALTER TABLE leaves SCOPE null on album rows that were already stored.
	 */
	private static void updateFrom2to3(SQLiteDatabase db){
		//开始更新数据库
		//1.创建PublishScopeDao
		PublishScopeDao.createTable(db, true);

		//2.相册表增加字段SCOPE
		String sql = "ALTER TABLE ALBUM ADD COLUMN SCOPE TEXT";
		executeRaw(db,sql);
	}
	
	/**
	 * Only the image table is new here. The groups and group chat tables are rebuilt empty, so
	 * their stored rows are lost.
	 */
	private static void updateFrom3to4(SQLiteDatabase db){
		ImageDao.createTable(db, true);

		GroupsDao.dropTable(db, true);
		GroupsDao.createTable(db, true);
		
		GroupsChatDao.dropTable(db, true);
		GroupsChatDao.createTable(db, true);
	}

	private static void updateFrom4to5(SQLiteDatabase db){
		SystemMessageEntityDao.createTable(db, true);
	}
	
	/**
	 * This is the same rebuild as updateFrom1to2, so a database coming from version 1 has its
	 * notice table recreated twice.
	 */
	private static void updateFrom5to6(SQLiteDatabase db){
		NoticeDao.dropTable(db, true);
		NoticeDao.createTable(db, true);
	}
	
	private static void executeRaw(SQLiteDatabase db,String sql){
		db.execSQL(sql);
	}
    
    /**
     * Each registerDaoClass call adds one config to daoConfigMap, and newSession clones from that
     * map. The session constructor calls clone() on the result of each lookup, so a DAO left out
     * here makes that call throw NullPointerException.
     */
    public CommonDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AlbumDao.class);
        registerDaoClass(MediaDao.class);
        registerDaoClass(GroupsDao.class);
        registerDaoClass(GroupsChatDao.class);
        registerDaoClass(ImageDao.class);
        registerDaoClass(KidDao.class);
        registerDaoClass(NoticeDao.class);
        registerDaoClass(PublishScopeDao.class);
        registerDaoClass(SystemMessageEntityDao.class);
    }
    
    @Override
    public CommonDaoSession newSession() {
        // Uses the Session identity scope by default, so entities loaded through the session are
        // cached per session.
        return new CommonDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public CommonDaoSession newSession(IdentityScopeType type) {
        return new CommonDaoSession(db, type, daoConfigMap);
    }
    
}
