/*
 * Maps the Qa entity to the "QA" SQLite table for greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, bindValues writes an entity's fields into a prepared statement, and
 * the two readEntity methods turn a cursor row back into an entity. Columns 0 to 9 keep the same
 * order everywhere: in Properties, in the CREATE TABLE text, in the bind indexes (column n binds
 * at n + 1) and in the cursor reads (offset + n). updateKeyAfterInsert and getKey link the
 * entity's id to the table's _id column, which is also the SQLite rowid.
 */
package com.syvitia.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "QA".
*/
public class QaDao extends AbstractDao<Qa, Long> {

    /**
     * Table name used by createTable and dropTable, which also spell it out literally; a rename
     * has to change all three.
     */
    public static final String TABLENAME = "QA";

    /**
     * Properties of entity Qa.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column index that readKey and readEntity add to offset; only
         * Id is marked as the primary key, and it maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Qa_post_id = new Property(1, Long.class, "qa_post_id", false, "QA_POST_ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        /**
         * Integer properties are stored in INTEGER columns: they are bound with bindLong and read
         * back with getInt.
         */
        public final static Property User_id = new Property(5, Integer.class, "user_id", false, "USER_ID");
        public final static Property User_name = new Property(6, String.class, "user_name", false, "USER_NAME");
        public final static Property User_avatar = new Property(7, String.class, "user_avatar", false, "USER_AVATAR");
        public final static Property Reply_count = new Property(8, Integer.class, "reply_count", false, "REPLY_COUNT");
        public final static Property Created_at = new Property(9, Integer.class, "created_at", false, "CREATED_AT");
    };


    /**
     * Used without a session; the second constructor also hands the dao its JZ_DaoSession.
     */
    public QaDao(DaoConfig config) {
        super(config);
    }
    
    public QaDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is declared INTEGER PRIMARY KEY, so it is the rowid, and inserting a row with a
        // NULL _id makes SQLite assign the next free value.
        db.execSQL("CREATE TABLE " + constraint + "\"QA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"QA_POST_ID\" INTEGER ," + // 1: qa_post_id
                "\"TYPE\" TEXT ," + // 2: type
                "\"TITLE\" TEXT ," + // 3: title
                "\"TEXT\" TEXT ," + // 4: text
                "\"USER_ID\" INTEGER ," + // 5: user_id
                "\"USER_NAME\" TEXT ," + // 6: user_name
                "\"USER_AVATAR\" TEXT ," + // 7: user_avatar
                "\"REPLY_COUNT\" INTEGER ," + // 8: reply_count
                "\"CREATED_AT\" INTEGER);"); // 9: created_at
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Qa entity) {
        // The statement is reused between entities and null fields are never bound, so without
        // this a null field would keep the previous entity's value; a parameter that stays unbound
        // is written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A new entity has a null id; _id then stays NULL and SQLite picks the rowid, which
        // updateKeyAfterInsert copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long qa_post_id = entity.getQa_post_id();
        if (qa_post_id != null) {
            stmt.bindLong(2, qa_post_id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
 
        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            // The Integer unboxes and widens to long; it is read back with getInt.
            stmt.bindLong(6, user_id);
        }
 
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(7, user_name);
        }
 
        String user_avatar = entity.getUser_avatar();
        if (user_avatar != null) {
            stmt.bindString(8, user_avatar);
        }
 
        Integer reply_count = entity.getReply_count();
        if (reply_count != null) {
            stmt.bindLong(9, reply_count);
        }
 
        Integer created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindLong(10, created_at);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, so it sits at offset itself; a NULL _id
        // gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Qa readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so offset 3 reads id
        // from column 3 and created_at from column 12; the constructor arguments follow the column
        // order 0 to 9.
        Qa entity = new Qa( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // qa_post_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // user_id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // user_name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // user_avatar
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // reply_count
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // created_at
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Qa entity, int offset) {
        // Same reads as the method above, but it fills an existing instance, replacing every
        // field, including setting a field to null when its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQa_post_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUser_id(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUser_name(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUser_avatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReply_count(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCreated_at(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Qa entity, long rowId) {
        // After an insert, rowId is the new row's _id; writing it into the entity lets a later
        // update or delete find that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Qa entity) {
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
        // True lets update calls on this dao change rows that are already stored.
        return true;
    }
    
}
