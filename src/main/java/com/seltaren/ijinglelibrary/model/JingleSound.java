/*
 * Holds one sound's metadata: title, album, artist, path, length text, duration, id, category,
 * list position and source. The SOURCE_* codes say where the sound came from. Instances are
 * Serializable and sort by title through compareTo.
 */
package com.seltaren.ijinglelibrary.model;

import java.io.Serializable;

public class JingleSound implements Serializable,  Comparable<JingleSound> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values for setSource. The field stays SOURCE_NONE (0) until it is set.
	 */
	public static final int SOURCE_NONE = 0;
	public static final int SOURCE_DROPBOX = 1;
    public static final int SOURCE_JINGLE_SHOP = 2;
    public static final int SOURCE_CLOUD = 3;
	
	private String title;
	private String album;
	private String path;
	private String lenght;
	private String artist;
	/**
	 * Starts at category 1, not 0, until setCategoryId is called.
	 */
	private int categoryId = 1;
    private long duration;
	private int id;
    private int position;
	private int source;
	
	public void setTitle(String title) {
		this.title = title;
	}
	public void setAlbum(String album) {
		// A null album is stored as "", so getAlbum never returns null after this setter has run.
		this.album = album == null ? "" : album;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setLenght(String lenght) {
		this.lenght = lenght;
	}

	public String getTitle(){
		return title;
	}
	
	public String getAlbum(){
		return album;
	}
	
	public String getPath(){
		return path;
	}
	
	public String getLenght(){
		return lenght;
	}

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setId(int id){
		this.id = id;
	}
	
	public int getId(){
		return id;
	}
	
	public void setArtist(String artist) {
		// Same null-to-empty rule as the album.
		this.artist = artist == null ? "" : artist;
	}
	public String getArtistName(){
		return artist;
	}
	
	public void setSource(int source) {
		this.source = source;
	}
	public int getSource(){
		return source;
	}
	
	public void setCategoryId(int catId) {
		categoryId= catId;
	}
	public int getCategoryId() {
		return categoryId;
	}

    @Override
    public int compareTo(JingleSound another) {
        // Natural order is plain String comparison of titles, which is case-sensitive. The title
        // must be set on both sounds.
        return getTitle().compareTo(another.getTitle());
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
