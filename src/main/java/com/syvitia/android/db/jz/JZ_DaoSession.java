/*
 * Builds one DAO per jz entity over the database it is given. For each entity, the constructor
 * clones the master's DaoConfig, gives the copy a fresh identity scope of the requested type,
 * wraps it in a DAO owned by this session, and registers that DAO by entity class. The configs are
 * kept as fields because clear reaches the caches through them. JZ_DaoMaster creates these
 * sessions, and the session itself never opens or closes the database.
 */
package com.syvitia.android.db.jz;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * One DAO per entity of the jz database, all sharing the same SQLiteDatabase. Each session clones
 * the master's configs, so it owns its identity-scope caches.
 */
public class JZ_DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs. Each holds this session's identity scope, which
     * clear empties.
     */
    private final DaoConfig homeworkDaoConfig;
    private final DaoConfig homeworkArticleDaoConfig;
    private final DaoConfig issueDaoConfig;
    private final DaoConfig informationDaoConfig;
    private final DaoConfig mediaAlbumDaoConfig;
    private final DaoConfig mediaAlbumTrackDaoConfig;
    private final DaoConfig qaDaoConfig;

    private final HomeworkDao homeworkDao;
    private final HomeworkArticleDao homeworkArticleDao;
    private final IssueDao issueDao;
    private final InformationDao informationDao;
    private final MediaAlbumDao mediaAlbumDao;
    private final MediaAlbumTrackDao mediaAlbumTrackDao;
    private final QaDao qaDao;

    public JZ_DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's config untouched, so initIdentityScope gives only this
        // session a cache. The map must hold all seven DAO classes, which JZ_DaoMaster's
        // constructor registers; otherwise get returns null here.
        homeworkDaoConfig = daoConfigMap.get(HomeworkDao.class).clone();
        homeworkDaoConfig.initIdentityScope(type);

        homeworkArticleDaoConfig = daoConfigMap.get(HomeworkArticleDao.class).clone();
        homeworkArticleDaoConfig.initIdentityScope(type);

        issueDaoConfig = daoConfigMap.get(IssueDao.class).clone();
        issueDaoConfig.initIdentityScope(type);

        informationDaoConfig = daoConfigMap.get(InformationDao.class).clone();
        informationDaoConfig.initIdentityScope(type);

        mediaAlbumDaoConfig = daoConfigMap.get(MediaAlbumDao.class).clone();
        mediaAlbumDaoConfig.initIdentityScope(type);

        mediaAlbumTrackDaoConfig = daoConfigMap.get(MediaAlbumTrackDao.class).clone();
        mediaAlbumTrackDaoConfig.initIdentityScope(type);

        qaDaoConfig = daoConfigMap.get(QaDao.class).clone();
        qaDaoConfig.initIdentityScope(type);

        // Each DAO receives the config that already holds its scope, plus this session as its
        // owner.
        homeworkDao = new HomeworkDao(homeworkDaoConfig, this);
        homeworkArticleDao = new HomeworkArticleDao(homeworkArticleDaoConfig, this);
        issueDao = new IssueDao(issueDaoConfig, this);
        informationDao = new InformationDao(informationDaoConfig, this);
        mediaAlbumDao = new MediaAlbumDao(mediaAlbumDaoConfig, this);
        mediaAlbumTrackDao = new MediaAlbumTrackDao(mediaAlbumTrackDaoConfig, this);
        qaDao = new QaDao(qaDaoConfig, this);

        // registerDao maps entity class to DAO, so generic AbstractDaoSession calls such as
        // insert(entity) or load(Class, key) pick the right DAO for an object.
        registerDao(Homework.class, homeworkDao);
        registerDao(HomeworkArticle.class, homeworkArticleDao);
        registerDao(Issue.class, issueDao);
        registerDao(Information.class, informationDao);
        registerDao(MediaAlbum.class, mediaAlbumDao);
        registerDao(MediaAlbumTrack.class, mediaAlbumTrackDao);
        registerDao(Qa.class, qaDao);
    }

    /**
     * Empties every cache, so later loads read fresh rows. Like the other sessions, this assumes a
     * scope type other than None.
     */
    public void clear() {
        homeworkDaoConfig.getIdentityScope().clear();
        homeworkArticleDaoConfig.getIdentityScope().clear();
        issueDaoConfig.getIdentityScope().clear();
        informationDaoConfig.getIdentityScope().clear();
        mediaAlbumDaoConfig.getIdentityScope().clear();
        mediaAlbumTrackDaoConfig.getIdentityScope().clear();
        qaDaoConfig.getIdentityScope().clear();
    }

    /**
     * The getters return the session's single DAO instances, so every caller of one session shares
     * the same caches.
     */
    public HomeworkDao getHomeworkDao() {
        return homeworkDao;
    }

    public HomeworkArticleDao getHomeworkArticleDao() {
        return homeworkArticleDao;
    }

    public IssueDao getIssueDao() {
        return issueDao;
    }

    public InformationDao getInformationDao() {
        return informationDao;
    }

    public MediaAlbumDao getMediaAlbumDao() {
        return mediaAlbumDao;
    }

    public MediaAlbumTrackDao getMediaAlbumTrackDao() {
        return mediaAlbumTrackDao;
    }

    public QaDao getQaDao() {
        return qaDao;
    }

}
