/*
 * Maps HomeworkArticle objects to the HOMEWORK_ARTICLE SQLite table for greenDAO's AbstractDao,
 * which calls these hooks: bindValues fills an insert or update statement, readEntity and readKey
 * turn a cursor row back into an object, and updateKeyAfterInsert stores the new row id. All of
 * them use the same column order, id, cp_esr_homework_id, text, audio_url, given by the Property
 * ordinals. A new column must therefore be added at the same index everywhere.
 */
package com.syvitia.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "HOMEWORK_ARTICLE".
*/
public class HomeworkArticleDao extends AbstractDao<HomeworkArticle, Long> {

    public static final String TABLENAME = "HOMEWORK_ARTICLE";

    /**
     * Properties of entity HomeworkArticle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column is _id, not ID, and it is the only property flagged as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cp_esr_homework_id = new Property(1, Long.class, "cp_esr_homework_id", false, "CP_ESR_HOMEWORK_ID");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property Audio_url = new Property(3, String.class, "audio_url", false, "AUDIO_URL");
    };


    public HomeworkArticleDao(DaoConfig config) {
        super(config);
    }
    
    public HomeworkArticleDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so it aliases the SQLite row id: a row inserted with a NULL
        // _id gets a fresh id. No index or foreign key ties CP_ESR_HOMEWORK_ID to HOMEWORK.
        db.execSQL("CREATE TABLE " + constraint + "\"HOMEWORK_ARTICLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CP_ESR_HOMEWORK_ID\" INTEGER ," + // 1: cp_esr_homework_id
                "\"TEXT\" TEXT ," + // 2: text
                "\"AUDIO_URL\" TEXT);"); // 3: audio_url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOMEWORK_ARTICLE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HomeworkArticle entity) {
        // Earlier bindings are cleared first, so a null field below leaves its parameter unbound
        // and is written as NULL instead of a previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the Property ordinal.
            stmt.bindLong(1, id);
        }
 
        Long cp_esr_homework_id = entity.getCp_esr_homework_id();
        if (cp_esr_homework_id != null) {
            stmt.bindLong(2, cp_esr_homework_id);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
 
        String audio_url = entity.getAudio_url();
        if (audio_url != null) {
            stmt.bindString(4, audio_url);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; with offset 0, _id is
        // column 0 and audio_url column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HomeworkArticle readEntity(Cursor cursor, int offset) {
        HomeworkArticle entity = new HomeworkArticle( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // cp_esr_homework_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // audio_url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HomeworkArticle entity, int offset) {
        // Refills an existing object from the same columns as the constructor form above, setting
        // fields to null where a column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCp_esr_homework_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAudio_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HomeworkArticle entity, long rowId) {
        // rowId is the id SQLite gave the new row; storing it lets a later update or delete of
        // this object reach that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HomeworkArticle entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks the entity as not read-only for AbstractDao.
        return true;
    }
    
}
