/*
 * Stores and pages albums through the greenDAO AlbumDao of the common session, reached through the
 * AppContext singleton, and uses a MediaDbUtils for the media rows. Albums are split by their
 * owned value, "private" or "public". Pages are read five at a time in descending g_album_id
 * order, and query helpers attach each album's media to its data list before returning.
 * insertAlbum looks an album up first by g_album_id and then by client_album_id, and adds the
 * album row only when neither lookup matches.
 */
package com.syvitia.android.db.common;

import com.syvitia.android.AppContext;
import com.syvitia.android.utils.LogUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class AlbumDbUtils {

	private static final String TAG = "AlbumDbUtils";
	private AlbumDao mAlbumDao;
	private MediaDbUtils mMediaUtils;
	/**
	 * AppContext.getInstance().mDbManager must already be set, because the logging line
	 * dereferences it before the DAO is fetched.
	 */
	public AlbumDbUtils(){
		LogUtils.d(TAG, "AppContext.getInstance().mDbManager"+AppContext.getInstance().mDbManager);
		LogUtils.d(TAG, "AppContext.getInstance().mDbManager.CommonDaoSession"+AppContext.getInstance().mDbManager.getCommonDaoSession());
		 mAlbumDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getAlbumDao();
		 mMediaUtils = new MediaDbUtils();
	}



    public void insertAlbum(Album album){
    	insertAlbum(album, false);
    }

    /**
     * synchronized so two callers on this instance cannot both miss the lookup and insert the same
     * album twice. The lookup asks for albums of the album's own owned value.
     */
    public synchronized void insertAlbum(Album album,boolean isIncludeMedia){
    	if (album!=null) {
			// Any owned value other than "private", including null, is searched as "public".
			boolean isPrivate = "private".equals(album.getOwned());
			// resetGalbumId first pushes the album's id onto its media. The client id is tried
			// only when the g_album_id lookup finds nothing and the client id is positive. For
			// example, with g 0 and client 1700000123, the first query excludes g 0 and returns
			// nothing, so the client lookup decides.
			album.resetGalbumId();List<Album> albums =  queryAlbumByGlobalId(album.getG_album_id(), isPrivate);
			if (albums!= null && (albums.size()==0) && album.getClient_album_id().intValue() > 0) {
				albums = queryAlbumByClientId(album.getClient_album_id(), isPrivate);
			}
			// The album row is added only when there is no match. A matched album is not updated
			// here.
			if ((albums!=null && albums.size()==0) || albums==null) {
				mAlbumDao.insert(album);
			}
            // Media are handed to MediaDbUtils.insertMedia whether or not the album row was new.
            if (album.data!=null && album.data.size() >0) {
            	for (Media media : album.data) {
					mMediaUtils.insertMedia(media);
				}
			}
		}
    }

    public List<Album> queryAlbumByGlobalId(int g_album_id,boolean isPrivate){
    	QueryBuilder<Album> qb = mAlbumDao.queryBuilder();
    	// notEq(0) means a g_album_id of 0 never matches any row.
    	qb = qb.where(AlbumDao.Properties.G_album_id.eq(g_album_id),AlbumDao.Properties.G_album_id.notEq(0),AlbumDao.Properties.Owned.eq(isPrivate?"private":"public"));
    	List<Album> allalbum = qb.list();
    	for (Album album : allalbum) {
    		album.data = mMediaUtils.queryMediaByAlbumGlobalId(g_album_id);
		}
    	return qb.list();
    }

    public List<Album> queryAlbumByClientId(int client_album_id,boolean isPrivate){
    	QueryBuilder<Album> qb = mAlbumDao.queryBuilder();
    	// gt(0) means a zero or negative client id never matches.
    	qb = qb.where(AlbumDao.Properties.Client_album_id.eq(client_album_id),AlbumDao.Properties.Client_album_id.gt(0),AlbumDao.Properties.Owned.eq(isPrivate?"private":"public"));
    	List<Album> allalbums = qb.list();
    	for (Album album : allalbums) {
    		album.data = mMediaUtils.queryMediaByAlbumClientId(client_album_id);
		}
    	return allalbums;
    }

    /**
     * 更新album
     * @param album
     */
    public void updateAlbumt(Album album){
    	mAlbumDao.update(album);
    }

    /**
     * Sorting by g_album_id descending with limit 1 yields the highest id for that ownership, or
     * null when there is none.
     */
    public Album queryMaxGlobalIdAlbum(boolean isPrivate){
    	QueryBuilder<Album> qb = mAlbumDao.queryBuilder().where(AlbumDao.Properties.Owned.eq(isPrivate?"private":"public"));
    	qb = qb.orderDesc(AlbumDao.Properties.G_album_id).limit(1);
    	List<Album> maxalbum = qb.list();
    	if (maxalbum.size() > 0) {
			return maxalbum.get(0);
		}
    	return null;
    }

    /**
     * Returns 0 when no album of that ownership exists.
     */
    public int getMaxGlobalId(boolean isPrivate){
    	Album album = queryMaxGlobalIdAlbum(isPrivate);
    	return album!=null?album.getG_album_id():0;
    }

    /**
     * 获得小于当前id的五个数据
     * @param globalId 当前的id
     * @param isincludeself 获取数据时小于当前id的数据，还是小于等于当前id的数据true 小于等于
     * @return
     */
    public List<Album> getNextPageAlbmsByGlobalId(int globalId,boolean isincludeself,boolean isFirstPage,boolean isPrivate){
    	// The first private page starts with local albums of status 0. Then up to five stored
    	// albums follow, with g_album_id above 0 and below globalId (or at it when isincludeself
    	// is true), highest id first and created_at breaking ties. For example, globalId 20 with
    	// isincludeself true might give 20, 18, 17, 15, 12, and the caller then passes 12 with
    	// false for the next page.
    	List<Album> allalbums = new ArrayList<Album>();
    	if (isFirstPage && isPrivate) {
			List<Album> localunuploadalbums = queryAlbumByStatusLocal();
            if (localunuploadalbums!=null && localunuploadalbums.size() > 0) {
				allalbums.addAll(localunuploadalbums);
			}
		}
    	if (isincludeself) {
    		allalbums.addAll(mAlbumDao.queryBuilder().where(AlbumDao.Properties.G_album_id.le(globalId),AlbumDao.Properties.G_album_id.gt(0),AlbumDao.Properties.Owned.eq(isPrivate?"private":"public")).orderDesc(AlbumDao.Properties.G_album_id,AlbumDao.Properties.Created_at).limit(5).list());
		}else {
			allalbums.addAll(mAlbumDao.queryBuilder().where(AlbumDao.Properties.G_album_id.lt(globalId),AlbumDao.Properties.G_album_id.gt(0),AlbumDao.Properties.Owned.eq(isPrivate?"private":"public")).orderDesc(AlbumDao.Properties.G_album_id,AlbumDao.Properties.Created_at).limit(5).list());
		}

    	// Albums with a positive g_album_id get their media reloaded by that id. The others keep
    	// what queryAlbumByStatusLocal attached by client id.
    	for (Album album : allalbums) {
    		if (album.getG_album_id()!=null && album.getG_album_id() > 0) {
				album.data = mMediaUtils.queryMediaByAlbumGlobalId(album.getG_album_id());
			}
		}
    	return allalbums;
    }

    /**
     * Returns every public album above globalId, newest first and with no limit.
     */
    public List<Album> getAllDataGtGlobalId(int globalId){
    	List<Album> allalbums = new ArrayList<Album>();
    	allalbums.addAll(mAlbumDao.queryBuilder().where(AlbumDao.Properties.G_album_id.gt(globalId),AlbumDao.Properties.Owned.eq("public")).orderDesc(AlbumDao.Properties.G_album_id,AlbumDao.Properties.Created_at).list());
    	for (Album album : allalbums) {
    		if (album.getG_album_id()!=null && album.getG_album_id() > 0) {
				album.data = mMediaUtils.queryMediaByAlbumGlobalId(album.getG_album_id());
			}
		}
    	return allalbums;
    }

    /**
     * 获取第一页数据，查询的globalid 是最大的，即时间最新的
     * @return
     */
    public List<Album> getFirstPageAlbums(boolean isPrivate){
    	// When no album exists the maximum is 0, and the stored-album query needs ids of at most 0
    	// and above 0. In that case only the local status 0 albums, on a private first page, come
    	// back.
    	int maxGlobalId = getMaxGlobalId(isPrivate);
    	return getNextPageAlbmsByGlobalId(maxGlobalId,true,true,isPrivate);
    }

    public void batchInertAlbum(List<Album> allbums){
    	if (allbums!=null && allbums.size() > 0) {
			for (Album album : allbums) {
				album.resetGalbumId();
				insertAlbum(album, true);
			}
		}
    }



    public void deleteAlbum(Album album){
    	mAlbumDao.delete(album);
    }

    public MediaDbUtils getMediaUtils(){
    	return mMediaUtils;
    }

    public List<Album> queryAlbumByStatusLocal(){
    	// Matches status 0 albums with a nonzero client id of either ownership, and attaches their
    	// media by client id.
    	QueryBuilder<Album> qb = mAlbumDao.queryBuilder().where(AlbumDao.Properties.Client_album_id.notEq(0),AlbumDao.Properties.Status.eq(0));
    	List<Album> allalbums = qb.list();
    	for (Album album : allalbums) {
    		album.data = mMediaUtils.queryMediaByAlbumClientId(album.getClient_album_id());
		}
    	return allalbums;
    }

    /**
     * 删除数据库中 client_album_id 为 0 或正在上传的相册及其媒体
     */
   @SuppressWarnings({ "static-access" })
public void deleteUnUploadingAlbum(){
	   QueryBuilder<Album> qb = mAlbumDao.queryBuilder().whereOr(AlbumDao.Properties.Client_album_id.eq(0),AlbumDao.Properties.Status.eq(1));
       List<Album> allalbums = qb.list();
       for (Album album : allalbums) {
		// Each album's media are deleted by its g_album_id before the album row itself.
		mMediaUtils.deleteMediaById(album.getG_album_id());
		mAlbumDao.delete(album);
	   }
   }


}
