/*
 * Maps Homework objects to the HOMEWORK SQLite table for greenDAO's AbstractDao, which drives
 * these hooks on insert, update and load. Only the seven scalar fields are columns; the data list
 * of articles is never bound or read here, so saving or loading a Homework through this DAO alone
 * leaves its articles out, and HomeworkDbUtils handles them with HomeworkArticleDao. Column order,
 * from cp_esr_homework_id to attend, is shared by the Property ordinals, the CREATE TABLE text,
 * the bind indexes and the cursor offsets.
 */
package com.syvitia.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "HOMEWORK".
*/
public class HomeworkDao extends AbstractDao<Homework, Long> {

    public static final String TABLENAME = "HOMEWORK";

    /**
     * Properties of entity Homework.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key is cp_esr_homework_id itself, so the row key is the homework's own id rather
         * than a separate local id as in HomeworkArticleDao.
         */
        public final static Property Cp_esr_homework_id = new Property(0, Long.class, "cp_esr_homework_id", true, "CP_ESR_HOMEWORK_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Category = new Property(2, String.class, "category", false, "CATEGORY");
        public final static Property Cover_url = new Property(3, String.class, "cover_url", false, "COVER_URL");
        /**
         * Stored as INTEGER but read back as int with Cursor.getInt in readEntity.
         */
        public final static Property Image_w = new Property(4, Integer.class, "image_w", false, "IMAGE_W");
        public final static Property Image_h = new Property(5, Integer.class, "image_h", false, "IMAGE_H");
        public final static Property Attend = new Property(6, Integer.class, "attend", false, "ATTEND");
    };


    public HomeworkDao(DaoConfig config) {
        super(config);
    }
    
    public HomeworkDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CP_ESR_HOMEWORK_ID is INTEGER PRIMARY KEY, so it aliases the SQLite row id and only one
        // row per homework id can exist; insertOrReplace overwrites it.
        db.execSQL("CREATE TABLE " + constraint + "\"HOMEWORK\" (" + //
                "\"CP_ESR_HOMEWORK_ID\" INTEGER PRIMARY KEY ," + // 0: cp_esr_homework_id
                "\"TITLE\" TEXT ," + // 1: title
                "\"CATEGORY\" TEXT ," + // 2: category
                "\"COVER_URL\" TEXT ," + // 3: cover_url
                "\"IMAGE_W\" INTEGER ," + // 4: image_w
                "\"IMAGE_H\" INTEGER ," + // 5: image_h
                "\"ATTEND\" INTEGER);"); // 6: attend
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOMEWORK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Homework entity) {
        // Clears earlier bindings so that each null field below stays unbound and is written as
        // NULL.
        stmt.clearBindings();
 
        Long cp_esr_homework_id = entity.getCp_esr_homework_id();
        if (cp_esr_homework_id != null) {
            stmt.bindLong(1, cp_esr_homework_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(3, category);
        }
 
        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(4, cover_url);
        }
 
        // The Integer is widened to long for bindLong; a null width, height or attend count is
        // stored as NULL, not 0.
        Integer image_w = entity.getImage_w();
        if (image_w != null) {
            stmt.bindLong(5, image_w);
        }
 
        Integer image_h = entity.getImage_h();
        if (image_h != null) {
            stmt.bindLong(6, image_h);
        }
 
        Integer attend = entity.getAttend();
        if (attend != null) {
            stmt.bindLong(7, attend);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Homework readEntity(Cursor cursor, int offset) {
        // Builds the Homework through its seven-argument constructor, so NULL columns become null
        // fields even where the class defaults to 0, and data stays null until HomeworkDbUtils
        // fills it. With offset 0, title is column 1 and attend column 6.
        Homework entity = new Homework( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cp_esr_homework_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // category
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cover_url
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // image_w
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // image_h
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // attend
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Homework entity, int offset) {
        // Overwrites every column field of an existing Homework but leaves data untouched.
        entity.setCp_esr_homework_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategory(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImage_w(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setImage_h(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setAttend(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Homework entity, long rowId) {
        // When a Homework is inserted with a null id, SQLite picks the row id and it is written
        // back here as cp_esr_homework_id.
        entity.setCp_esr_homework_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Homework entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getCp_esr_homework_id();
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
