package com.garvovan.creator.model;

import java.util.ArrayList;

/**
 * backgrounds.php and random_backgrounds.php answer: status "1" with a page of background images,
 * or another status with a message.
 */
public class BackgroundsResponse {
    public String status;
    public String message;
    public ArrayList<ImageItem> images = new ArrayList<>();

    public static class ImageItem {
        public String url;
    }
}
