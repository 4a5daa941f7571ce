/*
 * Maps Groups objects to the GROUPS table through greenDAO's AbstractDao, keyed by g_cgroup_id.
 * One column order runs through the whole class: the Properties ordinals, the CREATE TABLE list,
 * the 1-based bind indexes in bindValues and the cursor offsets in both readEntity methods. A
 * column added or moved must change all four together. AbstractDao calls bindValues on insert and
 * update, and the read methods when loading query results.
 */
package com.syvitia.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROUPS".
*/
public class GroupsDao extends AbstractDao<Groups, Long> {

    public static final String TABLENAME = "GROUPS";

    /**
     * Properties of entity Groups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The true here makes g_cgroup_id the key that getKey and readKey work on.
         */
        public final static Property G_cgroup_id = new Property(0, Long.class, "g_cgroup_id", true, "G_CGROUP_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public final static Property Unread = new Property(3, Integer.class, "unread", false, "UNREAD");
        public final static Property Local_unread = new Property(4, Integer.class, "local_unread", false, "LOCAL_UNREAD");
        public final static Property Version = new Property(5, Integer.class, "version", false, "VERSION");
        public final static Property P2p = new Property(6, Integer.class, "p2p", false, "P2P");
    };


    public GroupsDao(DaoConfig config) {
        super(config);
    }
    
    public GroupsDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is the rowid itself, so a group inserted with a
        // null g_cgroup_id gets the next rowid as its key.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUPS\" (" + //
                "\"G_CGROUP_ID\" INTEGER PRIMARY KEY ," + // 0: g_cgroup_id
                "\"TITLE\" TEXT ," + // 1: title
                "\"AVATAR\" TEXT ," + // 2: avatar
                "\"UNREAD\" INTEGER ," + // 3: unread
                "\"LOCAL_UNREAD\" INTEGER ," + // 4: local_unread
                "\"VERSION\" INTEGER ," + // 5: version
                "\"P2P\" INTEGER);"); // 6: p2p
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUPS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Groups entity) {
        // Bindings are cleared first because null fields are simply not bound. An unbound
        // parameter is NULL, whereas a value left from the previous entity on a reused statement
        // would otherwise be written.
        stmt.clearBindings();
 
        Long g_cgroup_id = entity.getG_cgroup_id();
        if (g_cgroup_id != null) {
            // Bind indexes are the column ordinal plus one: g_cgroup_id is ordinal 0, so it binds
            // at index 1.
            stmt.bindLong(1, g_cgroup_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }
 
        Integer unread = entity.getUnread();
        if (unread != null) {
            stmt.bindLong(4, unread);
        }
 
        Integer local_unread = entity.getLocal_unread();
        if (local_unread != null) {
            stmt.bindLong(5, local_unread);
        }
 
        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(6, version);
        }
 
        Integer p2p = entity.getP2p();
        if (p2p != null) {
            stmt.bindLong(7, p2p);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Groups readEntity(Cursor cursor, int offset) {
        // Values are handed to the Groups constructor by position, so their order must follow that
        // constructor's parameters as well as the column offsets.
        Groups entity = new Groups( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // g_cgroup_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // unread
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // local_unread
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // version
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // p2p
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Groups entity, int offset) {
        // Refills an existing object in place, setting a field to null wherever its column is
        // NULL.
        entity.setG_cgroup_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnread(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setLocal_unread(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setVersion(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setP2p(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Groups entity, long rowId) {
        // The rowid from the insert becomes the key. Since the key column is the rowid, both are
        // the same number.
        entity.setG_cgroup_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Groups entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getG_cgroup_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao put the new key on the entity after an insert, through
        // updateKeyAfterInsert.
        return true;
    }
    
}
