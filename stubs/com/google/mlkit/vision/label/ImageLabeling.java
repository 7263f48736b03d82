/*
 * Stand-in for ML Kit image labeling's ImageLabeling (the image-labeling libraries are not served
 * by Maven Central). There is no inference engine and the app's .tflite models are not shipped,
 * so the labeler it gives fails every task the way a labeler whose model cannot be found does.
 */
package com.google.mlkit.vision.label;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.label.custom.CustomImageLabelerOptions;

public class ImageLabeling {

    public static ImageLabeler getClient(CustomImageLabelerOptions options) {
        return image -> Tasks.forException(new MlKitException(
                "Model not found: " + options.getLocalModel().getAssetFilePath(), MlKitException.NOT_FOUND));
    }
}
