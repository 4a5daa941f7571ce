/*
 * Maps Children objects to rows of the CHILDREN table through greenDAO's AbstractDao. Unlike the
 * other account tables, the key is KID_ID rather than _id, so getKey, readKey and
 * updateKeyAfterInsert all go through kid_id. USER_ID holds the owning account's user_id, which
 * Account.resetChildrenUserId copies in. ALREADY_TIP is the one Boolean and is kept as INTEGER 1
 * or 0. The Properties ordinals, the CREATE TABLE order, readEntity offsets 0 to 10 and bindValues
 * parameters 1 to 11 must all move together.
 */
package com.syvitia.android.db.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CHILDREN".
*/
public class ChildrenDao extends AbstractDao<Children, Long> {

    public static final String TABLENAME = "CHILDREN";

    /**
     * Properties of entity Children.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * KID_ID is both the entity's own identifier and the primary key column, so there is no
         * separate _id.
         */
        public final static Property Kid_id = new Property(0, Long.class, "kid_id", true, "KID_ID");
        /**
         * USER_ID is where a child is tied to its account; Account.resetChildrenUserId sets it
         * from the account's user_id before saving.
         */
        public final static Property User_id = new Property(1, Integer.class, "user_id", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Nick = new Property(3, String.class, "nick", false, "NICK");
        public final static Property Birth = new Property(4, String.class, "birth", false, "BIRTH");
        public final static Property Gender = new Property(5, String.class, "gender", false, "GENDER");
        public final static Property Role = new Property(6, String.class, "role", false, "ROLE");
        public final static Property Ethnic = new Property(7, String.class, "ethnic", false, "ETHNIC");
        public final static Property Avatar_url = new Property(8, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property Health = new Property(9, String.class, "health", false, "HEALTH");
        /**
         * A Boolean property over an INTEGER column: true and false become 1 and 0, and null stays
         * NULL.
         */
        public final static Property Already_tip = new Property(10, Boolean.class, "already_tip", false, "ALREADY_TIP");
    };


    public ChildrenDao(DaoConfig config) {
        super(config);
    }
    
    public ChildrenDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // KID_ID INTEGER PRIMARY KEY is SQLite's rowid, so one kid_id can hold only one row, and a
        // child inserted with a null kid_id is given one.
        db.execSQL("CREATE TABLE " + constraint + "\"CHILDREN\" (" + //
                "\"KID_ID\" INTEGER PRIMARY KEY ," + // 0: kid_id
                "\"USER_ID\" INTEGER ," + // 1: user_id
                "\"NAME\" TEXT ," + // 2: name
                "\"NICK\" TEXT ," + // 3: nick
                "\"BIRTH\" TEXT ," + // 4: birth
                "\"GENDER\" TEXT ," + // 5: gender
                "\"ROLE\" TEXT ," + // 6: role
                "\"ETHNIC\" TEXT ," + // 7: ethnic
                "\"AVATAR_URL\" TEXT ," + // 8: avatar_url
                "\"HEALTH\" TEXT ," + // 9: health
                "\"ALREADY_TIP\" INTEGER);"); // 10: already_tip
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHILDREN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Children entity) {
        // The statement is reused; clearing makes each skipped null field bind as NULL rather than
        // the last child's value.
        stmt.clearBindings();
 
        Long kid_id = entity.getKid_id();
        if (kid_id != null) {
            // A null kid_id leaves the key NULL, so SQLite assigns one and updateKeyAfterInsert
            // stores it in the child.
            stmt.bindLong(1, kid_id);
        }
 
        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(4, nick);
        }
 
        String birth = entity.getBirth();
        if (birth != null) {
            stmt.bindString(5, birth);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(6, gender);
        }
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(7, role);
        }
 
        String ethnic = entity.getEthnic();
        if (ethnic != null) {
            stmt.bindString(8, ethnic);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(9, avatar_url);
        }
 
        String health = entity.getHealth();
        if (health != null) {
            stmt.bindString(10, health);
        }
 
        Boolean already_tip = entity.getAlready_tip();
        if (already_tip != null) {
            // Example: true binds 1, false binds 0, and a null already_tip leaves the parameter
            // NULL after the clear above.
            stmt.bindLong(11, already_tip ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads KID_ID, the key column, at position offset in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Children readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order; for already_tip, getShort != 0 turns 1 into
        // true and 0 into false while NULL stays null, so all three states survive a round trip.
        Children entity = new Children( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // kid_id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nick
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // birth
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gender
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // role
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ethnic
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // avatar_url
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // health
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0 // already_tip
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Children entity, int offset) {
        // Refreshes an existing Children object in place; each column overwrites its field, NULL
        // included.
        entity.setKid_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNick(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBirth(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGender(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRole(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEthnic(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAvatar_url(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHealth(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // The same mapping as the constructor form: NULL gives null, and any non-zero value gives
        // true.
        entity.setAlready_tip(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Children entity, long rowId) {
        // The number SQLite assigned on insert becomes kid_id, so a child saved without one takes
        // the database's value as its kid_id.
        entity.setKid_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Children entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getKid_id();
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
