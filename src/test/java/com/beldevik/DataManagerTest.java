/*
 * Checks DataManager's add, remove and list calls for a user's lads against TestBackend under
 * Robolectric. Each call clears the shared answers list, passes a listener that records either the
 * lads or the failure message, waits for the first answer and returns it. Calls therefore run
 * strictly one after another.
 */
package com.beldevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.syneren.bboxapp.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    private final List<Object> answers = new ArrayList<>();

    private BeldeVik.ResponseListener listener() {
        return new BeldeVik.ResponseListener() {
            @Override
            public void onSuccess(List<Lad> lads) {
                answers.add(lads);
            }

            @Override
            public void onFailure(String message) {
                answers.add(message);
            }
        };
    }

    private Object call(Consumer<BeldeVik.ResponseListener> request) {
        answers.clear();
        request.accept(listener());
        // DataManager answers asynchronously; without this wait, answers could still be empty when
        // the first element is read.
        TestBackend.waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @SuppressWarnings("unchecked")
    private static boolean holds(Object lads, long ean) {
        return ((List<Lad>) lads).stream().anyMatch(l -> l.getEan() == ean);
    }

    @Test
    public void addedLadShowsInMyLadsAndRemovedLadLeavesThem() {
        DataManager.BASE_URL = TestBackend.url();
        Lad lad = new Gson().fromJson("{\"ean\": 5600000030100}", Lad.class);

        // The lad is added and then removed, and each change is checked twice: in the call's own
        // answer and in a fresh loadMyLads.
        assertTrue(holds(call(l -> DataManager.addRemoveLad("user-1", lad, true, l)), 5600000030100L));
        assertTrue(holds(call(l -> DataManager.loadMyLads("user-1", l)), 5600000030100L));
        assertFalse(holds(call(l -> DataManager.addRemoveLad("user-1", lad, false, l)), 5600000030100L));
        assertFalse(holds(call(l -> DataManager.loadMyLads("user-1", l)), 5600000030100L));
        // An unknown user ends in onFailure, so the answer is a String rather than a list.
        assertEquals(String.class, call(l -> DataManager.loadMyLads("no-such-user", l)).getClass());
    }
}
