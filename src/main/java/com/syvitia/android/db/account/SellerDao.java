/*
 * Maps Seller objects to rows of the SQLite table SELLER through greenDAO's AbstractDao, keyed by
 * the Long _id column. Its fifteen columns share one order across Properties, createTable,
 * bindValues and both readEntity methods: ordinal n is cursor column offset+n and statement
 * parameter n+1. The key is held through get_Id and set_Id, separate from the String id field
 * stored in column ID. Unlike the other fields, which are nullable, disable is a primitive boolean
 * in a NOT NULL column, so it is always written and read without a null check.
 * updateKeyAfterInsert writes the inserted row id back into the entity and getKey reads it.
 */
package com.syvitia.android.db.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SELLER".
 * Seller has no no-argument constructor, so rows are read through its full one.
*/
public class SellerDao extends AbstractDao<Seller, Long> {

    public static final String TABLENAME = "SELLER";

    /**
     * Properties of entity Seller.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key property is named _id with ordinal 0; the Property named Id is an ordinary TEXT
         * column at ordinal 1 and plays no part in lookups by key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Discription = new Property(3, String.class, "discription", false, "DISCRIPTION");
        public final static Property Address = new Property(4, String.class, "address", false, "ADDRESS");
        public final static Property Location = new Property(5, String.class, "location", false, "LOCATION");
        public final static Property Realname = new Property(6, String.class, "realname", false, "REALNAME");
        public final static Property Identity_num = new Property(7, String.class, "identity_num", false, "IDENTITY_NUM");
        public final static Property Verify_status = new Property(8, String.class, "verify_status", false, "VERIFY_STATUS");
        public final static Property Verify_failed_reason = new Property(9, String.class, "verify_failed_reason", false, "VERIFY_FAILED_REASON");
        /**
         * boolean.class marks disable as primitive, matching its NOT NULL column; it cannot hold
         * null, so every entity carries a definite value.
         */
        public final static Property Disable = new Property(10, boolean.class, "disable", false, "DISABLE");
        public final static Property Disable_reason = new Property(11, String.class, "disable_reason", false, "DISABLE_REASON");
        /**
         * user_id is an Integer held in an INTEGER column; bindValues widens it to long and
         * readEntity narrows it back with getInt.
         */
        public final static Property User_id = new Property(12, Integer.class, "user_id", false, "USER_ID");
        public final static Property Created_at = new Property(13, String.class, "created_at", false, "CREATED_AT");
        public final static Property Updated_at = new Property(14, String.class, "updated_at", false, "UPDATED_AT");
    };


    public SellerDao(DaoConfig config) {
        super(config);
    }
    
    public SellerDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals; for example DISABLE is the eleventh
        // column, ordinal 10, bound at parameter 11.
        db.execSQL("CREATE TABLE " + constraint + "\"SELLER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"ID\" TEXT ," + // 1: id
                "\"NICKNAME\" TEXT ," + // 2: nickname
                "\"DISCRIPTION\" TEXT ," + // 3: discription
                "\"ADDRESS\" TEXT ," + // 4: address
                "\"LOCATION\" TEXT ," + // 5: location
                "\"REALNAME\" TEXT ," + // 6: realname
                "\"IDENTITY_NUM\" TEXT ," + // 7: identity_num
                "\"VERIFY_STATUS\" TEXT ," + // 8: verify_status
                "\"VERIFY_FAILED_REASON\" TEXT ," + // 9: verify_failed_reason
                "\"DISABLE\" INTEGER NOT NULL ," + // 10: disable
                "\"DISABLE_REASON\" TEXT ," + // 11: disable_reason
                "\"USER_ID\" INTEGER ," + // 12: user_id
                "\"CREATED_AT\" TEXT ," + // 13: created_at
                "\"UPDATED_AT\" TEXT);"); // 14: updated_at
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists the plain DROP TABLE fails through execSQL when SELLER is absent; with
        // it, a missing table is skipped.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SELLER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Seller entity) {
        // Resetting all fifteen parameters to NULL first means any null field skipped below is
        // stored as NULL, not as a value left from a previous bind.
        stmt.clearBindings();
 
        Long _id = entity.get_Id();
        if (_id != null) {
            // A null _id leaves parameter 1 NULL, so SQLite picks the row id itself;
            // updateKeyAfterInsert then copies it back.
            stmt.bindLong(1, _id);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String nickname = entity.getnickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String discription = entity.getdiscription();
        if (discription != null) {
            stmt.bindString(4, discription);
        }
 
        String address = entity.getaddress();
        if (address != null) {
            stmt.bindString(5, address);
        }
 
        String location = entity.getlocation();
        if (location != null) {
            stmt.bindString(6, location);
        }
 
        String realname = entity.getrealname();
        if (realname != null) {
            stmt.bindString(7, realname);
        }
 
        String identity_num = entity.getidentity_num();
        if (identity_num != null) {
            stmt.bindString(8, identity_num);
        }
 
        String verify_status = entity.getverify_status();
        if (verify_status != null) {
            stmt.bindString(9, verify_status);
        }
 
        String verify_failed_reason = entity.getverify_failed_reason();
        if (verify_failed_reason != null) {
            stmt.bindString(10, verify_failed_reason);
        }
        // disable has no null branch: true binds 1L and false binds 0L, which keeps the NOT NULL
        // constraint satisfied on every insert.
        stmt.bindLong(11, entity.getdisable() ? 1L: 0L);
 
        String disable_reason = entity.getdisable_reason();
        if (disable_reason != null) {
            stmt.bindString(12, disable_reason);
        }
 
        Integer user_id = entity.getuser_id();
        if (user_id != null) {
            // The Integer is widened to long for binding; for example 42 is bound as 42L.
            stmt.bindLong(13, user_id);
        }
 
        String created_at = entity.getcreated_at();
        if (created_at != null) {
            stmt.bindString(14, created_at);
        }
 
        String updated_at = entity.getupdated_at();
        if (updated_at != null) {
            stmt.bindString(15, updated_at);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from offset+0, the first column of this entity in the cursor; a NULL _id
        // returns a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Seller readEntity(Cursor cursor, int offset) {
        // Arguments go to the Seller constructor in column order 0 to 14, each nullable one tested
        // with isNull so NULL becomes null; disable is read straight as getShort(...) != 0, so 1
        // gives true and 0 gives false, with no null case because the column is NOT NULL.
        Seller entity = new Seller( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // discription
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // address
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // location
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // realname
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // identity_num
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // verify_status
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // verify_failed_reason
            cursor.getShort(offset + 10) != 0, // disable
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // disable_reason
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // user_id
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // created_at
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // updated_at
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Seller entity, int offset) {
        // Same column order as the constructor form, but it writes into an existing instance
        // through its setters.
        entity.set_Id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setnickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setdiscription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setaddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setlocation(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setrealname(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setidentity_num(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setverify_status(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setverify_failed_reason(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // As in the constructor form, disable takes no null check.
        entity.setdisable(cursor.getShort(offset + 10) != 0);
        entity.setdisable_reason(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setuser_id(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setcreated_at(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setupdated_at(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Seller entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, SQLite's row id is the key value, so setting it here
        // lets getKey return the key of the row just inserted.
        entity.set_Id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Seller entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.get_Id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True declares that Seller instances are changed in place, as updateKeyAfterInsert and
        // the setter form of readEntity do.
        return true;
    }
    
}
