/*
 * Describes a photo or video album with its local row id, g_album_id, client_album_id, counts,
 * ownership, upload status and an in-memory list of Media. Two static factories build a private
 * local album, one from picture paths and one from a video plus a capture image, stamping the
 * client id and creation time with the current time in seconds. Other methods copy the album id
 * onto its media, renumber the media client ids and compute an upload percentage from media
 * status. equals decides identity from the g_album_id and client_album_id values.
 */
package com.syvitia.android.db.common;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Album implements Serializable{

	public static final String OWNED_PRIVATE = "private";
	public static final String OWNED_PUBLIC = "public";
	private static final long serialVersionUID = 1L;
    private Long id;
    /**
     * type starts as PHOTO_TYPE, and the id and count wrappers start at 0 rather than null.
     */
    private String type = PHOTO_TYPE;
    private Integer g_album_id = 0;
    private Integer client_album_id = 0;
    private  String title;
    private  String text;
    private  Integer created_at = 0;
    /**
     * clase_id is a primitive int that the full constructor does not set, so it stays 0 unless
     * setClase_id is called.
     */
    private int clase_id = 0;
    private  Integer numbers = 0;
    private  Integer total_discussions = 0;
    private String owned = "private";// by default set private
    private Integer status = 0;//0 inital,1 uploading ,2 upload success
    private String scope = "public";// by default set public
    /**
     * No constructor sets data. The factories or callers fill it, and every method here that reads
     * it checks for null and emptiness first.
     */
    public List<Media> data;
    /**
     * An AtomicInteger, so a value set by calUploadPercent is visible to other threads reading it.
     */
    public AtomicInteger uploadpercent = new  AtomicInteger(0);
    public final static String PHOTO_TYPE = "photo_album";
    public final static String VIDEO_TYPE = "video_album";
    public final static String VIDEO_FILENAME = "stream.mp4";
    public final static String VIDEO_CAPTUREFILENAME = "capture.png";

    public Album() {
    }

    public Album(Long id) {
        this.id = id;
    }

    public Album(Long id, String type, Integer g_album_id, Integer client_album_id, String title, String text, Integer created_at, Integer numbers, Integer total_discussions, String owned, Integer status, String scope) {
        this.id = id;
        this.type = type;
        this.g_album_id = g_album_id;
        this.client_album_id = client_album_id;
        this.title = title;
        this.text = text;
        this.created_at = created_at;
        this.numbers = numbers;
        this.total_discussions = total_discussions;
        this.owned = owned;
        this.status = status;
        this.scope = scope;
    }

    public Long getId() {
        return id;
    }
    public int getClase_id() {
		return clase_id;
	}

	public void setClase_id(int clase_id) {
		this.clase_id = clase_id;
	}
    public void setId(Long id) {
        this.id = id;
    }
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getG_album_id() {
        return g_album_id;
    }

    public void setG_album_id(Integer g_album_id) {
        this.g_album_id = g_album_id;
    }

    public Integer getClient_album_id() {
        return client_album_id;
    }

    public void setClient_album_id(Integer client_album_id) {
        this.client_album_id = client_album_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Integer created_at) {
        this.created_at = created_at;
    }

    public Integer getNumbers() {
        return numbers;
    }

    public void setNumbers(Integer numbers) {
        this.numbers = numbers;
    }

    public Integer getTotal_discussions() {
        return total_discussions;
    }

    public void setTotal_discussions(Integer total_discussions) {
        this.total_discussions = total_discussions;
    }

    public String getOwned() {
        return owned;
    }

    public void setOwned(String owned) {
        this.owned = owned;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }


    /**
     * Copies this album's g_album_id onto every attached media, so media saved afterwards carry
     * the album's id.
     */
    @SuppressWarnings("unused")
	public void resetGalbumId(){
    	if (data!=null && data.size() > 0) {
			for (Media media : data) {
				media.setG_album_id(this.g_album_id);
			}
		}
    }

    //build a local private album from picture paths

    public static Album getLocalAlbumByLocalMedia(List<String> allpics){
    	Album album = new Album();
    	// The time in seconds, cast to int, serves as both client_album_id and created_at. For
    	// example, a clock reading of 1,700,000,123,456 ms gives 1700000123. Media then get
    	// client_media_id 1, 2, 3 and so on, in list order.
    	int currenttimemillis = (int) (System.currentTimeMillis()/1000);
    	album.setClient_album_id(currenttimemillis);
    	album.setCreated_at(currenttimemillis);
    	// A null list throws NullPointerException here, before the later null check. An empty list
    	// yields numbers 0 and an empty data list.
    	album.setNumbers(allpics.size());
    	List<Media> allmedias = new ArrayList<Media>();
    	int mediaclientId = 1;
    	if (allpics!=null && allpics.size() > 0) {
			for (String picpath : allpics) {
				Media media = new Media();
				media.setClient_album_id(currenttimemillis);
				media.setClient_media_id(mediaclientId++);
				media.setLocalpath(picpath);
				allmedias.add(media);
			}
		}
    	album.setOwned(Album.OWNED_PRIVATE);
    	album.data = allmedias;
    	return album;
    }

    /**
     * The three rules test obj's own ids. If obj's client id is 0, the albums are equal when the
     * g_album_id values match. If obj's client id is nonzero and matches this one, they are equal.
     * Otherwise they are equal when obj has nonzero client and g ids and the g ids match. For
     * example, obj(client 0, g 5) equals this(client 99, g 5), but obj(client 7, g 0) and
     * this(client 8, g 0) are not equal.
     */
    @Override
    public boolean equals(Object obj) {
    	 boolean isEquet = false;

    	 if (obj!=null) {
			if (obj instanceof Album) {
				Album createAlbumL = (Album) obj;
				if ((createAlbumL.getClient_album_id().intValue() == 0) && (createAlbumL.getG_album_id().intValue() ==this.g_album_id.intValue())) {
					isEquet = true;return isEquet;

				}if ((createAlbumL.getClient_album_id().intValue() != 0) && (createAlbumL.getClient_album_id() .intValue()  == this.client_album_id.intValue())) {
					isEquet = true;return isEquet;
				}if ((createAlbumL.getClient_album_id().intValue() != 0) && ((createAlbumL.getG_album_id().intValue() != 0)) && (createAlbumL.getG_album_id() .intValue() == this.g_album_id.intValue())) {
					isEquet = true;
				}
			}
		}
    	return isEquet;
    }

    /**
     * Builds a VIDEO_TYPE album with numbers 1 and one media. That media has client_media_id 1,
     * the video as its local path, the capture path as its cover url and type "video".
     */
    public static Album getLocalAlbumByLocalMedia(String videopath,String capturePath){
    	Album album = new Album();
    	int currenttimemillis = (int) (System.currentTimeMillis()/1000);
    	album.setClient_album_id(currenttimemillis);
    	album.setCreated_at(currenttimemillis);
    	album.setType(VIDEO_TYPE);
    	album.setNumbers(1);//only one media
    	album.setOwned(Album.OWNED_PRIVATE);
    	List<Media> allmedias = new ArrayList<Media>();
    	int mediaclientId = 1;
    	Media media = new Media();
    	media.setClient_album_id(currenttimemillis);
    	media.setClient_media_id(mediaclientId);
    	media.setLocalpath(videopath);
    	media.setCover_url(capturePath);
    	media.setType("video");
    	allmedias.add(media);
    	album.data = allmedias;
    	return album;
    }

    /**
     * Joins with the platform separator, so ("/sdcard/a", "stream.mp4") gives
     * "/sdcard/a/stream.mp4" on Android.
     */
    public static String getFilePath(String path,String filename){
    	return path+File.separator+filename;
    }

    /**
     * Counts media whose status is 1 and stores that share times 100, truncated. For example, 1 of
     * 3 gives 0.333 × 100, stored as 33. Null or empty data leaves the previous value.
     */
    public void calUploadPercent(){
    	if (data!=null && data.size() > 0) {
			float total = data.size();int uploadsuccesstotal = 0;
			for (Media media : data) {
				if (media.getStatus().intValue() ==1 ) {
					uploadsuccesstotal+=1;
				}
			}
			uploadpercent.set((int)((uploadsuccesstotal/total)*100));
		}
    }

    /**
     * 重新发送图片是需要重置图片的Id
     */
    public void resetMediaClentId(){
    	// Renumbers client_media_id from 1 by list position, so ids 2, 5, 9 become 1, 2, 3.
    	if (data!=null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				data.get(i).setClient_media_id(i+1);
			}
		}
    }
}
