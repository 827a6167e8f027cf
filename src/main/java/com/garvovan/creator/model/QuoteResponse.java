package com.garvovan.creator.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * quotes.php answer: status "1" with a page of quotes, or another status with a message.
 */
public class QuoteResponse {
    public String status;
    public String message;
    public ArrayList<Quote> quotes = new ArrayList<>();

    /** Serializable: the list travels to QuotesPreviewActivity as an intent extra. */
    public static class Quote implements Serializable {
        public int id;
        public String quote;
        public String author;
        public String category;
        public String image;
    }
}
