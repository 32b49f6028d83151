/*
 * Holds two strings exposed only through getters; nothing in this class assigns them.
 */
package com.home.projection.share;

public class StringPair {
    private String first;
    private String second;

    public StringPair() {
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }
}
