/*
 * Serializable holder of an integer code, a message string and a list of Album objects, all
 * public.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.Album;

import java.io.Serializable;
import java.util.List;

public class AlbumHandler implements Serializable {
	private static final long serialVersionUID = -8592958874619041438L;
	public int code;
	public String message;
	public List<Album> data;
}
