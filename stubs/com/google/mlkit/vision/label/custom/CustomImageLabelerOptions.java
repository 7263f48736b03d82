/*
 * Stand-in for ML Kit's CustomImageLabelerOptions (the image-labeling libraries are not served by
 * Maven Central): the model, the lowest confidence kept and the most labels returned.
 */
package com.google.mlkit.vision.label.custom;

import com.google.mlkit.common.model.LocalModel;

public class CustomImageLabelerOptions {

    private final LocalModel localModel;
    /**
     * The threshold and result count are stored but never read here, so, unlike ML Kit, they do
     * not filter any labels.
     */
    private final float confidenceThreshold;
    private final int maxResultCount;

    private CustomImageLabelerOptions(LocalModel localModel, float confidenceThreshold, int maxResultCount) {
        this.localModel = localModel;
        this.confidenceThreshold = confidenceThreshold;
        this.maxResultCount = maxResultCount;
    }

    public LocalModel getLocalModel() {
        return localModel;
    }

    public static class Builder {
        private final LocalModel localModel;
        private float confidenceThreshold = 0.5f;
        private int maxResultCount = 10;

        public Builder(LocalModel localModel) {
            this.localModel = localModel;
        }

        public Builder setConfidenceThreshold(float confidenceThreshold) {
            this.confidenceThreshold = confidenceThreshold;
            return this;
        }

        public Builder setMaxResultCount(int maxResultCount) {
            this.maxResultCount = maxResultCount;
            return this;
        }

        public CustomImageLabelerOptions build() {
            return new CustomImageLabelerOptions(localModel, confidenceThreshold, maxResultCount);
        }
    }
}
