package com.ixdemex.utils;

/**
 * One picture of the device's gallery, as the multi-picture picker lists and selects it.
 */
public class ImageItem {

    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
