/*
 * Caches homeworks with their articles in the jz database and reads them back a page at a time.
 * Both read methods run one HOMEWORK query, newest id first, then attachArticles runs one
 * HOMEWORK_ARTICLE query per homework. Writes go through insertHomework, which replaces the
 * homework row and, when data is set, deletes its old articles before inserting the new ones.
 */
package com.syvitia.android.db.jz;

import com.syvitia.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Homework cache of the jz database. Lists come largest cp_esr_homework_id first, the order the
 * server pages them in, and each homework comes with its articles in data.
 */
public class HomeworkDbUtils {

    /**
     * Homeworks read per page.
     */
    public static final int PAGE_SIZE = 10;

    private HomeworkDao mHomeworkDao;
    private HomeworkArticleDao mHomeworkArticleDao;

    /**
     * Needs AppContext's mDbManager; the jz session is opened for the current user if needed.
     */
    public HomeworkDbUtils() {
        // The DAOs are fetched once here, so this object stays tied to the session that was open
        // when it was built.
        JZ_DaoSession session = AppContext.getInstance().mDbManager.getJzDaoSession();
        mHomeworkDao = session.getHomeworkDao();
        mHomeworkArticleDao = session.getHomeworkArticleDao();
    }

    /**
     * The PAGE_SIZE newest homeworks of a category.
     */
    public List<Homework> queryFirstPageHomeworksByCategory(String category) {
        QueryBuilder<Homework> qb = mHomeworkDao.queryBuilder().where(HomeworkDao.Properties.Category.eq(category))
                .orderDesc(HomeworkDao.Properties.Cp_esr_homework_id).limit(PAGE_SIZE);
        return attachArticles(qb.list());
    }

    /**
     * The next page of a category: up to PAGE_SIZE homeworks with an id below homeworkId.
     */
    public List<Homework> queryHomeworkById(int homeworkId, String category) {
        // homeworkId should be the smallest id of the page already shown: with ids 30 down to 21
        // shown, passing 21 returns up to ten homeworks of the same category with ids 20 and
        // below.
        QueryBuilder<Homework> qb = mHomeworkDao.queryBuilder().where(HomeworkDao.Properties.Category.eq(category),
                HomeworkDao.Properties.Cp_esr_homework_id.lt(homeworkId))
                .orderDesc(HomeworkDao.Properties.Cp_esr_homework_id).limit(PAGE_SIZE);
        return attachArticles(qb.list());
    }

    /**
     * Stores each homework, replacing the one with the same id, with its articles.
     */
    public void batchInertHomework(List<Homework> homeworks) {
        if (homeworks != null && homeworks.size() > 0) {
            for (Homework homework : homeworks) {
                insertHomework(homework);
            }
        }
    }

    /**
     * Rewrites a stored homework (for example with the new pv count). A null homework, or one
     * that is not stored, is left out; its articles are replaced only when it carries some.
     */
    public void updateHomework(Homework homework) {
        // load looks the key up in the table, so a homework with no stored row is skipped here
        // instead of being inserted.
        if (homework != null && homework.cp_esr_homework_id != null
                && mHomeworkDao.load(homework.cp_esr_homework_id) != null) {
            insertHomework(homework);
        }
    }

    private void insertHomework(Homework homework) {
        if (homework != null && homework.cp_esr_homework_id != null) {
            // The row is replaced before its articles are touched, and when data is null the
            // stored articles are kept as they are.
            mHomeworkDao.insertOrReplace(homework);
            if (homework.data != null) {
                // The stored articles are replaced, so the new ones keep their order say,
                // together, skill.
                mHomeworkArticleDao.deleteInTx(queryArticles(homework.cp_esr_homework_id));
                homework.resetArticlesHomeworkId();
                for (HomeworkArticle article : homework.data) {
                    // Clearing the id makes SQLite assign a new row id, which insert writes back
                    // into the article, so reading by ascending id returns the list order.
                    article.setId(null);
                    mHomeworkArticleDao.insert(article);
                }
            }
        }
    }

    private List<HomeworkArticle> queryArticles(long cp_esr_homework_id) {
        return mHomeworkArticleDao.queryBuilder()
                .where(HomeworkArticleDao.Properties.Cp_esr_homework_id.eq(cp_esr_homework_id))
                .orderAsc(HomeworkArticleDao.Properties.Id).list();
    }

    private List<Homework> attachArticles(List<Homework> homeworks) {
        for (Homework homework : homeworks) {
            // One query per homework; an empty page gives back the empty list with no article
            // queries.
            homework.data = queryArticles(homework.cp_esr_homework_id);
        }
        return homeworks;
    }

}
