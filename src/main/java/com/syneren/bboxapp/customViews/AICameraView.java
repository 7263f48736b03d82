/*
 * Runs an overlay that shows the back camera through CameraX and scans its frames for a lad's EAN.
 * scanImage grabs a bitmap of the preview and hands it to MyLadsAI.analyzeImage. On a miss it
 * calls itself again while active is true. On a hit it looks up the Lad and shows it with a button
 * that adds it to the account. The flags active, scanning and count carry state from show and hide
 * to the scan loop: active decides whether the loop continues, scanning prevents a second loop,
 * and count counts misses that switch on the torch and a hint. show(Activity) must run before the
 * camera is bound, because binding uses that activity as the LifecycleOwner.
 */
package com.syneren.bboxapp.customViews;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.BackendManager;
import com.syneren.bboxapp.objects.Effects;
import com.syneren.bboxapp.objects.Lad;
import com.syneren.bboxapp.objects.MyLadsAI;
import com.bumptech.glide.Glide;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

//Class to render the camera view that scans a lad and adds it to the user account
public class AICameraView extends RelativeLayout {
    //@Elements
    private Activity activity;

    private PreviewView previewView;
    private TextView previewTxt, title, addLadtxt, tryAgainTxt;
    private ProgressBar progressBar;
    /**
     * Static, and set again by every instance's init; flashLight uses it to switch the torch.
     */
    private static CameraManager camManager;

    private ImageView player, background, addLad;

    /**
     * True while scanning should go on. The close button reads it to choose between hiding the
     * overlay and scanning again after a result.
     */
    private boolean active = false;
    /**
     * Set on the first show, so the camera provider is requested and the preview bound only once
     * per view.
     */
    private boolean config = false;
    /**
     * True while a scan loop waits for a frame or an analysis, so show() starts no second loop.
     */
    private boolean scanning = false;

    /**
     * The lad found by the last scan; null while scanning, and addLad does nothing to the account
     * while it is null.
     */
    private Lad lad = null;

    private ImageView close;

    /**
     * Misses since the last show or hit: 20 turns the torch on and 40 shows a hint.
     */
    private int count = 0;

    public AICameraView(Context context) {
        super(context);
        init();
    }

    public AICameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AICameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.ai_camera_view, this);
        player = findViewById(R.id.player);
        background = findViewById(R.id.background);
        addLadtxt = findViewById(R.id.addLadtxt);
        tryAgainTxt = findViewById(R.id.tryAgainTxt);
        close = findViewById(R.id.close);
        addLad = findViewById(R.id.addLad);

        previewView = findViewById(R.id.previewView);
        previewTxt = findViewById(R.id.previewTxt);
        progressBar = findViewById(R.id.progress);
        title = findViewById(R.id.title);

        camManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);

        //Close button or back button click event
        close.setOnClickListener(view -> {
            // During a scan this closes the overlay. After a result, active is false, so the same
            // button resets the screen to scanning and starts a new loop.
            if (active) {
                hide();
            } else {
                active = true;
                lad = null;

                previewView.setAlpha(1);
                addLad.setVisibility(INVISIBLE);
                addLadtxt.setVisibility(INVISIBLE);
                player.setVisibility(INVISIBLE);
                tryAgainTxt.setText(R.string.selectFromList);
                close.setBackgroundResource(R.drawable.icon_back);

                title.setText(getResources().getString(R.string.scanAI));
                progressBar.setProgress(0);

                scanImage();
            }
        });

        addLad.setOnClickListener(view -> {
            // The lad is only sent to the backend if it is not already one of the user's lads; the
            // overlay hides in both cases.
            if (lad != null)
                if(!AppManager.getInstance().isMyLad(lad.getEan())) {
                    //Add the LAD to the user account if the user doesn't have it yet
                    BackendManager.addRemoveLad(lad, true, activity);
                }
            hide();
        });

        // An empty listener still makes the preview clickable, so taps on it are consumed instead
        // of reaching views behind the overlay.
        previewView.setOnClickListener(view -> {
        });

        // The overlay starts hidden; count is 0 here, so hide leaves the torch alone.
        hide();
    }

    /**
     * The activity passed here is kept for binding the camera and for the adapter. It must
     * implement LifecycleOwner, because bindPreview casts it.
     */
    public void show(Activity context) {
        active = true;
        this.activity = context;

        setVisibility(VISIBLE);

        previewView.setAlpha(1);
        addLad.setVisibility(INVISIBLE);
        addLadtxt.setVisibility(INVISIBLE);
        player.setVisibility(INVISIBLE);
        tryAgainTxt.setText(R.string.selectFromList);
        close.setBackgroundResource(R.drawable.icon_back);

        title.setText(getResources().getString(R.string.scanAI));
        // Progress values from the analyzer are shown against a maximum of 100.
        progressBar.setMax(100);
        progressBar.setProgress(0);

        Glide.with(getContext()).load(R.drawable.background).into(background);

        // Later calls reuse the camera bound to the activity passed on the first call.
        if (!config) {
            setCameraProviderListener();
            config = true;
        }

        // A new session counts its misses from 0, so the torch and the hint come again.
        count = 0;
        // A loop still running from before the last hide() goes on, now that active is true.
        if (!scanning) scanImage();
    }


    public void hide() {
        active = false;
        // The torch comes on at 20 misses; it goes off with the scanner.
        if (count >= 20) flashLight(false);

        setVisibility(GONE);
    }

    /**
     * The listener runs on the main executor, so bindPreview can touch previewView. Errors are
     * only printed, leaving the preview blank.
     */
    private void setCameraProviderListener() {
        //Listen camera hardware state
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getContext());

        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                bindPreview(cameraProvider);
            } catch (ExecutionException | InterruptedException | IllegalArgumentException e) {
                // Handle any errors (including cancellation, or no back camera to bind) here.
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(getContext()));
    }


    /**
     * Asks for a 16:9 preview that uses the display's current rotation, from the back lens. The
     * preview is bound to the activity's lifecycle, so the camera starts and stops with it.
     */
    private void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_16_9)
                .setTargetRotation(previewView.getDisplay().getRotation())
                .build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        cameraProvider.bindToLifecycle((LifecycleOwner) activity, cameraSelector, preview);
    }

    private void scanImage() {
        //Runs in an infinite loop looking for new images to analyze
        scanning = true;
        // Until the preview streams, getBitmap returns null and the check is retried every 200 ms.
        // This retry branch does not look at active.
        if (previewView == null || previewView.getBitmap() == null) {
            postDelayed(() -> scanImage(), 200);
        } else {
            // Wraps the current preview frame with rotation 0 and also hands previewTxt to the
            // analyzer. The first callback receives the EAN or null, and the second receives
            // progress updates.
            MyLadsAI.analyzeImage(
                    InputImage.fromBitmap(previewView.getBitmap(), 0),
                    previewTxt,
                    resultEan -> {
                        scanning = false;
                        // count goes up on every result and is reset on a hit. The 20th miss in a
                        // row switches the torch on and the 40th shows the toast. Because only
                        // equality is checked, neither repeats after that.
                        count++;
                        if (resultEan != null) {
                            count = 0;
                            // The torch may be on after 20 misses, so it is switched off once a
                            // lad is found.
                            flashLight(false);
                            //EAN detected!
                            Effects.vibratePhone(150, getContext()); //Vibrate the phone indicating the lad have been found
                            // The loop stops here, because scanImage is not called again on a hit.
                            // The lad returned for the EAN is used directly by setupLad.
                            setupLad(AppManager.getInstance().getLadByEAN(resultEan));
                        } else {
                            //EAN not detected. Keep scanning
                            if (active) {
                                scanImage();

                                if(count == 20) flashLight(true);
                                if(count == 40){
                                    Toast.makeText(getContext(), "Try different angles and to focus on the text", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    },
                    //Process bar progress changes callback
                    integer -> progressBar.setProgress(integer)
            );
        }
    }

    private void setupLad(Lad lad) {
        // Clearing active switches the close button to its "try again" behaviour.
        active = false;
        this.lad = lad;

        addLad.setVisibility(VISIBLE);
        addLadtxt.setVisibility(VISIBLE);
        player.setVisibility(VISIBLE);
        tryAgainTxt.setText(R.string.tryAgain);
        close.setBackgroundResource(R.drawable.icon_close);
        // For example, a lad named "Sam" with EAN "123" gets the title "Sam\n123", on two lines.
        String text = lad.getPlayer_name() + "\n" + lad.getEan();
        title.setText(text);
        Glide.with(getContext()).load(lad.getImages().getPlayer()).into(player);
        // The preview text takes the lad's colour.
        previewTxt.setTextColor(lad.getColorInt());
    }

    //Turn on or turn off the flash light
    public void flashLight(boolean flash) {
        try {
            // Uses the first id in the system's camera list.
            String cameraId = camManager.getCameraIdList()[0];
            camManager.setTorchMode(cameraId, flash);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists Lad rows using the lad_record_container layout. As an inner class it reads the outer
     * view's activity when binding rows. Clicks on a row are caught but do nothing.
     */
    public class DataAdapter extends RecyclerView.Adapter<DataAdapter.VH> {
        private List<Lad> options = new ArrayList<>();

        //@Constructor
        public DataAdapter() {
            super();
        }

        //@Methods
        public void setData(List<Lad> options) {
            // The list is first replaced by an empty one and then by the given reference. A null
            // list is allowed, because getItemCount treats it as 0 rows.
            resetOptions();
            this.options = options;
            if(options == null || options.isEmpty()) {
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
        }

        public void resetOptions() {
            options = new ArrayList<>();
            notifyDataSetChanged();
        }

        @Override
        public DataAdapter.VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lad_record_container, parent, false);
            DataAdapter.VH vh = new DataAdapter.VH(view);
            vh.itemView.setOnClickListener(v -> {
            });
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // Each row's LadRecordView receives its Lad and the activity saved by show.
            holder.lad.setLad(options.get(position), activity);
        }

        @Override
        public int getItemCount() {
            return options == null ? 0 : options.size();
        }

        public class VH extends RecyclerView.ViewHolder{
            LadRecordView lad;

            public VH(@NonNull View itemView) {
                super(itemView);
                lad = itemView.findViewById(R.id.lad);
            }
        }
    }
}
