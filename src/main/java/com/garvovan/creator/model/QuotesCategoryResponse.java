package com.garvovan.creator.model;

import java.util.ArrayList;

/**
 * quotes_cat.php answer: status "1" with a page of categories, or another status with a message.
 */
public class QuotesCategoryResponse {
    public String status;
    public String message;
    public ArrayList<Category> categories = new ArrayList<>();

    public static class Category {
        public String title;
        public String keyword;
        public String url;
    }
}
