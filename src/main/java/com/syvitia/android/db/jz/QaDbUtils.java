/*
 * Keeps a local page cache of questions in the QA table, split by the TYPE column into separate
 * lists for each type. Every helper is bound to one type when it is built and then reads pages in
 * descending qa_post_id order, either the first page or the page after a given qa_post_id. Writes
 * are upserts on the pair (qa_post_id, type), so the same post can appear once in each list.
 */
package com.syvitia.android.db.jz;

import com.syvitia.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Question cache of the jz database, one list per type: the newest questions and the user's own.
 * The same question may be stored once in each. Lists come largest qa_post_id first.
 */
public class QaDbUtils {

    /**
     * These strings are stored as they are in the TYPE column; changing one orphans the rows
     * already cached under the old value.
     */
    public static final String TYPE_NEWEST = "type_newest";
    public static final String TYPE_MY = "type_my";

    /**
     * Questions read per page.
     */
    public static final int PAGE_SIZE = 10;

    private QaDao mQaDao;
    private String mType;

    /**
     * For the user's own questions (type_my): a question just asked is stored there.
     */
    public QaDbUtils() {
        this(TYPE_MY);
    }

    public QaDbUtils(String type) {
        // Needs AppContext and its database manager to be set up before any helper is built.
        mQaDao = AppContext.getInstance().mDbManager.getJzDaoSession().getQaDao();
        mType = type;
    }

    /**
     * The PAGE_SIZE newest questions of this type.
     */
    public List<Qa> queryFirstPageQa() {
        QueryBuilder<Qa> qb = mQaDao.queryBuilder().where(QaDao.Properties.Type.eq(mType))
                .orderDesc(QaDao.Properties.Qa_post_id).limit(PAGE_SIZE);
        return qb.list();
    }

    /**
     * The next page of this type: up to PAGE_SIZE questions with an id below qa_post_id, or at or
     * below it when isIncludeSelf is true.
     */
    public List<Qa> queryQasId(long qa_post_id, boolean isIncludeSelf) {
        // Keyset paging: if the last shown question has qa_post_id 40, isIncludeSelf false returns
        // ids below 40, and true also returns the row with id 40.
        QueryBuilder<Qa> qb = mQaDao.queryBuilder().where(QaDao.Properties.Type.eq(mType),
                isIncludeSelf ? QaDao.Properties.Qa_post_id.le(qa_post_id) : QaDao.Properties.Qa_post_id.lt(qa_post_id))
                .orderDesc(QaDao.Properties.Qa_post_id).limit(PAGE_SIZE);
        return qb.list();
    }

    public void bulkInsert(List<Qa> qas) {
        // A null or empty list does nothing; each element is upserted on its own.
        if (qas != null && qas.size() > 0) {
            for (Qa qa : qas) {
                insertQa(qa);
            }
        }
    }

    /**
     * Upsert on qa_post_id and type. A question without a type gets this helper's type.
     */
    public void insertQa(Qa qa) {
        // A question without qa_post_id cannot be matched, so it is skipped without any error.
        if (qa != null && qa.getQa_post_id() != null) {
            if (qa.getType() == null) {
                // This changes the caller's object, which then carries the type it was stored
                // under.
                qa.setType(mType);
            }
            List<Qa> result = mQaDao.queryBuilder().where(QaDao.Properties.Qa_post_id.eq(qa.getQa_post_id()),
                    QaDao.Properties.Type.eq(qa.getType())).list();
            if (result != null && result.size() > 0) {
                // Taking the stored row's _id makes update overwrite that row instead of adding a
                // second copy.
                qa.setId(result.get(0).getId());
                mQaDao.update(qa);
            } else {
                // Clearing the id lets SQLite assign a fresh rowid, so an id taken from another
                // type's row cannot collide with it.
                qa.setId(null);
                mQaDao.insert(qa);
            }
        }
    }

}
