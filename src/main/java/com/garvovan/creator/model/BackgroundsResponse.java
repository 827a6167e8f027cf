package com.garvovan.creator.model;

/**
 * backgrounds.php and random_backgrounds.php answer: a page of background images.
 */
public class BackgroundsResponse extends PageResponse<BackgroundsResponse.ImageItem> {
    public static class ImageItem {
        public String url;
    }
}
