package com.syneren.bboxapp.objects;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.mlkit.common.internal.MlKitInitProvider;
import com.google.mlkit.vision.common.InputImage;
import com.syneren.bboxapp.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyLadsAITest {

    @Test
    public void analyzeImageEndsInNullWhenNoModelCanLabelTheFrame() {
        Robolectric.setupContentProvider(MlKitInitProvider.class);
        List<String> answers = new ArrayList<>();
        List<Integer> progress = new ArrayList<>();
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        MyLadsAI.analyzeImage(InputImage.fromBitmap(frame, 0), new TextView(RuntimeEnvironment.getApplication()), answers::add, progress::add);
        TestBackend.waitFor(() -> !answers.isEmpty());
        assertEquals(Collections.singletonList(null), answers);
        assertEquals(List.of(0), progress);
    }
}
