/*
 * Gives one session its own copy of each DAO configuration and a DAO built on it, over the
 * database the master opened. The constructor clones every config from the master's map, sets up
 * its identity scope with the requested type, then builds the DAOs. It registers each DAO against
 * its entity class, so session-level calls find the right DAO. clear() empties the cached entities
 * of all nine scopes. The getters return the DAO instances built once in the constructor.
 */
package com.syvitia.android.db.common;

import android.database.sqlite.SQLiteDatabase;

import com.syvitia.android.personal.SystemMessageEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class CommonDaoSession extends AbstractDaoSession {

    /**
     * Each config is cloned per session, so identity scopes are not shared with other sessions
     * built from the same master.
     */
    private final DaoConfig albumDaoConfig;
    private final DaoConfig mediaDaoConfig;
    private final DaoConfig groupsDaoConfig;
    private final DaoConfig groupsChatDaoConfig;
    private final DaoConfig imageDaoConfig;
    private final DaoConfig kidDaoConfig;
    private final DaoConfig noticeDaoConfig;
    private final DaoConfig publishScopeDaoConfig;
    private final DaoConfig systemMessageEntityDaoConfig;
    
    /**
     * Each DAO is built once in the constructor with this session as its owner.
     */
    private final AlbumDao albumDao;
    private final MediaDao mediaDao;
    private final GroupsDao groupsDao;
    private final GroupsChatDao groupsChatDao;
    private final KidDao kidDao;
    private final ImageDao imageDao;
    private final NoticeDao noticeDao;
    private final PublishScopeDao publishScopeDao;
    private final SystemMessageEntityDao systemMessageEntityDao;
    
    public CommonDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone comes before initIdentityScope so the scope is set on this session's copy, not
        // on the master's shared config. A class missing from the map gives null here, and clone()
        // then throws NullPointerException.
        albumDaoConfig = daoConfigMap.get(AlbumDao.class).clone();
        albumDaoConfig.initIdentityScope(type);
        
        systemMessageEntityDaoConfig = daoConfigMap.get(SystemMessageEntityDao.class).clone();
        systemMessageEntityDaoConfig.initIdentityScope(type);
        
        mediaDaoConfig = daoConfigMap.get(MediaDao.class).clone();
        mediaDaoConfig.initIdentityScope(type);

        groupsDaoConfig = daoConfigMap.get(GroupsDao.class).clone();
        groupsDaoConfig.initIdentityScope(type);
        
        groupsChatDaoConfig = daoConfigMap.get(GroupsChatDao.class).clone();
        groupsChatDaoConfig.initIdentityScope(type);
        
        imageDaoConfig = daoConfigMap.get(ImageDao.class).clone();
		imageDaoConfig.initIdentityScope(type);
        
        kidDaoConfig = daoConfigMap.get(KidDao.class).clone();
        kidDaoConfig.initIdentityScope(type);
        
        noticeDaoConfig = daoConfigMap.get(NoticeDao.class).clone();
        noticeDaoConfig.initIdentityScope(type);
        
        publishScopeDaoConfig = daoConfigMap.get(PublishScopeDao.class).clone();
		publishScopeDaoConfig.initIdentityScope(type);

        // The DAOs are created only after every config's scope is set, so each receives a config
        // that is already initialised.
        albumDao = new AlbumDao(albumDaoConfig, this);
        mediaDao = new MediaDao(mediaDaoConfig, this);
        groupsDao = new GroupsDao(groupsDaoConfig, this);
        groupsChatDao = new GroupsChatDao(groupsChatDaoConfig, this);
        imageDao = new ImageDao(imageDaoConfig, this);
        kidDao = new KidDao(kidDaoConfig, this);
        noticeDao = new NoticeDao(noticeDaoConfig, this);
        publishScopeDao = new PublishScopeDao(publishScopeDaoConfig, this); 
        systemMessageEntityDao = new SystemMessageEntityDao(systemMessageEntityDaoConfig,this);
        
        // Maps each entity class to its DAO so calls that take only an entity can find it.
        // SystemMessageEntity is the one entity imported from the personal package.
        registerDao(Album.class, albumDao);
        registerDao(Media.class, mediaDao);
        registerDao(Groups.class, groupsDao);
        registerDao(GroupsChat.class, groupsChatDao);
        registerDao(Image.class, imageDao);
        registerDao(Kid.class, kidDao);
        registerDao(Notice.class, noticeDao);
        registerDao(PublishScope.class, publishScopeDao);
        registerDao(SystemMessageEntity.class, systemMessageEntityDao);
    }
    
    /**
     * Empties each identity scope, so later loads read rows from the database instead of returning
     * cached objects. Objects already handed out keep their current field values.
     */
    public void clear() {
        albumDaoConfig.getIdentityScope().clear();
        mediaDaoConfig.getIdentityScope().clear();
        groupsDaoConfig.getIdentityScope().clear();
        groupsChatDaoConfig.getIdentityScope().clear();
        imageDaoConfig.getIdentityScope().clear();
        kidDaoConfig.getIdentityScope().clear();
        noticeDaoConfig.getIdentityScope().clear();
        publishScopeDaoConfig.getIdentityScope().clear();
        systemMessageEntityDaoConfig.getIdentityScope().clear();
    }

    public AlbumDao getAlbumDao() {
        return albumDao;
    }

    public MediaDao getMediaDao() {
        return mediaDao;
    }

	/**
	 * GroupDbUtils keeps the DAO it gets here, so its queries and updates share this session's
	 * identity scope for groups.
	 */
	public GroupsDao getGroupsDao() {
		return groupsDao;
	}

	public GroupsChatDao getGroupsChatDao() {
		return groupsChatDao;
	}

	public ImageDao getImageDao() {
		return imageDao;
	}

	public KidDao getKidDao() {
		return kidDao;
	}

	public NoticeDao getNoticeDao() {
		return noticeDao;
	}

	public PublishScopeDao getPublishScopeDao() {
		return publishScopeDao;
	}

	public SystemMessageEntityDao getSystemMessageEntityDao() {
		return systemMessageEntityDao;
	}
	
}
