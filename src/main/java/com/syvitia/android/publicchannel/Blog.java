/*
 * Serializable model of one blog post with its text, media lists, owner, comments and praises, all
 * kept in public fields that callers read and write directly. Because the post is Serializable, it
 * can be passed as one value with its nested objects, so every nested type must stay Serializable
 * as well.
 */
package com.syvitia.android.publicchannel;

import java.io.Serializable;
import java.util.List;

public class Blog implements Serializable {

	/**
	 * Kept at 1; changing the fields without changing this value still lets older serialized posts
	 * load, with new fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;


	public String id;

	public String content;
	
	public String title;

	public String created_at;
	
	public String review;
	
	public List<Image> images;
	
	public List<Audio> audios;
	
	public List<Video> videos;
	
	public Owner owner;
	
	public int browses;
	
	public boolean is_recommend;
	
	public boolean is_have_camera;
	
	public List<Comment> comments;
	
	public List<Praise> praises;
 	
	/**
	 * Video, Owner, Location, Image and Audio are inner, non-static classes, so each instance can
	 * only be created through an enclosing Blog and is serialized together with that Blog.
	 */
	public class Video implements Serializable {

		private static final long serialVersionUID = 1L;

		public String address;
		
		public String description;
		
		public String thumbnail;
	}
	
	public class Owner implements Serializable {

		private static final long serialVersionUID = 1L;

		public Long id;
		
		public String type;
		
		public String name;
		
		public String avatar;
		
		public Location location;
		
		public String seller_id;
	}
	
	public class Location implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		public List<Double> coordinates;
	}
	
	public class Image implements Serializable {

		private static final long serialVersionUID = 1L;

		public String address;
		
		public String description;
	}
	
	public class Audio implements Serializable {

		private static final long serialVersionUID = 1L;

		public String address;
		
		public String description;
		
		public Long duration;
	}
	
	/**
	 * Static, unlike the media types above, so comments can be created and passed around without a
	 * Blog; BlogCommentListViewAdapter renders these.
	 */
	public static class Comment implements Serializable {

		private static final long serialVersionUID = 1L;
		
		public int id;
		
		public String name;
		
		public String role;
		
		public String content;
		
		public String created_at;
		
	}                                   
	
	public static class Praise implements Serializable {

		private static final long serialVersionUID = 1L;
		
		public int id;
		
		public String name;
		
		public String role;
		
		public String created_at;
		
	}
}
