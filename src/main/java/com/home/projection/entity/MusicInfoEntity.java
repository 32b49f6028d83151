package com.home.projection.entity;

/**
 * One song from the media store; url is the file's absolute path.
 */
public class MusicInfoEntity {
    private long id;
    private String title;
    private String artist;
    private String url;

    public MusicInfoEntity(long id, String title, String artist, String url) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }
}
