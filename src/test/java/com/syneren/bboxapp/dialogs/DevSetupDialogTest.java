/*
 * Checks DevSetupDialog opened over the login screen. The hestia and conduit fields are filled and
 * dev mode is ticked. A wrong password then only clears the password field and stores nothing. The
 * right password closes the dialog and stores the active endpoint, its testing flag and dev mode.
 * Only a field whose active button was clicked is stored.
 */
package com.syneren.bboxapp.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.activities.LoginActivity;
import com.syneren.bboxapp.customViews.CustomEditTextView;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class DevSetupDialogTest {

    @Test
    public void rightPasswordStoresTheEndpointsAndDevModeAndAWrongOneOnlyClearsTheField() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        AppManager app = AppManager.getInstance();
        // The app's data is reset before the dialog opens, so the preference checks below start
        // from that state.
        app.resetData();
        DevSetupDialog dialog = DevSetupDialog.display(controller.get());
        CustomEditTextView hestia = dialog.findViewById(R.id.hestia);
        CustomEditTextView password = dialog.findViewById(R.id.password);
        // Only hestia's active button is clicked; conduit gets text but stays inactive, which the
        // last checks rely on.
        hestia.findViewById(R.id.activeBtn).performClick();
        hestia.setText("http://127.0.0.1:8080/");
        ((CustomEditTextView) dialog.findViewById(R.id.conduit)).setText("http://127.0.0.1:9090/");
        ((CheckBox) dialog.findViewById(R.id.devMode)).setChecked(true);

        // With a wrong password, the dialog stays open, the field is emptied, and neither the
        // hestia flag nor dev mode is set.
        password.setText("12345");
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("", password.getText());
        assertFalse(DataManager.getBooleanPreference("TESTING_HESTIA", app));
        assertFalse(app.isDevMode());

        // The right password is typed by hand into the emptied field before confirming again.
        TestBackend.typeByHand(password.findViewById(R.id.editText), "13355");
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(DataManager.getBooleanPreference("TESTING_HESTIA", app));
        // The endpoint is both written to preferences and taken up as the app's current hestia
        // value.
        assertEquals("http://127.0.0.1:8080/", DataManager.getStringPreference("HESTIA", app));
        assertEquals("http://127.0.0.1:8080/", app.getHestia());
        // The conduit field was left inactive, so conduit stays on its default
        assertFalse(DataManager.getBooleanPreference("TESTING_CONDUIT", app));
        assertTrue(app.isDevMode());
        controller.pause().stop().destroy();
    }
}
