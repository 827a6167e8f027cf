package com.garvovan.creator.model;

/**
 * overlay.php answer: a page of overlay images.
 */
public class ImageResponse extends PageResponse<ImageResponse.ImageItem> {
    public static class ImageItem {
        public String url;
    }
}
