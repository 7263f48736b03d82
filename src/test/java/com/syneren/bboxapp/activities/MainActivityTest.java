package com.syneren.bboxapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.fragments.MainHomeFragment;
import com.syneren.bboxapp.fragments.myLads.MainLadsFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.BackendManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentsLayout);
    }

    @Test
    public void loadsToHomeWithTheCardsAndSwitchesTabs() {
        AppManager app = TestBackend.pointApp();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        BackendManager.signIn("tester@example.com", "TEST_PASSWORD_PLACEHOLDER", login.get());
        TestBackend.waitFor(() -> app.getUser_2() != null && app.getMyClub() != null);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestBackend.waitFor(() -> shown(main) instanceof MainHomeFragment);
        assertTrue(app.getCards().size() > 0);

        main.findViewById(R.id.btn_lads).performClick();
        TestBackend.waitFor(() -> shown(main) instanceof MainLadsFragment);
        main.findViewById(R.id.btn_lads).performClick();
        TestBackend.waitFor(() -> shown(main) instanceof MainHomeFragment);
        assertEquals(MainHomeFragment.class, shown(main).getClass());
        controller.pause().stop().destroy();
        login.pause().stop().destroy();
    }
}
