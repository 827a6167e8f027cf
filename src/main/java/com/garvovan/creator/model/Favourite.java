/*
 * Realm record of a favourite quote, created through one of two constructors. The gradient form
 * fills both colours and leaves image and font at their empty-string defaults. The picture form
 * fills image and font and leaves both colours at 0.
 */
package com.garvovan.creator.model;

import io.realm.RealmObject;

/**
 * A stored favourite quote. type "gradient" keeps two colours; type "picture" keeps the background
 * image url and the font asset path. Queried by the field "id".
 */
public class Favourite extends RealmObject {
    private int id;
    private String type;
    private String category;
    private String quote;
    private String author;
    private int color1;
    private int color2;
    /**
     * Empty strings rather than null, so a gradient favourite still returns non-null image and
     * font values.
     */
    private String image = "";
    private String font = "";

    /**
     * Realm needs a no-argument constructor to create the objects it loads.
     */
    public Favourite() {
    }

    public Favourite(int id, String type, String category, String quote, String author, int color1, int color2) {
        this.id = id;
        this.type = type;
        this.category = category;
        this.quote = quote;
        this.author = author;
        this.color1 = color1;
        this.color2 = color2;
    }

    /**
     * color1 and color2 stay 0 here.
     */
    public Favourite(int id, String type, String category, String quote, String author, String image, String font) {
        this.id = id;
        this.type = type;
        this.category = category;
        this.quote = quote;
        this.author = author;
        this.image = image;
        this.font = font;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public String getQuote() {
        return quote;
    }

    public String getAuthor() {
        return author;
    }

    public int getColor1() {
        return color1;
    }

    public int getColor2() {
        return color2;
    }

    public String getImage() {
        return image;
    }

    public String getFont() {
        return font;
    }
}
