/*
 * Mutable holder for one danmaku item's text, sender ids, styling and timing, written through
 * setters and read through getters with no checks. The four colour fields keep the hex text
 * exactly as given, so parsing and validating it falls to the reader; a null colour means none was
 * set. Int fields (delaytime, textsize, type, padding, alpha) read 0 when unset.
 */
package com.hpplay.bean;

/**
 * One danmaku item; colours are hex text RRGGBB or AARRGGBB.
 */
public class WebPushInfo {
    private String fontColor;
    private String underlineColor;
    private String shadowColor;
    /**
     * bordercolor is lower-case unlike the other three colour names, and its accessors follow that
     * spelling.
     */
    private String bordercolor;
    private String userid;
    private String webpushid;
    private String name;
    private String content;
    private int delaytime;
    private int textsize;
    private int type;
    private int padding;
    /**
     * alpha is a separate int from any alpha digits in an AARRGGBB colour; this class does not
     * combine them.
     */
    private int alpha;

    /**
     * Getters return fields directly; as strings and ints are immutable, callers cannot change the
     * stored item through them.
     */
    public String getFontColor() {
        return fontColor;
    }

    public String getUnderlineColor() {
        return underlineColor;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public String getBordercolor() {
        return bordercolor;
    }

    public String getUserid() {
        return userid;
    }

    public String getWebpushid() {
        return webpushid;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public int getDelaytime() {
        return delaytime;
    }

    public int getTextsize() {
        return textsize;
    }

    public int getType() {
        return type;
    }

    public int getPadding() {
        return padding;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setUnderlineColor(String underlineColor) {
        this.underlineColor = underlineColor;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setBordercolor(String bordercolor) {
        this.bordercolor = bordercolor;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setWebpushid(String webpushid) {
        this.webpushid = webpushid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDelaytime(int delaytime) {
        this.delaytime = delaytime;
    }

    public void setTextsize(int textsize) {
        this.textsize = textsize;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
