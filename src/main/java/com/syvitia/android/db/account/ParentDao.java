/*
 * Maps Parent objects to rows of the PARENT table through greenDAO's AbstractDao, keyed by the
 * Long id in _id. KID_ID links each row to a child, and UNCONFIRM stores the Boolean as INTEGER 1
 * or 0. The Properties ordinals, the CREATE TABLE column order, the readEntity offsets 0 to 5 and
 * the bindValues parameters 1 to 6 have to stay aligned whenever a column changes.
 */
package com.syvitia.android.db.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PARENT".
*/
public class ParentDao extends AbstractDao<Parent, Long> {

    public static final String TABLENAME = "PARENT";

    /**
     * Properties of entity Parent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * KID_ID is a plain INTEGER column; no key or constraint is declared on it.
         */
        public final static Property Kid_id = new Property(1, Long.class, "kid_id", false, "KID_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Mobile = new Property(3, String.class, "mobile", false, "MOBILE");
        public final static Property Role = new Property(4, String.class, "role", false, "ROLE");
        public final static Property Unconfirm = new Property(5, Boolean.class, "unconfirm", false, "UNCONFIRM");
    };


    public ParentDao(DaoConfig config) {
        super(config);
    }
    
    public ParentDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY is the rowid, so a Parent inserted with a null id is numbered by
        // SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"PARENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KID_ID\" INTEGER ," + // 1: kid_id
                "\"NAME\" TEXT ," + // 2: name
                "\"MOBILE\" TEXT ," + // 3: mobile
                "\"ROLE\" TEXT ," + // 4: role
                "\"UNCONFIRM\" INTEGER);"); // 5: unconfirm
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PARENT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Parent entity) {
        // The statement is reused; clearing turns each null field skipped below into NULL instead
        // of the previous parent's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL; updateKeyAfterInsert later copies the assigned rowid into
            // the entity.
            stmt.bindLong(1, id);
        }
 
        Long kid_id = entity.getKid_id();
        if (kid_id != null) {
            stmt.bindLong(2, kid_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(4, mobile);
        }
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(5, role);
        }
 
        Boolean unconfirm = entity.getUnconfirm();
        if (unconfirm != null) {
            // true binds 1 and false binds 0; a null unconfirm stays NULL and reads back as null,
            // not as the field's default false.
            stmt.bindLong(6, unconfirm ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, 0 for a query of this
        // table alone.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Parent readEntity(Cursor cursor, int offset) {
        // Builds a new Parent in column order; for unconfirm, NULL stays null and any non-zero
        // value gives true.
        Parent entity = new Parent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // kid_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mobile
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // role
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // unconfirm
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Parent entity, int offset) {
        // Refreshes an existing Parent in place; each column overwrites its field, so a NULL
        // column clears the value it held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKid_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMobile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRole(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUnconfirm(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Parent entity, long rowId) {
        // The rowid SQLite gave the new row becomes the entity's id, so later updates and deletes
        // target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Parent entity) {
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
        return true;
    }
    
}
