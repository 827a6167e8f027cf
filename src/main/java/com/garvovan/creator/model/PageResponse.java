package com.garvovan.creator.model;

import java.util.ArrayList;

/**
 * A page of images: status "1" with the images, or another status with a message.
 */
public class PageResponse<T> {
    public String status;
    public String message;
    public ArrayList<T> images = new ArrayList<>();
}
