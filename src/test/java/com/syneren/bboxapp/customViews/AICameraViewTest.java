/*
 * Checks when MainActivity shows its AI camera view. Outside dev mode, the show command posted on
 * the default EventBus leaves the view hidden. In dev mode, the command first requests the camera
 * permission, and the view is shown once that request is answered as granted. The view then stays
 * up while no camera frame arrives and is hidden by its close button. A second test checks the
 * view's list adapter given null data.
 */
package com.syneren.bboxapp.customViews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.activities.MainActivity;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AICameraViewTest {

    @Test
    public void shownAfterTheCameraPermissionInDevModeOnly() {
        ActivityController<MainActivity> c = TestBackend.openMain();
        MainActivity main = c.get();
        View camera = main.findViewById(R.id.aiCameraView);
        // Dev mode has not been set yet, so this command must leave the view GONE.
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.COMMAND_SHOW_AI_CAMERA_VIEW));
        assertEquals(View.GONE, camera.getVisibility());

        AppManager.getInstance().setDevMode(true);
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.COMMAND_SHOW_AI_CAMERA_VIEW));
        // The permission request is read back from the shadow activity; granting it on the shadow
        // application and calling onRequestPermissionsResult replays the user's answer.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, camera.getVisibility());

        // no camera device here: the scan loop keeps waiting for a frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, camera.getVisibility());
        camera.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, camera.getVisibility());
        c.pause().stop().destroy();
    }

    @Test
    public void listOfLadsSetToNothingHasNoRows() {
        // DataAdapter is an inner class, so it is built from an AICameraView instance created on
        // the application context.
        AICameraView.DataAdapter lads = new AICameraView(RuntimeEnvironment.getApplication()).new DataAdapter();
        // A null list must give zero rows rather than failing in getItemCount.
        lads.setData(null);
        assertEquals(0, lads.getItemCount());
    }
}
