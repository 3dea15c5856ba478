package com.zalneno.vidyaspoorthi.models;

/**
 * One entry of the home screen's list: its label and icon.
 */
public class HomeGrid {
    private String text;
    private int image;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
