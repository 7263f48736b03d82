/*
 * Opens MainActivity signed in through TestBackend.openMain, which already waits for the home
 * fragment, then checks that cards were loaded and that the lads button switches between the lads
 * screen and home.
 */
package com.syneren.bboxapp.activities;

import static com.syneren.bboxapp.TestBackend.shown;
import static org.junit.Assert.assertTrue;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.fragments.MainHomeFragment;
import com.syneren.bboxapp.fragments.myLads.MainLadsFragment;
import com.syneren.bboxapp.managers.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loadsToHomeWithTheCardsAndSwitchesTabs() {
        ActivityController<MainActivity> controller = TestBackend.openMain();
        MainActivity main = controller.get();
        assertTrue(AppManager.getInstance().getCards().size() > 0);

        // The same button is clicked twice: the first click shows MainLadsFragment and the second
        // returns to MainHomeFragment. The switch is not checked straight away, so waitFor runs
        // the looper until the expected fragment is shown.
        main.findViewById(R.id.btn_lads).performClick();
        TestBackend.waitFor(() -> shown(main) instanceof MainLadsFragment);
        main.findViewById(R.id.btn_lads).performClick();
        TestBackend.waitFor(() -> shown(main) instanceof MainHomeFragment);
        controller.pause().stop().destroy();
    }
}
