package com.garvovan.creator.model;

import java.util.ArrayList;

/**
 * picture_quotes.php answer: status "1" with a page of quotes and one picture for each, or another
 * status with a message.
 */
public class GarvoVanResponse {
    public String status;
    public String message;
    public ArrayList<Quote> quotes = new ArrayList<>();
    public ArrayList<PictureItem> images = new ArrayList<>();

    public static class Quote {
        public String id;
        public String quote;
        public String author;
        public String category;
    }

    public static class PictureItem {
        public String url;
    }
}
