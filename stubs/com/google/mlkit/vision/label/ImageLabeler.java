/*
 * Stand-in for ML Kit image labeling's ImageLabeler (the image-labeling libraries are not served
 * by Maven Central): labels an image asynchronously through a Task.
 */
package com.google.mlkit.vision.label;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public interface ImageLabeler {

    Task<List<ImageLabel>> process(InputImage image);

    /** Releases the labeler's model; the stand-in holds none. */
    default void close() {
    }
}
