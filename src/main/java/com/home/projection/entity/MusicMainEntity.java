/*
 * Holds an int image icon, a list name and an int count, all set by the single constructor. There
 * is no no-argument constructor, though the setters can change each value later.
 */
package com.home.projection.entity;

public class MusicMainEntity {
    private int imageIcon;
    private String listName;
    /**
     * Stored on its own, not derived from any list of items, so it changes only through the
     * constructor or setMusicCount.
     */
    private int musicCount;

    public MusicMainEntity(int imageIcon, String listName, int musicCount) {
        this.imageIcon = imageIcon;
        this.listName = listName;
        this.musicCount = musicCount;
    }

    public int getImageIcon() {
        return imageIcon;
    }

    public String getListName() {
        return listName;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setImageIcon(int imageIcon) {
        this.imageIcon = imageIcon;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }
}
