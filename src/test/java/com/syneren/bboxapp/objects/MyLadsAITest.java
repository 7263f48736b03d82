package com.syneren.bboxapp.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.mlkit.common.internal.MlKitInitProvider;
import com.google.mlkit.vision.common.InputImage;
import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.activities.MainActivity;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.BackendManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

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

    @Test
    public void scannedEansNameCatalogueLadsThatAreAddedToTheUser() {
        ActivityController<MainActivity> c = TestBackend.openMain();
        List<MyLadsAIDatabase.EANData> scannable = new ArrayList<>();
        MyLadsAIDatabase.initList(scannable, MyLadsAI.Product.LAD);
        List<Lad> found = scannable.stream().map(data -> AppManager.getInstance().getLadByEAN(data.getEAN()))
                .filter(Objects::nonNull).distinct().collect(Collectors.toList());
        assertTrue(found.size() >= 2);

        // what the AI camera's add button does with the lad found
        Lad lad = found.get(0);
        assertFalse(AppManager.getInstance().isMyLad(lad.getEan()));
        BackendManager.addRemoveLad(lad, true, c.get());
        TestBackend.waitFor(() -> AppManager.getInstance().isMyLad(lad.getEan()));
        // the seeded user's lads as they were, for the other tests on this backend
        BackendManager.addRemoveLad(lad, false, c.get());
        TestBackend.waitFor(() -> !AppManager.getInstance().isMyLad(lad.getEan()));
        c.pause().stop().destroy();
    }
}
