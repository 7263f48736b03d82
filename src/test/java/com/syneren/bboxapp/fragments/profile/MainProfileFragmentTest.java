/*
 * Signs up a fresh user for each test, opens the profile tab and checks what the profile screen
 * does. Edits to names, password, newsletter and club are confirmed by signing in again, and
 * saving sends only the values that changed. A failed save dismisses its loading dialog. The club
 * feed manager adds, removes and reorders clubs and saves the order on leaving. Photos from the
 * camera or gallery are turned upright and resized before upload, and logout clears the session.
 * One test registers this object on the EventBus and records the edit messages it receives.
 */
package com.syneren.bboxapp.fragments.profile;

import static com.syneren.bboxapp.TestBackend.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.activities.IntroActivity;
import com.syneren.bboxapp.activities.MainActivity;
import com.syneren.bboxapp.customViews.ClubListView;
import com.syneren.bboxapp.customViews.CustomEditTextView;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.BackendManager;
import com.syneren.bboxapp.objects.Club;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainProfileFragmentTest {

    /**
     * Holds, in the order they arrive, only the edit messages named in onEvent, and only while the
     * test is registered on the bus.
     */
    private final List<String> edits = new ArrayList<>();
    /**
     * Set by openProfile and used again to sign in a second time.
     */
    private String email;

    @Subscribe
    public void onEvent(EventBusMessage message) {
        // Only these three message names are kept, so other traffic on the bus cannot change the
        // list the test checks.
        if (Arrays.asList("PROFILE_EDIT_OK", "PASSWORD_EDITED", "MY_CLUB_ADDED").contains(message.getMessage()))
            edits.add(message.getMessage());
    }

    /** A new user (club c1, signed up as RegisterActivity does) on the profile tab. */
    private ActivityController<MainActivity> openProfile() {
        // nanoTime makes each address unique, so a sign-up never collides with an earlier one on
        // the same backend.
        email = "fan" + System.nanoTime() + "@example.com";
        ActivityController<MainActivity> c = TestBackend.openMain(login -> {
            // The club is selected before signUp so the new user's own club is c1, which is the
            // first entry of the club feed later.
            AppManager.getInstance().setSelectedClubID("c1");
            BackendManager.signUp(email, "Ann", "Lee", "pass-1", login);
        });
        c.get().findViewById(R.id.btn_profile).performClick();
        TestBackend.waitFor(() -> shown(c.get()) instanceof MainProfileFragment);
        return c;
    }

    private static View view(ActivityController<MainActivity> c, int id) {
        return shown(c.get()).requireView().findViewById(id);
    }

    private static void type(ActivityController<MainActivity> c, int id, String text) {
        ((CustomEditTextView) view(c, id)).setText(text);
    }

    private static void waitForToast(ActivityController<MainActivity> c, int text) {
        TestBackend.waitFor(() -> c.get().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void save(ActivityController<MainActivity> c) {
        view(c, R.id.save).performClick();
        waitForToast(c, R.string.profileEdited);
    }

    /**
     * Measures and lays out the list at a fixed 480x800 pixels so its view holders exist; without
     * this, findViewHolderForAdapterPosition can return null.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types into the club search and returns the one row found. */
    private static View search(ClubListView clubs, String query) {
        ((EditText) clubs.findViewById(R.id.searchTxt)).setText(query);
        RecyclerView list = clubs.findViewById(R.id.recyclerView);
        // Waits until the filter narrows the list to exactly one club, for example "North"
        // matching only "Northgate Athletic".
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertTrue(((TextView) row.findViewById(R.id.name)).getText().toString().startsWith(query));
        return row;
    }

    /**
     * Lists the club ids of AppManager's feed in feed order.
     */
    private static List<String> feed() {
        return AppManager.getInstance().getClubsFeed().stream().map(Club::getClub_id).collect(Collectors.toList());
    }

    @Test
    public void editedNamesNewsletterAndPasswordAreSeenAtTheNextSignIn() {
        ActivityController<MainActivity> c = openProfile();
        type(c, R.id.firstName, "Bob");
        type(c, R.id.lastName, "Ray");
        // The password and its confirmation must match.
        type(c, R.id.password, "pass-2");
        type(c, R.id.passwordConfirm, "pass-2");
        // One click turns the newsletter on, so a new sign-up starts with it off.
        view(c, R.id.newsletter).performClick();
        save(c);
        c.pause().stop().destroy();

        // Signing in with "pass-2" works only if the new password was saved.
        c = TestBackend.openMain(login -> BackendManager.signIn(email, "pass-2", login));
        User user = AppManager.getInstance().getCurrentUser();
        assertEquals("Bob Ray", user.getFirst_name() + " " + user.getLast_name());
        assertTrue(user.isNewsletter());
        c.pause().stop().destroy();
    }

    @Test
    public void clubPickedFromTheSearchIsSeenAtTheNextSignIn() {
        ActivityController<MainActivity> c = openProfile();
        // The overlay on the club field opens the club search in pick mode, where tapping a row
        // chooses it as the user's club.
        view(c, R.id.yourClub).findViewById(R.id.overlay).performClick();
        search((ClubListView) view(c, R.id.clubListView), "North").performClick();
        assertEquals("Northgate Athletic", ((CustomEditTextView) view(c, R.id.yourClub)).getText());
        save(c);
        c.pause().stop().destroy();

        c = TestBackend.openMain(login -> BackendManager.signIn(email, "pass-1", login));
        // The club chosen from "North" is c2, now stored as the user's own club after the new
        // sign-in.
        assertEquals("c2", AppManager.getInstance().getMyClub().getClub_id());
        c.pause().stop().destroy();
    }

    @Test
    public void saveSendsOnlyWhatChanged() {
        ActivityController<MainActivity> c = openProfile();
        // The starting value is read first, so the check below holds whatever the default is.
        boolean notifications = AppManager.getInstance().getCurrentUser().isClub_notification();
        EventBus.getDefault().register(this);
        // This save has nothing changed, and the expected list shows it sends no edit message;
        // only the save after the notifications toggle sends PROFILE_EDIT_OK, and it sends neither
        // password nor club messages.
        view(c, R.id.save).performClick();
        view(c, R.id.notifications).performClick();
        save(c);
        assertEquals(List.of("PROFILE_EDIT_OK"), edits);
        assertEquals(!notifications, AppManager.getInstance().getCurrentUser().isClub_notification());
        EventBus.getDefault().unregister(this);
        c.pause().stop().destroy();
    }

    @Test
    public void failedEditTakesTheLoadingDialogDown() {
        ActivityController<MainActivity> c = openProfile();
        String token = AppManager.getInstance().getToken();
        // With the token replaced by "expired", the edit request fails; the real token is put back
        // afterwards.
        AppManager.getInstance().saveToken("expired");
        type(c, R.id.firstName, "Bob");
        view(c, R.id.save).performClick();
        // The loading dialog is up straight after the click, before the answer arrives, and must
        // be gone once the error toast shows.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForToast(c, R.string.error_profileEdited);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppManager.getInstance().saveToken(token);
        c.pause().stop().destroy();
    }

    @Test
    public void feedManagerAddsRemovesReordersAndSavesOnLeaving() throws Exception {
        ActivityController<MainActivity> c = openProfile();
        ClubListView clubs = (ClubListView) view(c, R.id.clubListView);
        RecyclerView list = clubs.findViewById(R.id.recyclerView);
        // rows the club search made first, in pick mode, keep none of its taps in the feed manager
        view(c, R.id.yourClub).findViewById(R.id.overlay).performClick();
        search(clubs, "North");
        // Cancel leaves pick mode; layout3 then opens the feed manager on the same list view.
        clubs.findViewById(R.id.cancel).performClick();
        view(c, R.id.layout3).performClick();
        // Each pass enters add mode and taps a result's selector; Harbour (c3) and then North (c2)
        // are added after the user's own club c1.
        for (String club : new String[]{"Harbour", "North"}) {
            clubs.findViewById(R.id.layout_manageFeed).performClick();
            search(clubs, club).findViewById(R.id.selector).performClick();
        }
        assertEquals(List.of("c1", "c3", "c2"), feed());
        // The selector on row 1 (c3) removes that club; adding Harbour again puts it at the end,
        // giving c1, c2, c3.
        row(list, 1).findViewById(R.id.selector).performClick();
        assertEquals(List.of("c1", "c2"), feed());
        clubs.findViewById(R.id.layout_manageFeed).performClick();
        search(clubs, "Harbour").findViewById(R.id.selector).performClick();

        // a drag moves rows, but never onto the user's own club
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
        // Lays out the list so the view holders used by the drags exist.
        row(list, 0);
        // Moving c2 onto row 0 would displace the user's own club and changes nothing; the second
        // move swaps rows 2 and 1, so c1, c2, c3 becomes c1, c3, c2.
        drag.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));
        drag.onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(1));
        assertEquals(List.of("c1", "c3", "c2"), feed());

        // Leaving manage mode and then cancelling closes the feed manager, which saves the order
        // and shows the feedUpdated toast.
        clubs.findViewById(R.id.layout_manageFeed).performClick();
        clubs.findViewById(R.id.cancel).performClick();
        waitForToast(c, R.string.feedUpdated);
        // Emptying the local feed and reloading it from the backend shows the order was saved on
        // the server.
        AppManager.getInstance().setClubsFeed(new Club[0]);
        BackendManager.loadClubsFeed();
        TestBackend.waitFor(() -> feed().equals(List.of("c1", "c3", "c2")));
        // opened again, one drag handler
        view(c, R.id.layout3).performClick();
        // Opening the manager a second time must not attach a second drag helper.
        assertEquals(1, list.getItemDecorationCount());
        c.pause().stop().destroy();
    }

    /** A 40x20 JPEG shot held sideways (EXIF orientation 6). */
    private static File sidewaysShot(File photo) throws Exception {
        // An all-black 40x20 image is saved as JPEG; orientation 6 means it must be turned a
        // quarter turn, so upright it is 20 wide by 40 tall.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        return photo;
    }

    /** Hands the fragment the camera's or gallery's answer; returns the picture the stand-in then holds. */
    private static BufferedImage upload(MainActivity main, Intent started, Intent answer) throws Exception {
        // The old picture URL is kept so the wait ends once the upload replaces it.
        String before = AppManager.getInstance().getCurrentUser().getPicture();
        // Robolectric delivers this result for the intent that was started, as the system would.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, answer);
        TestBackend.waitFor(() -> !AppManager.getInstance().getCurrentUser().getPicture().equals(before));
        // The uploaded picture is read back from the URL the user's profile now holds.
        return ImageIO.read(new URL(AppManager.getInstance().getCurrentUser().getPicture()));
    }

    @Test
    public void photoTakenOrChosenIsTurnedByItsExifResizedAndUploaded() throws Exception {
        ActivityController<MainActivity> c = openProfile();
        MainActivity main = c.get();
        // Android 13 and later grant READ_EXTERNAL_STORAGE, which "choose" asks, only to apps that target 32 or lower
        assertTrue(main.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.S_V2);
        // Both permissions are granted up front, before the camera and gallery buttons are tapped.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera";
        cameraApp.activityInfo.name = "camera.Shoot";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        view(c, R.id.edit).performClick();

        // the camera writes its shot to the file it was handed
        view(c, R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The shot is written into the files directory under the last segment of the EXTRA_OUTPUT
        // Uri.
        sidewaysShot(new File(main.getFilesDir(), output.getLastPathSegment()));
        // Upright, the 20x40 shot scaled to a height of 500 is 250 wide; the camera answers with
        // no data because the picture is already in the output file.
        assertEquals(500, upload(main, camera, null).getHeight());
        assertEquals(main.getString(R.string.photo_changed), ShadowToast.getTextOfLatestToast());

        // the gallery answers with a Uri of its own whose DATA column is the file's path
        view(c, R.id.btn_choose_photo).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        // The gallery Uri gets a cursor whose DATA column holds the picked file's path.
        Uri media = Uri.parse("content://gallery/photos/7");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(List.of(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{sidewaysShot(new File(main.getCacheDir(), "picked.jpg")).getAbsolutePath()}});
        shadowOf(main.getContentResolver()).setCursor(media, row);
        BufferedImage uploaded = upload(main, gallery, new Intent().setData(media));
        assertEquals(250, uploaded.getWidth());
        assertEquals(500, uploaded.getHeight());
        // The photo options panel is hidden once the upload is done.
        assertEquals(View.GONE, view(c, R.id.profile_photo_options_layout).getVisibility());
        c.pause().stop().destroy();
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToIntro() {
        ActivityController<MainActivity> c = openProfile();
        view(c, R.id.logout).performClick();
        // Logout starts IntroActivity, finishes MainActivity, drops the current user, empties the
        // token and turns remember-me off.
        assertEquals(IntroActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
        assertNull(AppManager.getInstance().getCurrentUser());
        assertEquals("", AppManager.getInstance().getToken());
        assertFalse(AppManager.getInstance().isRememberMe());
        c.pause().stop().destroy();
    }
}
