/*
 * Adds one image address to the inherited widget settings; nothing here checks or loads it.
 */
package com.appdynamics.platform.dashboard.template;

/**
 * Settings of an image widget.
 */
public class ImageWidgetTemplate extends WidgetTemplate {
    private String imageURL;

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
