/*
 * Stand-in for ML Kit image labeling's ImageLabel (the image-labeling libraries are not served by
 * Maven Central): one label found in an image, with the index of its class in the model.
 */
package com.google.mlkit.vision.label;

public class ImageLabel {

    private final int index;

    public ImageLabel(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
