/*
 * Identifies a product photo and reports its EAN through a chain of up to four asynchronous steps.
 * analyzeImage crops the bitmap to a centred square and scales it to 224×224. Layer 1 labels the
 * product type, and layer 2 picks a model for that type and labels the series. Layer 3 reads the
 * text on the original image, and dataAnalyzes matches that text against MyLadsAIDatabase entries,
 * running layer 4 with an entry's own model when it names one. Each stage starts the next from its
 * success callback, and empty or failed labelling, text or matching results end the chain with
 * onCompleted(null).
 */
package com.syneren.bboxapp.objects;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.widget.TextView;

import com.syneren.bboxapp.managers.AppManager;
import com.google.mlkit.common.model.LocalModel;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.label.ImageLabeler;
import com.google.mlkit.vision.label.ImageLabeling;
import com.google.mlkit.vision.label.custom.CustomImageLabelerOptions;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognizer;

import java.util.ArrayList;
import java.util.List;

import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.image.ops.ResizeOp;
import org.tensorflow.lite.support.image.ops.ResizeWithCropOrPadOp;

public class MyLadsAI {
    private static final String TAG = "MyLadsAI";

    /**
     * Receives the matched EAN, or null when a step yields nothing. It is called at most once per
     * analyzeImage call.
     */
    public interface MyLadsAIResponseListener {
        void onCompleted(String EAN);
    }

    /**
     * As stages succeed, receives 0, 20, 40 and 60, then either 80 and 100 when layer 4 runs or
     * 100 directly.
     */
    public interface MyLadsAIProgressListener {
        void onProgress(int progress);
    }

    /**
     * With one result and a 0.95 threshold, each labeler returns either the single top label
     * scoring at least 0.95 or an empty list. A top score of 0.94 therefore ends the chain as an
     * empty result.
     */
    private static final int MAX_RESULTS = 1;
    private static final float L1_MIN_CONF = 0.95f;
    private static final float L2_MIN_CONF = 0.95f;
    private static final float L4_MIN_CONF = 0.95f;

    /**
     * Product is layer 1's output and selects layer 2's model. Series comes from layers 2 and 4
     * and is compared with database entries during matching.
     */
    protected enum Product {
        BOX, LAD
    }

    protected enum Series {
        FPF, FPF_2016, FPF_2016_GK, FPF_2019, FPF_2019_GK, FPF_2020, FPF_2020_ALT, FPF_2020_GK, SCP, SLB, SLB_CLASSIC, NONE
    }

    public static void analyzeImage(InputImage image, TextView previewTxt, MyLadsAIResponseListener listener, MyLadsAIProgressListener progressListener) {
        // When the image yields no bitmap, the method returns without calling either listener.
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap == null) return;
        // This is the shorter side of the bitmap, for example 720 for a 1280×720 image. Cropping
        // to minDim×minDim keeps the centred 720×720 square, which is then scaled to 224×224 with
        // nearest-neighbour sampling.
        int minDim = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();
        // Get the model input size
        int modelInputWidth = 224;
        int modelInputHeight = 224;

// Initialization
        ImageProcessor imageProcessor =
                new ImageProcessor.Builder()
                        .add(new ResizeWithCropOrPadOp(minDim, minDim))
                        .add(new ResizeOp(modelInputWidth, modelInputHeight, ResizeOp.ResizeMethod.NEAREST_NEIGHBOR))
                        .build();

// Preprocess the image
        TensorImage tImage = imageProcessor.process(TensorImage.fromBitmap(bitmap));
        // Progress 0 is reported without a null check, so this overload needs a non-null progress
        // listener; later stages do check for null.
        progressListener.onProgress(0);
        imageRecognitionLayer1(image, tImage, previewTxt, listener, progressListener);
    }

    public static void analyzeImage(InputImage image, TextView previewTxt, MyLadsAIResponseListener listener) {
        // Supplies a no-op progress listener so callers that do not track progress can still use
        // the chain.
        analyzeImage(image, previewTxt, listener, (a) -> {
        });
    }

    /**
     * Layer 1 labels the 224×224 bitmap with the products model and maps the top label's index to
     * a Product through MyLadsAIDatabase.
     */
    private static void imageRecognitionLayer1(InputImage image, TensorImage tImage, TextView previewTxt, MyLadsAIResponseListener listener, MyLadsAIProgressListener progressListener) {
        long startTime = System.currentTimeMillis();
        // Get local model
        LocalModel localModel = new LocalModel.Builder().setAssetFilePath(MyLadsAIDatabase.model_PRODUCTS).build();

        // Load model into Image Labeler
        CustomImageLabelerOptions customImageLabelerOptions = new CustomImageLabelerOptions.Builder(localModel).setConfidenceThreshold(L1_MIN_CONF).setMaxResultCount(MAX_RESULTS).build();
        // Each layer builds its own labeler and closes it in an on-complete listener, so the next
        // layer's labeler is unaffected.
        ImageLabeler labeler = ImageLabeling.getClient(customImageLabelerOptions);

        // Try to get image labels from given image and new model

        labeler.process(InputImage.fromBitmap(tImage.getBitmap(), 0)).addOnSuccessListener(labels -> {
            if (labels.isEmpty()) {
                Log.i(TAG, "L1 image recognition produced 0 results in " + (System.currentTimeMillis() - startTime) + "ms");
                listener.onCompleted(null);
            } else {
                int index = labels.get(0).getIndex();
                // A null Product means the label index has no entry in the database mapping, which
                // ends the chain.
                Product product = MyLadsAIDatabase.getProductByIndex(index);
                if (product != null) {
                    Log.i(TAG, "L1 image recognition success with label " + product.toString() + " in " + (System.currentTimeMillis() - startTime) + "ms");
                    if (progressListener != null)
                        progressListener.onProgress(20);
                    imageRecognitionLayer2(image, tImage, product, previewTxt, listener, progressListener);
                } else {
                    Log.i(TAG, "L1 image recognition ERROR getting PRODUCT for index: " + index);
                    listener.onCompleted(null);
                }
            }
        }).addOnFailureListener(e -> {
            e.printStackTrace();
            Log.i(TAG, "L1 image recognition FAILED in " + (System.currentTimeMillis() - startTime) + "ms");
            listener.onCompleted(null);
        }).addOnCompleteListener(task -> labeler.close());
    }

    /**
     * Layer 2 picks the series model for the Product and labels the same bitmap. The label index
     * is then resolved to a Series within that model's mapping.
     */
    private static void imageRecognitionLayer2(InputImage image, TensorImage tImage, Product product, TextView previewTxt, MyLadsAIResponseListener listener, MyLadsAIProgressListener progressListener) {
        long startTime = System.currentTimeMillis();
        String assetModelPath = MyLadsAIDatabase.getModelByProduct(product);

        // A Product with no model path stops the chain before any labeler is created.
        if (assetModelPath == null) {
            Log.i(TAG, "L2 image recognition ERROR getting MODEL for product: " + product.toString());
            listener.onCompleted(null);
            return;
        }
        // Get local model
        LocalModel localModel = new LocalModel.Builder().setAssetFilePath(assetModelPath).build();

        // Load model into Image Labeler
        CustomImageLabelerOptions customImageLabelerOptions = new CustomImageLabelerOptions.Builder(localModel).setConfidenceThreshold(L2_MIN_CONF).setMaxResultCount(MAX_RESULTS).build();
        ImageLabeler labeler = ImageLabeling.getClient(customImageLabelerOptions);

        // Try to get image labels from given image and new model
        labeler.process(InputImage.fromBitmap(tImage.getBitmap(), 0)).addOnSuccessListener(labels -> {
            if (labels.isEmpty()) {
                Log.i(TAG, "L2 image recognition produced 0 results in " + (System.currentTimeMillis() - startTime) + "ms");
                listener.onCompleted(null);
            } else {
                Series series = MyLadsAIDatabase.getSeriesByModel(assetModelPath, labels.get(0).getIndex());
                if (series != null) {
                    Log.i(TAG, "L2 image recognition success with label " + series.toString() + " in " + (System.currentTimeMillis() - startTime) + "ms");
                    if (progressListener != null)
                        progressListener.onProgress(40);
                    textRecognitionL3(image, tImage, product, series, previewTxt, listener, progressListener);
                } else {
                    Log.i(TAG, "L2 image recognition ERROR getting SERIES in " + (System.currentTimeMillis() - startTime) + "ms");
                    listener.onCompleted(null);
                }
            }
        }).addOnFailureListener(e -> {
            e.printStackTrace();
            Log.i(TAG, "L2 image recognition FAILED in " + (System.currentTimeMillis() - startTime) + "ms");
            listener.onCompleted(null);
        }).addOnCompleteListener(task -> labeler.close());
    }

    /**
     * Layer 3 runs text recognition on the original InputImage, using the recognizer held by
     * AppManager, which this method does not close.
     */
    private static void textRecognitionL3(InputImage image, TensorImage tImage, Product product, Series series, TextView previewTxt, MyLadsAIResponseListener listener, MyLadsAIProgressListener progressListener) {
        long startTime = System.currentTimeMillis();
        TextRecognizer textRecognizer = AppManager.getInstance().getRecognizer();
        if(textRecognizer == null) {
            Log.i(TAG, "L3 image recognition FAILED - Recognizer is null");
            listener.onCompleted(null);
            return;
        }
        textRecognizer.process(image).addOnSuccessListener(visionText -> {
                    String resultText = visionText.getText();
                    StringBuilder output = new StringBuilder();
                    // Joins every element's text with a trailing space, block by block and line by
                    // line. For example, the two elements "Alpha" and "10" give "Alpha 10 ".
                    for (Text.TextBlock block : visionText.getTextBlocks()) {
                        String blockText = block.getText();
                        Point[] blockCornerPoints = block.getCornerPoints();
                        Rect blockFrame = block.getBoundingBox();
                        for (Text.Line line : block.getLines()) {
                            String lineText = line.getText();
                            Point[] lineCornerPoints = line.getCornerPoints();
                            Rect lineFrame = line.getBoundingBox();
                            for (Text.Element element : line.getElements()) {
                                String elementText = element.getText();
                                Point[] elementCornerPoints = element.getCornerPoints();
                                Rect elementFrame = element.getBoundingBox();
                                //Add to string
                                output.append(elementText).append(" ");
                            }
                        }
                    }
                    Log.i(TAG, "L3 text recognition success with output " + output.toString() + " in " + (System.currentTimeMillis() - startTime) + "ms");
                    // Every element adds at least a space, so this branch is taken only when no
                    // element was recognized at all.
                    if (output.toString().isEmpty()) {
                        Log.i(TAG, "L3 text recognition produced 0 results in " + (System.currentTimeMillis() - startTime) + "ms");
                        listener.onCompleted(null);
                    } else {
                        if (progressListener != null)
                            progressListener.onProgress(60);
                        // Shows the product, series and recognized text in the preview view before
                        // matching; previewTxt must be non-null here.
                        previewTxt.setText(String.format("%s %s %s", product.toString(), series.toString(), output.toString()));
                        dataAnalyzes(image, tImage, product, series, output.toString(), listener, progressListener);
                    }
                }).addOnFailureListener(e -> {
                    e.printStackTrace();
                    Log.i(TAG, "L3 image recognition FAILED in " + (System.currentTimeMillis() - startTime) + "ms");
                    listener.onCompleted(null);
                });

    }

    /**
     * Layer 4 labels the bitmap with the model named by a matched database entry. It then reruns
     * matching with hasModel true, so the series it finds must agree with an entry's series.
     */
    private static void imageRecognitionLayer4(InputImage image, TensorImage tImage, String assetModelPath, Product product, String text, MyLadsAIResponseListener listener, MyLadsAIProgressListener progressListener) {
        long startTime = System.currentTimeMillis();
        // Get local model
        LocalModel localModel = new LocalModel.Builder().setAssetFilePath(assetModelPath).build();

        // Load model into Image Labeler
        CustomImageLabelerOptions customImageLabelerOptions = new CustomImageLabelerOptions.Builder(localModel).setConfidenceThreshold(L4_MIN_CONF).setMaxResultCount(MAX_RESULTS).build();
        ImageLabeler labeler = ImageLabeling.getClient(customImageLabelerOptions);

        // Try to get image labels from given image and new model
        labeler.process(InputImage.fromBitmap(tImage.getBitmap(), 0)).addOnSuccessListener(labels -> {
            if (labels.isEmpty()) {
                Log.i(TAG, "L4 image recognition produced 0 results in " + (System.currentTimeMillis() - startTime) + "ms");
                listener.onCompleted(null);
            } else {
                Series series = MyLadsAIDatabase.getSeriesByModel(assetModelPath, labels.get(0).getIndex());
                if (series != null) {
                    Log.i(TAG, "L4 image recognition success with label " + series.toString() + " in " + (System.currentTimeMillis() - startTime) + "ms");
                    if (progressListener != null)
                        progressListener.onProgress(80);
                    // Passing hasModel true makes dataAnalyzes report the match instead of
                    // starting layer 4 again, so this layer runs at most once per chain.
                    dataAnalyzes(image, tImage, product, series, text, listener, progressListener, true);
                } else {
                    Log.i(TAG, "L4 image recognition ERROR getting SERIES in " + (System.currentTimeMillis() - startTime) + "ms");
                    listener.onCompleted(null);
                }
            }
        }).addOnFailureListener(e -> {
            e.printStackTrace();
            Log.i(TAG, "L4 image recognition FAILED in " + (System.currentTimeMillis() - startTime) + "ms");
            listener.onCompleted(null);
        }).addOnCompleteListener(task -> labeler.close());
    }

    private static void dataAnalyzes(InputImage image, TensorImage tImage, Product product, Series series, String text, MyLadsAIResponseListener listener, MyLadsAIProgressListener progressListener) {
        dataAnalyzes(image, tImage, product, series, text, listener, progressListener, false);
    }

    private static void dataAnalyzes(InputImage image, TensorImage tImage, Product product, Series series, String text, MyLadsAIResponseListener listener, MyLadsAIProgressListener progressListener, boolean hasModel) {
        // Returns without calling the listener. The callers in this class only pass non-empty text.
        if (text.isEmpty()) return;

        // The text is lowercased here and each keyword is lowercased in matchData, so matching
        // ignores case.
        MyLadsAIDatabase.EANData eanData = matchData(product, series, text.toLowerCase(), hasModel);
        // There are three outcomes. No matching entry ends the chain with null. An entry without a
        // model, or any entry on the layer-4 pass, is final. Otherwise layer 4 runs with that
        // entry's model, and the layer-2 series is not passed on.
        if (eanData == null) {
            Log.i(TAG, "NO RESULT");
            listener.onCompleted(null);
        } else if (eanData.getModel() == null || hasModel) {
            Log.i(TAG, "Data Analyzes Successful with EAN result: " + eanData.getEAN());
            if (progressListener != null)
                progressListener.onProgress(100);
            listener.onCompleted(eanData.getEAN());
        } else {
            imageRecognitionLayer4(image, tImage, eanData.getModel(), product, text, listener, progressListener);
        }
    }

    /**
     * Returns the first entry, in the order MyLadsAIDatabase.initList fills for this Product,
     * whose keywords match the text, or null when none does.
     */
    private static MyLadsAIDatabase.EANData matchData(Product product, Series series, String text, boolean hasModel) {
        List<MyLadsAIDatabase.EANData> list = new ArrayList<>();
        MyLadsAIDatabase.initList(list, product);

        for (MyLadsAIDatabase.EANData data : list) {
            int matchCount = 0;
            for (String keyword : data.getKeywords()) {
                if (text.contains(keyword.toLowerCase())) {
                    matchCount++;
                }
            }
            // Single-keyword entries need any one keyword to appear, and other entries need all of
            // them. For example, keywords {"alpha","2020"} against "alpha 2019 " count 1 of 2 and
            // fail unless the entry is single-keyword. Matching is by substring, so "20" would
            // also match inside "2020".
            if ((data.isSingleKeyword() && matchCount > 0) || (matchCount == data.getKeywords().length)) {
                // Entries without a model must match the layer-2 series. Entries with a model
                // match on keywords alone on the first pass, leaving the series check to the
                // layer-4 pass.
                if (data.getModel() == null) {
                    if (data.getSeries() == series)
                        return data;
                } else {
                    if (!hasModel || data.getSeries() == series)
                        return data;
                }
            }
        }
        return null;
    }

}
