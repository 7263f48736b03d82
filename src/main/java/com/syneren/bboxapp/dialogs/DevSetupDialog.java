/*
 * Developer settings dialog with three text fields named hestia, conduit and amphora, a password
 * field, a dev-mode checkbox and the app's version name. display builds and shows it, and onCreate
 * then loads the current values from AppManager and wires the buttons. With the right password,
 * confirm stores each field's value, reports the values in a toast, calls resetData and applies
 * the checkbox. Back only applies the checkbox. Both buttons close the dialog through dismiss,
 * whose listener schedules hideSystemUI.
 */
package com.syneren.bboxapp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.customViews.CustomCheckBox;
import com.syneren.bboxapp.customViews.CustomEditTextView;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Effects;

import java.util.Objects;

public class DevSetupDialog extends Dialog {

    // Read from the app's resources, so a build sets its own value without a change to the code.
    private final String pass = getContext().getString(R.string.dev_setup_password);

    private CustomEditTextView hestia;
    private CustomEditTextView conduit;
    private CustomEditTextView amphora;
    private CustomEditTextView password;

    private TextView version;

    private CustomCheckBox devMode;

    private Button confirm;

    private ImageButton back;

    /**
     * The constructor is private, so instances come only from display.
     */
    private DevSetupDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, so it comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_dev_setup);

        hestia = findViewById(R.id.hestia);
        conduit = findViewById(R.id.conduit);
        amphora = findViewById(R.id.amphora);
        password = findViewById(R.id.password);

        back = findViewById(R.id.back);
        confirm = findViewById(R.id.confirm);
        version = findViewById(R.id.version);

        devMode = findViewById(R.id.devMode);

        // The checkbox starts from the stored flag, so pressing back without touching it keeps the
        // current mode.
        devMode.setChecked(AppManager.getInstance().isDevMode());

        // If the package name is not found, the exception is printed and the version view keeps
        // its layout text.
        try {
            String version = "build " + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            this.version.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        hestia.setNgrokInput(AppManager.TESTING_HESTIA);
        conduit.setNgrokInput(AppManager.TESTING_CONDUIT);
        amphora.setNgrokInput(AppManager.TESTING_AMPHORA);
        password.setInputTypePassword();

        // Back applies the checkbox without saving the fields. Turning dev mode on still needs the
        // right password in the field.
        back.setOnClickListener(v -> {
            checkDevMode();
            dismiss();
        });

        // A field is filled only when AppManager holds a non-empty value for it; an empty value
        // leaves that field's default text.
        if(!AppManager.getInstance().getHestia().isEmpty()) hestia.setText(AppManager.getInstance().getHestia());
        if(!AppManager.getInstance().getConduit().isEmpty()) conduit.setText(AppManager.getInstance().getConduit());
        if(!AppManager.getInstance().getAmphora().isEmpty()) amphora.setText(AppManager.getInstance().getAmphora());

        confirm.setOnClickListener(v -> {
            // The block below runs only on an exact password match. On a mismatch the password
            // field is cleared and the dialog stays open.
            if(password.getText().equals(pass)) {
                // An inactive field stores "", which the toast below reports as "set to Default".
                AppManager.getInstance().define_Hestia(hestia.isActive() ? hestia.getText() : "");
                AppManager.getInstance().define_Conduit(conduit.isActive() ? conduit.getText() : "");
                AppManager.getInstance().define_Amphora(amphora.isActive() ? amphora.getText() : "");

                String l1 = !hestia.isActive() ? "HESTIA set to Default\n" : "HESTIA - " + hestia.getText() + "\n";
                String l2 = !conduit.isActive() ? "CONDUIT set to Default\n" : "CONDUIT - " + conduit.getText() + "\n";
                String l3 = !amphora.isActive() ? "AMPHORA set to Default\n" : "AMPHORA - " + amphora.getText();

                Toast.makeText(getContext(), l1 + l2 + l3, Toast.LENGTH_LONG).show();

                // resetData runs after the new values are stored. checkDevMode then reads the
                // password still in the field, and only after that does dismiss close the dialog.
                AppManager.getInstance().resetData();
                checkDevMode();
                dismiss();
            }else
                password.setText("");
        });
    }

    private void checkDevMode(){
        /* Dev mode is turned on only if it is off, the checkbox is checked and the correct password is entered.
           Unchecking the box turns dev mode off.
        */
        if(!AppManager.getInstance().isDevMode())
            if(devMode.isChecked())
                if(!password.isEmpty())
                    if (password.getText().equals(pass)) {
                        AppManager.getInstance().setDevMode(true);
                        Effects.vibratePhone(150, getContext());
                    }
        // This runs after the enabling branch, so an unchecked box ends with dev mode off even
        // when the password matched.
        if(!devMode.isChecked()) AppManager.getInstance().setDevMode(false);
    }

    /**
     * The window background is made transparent and cancelling is turned off, so the back key and
     * outside taps do not close the dialog; only dismiss from its buttons does.
     */
    public static DevSetupDialog display(final Activity activity){
        DevSetupDialog dialog = new DevSetupDialog(activity);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        // Every dismiss posts hideSystemUI for the activity after a delay of 250 through
        // Effects.postDelayed.
        dialog.setOnDismissListener(
                dialogInterface -> Effects.postDelayed(() -> AppManager.getInstance().hideSystemUI(activity), 250)
        );
        // Any exception from show is swallowed and the dialog is still returned, so a caller may
        // hold an instance that never appeared.
        try{
            dialog.show();
        }catch (Exception ignored){
        }

        return dialog;
    }

}
