/*
 * Maps School objects to rows of the SQLite table SCHOOL through greenDAO's AbstractDao, keyed by
 * a Long in column _id. createTable and dropTable manage the table, bindValues writes an entity's
 * eight fields into an insert statement, and the two readEntity forms rebuild or refill an entity
 * from a cursor row. All of them rely on one shared column order, which the Property ordinals in
 * Properties also encode: ordinal n is cursor column offset+n and statement parameter n+1. After
 * an insert, updateKeyAfterInsert copies SQLite's row id back into the entity, and getKey reads it
 * for later lookups.
 */
package com.syvitia.android.db.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SCHOOL".
 * Class_id is School's clase_id field, reached through getClass_id and setClass_id.
*/
public class SchoolDao extends AbstractDao<School, Long> {

    /**
     * Same name as the quoted SCHOOL in createTable and dropTable, which spell it out instead of
     * using this constant, so a rename must change all three.
     */
    public static final String TABLENAME = "SCHOOL";

    /**
     * Properties of entity School.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag maps id onto column _id; a change to any ordinal
         * must be matched in createTable, bindValues and both readEntity methods.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property School_id = new Property(1, Long.class, "school_id", false, "SCHOOL_ID");
        public final static Property Kid_id = new Property(2, Long.class, "kid_id", false, "KID_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Class_name = new Property(4, String.class, "class_name", false, "CLASS_NAME");
        public final static Property Abbr = new Property(5, String.class, "abbr", false, "ABBR");
        /**
         * unconfirm is stored in an INTEGER column: true goes in as 1 and false as 0, while a null
         * Boolean leaves the column NULL.
         */
        public final static Property Unconfirm = new Property(6, Boolean.class, "unconfirm", false, "UNCONFIRM");
        public final static Property Class_id = new Property(7, Long.class, "class_id", false, "CLASS_ID");
    };


    public SchoolDao(DaoConfig config) {
        super(config);
    }
    
    public SchoolDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has SCHOOL does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which SQLite treats as the row id, so an insert
        // with a NULL id gets a fresh one.
        db.execSQL("CREATE TABLE " + constraint + "\"SCHOOL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SCHOOL_ID\" INTEGER ," + // 1: school_id
                "\"KID_ID\" INTEGER ," + // 2: kid_id
                "\"NAME\" TEXT ," + // 3: name
                "\"CLASS_NAME\" TEXT ," + // 4: class_name
                "\"ABBR\" TEXT ," + // 5: abbr
                "\"UNCONFIRM\" INTEGER ," + // 6: unconfirm
                "\"CLASS_ID\" INTEGER);"); // 7: class_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCHOOL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, School entity) {
        // Every parameter is reset to NULL first, so a field skipped below because it is null is
        // stored as NULL rather than keeping a value bound for an earlier entity on the same
        // statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long school_id = entity.getSchool_id();
        if (school_id != null) {
            stmt.bindLong(2, school_id);
        }
 
        Long kid_id = entity.getKid_id();
        if (kid_id != null) {
            stmt.bindLong(3, kid_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String class_name = entity.getClass_name();
        if (class_name != null) {
            stmt.bindString(5, class_name);
        }
 
        String abbr = entity.getAbbr();
        if (abbr != null) {
            stmt.bindString(6, abbr);
        }
 
        Boolean unconfirm = entity.getUnconfirm();
        if (unconfirm != null) {
            // For example Boolean.TRUE binds 1L and Boolean.FALSE binds 0L.
            stmt.bindLong(7, unconfirm ? 1L: 0L);
        }
 
        Long class_id = entity.getClass_id();
        if (class_id != null) {
            stmt.bindLong(8, class_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key sits at offset+0; a
        // NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public School readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first so a NULL becomes a null field instead of 0;
        // unconfirm reads back as true for any non-zero value, so 1 gives true and 0 gives false.
        School entity = new School( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // school_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // kid_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // class_name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // abbr
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // unconfirm
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // class_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, School entity, int offset) {
        // Refills an existing instance field by field in the same column order as the constructor
        // form above, for a caller that keeps the object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSchool_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setKid_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setClass_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAbbr(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUnconfirm(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setClass_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(School entity, long rowId) {
        // rowId is the value SQLite assigned or accepted for _id, since that column is the row id;
        // writing it back makes getKey return the stored key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(School entity) {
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
        // Returning true declares that School instances can be changed in place, which
        // updateKeyAfterInsert and the setter form of readEntity both do.
        return true;
    }
    
}
