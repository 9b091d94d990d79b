/*
 * Runs a photo editing screen over the shared bitmap in AppUtil.bitGetForEffects. The user applies
 * one filter or one overlay at a time, adds text and downloaded image stickers on a sticker layer,
 * then saves the combined view as a JPEG and moves on to ShareActivity. Every filter and overlay
 * is computed from originalBitmap, which is captured once in onCreate; the result is written back
 * to AppUtil.bitGetForEffects and shown in imgPhoto. ApplyEffectTask runs a filter on a worker
 * thread behind a progress dialog, and LoadStickers downloads the sticker list and caches it in
 * default shared preferences. The text dialog, the shared click listener and the color picker
 * exchange state through editText, typeface, selectedColor and editingSticker, so showTextDialog
 * must run before any of them is used.
 */
package com.fenrolia.music.frames.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.music.frames.R;
import com.fenrolia.music.frames.adapter.GalleryImageAdapter;
import com.fenrolia.music.frames.adapter.PatternImageAdapter;
import com.fenrolia.music.frames.imageeffect.ImageFilters;
import com.fenrolia.music.frames.utils.AppUtil;
import com.fenrolia.music.frames.utils.WebRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.FlipVerticallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * onCreate reads the width and height of AppUtil.bitGetForEffects directly, so a bitmap must be
 * stored there before this activity starts.
 */
public class EditPhotoActivity extends Activity {
    private static final String TAG = EditPhotoActivity.class.getSimpleName();
    Gallery overlayGallery;
    Gallery effectGallery;
    /**
     * The unedited source, taken from AppUtil.bitGetForEffects in onCreate. Every filter and
     * overlay starts from it, so effects replace each other instead of stacking, and Reset
     * restores it.
     */
    Bitmap originalBitmap;
    ImageView imgPhoto;
    /**
     * Built in onCreate as not cancelable, so it stays up until ApplyEffectTask dismisses it.
     */
    ProgressDialog progressDialog;
    private ImageView imgEffect;
    private ImageView imgOverly;
    private ImageView imgTextDone;
    TextView txtColorPreview;
    Dialog textDialog;
    EditText editText;
    private LinearLayout linColor;
    SharedPreferences prefs;
    Typeface typeface;
    /**
     * Set by a double tap on a text sticker. The Done button then rewrites this sticker instead of
     * adding a new one.
     */
    TextSticker editingSticker;
    RelativeLayout relAllDrwAgain;
    StickerView stickerView;
    private TextView txtFont01;
    private TextView txtFont02;
    private TextView txtFont03;
    private TextView txtFont04;
    private TextView txtFont05;
    private TextView txtFont06;
    private TextView txtFont07;
    private TextView txtFont1;
    private TextView txtFont10;
    private TextView txtFont11;
    private TextView txtFont12;
    private TextView txtFont13;
    private TextView txtFont14;
    private TextView txtFont15;
    private TextView txtFont16;
    private TextView txtFont17;
    private TextView txtFont18;
    private TextView txtFont19;
    private TextView txtFont2;
    private TextView txtFont20;
    private TextView txtFont21;
    private TextView txtFont22;
    private TextView txtFont23;
    private TextView txtFont24;
    private TextView txtFont3;
    private TextView txtFont4;
    private TextView txtFont5;
    private TextView txtFont6;
    private TextView txtFont7;
    private TextView txtFont8;
    private TextView txtFont9;
    private boolean isEditor = false;
    /**
     * Cleared by the Text button and set by a double tap. In the Done handler it decides whether
     * editingSticker is updated or a new sticker is added.
     */
    boolean isEditingText = false;
    /**
     * ApplyEffectTask writes this on its worker thread and onPostExecute reads it. It is null
     * until the first filter finishes.
     */
    Bitmap filteredBitmap = null;
    ImageFilters imageFilters = new ImageFilters();
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Sized from AppUtil.font_id. showTextDialog fills it from the current dialog and reads
     * AppUtil.font_name by the same index, so font_name must not be longer than font_id.
     */
    private TextView[] txt_views = new TextView[AppUtil.font_id.length];
    WebRequest webRequest = new WebRequest();
    /**
     * LoadStickers sets this from the web response, and showStickerDialog re-reads it from
     * preferences. The grid adapter and item clicks index into it by position.
     */
    JSONArray stickersArray = null;
    /**
     * Kept across text dialogs, so the last color picked is also used for the next sticker.
     */
    int selectedColor = Color.WHITE;
    /**
     * A single listener for every control in the text dialog. It relies on editText, textDialog
     * and the font views belonging to the dialog most recently built by showTextDialog.
     */
    private View.OnClickListener m_clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgTextDone:
                    // Empty text only closes the dialog; when editing, the existing sticker keeps
                    // its old text.
                    if (editText.getText().toString().equals("")) {
                        textDialog.dismiss();
                    } else {
                        // Editing rewrites the double-tapped sticker with the current text, color
                        // and font, re-measures it with resizeText and hands it back to the
                        // sticker view with replace.
                        if (isEditingText) {
                            editingSticker.setText(editText.getText().toString());
                            editingSticker.setTextColor(selectedColor);
                            editingSticker.setTypeface(typeface);
                            editingSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                            editingSticker.resizeText();
                            stickerView.replace(editingSticker);
                            stickerView.invalidate();
                            textDialog.dismiss();
                        } else {
                            addTextSticker(editText.getText().toString());
                        }
                    }
                    break;

                case R.id.linColor:
                    showColorPicker();
                    break;

                // Any other id is looked up in AppUtil.font_id, and the matching index picks the
                // asset path in AppUtil.font_name. For example, a click on the view with
                // font_id[3] loads font_name[3]. An id not in the list does nothing.
                default:
                    for (int j = 0; j < AppUtil.font_id.length; j++) {
                        if (AppUtil.font_id[j] == v.getId()) {
                            setFont(AppUtil.font_name[j]);
                            break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Renders a view into a new ARGB_8888 bitmap. A view that has not been measured is measured
     * and laid out at the origin first. Otherwise it is drawn at its current width and height, so
     * a 1080x810 container gives a 1080x810 bitmap.
     */
    public static Bitmap loadBitmapFromView(View view) {
        Bitmap bm;
        if (view.getMeasuredHeight() <= 0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bm = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(c);
        } else {
            bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(c);
        }
        return bm;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named Image_ plus the current time in milliseconds.
     * The folder is named after the app and lives on external storage when that is mounted,
     * otherwise in the app's files directory. On success it stores the path in AppUtil.bitUrlPath,
     * opens ShareActivity, finishes this activity and returns true. A null bitmap, a failed
     * mkdirs, or any exception or OutOfMemoryError returns false.
     */
    final boolean saveImage(Bitmap b) {
        if (b != null) {
            try {
                File f;
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    f = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                } else {
                    f = new File(getFilesDir() + "/" + getString(R.string.app_name));
                }
                // success stays true when the folder already exists, so mkdirs runs only when the
                // folder is missing.
                boolean success = true;
                if (!f.exists()) {
                    success = f.mkdirs();
                }
                if (success) {
                    Calendar c = Calendar.getInstance();
                    File file = new File(f.getAbsolutePath() + File.separator + "Image_" + c.getTimeInMillis() + ".jpg");
                    file.createNewFile();
                    // The whole JPEG is compressed in memory first and then written in one call;
                    // try-with-resources closes the stream even if the write throws.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(bos.toByteArray());
                    }
                    // Inserts a media store row that carries only the date taken and the MIME
                    // type.
                    ContentValues values = new ContentValues();
                    values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(Images.Media.MIME_TYPE, "image/jpeg");
                    getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);

                    // A failure to start ShareActivity is logged and still counts as a successful
                    // save, because the file is already written.
                    try {
                        AppUtil.bitUrlPath = file.getAbsolutePath();

                        Intent shareApp = new Intent(getApplicationContext(), ShareActivity.class);
                        startActivity(shareApp);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Draws the photo at full opacity, then the overlay on top with the given alpha out of 255.
     * The overlay is stretched without filtering to exactly the photo's size, so the output always
     * has the photo's dimensions; alpha 70 gives about 27 percent opacity (70/255).
     * OutOfMemoryError is rethrown to the caller. Any other exception returns what was built so
     * far, which is null if the output bitmap was not yet created.
     */
    public static Bitmap setOverlay(Bitmap photo, Bitmap overlay, int alpha) {
        Bitmap bmOverlay = null;
        try {
            int width = photo.getWidth();
            int height = photo.getHeight();

            bmOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            overlay = Bitmap.createScaledBitmap(overlay, width, height, false);

            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(photo, 0, 0, null);
            Paint paint = new Paint();
            paint.setAlpha(alpha);
            canvas.drawBitmap(overlay, 0, 0, paint);
        } catch (OutOfMemoryError e) {
            throw e;
        } catch (Exception e) {

        }
        return bmOverlay;
    }

    /**
     * The back button routes here, so only the Yes button finishes the activity; No just closes
     * the prompt.
     */
    private void showExitDialog() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getResources().getString(R.string.app_name));
            alertDialog.setMessage("Are you sure you want to exit Editor?");
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the picker seeded with the current color. OK updates selectedColor, the preview swatch
     * and the edit text; Cancel changes nothing. It reads txtColorPreview and editText, so it is
     * reached only from inside the text dialog.
     */
    public void showColorPicker() {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, selectedColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                selectedColor = color;
                txtColorPreview.setBackgroundColor(color);
                editText.setTextColor(color);
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fx_it);
        prefs = PreferenceManager.getDefaultSharedPreferences(EditPhotoActivity.this);
        // Prefetches the sticker list so the Sticker button can open from cache. Without a network
        // the cache is filled later, on demand.
        if (AppUtil.isNetworkAvailable(this)) {
            new LoadStickers().execute();
        }
        Intent intent = getIntent();
        if (intent != null) {
            // KEY_EDITOR picks which aspect-ratio threshold is used to size imgPhoto below.
            isEditor = intent.getBooleanExtra("KEY_EDITOR", false);
        }
        relAllDrwAgain = findViewById(R.id.relAllDrwAgain);
        imgPhoto = findViewById(R.id.imgPhoto);
        overlayGallery = findViewById(R.id.galleryOverly);
        effectGallery = findViewById(R.id.galleryEffects);
        imgEffect = findViewById(R.id.imgEffect);
        imgOverly = findViewById(R.id.imgOverly);
        ImageView imgReset = findViewById(R.id.imgReset);
        ImageView imgSave = findViewById(R.id.imgSave);

        imgPhoto.setImageBitmap(AppUtil.bitGetForEffects);

        // Outside editor mode, the photo fills the width when 1.5 times its height exceeds its
        // width, otherwise it fills the height. For example, 800x1200 gives 1800 > 800, so full
        // width and wrapped height.
        if (!isEditor) {
            int width = AppUtil.bitGetForEffects.getWidth();
            if ((1.5 * AppUtil.bitGetForEffects.getHeight()) > width) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imgPhoto.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
                imgPhoto.setLayoutParams(params);
            }
        } else {
            // Editor mode uses about 16:9 as the cutoff. Only images wider than 1.7777 times their
            // height fill the width: 1920x1000 gives 1777.7 < 1920. Anything narrower fills the
            // height.
            int width = AppUtil.bitGetForEffects.getWidth();
            if ((1.7777 * AppUtil.bitGetForEffects.getHeight()) < width) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imgPhoto.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
                imgPhoto.setLayoutParams(params);
            }
            imgPhoto.setImageBitmap(AppUtil.bitGetForEffects);
        }
        // Keeps the drawing container exactly the size imgPhoto ends up with, so stickers and the
        // saved capture line up with the photo. The listener is never removed and runs on every
        // layout pass.
        imgPhoto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgPhoto.getMeasuredWidth(), imgPhoto.getMeasuredHeight());
                relAllDrwAgain.setLayoutParams(params);
            }
        });
        // The first asset in AppUtil.font_name is the default font until the user picks another.
        typeface = Typeface.createFromAsset(getAssets(), AppUtil.font_name[0]);
        stickerView = findViewById(R.id.sticker_view);

        // Each sticker gets four handles: delete, resize, horizontal flip and vertical flip. Both
        // flips are drawn with the same flip icon.
        Drawable bd = ContextCompat.getDrawable(this, R.drawable.ic_delete);
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(bd, 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        Drawable bd1 = ContextCompat.getDrawable(this, R.drawable.ic_resize);
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(bd1, 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        Drawable bd2 = ContextCompat.getDrawable(this, R.drawable.ic_flip);
        BitmapStickerIcon flipH = new BitmapStickerIcon(bd2, 1);
        flipH.setIconEvent(new FlipHorizontallyEvent());

        Drawable bd3 = ContextCompat.getDrawable(this, R.drawable.ic_flip);
        BitmapStickerIcon flipV = new BitmapStickerIcon(bd3, 2);
        flipV.setIconEvent(new FlipVerticallyEvent());
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipH, flipV));

        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            // A double tap is the only way into editing. It marks the text sticker as the one
            // being edited and reopens the text dialog prefilled with its text; image stickers
            // ignore double taps.
            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    editingSticker = (TextSticker) sticker;
                    isEditingText = true;
                    showTextDialog(true);
                }
            }
        });
        // Captured once here; later edits never change it, so every effect and overlay comes from
        // the photo as it arrived.
        originalBitmap = AppUtil.bitGetForEffects;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Gallery items are a fixed fraction of the screen height: 1920 pixels / 4.5 = 426 after
        // truncation.
        int heightGallery = (int) (metrics.heightPixels / 4.5);
        effectGallery.setAdapter(new GalleryImageAdapter(this, AppUtil.effect, heightGallery));
        overlayGallery.setAdapter(new GalleryImageAdapter(this, AppUtil.overlay_t, heightGallery));
        effectGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // Gallery positions start at 0 while effect cases start at 1, so the first
                // thumbnail runs case 1.
                new ApplyEffectTask(position + 1).execute();
            }
        });
        overlayGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {

                try {
                    // AppUtil.overlay_t feeds the thumbnails and AppUtil.overlay is read at the
                    // same position, so the two lists must line up index by index.
                    setOverlays(AppUtil.overlay[position]);
                } catch (NullPointerException e) {
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {

                }
            }
        });
        // The two galleries are mutually exclusive: opening one always hides the other.
        imgOverly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlayGallery.getVisibility() == View.GONE) {
                    overlayGallery.setVisibility(View.VISIBLE);
                } else {
                    overlayGallery.setVisibility(View.GONE);
                }
                effectGallery.setVisibility(View.GONE);
            }
        });
        imgEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (effectGallery.getVisibility() == View.GONE) {
                    effectGallery.setVisibility(View.VISIBLE);
                } else {
                    effectGallery.setVisibility(View.GONE);
                }
                overlayGallery.setVisibility(View.GONE);
            }
        });
        // Reset restores only the photo; added stickers stay on the sticker layer.
        imgReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayGallery.setVisibility(View.GONE);
                effectGallery.setVisibility(View.GONE);
                if (originalBitmap != null) {
                    AppUtil.bitGetForEffects = originalBitmap;
                    imgPhoto.setImageBitmap(AppUtil.bitGetForEffects);
                }
            }
        });
        imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayGallery.setVisibility(View.GONE);
                effectGallery.setVisibility(View.GONE);
                try {
                    if (AppUtil.bitGetForEffects != null) {
                        // Locks the sticker view before capturing relAllDrwAgain; onResume unlocks
                        // it when the user comes back.
                        stickerView.setLocked(true);
                        // The capture replaces the shared bitmap, so the saved file holds
                        // everything drawn inside the container, stickers included.
                        AppUtil.bitGetForEffects = loadBitmapFromView(relAllDrwAgain);
                        if (saveImage(AppUtil.bitGetForEffects)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.blank_text), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.imgText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEditingText = false;
                showTextDialog(false);
            }
        });
        findViewById(R.id.imgSticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cached list opens the dialog at once. Otherwise a fetch starts, but nothing
                // opens the dialog when it finishes, so a second tap is needed once the cache is
                // filled.
                if (prefs.getString("Q_ARRAY_STICKERS", null) != null) {
                    showStickerDialog();
                } else if (AppUtil.isNetworkAvailable(EditPhotoActivity.this)) {
                    new LoadStickers().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Network Problem", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the lock set before saving, and keeps stickers constrained to the view.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
    }

    /**
     * Loads a typeface from assets for both the edit text preview and the typeface field used by
     * later stickers. editText must already exist from showTextDialog.
     */
    public void setFont(String name) {
        Typeface tf = Typeface.createFromAsset(getAssets(), name);
        editText.setTypeface(tf);
        typeface = tf;
    }

    public void setSampleFont(TextView txt, String name) {
        txt.setTypeface(Typeface.createFromAsset(getAssets(), name));
    }

    /**
     * Decodes the drawable resource and blends it over originalBitmap at alpha 70, replacing any
     * filter result. A NullPointerException or OutOfMemoryError shows the error toast and finishes
     * the activity. Other exceptions are ignored and the previous image stays.
     */
    public void setOverlays(int id) {

        try {
            Bitmap image = BitmapFactory.decodeResource(getResources(), id);
            AppUtil.bitGetForEffects = setOverlay(originalBitmap, image, 70);
            imgPhoto.setImageBitmap(AppUtil.bitGetForEffects);
        } catch (NullPointerException e) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception ex) {
        }
    }

    /**
     * Shows a grid of the cached stickers. Picking one loads its img_url image asynchronously with
     * the shared ImageLoader and adds it as a drawable sticker; the dialog stays open until that
     * load completes.
     */
    public void showStickerDialog() {
        final Dialog dialog = new Dialog(EditPhotoActivity.this, R.style.AppTheme1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_for_sticker);
        GridView grid = dialog.findViewById(R.id.gridview);

        // Re-reads the list from preferences on every call so it reflects the latest successful
        // fetch. If nothing is cached, the field keeps whatever LoadStickers last set, possibly
        // null.
        if (prefs.getString("Q_ARRAY_STICKERS", null) != null) {
            try {
                stickersArray = new JSONArray(prefs.getString("Q_ARRAY_STICKERS", "[]"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PatternImageAdapter patternImageAdapter = new PatternImageAdapter(this, stickersArray);
        grid.setAdapter(patternImageAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String imgURL = null;
                try {
                    imgURL = (String) stickersArray.getJSONObject(position).get("img_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only onLoadingComplete is overridden, so a failed download leaves the dialog
                // open and adds no sticker.
                imageLoader.loadImage(imgURL, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        BitmapDrawable bdl = new BitmapDrawable(getResources(), loadedImage);
                        stickerView.addSticker(new DrawableSticker(bdl));
                        dialog.dismiss();
                    }

                });
            }
        });
        dialog.show();
    }

    /**
     * Builds a new dialog on each call and rebinds editText, imgTextDone, linColor,
     * txtColorPreview and the font sample views to it, so the shared listener always acts on the
     * newest dialog. With editing true, editingSticker must already be set; its text is copied in,
     * while color and font come from the current selectedColor and typeface.
     */
    public void showTextDialog(boolean editing) {
        textDialog = new Dialog(EditPhotoActivity.this, R.style.AppTheme1);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.setContentView(R.layout.dialog_for_text);
        editText = textDialog.findViewById(R.id.edtText);
        editText.setTypeface(typeface);
        editText.setTextColor(selectedColor);
        if (editing) {
            editText.setText(editingSticker.getText());
        }
        imgTextDone = textDialog.findViewById(R.id.imgTextDone);
        linColor = textDialog.findViewById(R.id.linColor);
        txtColorPreview = textDialog.findViewById(R.id.txtColorPreview);
        txtColorPreview.setBackgroundColor(selectedColor);
        // Each sample label is shown in its own font, pairing font_id and font_name by index.
        for (int i = 0; i < AppUtil.font_id.length; i++) {
            txt_views[i] = textDialog.findViewById(AppUtil.font_id[i]);
        }
        for (int i = 0; i < AppUtil.font_name.length; i++) {
            setSampleFont(txt_views[i], AppUtil.font_name[i]);
        }
        for (TextView textView : txt_views) {
            textView.setOnClickListener(m_clickListener);
        }
        imgTextDone.setOnClickListener(m_clickListener);
        linColor.setOnClickListener(m_clickListener);
        textDialog.show();
    }

    /**
     * Creates a centered text sticker in the current color and typeface, sizes it to its text,
     * adds it to the sticker view and closes the text dialog.
     */
    public void addTextSticker(String txt) {
        TextSticker sticker = new TextSticker(this);
        sticker.setText(txt);
        sticker.setTextColor(selectedColor);
        sticker.setTypeface(typeface);
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.resizeText();
        stickerView.addSticker(sticker);
        textDialog.dismiss();

    }

    /**
     * Maps a 1-based effect number to one ImageFilters call on originalBitmap, runs it on a worker
     * thread and then shows the result. The progress dialog is not cancelable, so it covers the
     * screen while the filter runs.
     */
    class ApplyEffectTask extends AsyncTask<Void, Void, Void> {
        private int effect;

        ApplyEffectTask(int position) {
            effect = position;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cases 22 to 24 share the sepia toning call with different weights, and 26 to 28
            // share the shading call with different colors.
            switch (effect) {
                case 1:
                    filteredBitmap = imageFilters.applyBlackFilter(originalBitmap);
                    break;
                case 2:
                    filteredBitmap = imageFilters.applyBoostEffect(originalBitmap, 1, 1);
                    break;
                case 3:
                    filteredBitmap = imageFilters.applyBoostEffect(originalBitmap, 2, 1);
                    break;
                case 4:
                    filteredBitmap = imageFilters.applyBoostEffect(originalBitmap, 3, 3);
                    break;
                case 5:
                    filteredBitmap = imageFilters.applyBrightnessEffect(originalBitmap, 80);
                    break;
                case 6:
                    filteredBitmap = imageFilters.applyColorFilterEffect(originalBitmap, 255, 0, 0);
                    break;
                case 7:
                    filteredBitmap = imageFilters.applyColorFilterEffect(originalBitmap, 0, 255, 0);
                    break;
                case 8:
                    filteredBitmap = imageFilters.applyColorFilterEffect(originalBitmap, 0, 0, 255);
                    break;
                case 9:
                    filteredBitmap = imageFilters.applyDecreaseColorDepthEffect(originalBitmap, 64);
                    break;
                case 10:
                    filteredBitmap = imageFilters.applyDecreaseColorDepthEffect(originalBitmap, 32);
                    break;
                case 11:
                    filteredBitmap = imageFilters.applyContrastEffect(originalBitmap, 70);
                    break;
                case 12:
                    filteredBitmap = imageFilters.applyEmbossEffect(originalBitmap);
                    break;
                case 13:
                    filteredBitmap = imageFilters.applyEngraveEffect(originalBitmap);
                    break;
                case 14:
                    filteredBitmap = imageFilters.applyFleaEffect(originalBitmap);
                    break;
                case 15:
                    filteredBitmap = imageFilters.applyGaussianBlurEffect(originalBitmap);
                    break;
                case 16:
                    filteredBitmap = imageFilters.applyGammaEffect(originalBitmap, 1.8, 1.8, 1.8);
                    break;
                case 17:
                    filteredBitmap = imageFilters.applyGreyscaleEffect(originalBitmap);
                    break;
                case 18:
                    filteredBitmap = imageFilters.applyHueFilter(originalBitmap, 2);
                    break;
                case 19:
                    filteredBitmap = imageFilters.applyInvertEffect(originalBitmap);
                    break;
                case 20:
                    filteredBitmap = imageFilters.applyMeanRemovalEffect(originalBitmap);
                    break;
                case 21:
                    filteredBitmap = imageFilters.applySaturationFilter(originalBitmap, 1);
                    break;
                case 22:
                    filteredBitmap = imageFilters.applySepiaToningEffect(originalBitmap, 10, 1.5, 0.6, 0.12);
                    break;
                case 23:
                    filteredBitmap = imageFilters.applySepiaToningEffect(originalBitmap, 10, 0.88, 2.45, 1.43);
                    break;
                case 24:
                    filteredBitmap = imageFilters.applySepiaToningEffect(originalBitmap, 10, 1.2, 0.87, 2.1);
                    break;
                case 25:
                    filteredBitmap = imageFilters.applySmoothEffect(originalBitmap, 100);
                    break;
                case 26:
                    filteredBitmap = imageFilters.applyShadingFilter(originalBitmap, Color.CYAN);
                    break;
                case 27:
                    filteredBitmap = imageFilters.applyShadingFilter(originalBitmap, Color.YELLOW);
                    break;
                case 28:
                    filteredBitmap = imageFilters.applyShadingFilter(originalBitmap, Color.GREEN);
                    break;
                case 29:
                    filteredBitmap = imageFilters.applyTintEffect(originalBitmap, 100);
                    break;
                // An unmatched number leaves filteredBitmap as it was, so the previous result is
                // shown again.
                default:
                    break;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The result replaces the shared bitmap but never originalBitmap, so the next
                // effect starts from the original again.
                AppUtil.bitGetForEffects = filteredBitmap;
                imgPhoto.setImageBitmap(AppUtil.bitGetForEffects);
            } catch (NullPointerException e) {
                Toast.makeText(EditPhotoActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                finish();
            } catch (OutOfMemoryError e) {
                Toast.makeText(EditPhotoActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                finish();
            }
            // Runs after the image is set and also after the error paths, since finish does not
            // stop the rest of this method.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * A raw AsyncTask that downloads the sticker list on a worker thread and caches it. It returns
     * nothing, and its post-step does no UI work.
     */
    class LoadStickers extends AsyncTask {
        private String fetchStickers() {
            JSONObject jsonObject = null;
            // The response string is parsed as a JSON object; if parsing fails, jsonObject stays
            // null.
            String response = webRequest.makeWebServiceCall("http://stickers.example/www/hrs/img/stickers/stic_emoticons.php", WebRequest.GET);
            try {
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                SharedPreferences.Editor edit = prefs.edit();
                // Only a response whose success is 1 updates the field and the cache. Success 0,
                // or a null jsonObject (treated as 0), keeps the previously cached list. commit
                // runs either way.
                if ((jsonObject != null ? jsonObject.getInt("success") : 0) == 1) {
                    stickersArray = jsonObject.getJSONArray("img_list");
                    edit.putString("Q_ARRAY_STICKERS", stickersArray.toString());
                }
                edit.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchStickers();
        }

        @Override
        protected void onPostExecute(Object result) {
            postStickersLoaded();

        }

        /**
         * Posts an empty runnable to the UI thread; the loaded stickers are used only by the next
         * showStickerDialog.
         */
        private void postStickersLoaded() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }
}
