/*
 * Maps GroupsChat objects to rows of the SQLite table GROUPS_CHAT through greenDAO's AbstractDao,
 * using the Long _id column as key and CommonDaoSession as session. Of its eleven columns, sender,
 * avatar_url and text are TEXT and the rest INTEGER, each nullable. bindValues writes an entity
 * into an insert statement and the readEntity forms read one back, all in the shared column order
 * where Property ordinal n is cursor column offset+n and parameter n+1. updateKeyAfterInsert hands
 * the inserted row id back to the entity so getKey can find it again.
 */
package com.syvitia.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROUPS_CHAT".
*/
public class GroupsChatDao extends AbstractDao<GroupsChat, Long> {

    public static final String TABLENAME = "GROUPS_CHAT";

    /**
     * Properties of entity GroupsChat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag maps id onto _id; a change in any ordinal has to be
         * carried into createTable, bindValues and both readEntity methods.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property G_chat_id = new Property(1, Integer.class, "g_chat_id", false, "G_CHAT_ID");
        public final static Property Sender = new Property(2, String.class, "sender", false, "SENDER");
        public final static Property Sender_id = new Property(3, Integer.class, "sender_id", false, "SENDER_ID");
        public final static Property Cg_id = new Property(4, Integer.class, "cg_id", false, "CG_ID");
        public final static Property Avatar_url = new Property(5, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property Created_at = new Property(6, Integer.class, "created_at", false, "CREATED_AT");
        public final static Property Text = new Property(7, String.class, "text", false, "TEXT");
        public final static Property Type = new Property(8, Integer.class, "type", false, "TYPE");
        /**
         * local_id is a column of its own, separate from the key in _id; this DAO only copies it
         * to and from the entity.
         */
        public final static Property Local_id = new Property(9, Integer.class, "local_id", false, "LOCAL_ID");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
    };


    public GroupsChatDao(DaoConfig config) {
        super(config);
    }
    
    public GroupsChatDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists turns the statement into CREATE TABLE IF NOT EXISTS so an existing
        // GROUPS_CHAT is left alone.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY makes the key SQLite's row id; the other ten columns have no
        // constraints, so any of them may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUPS_CHAT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"G_CHAT_ID\" INTEGER ," + // 1: g_chat_id
                "\"SENDER\" TEXT ," + // 2: sender
                "\"SENDER_ID\" INTEGER ," + // 3: sender_id
                "\"CG_ID\" INTEGER ," + // 4: cg_id
                "\"AVATAR_URL\" TEXT ," + // 5: avatar_url
                "\"CREATED_AT\" INTEGER ," + // 6: created_at
                "\"TEXT\" TEXT ," + // 7: text
                "\"TYPE\" INTEGER ," + // 8: type
                "\"LOCAL_ID\" INTEGER ," + // 9: local_id
                "\"STATUS\" INTEGER);"); // 10: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping an absent table fails through execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUPS_CHAT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupsChat entity) {
        // Every parameter is reset to NULL before binding, so each null field skipped below stays
        // NULL rather than taking the value bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Left unbound when null, so SQLite assigns the row id on insert.
            stmt.bindLong(1, id);
        }
 
        Integer g_chat_id = entity.getG_chat_id();
        if (g_chat_id != null) {
            stmt.bindLong(2, g_chat_id);
        }
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(3, sender);
        }
 
        Integer sender_id = entity.getSender_id();
        if (sender_id != null) {
            stmt.bindLong(4, sender_id);
        }
 
        Integer cg_id = entity.getCg_id();
        if (cg_id != null) {
            stmt.bindLong(5, cg_id);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(6, avatar_url);
        }
 
        Integer created_at = entity.getCreated_at();
        if (created_at != null) {
            // created_at, like the other Integer fields, is widened to long for bindLong; for
            // example 7 becomes 7L.
            stmt.bindLong(7, created_at);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(8, text);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(9, type);
        }
 
        Integer local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindLong(10, local_id);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the entity's first column at offset; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupsChat readEntity(Cursor cursor, int offset) {
        // Builds a new GroupsChat from columns offset+0 to offset+10 in createTable order, mapping
        // each SQL NULL to null; Integer fields come back through getInt.
        GroupsChat entity = new GroupsChat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // g_chat_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sender
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // sender_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // cg_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar_url
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // created_at
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // text
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // type
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // local_id
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupsChat entity, int offset) {
        // Writes the same eleven columns into an existing instance through its setters instead of
        // creating one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setG_chat_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSender(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSender_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCg_id(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setAvatar_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreated_at(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setLocal_id(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupsChat entity, long rowId) {
        // Since _id is the row id, rowId is the key of the inserted row; the entity carries it
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupsChat entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True declares that GroupsChat instances are changed in place, as updateKeyAfterInsert
        // and the setter form of readEntity do.
        return true;
    }
    
}
