/*
 * Plain bean for a catalogue sticker; every field is a String, including id and timestamp, kept as
 * given with no parsing or checks.
 */
package com.selrelix.syamekon.models;

/**
 * One sticker of the catalogue; its file is image + ext.
 */
public class StickerModel {

    /**
     * No constructor sets these fields, so all start null until their setters run.
     */
    private String id, image, ext, category, timestamp;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}
