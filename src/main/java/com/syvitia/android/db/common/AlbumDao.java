/*
 * Maps Album objects to rows of the SQLite table ALBUM via greenDAO's AbstractDao, keyed by the
 * Long _id column; the DAO is tied to CommonDaoSession rather than the account session.
 * createTable and dropTable manage the table, while bindValues, readKey and the two readEntity
 * forms convert between an entity and a row using one column order, where Property ordinal n is
 * cursor column offset+n and bind parameter n+1. Every field is nullable and goes through a null
 * check in both directions. After an insert, updateKeyAfterInsert stores the new row id on the
 * entity, which getKey then returns.
 */
package com.syvitia.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ALBUM".
 * SCOPE was added in schema 3 (CommonDaoMaster.updateFrom2to3).
*/
public class AlbumDao extends AbstractDao<Album, Long> {

    public static final String TABLENAME = "ALBUM";

    /**
     * Properties of entity Album.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag maps id to _id; all later ordinals count from here,
         * so inserting a property means renumbering every one after it and every index in
         * bindValues and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property G_album_id = new Property(2, Integer.class, "g_album_id", false, "G_ALBUM_ID");
        public final static Property Client_album_id = new Property(3, Integer.class, "client_album_id", false, "CLIENT_ALBUM_ID");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(5, String.class, "text", false, "TEXT");
        /**
         * created_at is an Integer, so it is held as a 32-bit value in Java even though it is
         * written through bindLong.
         */
        public final static Property Created_at = new Property(6, Integer.class, "created_at", false, "CREATED_AT");
        public final static Property Numbers = new Property(7, Integer.class, "numbers", false, "NUMBERS");
        public final static Property Total_discussions = new Property(8, Integer.class, "total_discussions", false, "TOTAL_DISCUSSIONS");
        public final static Property Owned = new Property(9, String.class, "owned", false, "OWNED");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
        /**
         * Scope is the last ordinal, 11, so it is parameter 12 in bindValues and cursor column
         * offset+11 when read.
         */
        public final static Property Scope = new Property(11, String.class, "scope", false, "SCOPE");
    };


    public AlbumDao(DaoConfig config) {
        super(config);
    }
    
    public AlbumDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; otherwise creating over an
        // existing ALBUM fails through execSQL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TEXT is both a column name and a type keyword here, and each name is quoted so it reads
        // as a name; the order of columns must stay in step with Properties.
        db.execSQL("CREATE TABLE " + constraint + "\"ALBUM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TYPE\" TEXT ," + // 1: type
                "\"G_ALBUM_ID\" INTEGER ," + // 2: g_album_id
                "\"CLIENT_ALBUM_ID\" INTEGER ," + // 3: client_album_id
                "\"TITLE\" TEXT ," + // 4: title
                "\"TEXT\" TEXT ," + // 5: text
                "\"CREATED_AT\" INTEGER ," + // 6: created_at
                "\"NUMBERS\" INTEGER ," + // 7: numbers
                "\"TOTAL_DISCUSSIONS\" INTEGER ," + // 8: total_discussions
                "\"OWNED\" TEXT ," + // 9: owned
                "\"STATUS\" INTEGER ," + // 10: status
                "\"SCOPE\" TEXT);"); // 11: scope
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALBUM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Album entity) {
        // Clearing all bindings first keeps null fields as NULL instead of values from an earlier
        // bind on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        Integer g_album_id = entity.getG_album_id();
        if (g_album_id != null) {
            // Integer values are widened to long for bindLong; the same holds for the other
            // Integer fields below.
            stmt.bindLong(3, g_album_id);
        }
 
        Integer client_album_id = entity.getClient_album_id();
        if (client_album_id != null) {
            stmt.bindLong(4, client_album_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }
 
        Integer created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindLong(7, created_at);
        }
 
        Integer numbers = entity.getNumbers();
        if (numbers != null) {
            stmt.bindLong(8, numbers);
        }
 
        Integer total_discussions = entity.getTotal_discussions();
        if (total_discussions != null) {
            stmt.bindLong(9, total_discussions);
        }
 
        String owned = entity.getOwned();
        if (owned != null) {
            stmt.bindString(10, owned);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        String scope = entity.getScope();
        if (scope != null) {
            stmt.bindString(12, scope);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so with a join whose first
        // five columns belong to another table, offset is 5 and the key comes from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Album readEntity(Cursor cursor, int offset) {
        // Each argument is read at offset plus its ordinal, with isNull mapping SQL NULL to null;
        // for offset 0 the cursor must hold at least twelve columns in the order of createTable.
        Album entity = new Album( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // g_album_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // client_album_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // text
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // created_at
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // numbers
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // total_discussions
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // owned
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // status
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // scope
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Album entity, int offset) {
        // Refills an existing Album with the same column mapping as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setG_album_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setClient_album_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreated_at(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setNumbers(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setTotal_discussions(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setOwned(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setScope(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Album entity, long rowId) {
        // The row id equals _id because that column is INTEGER PRIMARY KEY; storing it lets later
        // updates and deletes find this row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Album entity) {
        // A null entity returns null instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True declares that Album instances are written to in place, as updateKeyAfterInsert and
        // the setter form of readEntity do.
        return true;
    }
    
}
