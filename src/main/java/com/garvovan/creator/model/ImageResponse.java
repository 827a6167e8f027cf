package com.garvovan.creator.model;

import java.util.ArrayList;

/**
 * overlay.php answer: status "1" with a page of overlay images, or another status with a message.
 */
public class ImageResponse {
    public String status;
    public String message;
    public ArrayList<ImageItem> images = new ArrayList<>();

    public static class ImageItem {
        public String url;
    }
}
