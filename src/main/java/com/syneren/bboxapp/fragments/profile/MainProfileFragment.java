/*
 * Runs the profile screen, which edits name, club, password and the notification and newsletter
 * toggles, and changes the profile picture. Fields are filled from AppManager's current user, or
 * from stored sign-up values when there is none. Save validates the form and then either signs up
 * (no user) or sends only the changed parts through BackendManager. It marks each request pending
 * in a flag, and EventBus results, received only between onStart and onStop, clear the flags and
 * complete the edit in checkData. Photos come from the camera or gallery after a permission check,
 * and onActivityResult decodes them, rotates them per EXIF, resizes them and posts them as base64.
 */
package com.syneren.bboxapp.fragments.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.activities.IntroActivity;
import com.syneren.bboxapp.customViews.ClubListView;
import com.syneren.bboxapp.customViews.CustomEditTextView;
import com.syneren.bboxapp.dialogs.LoadingDialog;
import com.syneren.bboxapp.fragments.LoadingScreenFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.BackendManager;
import com.syneren.bboxapp.managers.PermissionManager;
import com.syneren.bboxapp.objects.Effects;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.User;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainProfileFragment extends Fragment {


    private CustomEditTextView email, firstName, lastName, password, passwordConfirm, yourClub;
    private ImageView notifications, newsletter, edit, img, btn_close;
    private TextView fullName, currentClub, logout;
    private ClubListView clubListView;
    private RelativeLayout layout3, profile_photo_options_layout;
    private Button save;

    private User user;

    /**
     * Request codes and permission codes share the values 1 and 2 without clashing, because they
     * arrive through separate callbacks: onActivityResult and onRequestPermissionsResult.
     */
    private final int REQUEST_TAKE_IMAGE = 1;
    private final int REQUEST_CHOOSE_IMAGE = 2;
    private final int PERMISSION_READ_EXTERNAL_STORAGE = 1;
    private final int PERMISSION_CAMERA = 2;

    /**
     * These defaults stand when there is no user; otherwise onCreateView overwrites the two
     * toggles from the User, so save can detect changes by comparing against it.
     */
    private boolean isNotifications = true, isNewsLetter = false, isRememberMe = false;
    /**
     * Set by createImageFile when a camera file is made, and read back when the camera result
     * arrives.
     */
    private String mCurrentPhotoPath = "";

    private static final int REQUEST_CODE_OPEN_DOCUMENT_TREE = 3;
    /**
     * Each save sets all three to true, then sets a flag to false when its request is sent. The
     * matching success event sets it back, and checkData reports completion only when all three are
     * true.
     * For example, if only the club changes, addClub clears clubEdited, and MY_CLUB_ADDED sets it
     * again and completes the edit.
     */
    private boolean clubEdited = true, passEdited = true, infoEdited = true;
    /**
     * Shared by the save flow and the photo upload; dismissDialog tolerates it being null.
     */
    private LoadingDialog dialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        EventBus.getDefault().post(new EventBusMessage("COMMAND_CHANGE_BACKGROUND", "BACKGROUND_PROFILE"));
        user = AppManager.getInstance().getCurrentUser();

        setupViews(view);

        btn_close.setOnClickListener(v -> {
            profile_photo_options_layout.setVisibility(View.GONE);
        });

        // With no current user the screen acts as a sign-up form, so the password fields are
        // hidden and the fields come from values stored in AppManager.
        if (user == null) {
            password.setVisibility(View.GONE);
            passwordConfirm.setVisibility(View.GONE);
            email.setText(AppManager.getInstance().getEmail());
            firstName.setText(AppManager.getInstance().getFirstName());
            lastName.setText(AppManager.getInstance().getLastName());
            fullName.setText(AppManager.getInstance().getFirstName() + " " + AppManager.getInstance().getLastName());
        } else {
            // A user whose stored password is empty also has the password fields hidden; save
            // tests the same condition, so hidden fields are never validated.
            if (AppManager.getInstance().getPassword().equals("")) {
                password.setVisibility(View.GONE);
                passwordConfirm.setVisibility(View.GONE);
            }
        }

        // layout3 starts hidden, although its listener would open the club list in feed-manager
        // mode.
        layout3.setVisibility(View.GONE);
        layout3.setOnClickListener(v -> {
            clubListView.openOnFeedManagerMode(getActivity());
        });

        img.setOnClickListener(v -> profile_photo_options_layout.setVisibility(View.VISIBLE));
        edit.setOnClickListener(v -> profile_photo_options_layout.setVisibility(View.VISIBLE));

        RelativeLayout btn_choose_photo = view.findViewById(R.id.btn_choose_photo);
        btn_choose_photo.setOnClickListener(v -> {
            // Without read permission the request goes out, and onRequestPermissionsResult calls
            // selectPhoto once it is granted.
            if (PermissionManager.checkPermissionReadExternalStorage(getContext())) {
                selectPhoto();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE);
            }
        });

        RelativeLayout btn_take_photo = view.findViewById(R.id.btn_take_photo);
        btn_take_photo.setOnClickListener(v -> {
            if (PermissionManager.checkPermissionCamera(getContext())) {
                takePhoto();
            } else {
                // The camera permission is only requested while the fragment is attached to an
                // activity.
                if (getActivity() != null) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
                }
            }
        });


        if (user != null) {
            isNotifications = user.isClub_notification();
        }
        if (user != null) {
            isNewsLetter = user.isNewsletter();
        }
        // isRememberMe is read here and written back unchanged by every updateBtns call.
        isRememberMe = AppManager.getInstance().isRememberMe();


        // Toggling only changes local state and the icon; the server sees the value only when save
        // sends editProfile.
        notifications.setOnClickListener(v -> {
            isNotifications = !isNotifications;
            updateBtns();

        });

        newsletter.setOnClickListener(v -> {
            isNewsLetter = !isNewsLetter;
            updateBtns();

        });

        // Clears remember-me, logs out of Facebook and resets app data before opening
        // IntroActivity, then finishes this activity so Back does not return to the profile.
        logout.setOnClickListener(v -> {
            AppManager.getInstance().setRememberMe(false);
            LoginManager.getInstance().logOut();
            AppManager.getInstance().resetData();
            startActivity(new Intent(getActivity(), IntroActivity.class));
            requireActivity().finish();
        });

        // Email cannot be edited but is still sent to signUp and editProfile.
        email.disable();
        password.setInputTypePassword();
        passwordConfirm.setInputTypePassword();
        yourClub.setClubSelector(clubListView);

        if (AppManager.getInstance().getMyClub() != null) {
            yourClub.setItemFromList(AppManager.getInstance().getMyClub().getName());
        }

        if (AppManager.getInstance().getMyClub() != null) {
            currentClub.setText(AppManager.getInstance().getMyClub().getName());
        }

        if (user != null) {
            email.setText(AppManager.getInstance().getEmail());
            firstName.setText(user.getFirst_name());
            lastName.setText(user.getLast_name());
            fullName.setText(user.getFirst_name() + " " + user.getLast_name());
            // An empty picture URL shows the bundled placeholder instead.
            if (user.getPicture().isEmpty()) {
                Glide.with(requireContext())
                        .load(R.drawable.player_placeholder)
                        .into(img);
            } else {
                Glide.with(requireContext())
                        .load(user.getPicture())
                        .into(img);
            }

        }

        // The password fields are prefilled with the stored password, so an untouched field equals
        // it and save sends no password change.
        password.setText(AppManager.getInstance().getPassword());
        passwordConfirm.setText(AppManager.getInstance().getPassword());

        updateBtns();

        save.setOnClickListener(v -> {

            // The user is read again, so save acts on AppManager's current state rather than the
            // one captured when the view was built.
            user = AppManager.getInstance().getCurrentUser();

            // Each failed check ends the save silently, with no request sent.
            if (firstName.isEmpty()) return;
            if (lastName.isEmpty()) return;
            // Password checks apply only while the password fields are shown, which means a user
            // is present and the stored password is non-empty.
            if (user != null && !AppManager.getInstance().getPassword().equals("")) {
                if (password.isEmpty())
                    return;
            }
            if (user != null && !AppManager.getInstance().getPassword().equals("")) {
                if (passwordConfirm.isEmpty())
                    return;
            }
            if (yourClub.isEmpty()) return;
            // The typed club must match an entry of the club list, not just be non-empty.
            if (!yourClub.verifyItemFromList()) return;
            boolean passwordError = false;
            if (user != null && !AppManager.getInstance().getPassword().equals("")) {
                if (!password.getText().equals(passwordConfirm.getText())) passwordError = true;
            }
            if (passwordError) return;
            String mClub = "";
            if (AppManager.getInstance().getMyClub() != null) {
                mClub = AppManager.getInstance().getMyClub().getName();
            }

            // Returns early when nothing changed, but only for users with an empty stored
            // password. For a user with a password, an unchanged form passes this point and the
            // per-part checks below send nothing.
            if (user != null && firstName.getText().equals(user.getFirst_name()) &&
                    lastName.getText().equals(user.getLast_name()) &&
                    "".equals(AppManager.getInstance().getPassword()) &&
                    yourClub.getText().equals(mClub) &&
                    isNewsLetter == user.isNewsletter() &&
                    isNotifications == user.isClub_notification())
                return;

            // Stays empty unless the password fields are in use; for a user with an empty stored
            // password, "" equals the stored value, so no password request follows.
            String password_txt = "";
            if (user != null && !AppManager.getInstance().getPassword().equals("")) {
                password_txt = password.getText();
            }

            // Sign-up sets no flags and shows no dialog; ACCOUNT_CREATED_OK later sets infoEdited
            // and calls checkData.
            if (user == null) {
                BackendManager.signUp(email.getText(), firstName.getText(),
                        lastName.getText(), password_txt, getActivity());
            } else {
                // All flags are reset to done before each save, so results from an earlier save
                // cannot leave one pending.
                clubEdited = passEdited = infoEdited = true;
                // For example, stored "abc" and typed "abd" differ, so passEdited goes false and
                // editPassword is sent.
                if (!(password_txt.equals(AppManager.getInstance().getPassword()))) {
                    passEdited = false;
                    BackendManager.editPassword(password_txt, getActivity());
                }
                // Compares the field with the club name held by AppManager; with no club stored,
                // mClub is "", so any chosen club counts as a change.
                if (!yourClub.getText().equals(mClub)) {
                    clubEdited = false;
                    BackendManager.addClub(getActivity());
                }
                if (!lastName.getText().equals(user.getLast_name()) ||
                        !firstName.getText().equals(user.getFirst_name()) ||
                        isNewsLetter != user.isNewsletter() ||
                        isNotifications != user.isClub_notification()) {
                    infoEdited = false;
                    BackendManager.editProfile(email.getText(), firstName.getText(), lastName.getText(), isNewsLetter, isNotifications);
                }

                // The dialog appears only if at least one request went out; success events dismiss
                // it through checkData, and failure events through dismissDialog.
                if (!passEdited || !clubEdited || !infoEdited) {
                    dialog = LoadingDialog.display(getActivity());
                }
            }
        });

        // A null club is ignored; otherwise the name fills the field and the list closes.
        // errorCode is not read.
        clubListView.setDialogResult((club, errorCode) -> {
            if(club != null){
                yourClub.setItemFromList(club.getName());
                clubListView.setVisibility(View.GONE);
                AppManager.getInstance().hideSystemUI(getActivity());
            }
        });

        return view;
    }


    private void setupViews(View view) {
        clubListView = view.findViewById(R.id.clubListView);
        save = view.findViewById(R.id.save);
        email = view.findViewById(R.id.email);
        firstName = view.findViewById(R.id.firstName);
        lastName = view.findViewById(R.id.lastName);
        password = view.findViewById(R.id.password);
        passwordConfirm = view.findViewById(R.id.passwordConfirm);
        yourClub = view.findViewById(R.id.yourClub);
        edit = view.findViewById(R.id.edit);
        fullName = view.findViewById(R.id.fullName);
        notifications = view.findViewById(R.id.notifications);
        newsletter = view.findViewById(R.id.newsletter);
        currentClub = view.findViewById(R.id.currentClub);
        logout = view.findViewById(R.id.logout);
        layout3 = view.findViewById(R.id.layout3);
        profile_photo_options_layout = view.findViewById(R.id.profile_photo_options_layout);
        img = view.findViewById(R.id.img);
        btn_close = view.findViewById(R.id.btn_close);
    }

    /**
     * Only updates the toggle icons and re-saves remember-me; nothing is sent to the server here.
     */
    private void updateBtns() {
        notifications.setImageResource(isNotifications ? R.drawable.icon_on : R.drawable.icon_off);
        newsletter.setImageResource(isNewsLetter ? R.drawable.icon_on : R.drawable.icon_off);
        AppManager.getInstance().setRememberMe(isRememberMe);
    }

    private void selectPhoto() {
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, REQUEST_CHOOSE_IMAGE);
    }

    /**
     * Nothing happens unless some app can handle the capture intent and the target file was
     * created. The camera writes into that file through a FileProvider URI, because it cannot
     * write to this app's private files directory directly.
     */
    private void takePhoto() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (camera.resolveActivity(requireActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                Uri photoUri = FileProvider.getUriForFile(requireActivity(), "com.com.mylads.app.provider", photoFile);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(camera, REQUEST_TAKE_IMAGE);
            }
        }
    }

    private File createImageFile() throws IOException {
        // The timestamp only builds the prefix; createTempFile adds its own characters, so two
        // files made in the same second still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = requireActivity().getFilesDir();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means result events posted while the
        // fragment is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppManager.getInstance().hideSoftKeyboard(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventBusMessage event) {

        // Each message is matched by string in an independent if, so one event can only match the
        // branch with its own name.
        if (event.getMessage().equals("PROFILE_EDIT_OK")) {
            infoEdited = true;
            checkData();
        }

        if (event.getMessage().equals("ACCOUNT_CREATED_OK")) {
            infoEdited = true;
            checkData();
        }

        // Dismisses the dialog but leaves infoEdited false, so this save never reports success.
        if (event.getMessage().equals("PROFILE_EDIT_FAILURE")) {
            dismissDialog();
            Toast.makeText(getContext(), getString(R.string.error_profileEdited), Toast.LENGTH_SHORT).show();
        }

        // Only a toast is shown; the sign-up path never opened a dialog.
        if (event.getMessage().equals("ACCOUNT_CREATED_FAILURE")) {
            Toast.makeText(getContext(), getString(R.string.error_profileEdited), Toast.LENGTH_SHORT).show();
        }

        if (event.getMessage().equals("SIGN_IN_OK")) {
            AppManager.getInstance().changeScreen(new LoadingScreenFragment());
        }

        if (event.getMessage().equals("SIGN_IN_FAILURE")) {
            Toast.makeText(getContext(), event.getData(), Toast.LENGTH_LONG).show();
        }

        // Refreshes the club list once club data finishes loading.
        if (event.getMessage().equals("CLUBS_LOADED_OK")) {
            clubListView.refresh();
        }

        if (event.getMessage().equals("MY_CLUB_ADDED")) {
            if (event.hasError()) {
                dismissDialog();
                Toast.makeText(getContext(), getString(R.string.error_changing_club), Toast.LENGTH_LONG).show();
            } else {
                clubEdited = true;
                checkData();
            }
        }

        if (event.getMessage().equals("PASSWORD_EDITED")) {
            if (event.hasError()) {
                dismissDialog();
                Toast.makeText(getContext(), getString(R.string.error_changing_password), Toast.LENGTH_LONG).show();
            } else {
                passEdited = true;
                checkData();
            }
        }

        // On success the image reloads from the picture URL held by the user field.
        if (event.getMessage().equals("PICTURE_EDITED")) {
            if (event.hasError()) {
                Toast.makeText(getContext(), "Error editing picture!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), getString(R.string.photo_changed), Toast.LENGTH_LONG).show();
                Glide.with(getContext())
                        .load(user.getPicture())
                        .into(img);
            }
        }
    }

    /**
     * A failed profile, club or password event dismisses the dialog but leaves its flag false, so
     * that save never reports success. The next save starts its flags afresh.
     */
    private void checkData() {
        // Called after each success event; when three requests were sent, only the last result to
        // arrive passes this test.
        if (clubEdited && passEdited && infoEdited) {
            dismissDialog();
            AppManager.getInstance().printExecutionTime("PROFILE EDIT COMPLETED");
            Toast.makeText(getContext(), getString(R.string.profileEdited), Toast.LENGTH_LONG).show();
            AppManager.getInstance().hideSystemUI(getActivity());
        }
    }


    /**
     * Any exception is swallowed, which covers a null dialog when none was shown and a dialog that
     * was already dismissed.
     */
    private void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; a cancelled pick or capture leaves the photo options panel
        // open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE_IMAGE) {
                dialog = LoadingDialog.display(getActivity());
                // The Runnable is built and run at once on the calling thread.
                Runnable r = () -> {
                    try {
                        // The camera wrote to mCurrentPhotoPath, so the bitmap is read from that
                        // path through a file: URI rather than from data.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse("file:" + mCurrentPhotoPath));
                        ExifInterface exif = new ExifInterface(mCurrentPhotoPath);
                        // Only the three rotation tags change the bitmap; undefined, normal and
                        // mirrored values leave it as decoded.
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_180: {
                                bitmap = rotateImage(bitmap, 180);
                                break;
                            }
                            case ExifInterface.ORIENTATION_ROTATE_90: {
                                bitmap = rotateImage(bitmap, 90);
                                break;
                            }
                            case ExifInterface.ORIENTATION_ROTATE_270: {
                                bitmap = rotateImage(bitmap, 270);
                                break;
                            }
                        }
                        // Passes 500 to Effects.getResizedBitmap, encodes the result as base64 and
                        // gives the dialog to postPicture; this method does not dismiss it on
                        // success.
                        BackendManager.postPicture(AppManager.getInstance().imageToBase64(Effects.getResizedBitmap(bitmap, 500)), dialog);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any failure in reading, rotating or encoding closes the dialog, so it
                        // does not stay on screen.
                        dialog.dismiss();
                    }
                };
                r.run();
            } else if (requestCode == REQUEST_CHOOSE_IMAGE) {
                dialog = LoadingDialog.display(getActivity());
                // The picked content URI is resolved to a file path through the DATA column,
                // because ExifInterface here is given a path.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                // A path that does not decode to a bitmap skips the upload and just closes the
                // dialog.
                if (bitmap != null) {
                    try {
                        ExifInterface exif = new ExifInterface(picturePath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_180: {
                                bitmap = rotateImage(bitmap, 180);
                                break;
                            }
                            case ExifInterface.ORIENTATION_ROTATE_90: {
                                bitmap = rotateImage(bitmap, 90);
                                break;
                            }
                            case ExifInterface.ORIENTATION_ROTATE_270: {
                                bitmap = rotateImage(bitmap, 270);
                                break;
                            }
                        }
                        BackendManager.postPicture(AppManager.getInstance().imageToBase64(Effects.getResizedBitmap(bitmap, 500)), dialog);
                    } catch (IOException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }
            }
            // The photo options panel closes after either kind of successful result.
            profile_photo_options_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Rotates the whole bitmap into a new one with filtering; a 90-degree turn of a 400x300 image
     * yields 300x400.
     */
    public Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the permission is granted, the action that asked for it runs again; a denial or an
        // empty result does nothing.
        switch (requestCode) {
            case PERMISSION_READ_EXTERNAL_STORAGE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    selectPhoto();
                }
                break;
            case PERMISSION_CAMERA:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    takePhoto();
                }
                break;
        }
    }

}
