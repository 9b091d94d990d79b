/*
 * Lets the user fill two photo slots inside a frame picture, then renders the framed area to a
 * bitmap for the next screen. Tapping a slot or its button stores that slot in targetSlot and
 * opens the gallery. The picked image is copied into a temp file and cropped by CropPhotoActivity.
 * The result is then decoded from that temp file and placed in the slot as a SandboxView. A
 * different frame comes back from FrameActivity through AppUtil.bitFrame, after which the frame
 * container is resized to the measured frame image. State is shared through static AppUtil fields
 * (bitGet, bitFrame, GRID_POSITION, bitGetForEffects) and the static imgs array.
 */
package com.fenrolia.music.frames.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenrolia.music.frames.R;
import com.fenrolia.music.frames.math.SandboxView;
import com.fenrolia.music.frames.utils.AppListLoadTask;
import com.fenrolia.music.frames.utils.AppUtil;
import com.fenrolia.music.frames.utils.WebRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;

public class EditFrameActivity extends Activity {

    /**
     * Tag used when logging a failed gallery copy.
     */
    public static final String TAG = "Tag";
    private SharedPreferences sharedPrefs;
    RelativeLayout leftSlot, rightSlot, targetSlot, frameContainer;
    /**
     * leftFilled and rightFilled act as 0/1 flags, set to 1 once a cropped image lands in that
     * slot; the final button needs their sum above 1, so both slots must be filled.
     */
    private int leftFilled = 0, rightFilled = 0, screenWidth;
    ImageView frameImage;

    /**
     * Picks the frame layout: below 999 pixels high the frame fills the width and wraps its
     * height, otherwise it fills the height and wraps its width.
     */
    private int screenHeight;
    /**
     * Frame list parsed from the "Q_ARRAY_SET" preference; once it is non-null, the create-frame
     * button opens FrameActivity instead of fetching the list.
     */
    public static JSONArray imgs = null;
    /**
     * Single temp file "temp_photo.jpg", overwritten on every pick; it stays null when the folder
     * cannot be created.
     */
    private File mFileTemp;
    private InterstitialAd mInterstitialAd;

    /**
     * Copies in 1024-byte chunks until read returns -1 and closes neither stream, so the caller
     * owns both; a 2500-byte input is written as 1024, 1024 and 452 bytes.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * An unmeasured view (height 0 or less) is measured with the WRAP_CONTENT constants, laid out
     * at the origin and drawn at that size; a measured view is drawn at its current size.
     * ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1080 view needs 4,665,600 bytes.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b;
        if (v.getMeasuredHeight() <= 0) {
            v.measure(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(c);

        } else {
            b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(c);
        }
        return b;
    }

    /**
     * Uses request code 0, which onActivityResult answers by copying the image into the temp file;
     * callers set targetSlot before calling this.
     */
    final void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 0);

    }

    /**
     * isShow is checked first, so mInterstitialAd, which is only created when isShow is true, is
     * not touched when ads are off.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (getResources().getBoolean(R.bool.isShow) && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Passes the temp file path, scale true and both aspect extras as 0; the crop result returns
     * under PICK_FROM_CROP.
     */
    private void startCropImage() {

        Intent intent = new Intent(this, CropPhotoActivity.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        startActivityForResult(intent, PICK_FROM_CROP);
    }

    /**
     * Request code 3, kept apart from 0 (gallery) and 12 (frame picker) so onActivityResult can
     * tell the results apart.
     */
    private final int PICK_FROM_CROP = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 0:
                    try {
                        // A null mFileTemp (directory creation failed in onCreate) makes this
                        // throw. The pick is then logged and an error shown. Both streams are
                        // closed before cropping starts, so the crop screen reads a fully written
                        // file.
                        try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                             FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                            copyStream(inputStream, fileOutputStream);
                        }
                        startCropImage();
                    } catch (Exception e) {
                        Log.e(TAG, "Error while creating temp file", e);
                        Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case PICK_FROM_CROP:

                    // The returned path only signals success; the image itself is decoded from
                    // mFileTemp.
                    String pathFromCropActivity = data.getStringExtra("image-path");
                    if (pathFromCropActivity != null) {
                        try {

                            // Clears the slot first, so picking again replaces the old image
                            // instead of stacking views.
                            targetSlot.removeAllViews();
                            AppUtil.bitGet = BitmapFactory.decodeFile(mFileTemp.getPath());
                            SandboxView s = new SandboxView(this, AppUtil.bitGet);
                            targetSlot.addView(s);
                            // The slot is identified by reference comparison with the two slot
                            // fields.
                            if (targetSlot == leftSlot) {
                                leftFilled = 1;
                            }
                            if (targetSlot == rightSlot) {
                                rightFilled = 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError o) {
                            o.printStackTrace();
                        }
                        break;
                    }
                    // No cropped image path: skip the default result handling
                    return;

                // Frame picker result: with no frame bitmap the default frame is restored,
                // otherwise the picked bitmap is shown.
                case 12:
                    if (AppUtil.bitFrame == null) {
                        frameImage.setImageResource(R.drawable.default_frame);
                        // Once layout runs, the container is sized to the measured frame image so
                        // the two match; the listener is never removed, so it runs on every layout
                        // pass, and each result adds another one.
                        frameImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onGlobalLayout() {
                                frameContainer.setLayoutParams(new RelativeLayout.LayoutParams(frameImage.getMeasuredWidth(), frameImage.getMeasuredHeight()));
                            }
                        });
                    } else {

                        // The container is widened to MATCH_PARENT first, so the frame image can
                        // measure at full size before the listener shrinks the container to fit
                        // it.
                        frameContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        if (screenHeight < 999) {
                            frameImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                        } else {
                            frameImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        }
                        frameImage.setImageBitmap(AppUtil.bitFrame);
                        frameImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onGlobalLayout() {
                                frameContainer.setLayoutParams(new RelativeLayout.LayoutParams(frameImage.getMeasuredWidth(), frameImage.getMeasuredHeight()));
                            }
                        });
                    }
                    break;
            }
            // Reached only for RESULT_OK results; a crop result with no path returns before this.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {
        // Shows the interstitial if one has loaded; the activity closes either way.
        showInterstitial();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_edit_frame);
        // Clears the picked bitmap and the grid position so each session starts empty; the final
        // button stays blocked until a new crop succeeds.
        AppUtil.bitGet = null;
        AppUtil.GRID_POSITION = 0;
        if (getResources().getBoolean(R.bool.isShow)) {
            try {
                // Ad setup is wrapped in a try so an ad failure cannot stop the screen setup; the
                // listener callbacks do nothing.
                AdRequest adsRequest = new AdRequest.Builder().build();
                // Prepare the Interstitial Ad
                mInterstitialAd = new InterstitialAd(EditFrameActivity.this);
                // Insert the Ad Unit ID
                mInterstitialAd.setAdUnitId(getString(R.string.adId));
                // Interstitial ad
                mInterstitialAd.loadAd(adsRequest);
                // Prepare an Interstitial Ad Listener
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        leftSlot = findViewById(R.id.leftImageView);
        rightSlot = findViewById(R.id.rightImageView);
        frameImage = findViewById(R.id.frameimg);
        frameContainer = findViewById(R.id.frameContainer);
        // Starts with the default frame, sized by the same height rule as the frame-picker result.
        frameImage.setImageResource(R.drawable.default_frame);
        if (screenHeight < 999) {
            frameImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        } else {
            frameImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        frameImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                frameContainer.setLayoutParams(new RelativeLayout.LayoutParams(frameImage.getMeasuredWidth(), frameImage.getMeasuredHeight()));
            }
        });
        String headPath;
        // Uses a dot-prefixed folder named after the app, on external storage when it is mounted
        // and in the app's files directory otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            headPath = Environment.getExternalStorageDirectory() + "/." + getString(R.string.app_name);
        } else {
            headPath = getFilesDir() + "/." + getString(R.string.app_name);
        }
        File file = new File(headPath);
        boolean folderReady = true;
        // mkdirs only runs when the folder is missing; if it fails, mFileTemp stays null and the
        // later gallery copy throws.
        if (!file.exists()) {
            folderReady = file.mkdirs();
        }
        if (folderReady) {
            mFileTemp = new File(file.getAbsolutePath() + File.separator + "temp_photo.jpg");
            try {
                // A createNewFile failure is only logged; the gallery copy opens the file for
                // writing anyway.
                mFileTemp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        leftSlot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records which slot receives the picked image before opening the gallery.
                targetSlot = leftSlot;
                openGallery();
            }
        });
        rightSlot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                targetSlot = rightSlot;
                openGallery();
            }
        });
    }

    @Override
    protected void onResume() {
        // Restores the wood border each time the screen resumes, undoing the white background set
        // just before the final capture.
        frameContainer.setBackgroundResource(R.drawable.woodborder);
        super.onResume();
    }

    /**
     * Handles the four buttons by view id; the slot buttons behave like tapping the slots.
     */
    public void setCmd(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                targetSlot = leftSlot;
                openGallery();
                break;
            case R.id.rightButton:
                targetSlot = rightSlot;
                openGallery();
                break;
            case R.id.finalButton:

                // bitGet alone only shows that one crop succeeded, so the flag sum is also
                // required.
                if (AppUtil.bitGet != null && leftFilled + rightFilled > 1) {
                    // The background turns white before capture, so the snapshot shows white
                    // instead of the border.
                    frameContainer.setBackgroundColor(Color.WHITE);
                    AppUtil.bitGetForEffects = loadBitmapFromView(frameContainer);
                    Intent intent = new Intent(this, EditPhotoActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(EditFrameActivity.this, getString(R.string.wait), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button_createMusicFrame:

                // Loads the cached list when it exists; a parse failure leaves imgs as it was, and
                // with no list the app fetches it over the network with a GET request.
                if (sharedPrefs.getString("Q_ARRAY_SET", null) != null) {
                    try {
                        imgs = new JSONArray(sharedPrefs.getString("Q_ARRAY_SET", "[]"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (imgs != null) {
                    Intent intent = new Intent(this, FrameActivity.class);
                    // Request code 12 routes the picked frame to the frame case of
                    // onActivityResult.
                    startActivityForResult(intent, 12);
                } else {
                    if (AppUtil.isNetworkAvailable(this)) {
                        new AppListLoadTask(this, WebRequest.GET).execute();
                    } else {
                        Toast.makeText(this, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

}
