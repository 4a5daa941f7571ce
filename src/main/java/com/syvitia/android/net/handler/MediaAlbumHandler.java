/*
 * Serializable holder of an integer code, a message and a list of MediaAlbum entries, all public.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.jz.MediaAlbum;

import java.io.Serializable;
import java.util.List;

public class MediaAlbumHandler implements Serializable {
	private static final long serialVersionUID = 1L;
	public int code;
	public String message;
	public List<MediaAlbum> data;
}
