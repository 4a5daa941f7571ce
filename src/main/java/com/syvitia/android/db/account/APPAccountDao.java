/*
 * Maps APPAccount objects to rows of the APPACCOUNT table through greenDAO's AbstractDao, keyed by
 * the Long id in the _id column. Column order is fixed in several places at once: the Properties
 * ordinals, the CREATE TABLE list, the cursor offsets in both readEntity methods, and the
 * bindValues parameters, which use each ordinal plus one because statement parameters count from
 * 1. Adding or moving a column means changing all of these together with the stored table.
 */
package com.syvitia.android.db.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "APPACCOUNT".
*/
public class APPAccountDao extends AbstractDao<APPAccount, Long> {

    public static final String TABLENAME = "APPACCOUNT";

    /**
     * Properties of entity APPAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, entity field name, whether it is the primary
         * key, and column name; the ordinal is the position bindValues and readEntity use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Avatar = new Property(1, String.class, "avatar", false, "AVATAR");
        public final static Property User_id = new Property(2, Integer.class, "user_id", false, "USER_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Mobile = new Property(4, String.class, "mobile", false, "MOBILE");
        public final static Property Token = new Property(5, String.class, "token", false, "TOKEN");
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
    };


    public APPAccountDao(DaoConfig config) {
        super(config);
    }
    
    public APPAccountDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, so in SQLite it is the rowid and gets a value when
        // inserted as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"APPACCOUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"AVATAR\" TEXT ," + // 1: avatar
                "\"USER_ID\" INTEGER ," + // 2: user_id
                "\"NAME\" TEXT ," + // 3: name
                "\"MOBILE\" TEXT ," + // 4: mobile
                "\"TOKEN\" TEXT ," + // 5: token
                "\"TYPE\" TEXT);"); // 6: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APPACCOUNT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, APPAccount entity) {
        // The statement is reused from one entity to the next; clearing first turns every
        // parameter skipped below into NULL instead of leaving the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite picks the rowid and
            // updateKeyAfterInsert writes it back into the entity.
            stmt.bindLong(1, id);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(2, avatar);
        }
        // USER_ID is bound on every call, without the null check the other columns have.
        stmt.bindLong(3, entity.getuser_id());
 
        String name = entity.getname();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String mobile = entity.getmobile();
        if (mobile != null) {
            stmt.bindString(5, mobile);
        }
 
        String token = entity.gettoken();
        if (token != null) {
            stmt.bindString(6, token);
        }
 
        String type = entity.gettype();
        if (type != null) {
            stmt.bindString(7, type);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; it is 0 for a plain query
        // of this table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public APPAccount readEntity(Cursor cursor, int offset) {
        // Builds a new entity in column order, turning each NULL column into a null field.
        APPAccount entity = new APPAccount( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // avatar
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // user_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mobile
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // token
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, APPAccount entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAvatar(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Unlike the other columns, a NULL USER_ID leaves the entity's current user_id as it is
        // instead of clearing it.
        if (!cursor.isNull(offset + 2)) {
            entity.setuser_id(cursor.getInt(offset + 2));
        }
        entity.setname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setmobile(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.settoken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.settype(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(APPAccount entity, long rowId) {
        // rowId is the value SQLite gave the inserted row; storing it in id lets later update and
        // delete calls find that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(APPAccount entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
