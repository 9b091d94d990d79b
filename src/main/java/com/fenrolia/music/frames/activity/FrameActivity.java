/*
 * Shows a grid of frame thumbnails from the JSON list stored under the "Q_ARRAY_SET" preference,
 * loading each image from its "img_url" with the base class's image loader. Tapping a tile whose
 * load has ended fetches the full frame image. The image is stored in AppUtil.bitFrame, the
 * position is saved in AppUtil.GRID_POSITION, and the screen closes with RESULT_OK through the
 * back path. Banner and interstitial ads are created only when isShow is true, and the banner
 * follows the pause, resume and destroy lifecycle.
 */
package com.fenrolia.music.frames.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenrolia.music.frames.R;
import com.fenrolia.music.frames.utils.AbsListViewBaseActivity;
import com.fenrolia.music.frames.utils.AppUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameActivity extends AbsListViewBaseActivity {
    /**
     * Static list indexed by the adapter and by pickFrame; if the preference is absent, it keeps
     * whatever value it held before.
     */
    public static JSONArray arrAll = null;
    /**
     * Built in onCreate after the adapter is attached; tiles read it when their images are
     * displayed.
     */
    DisplayImageOptions displayOptions;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    /**
     * isShow is checked before the ad is used, because mInterstitialAd is only created when isShow
     * is true.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (getResources().getBoolean(R.bool.isShow) && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * One tile per entry of arrAll; getItem returns null and the item id is the position.
     */
    public static class ImageAdapter extends BaseAdapter {
        private final FrameActivity activity;
        /**
         * Scratch fields, overwritten on every getView call.
         */
        private JSONObject c_img = null;
        private String c_url;

        public ImageAdapter(FrameActivity a) {

            activity = a;
        }

        public int getCount() {
            return FrameActivity.arrAll.length();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // New tiles are inflated and store their holder as a tag; recycled tiles reuse the
            // holder and skip the lookups.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                holder = new ViewHolder();
                assert convertView != null;
                holder.thumbnail = convertView.findViewById(R.id.image);
                holder.progressBar = convertView.findViewById(R.id.progress);

                convertView.findViewById(R.id.forward);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            // A malformed entry gives a null URL, which the loader shows with the empty-URI
            // drawable set in displayOptions.
            try {
                c_img = arrAll.getJSONObject(position);
                this.c_url = c_img.getString("img_url");
            } catch (JSONException e) {
                e.printStackTrace();
                this.c_url = null;
            }
            // The progress bar is visible while loading and hidden on success or failure; the grid
            // click handler relies on this visibility.
            activity.imageLoader.displayImage(this.c_url, holder.thumbnail, activity.displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Converts bytes to a percentage: 30 of 120 bytes gives 25.
                    holder.progressBar.setProgress(Math.round(100.0f * current / total));
                }
            });
            return convertView;
        }

        static class ViewHolder {
            ImageView thumbnail;
            ProgressBar progressBar;
        }
    }

    /**
     * Saves the position first so the grid scrolls back to it next time; a JSON error passes a
     * null URL to the loader.
     */
    final void pickFrame(int position) {
        AppUtil.GRID_POSITION = position;
        String imgUrl = null;
        try {
            imgUrl = (String) arrAll.getJSONObject(position).get("img_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imageLoader.loadImage(imgUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The frame is handed over through a static field, which EditFrameActivity reads
                // for request 12; the result is set before onBackPressed so the close delivers
                // RESULT_OK.
                AppUtil.bitFrame = loadedImage;
                setResult(RESULT_OK, new Intent());
                onBackPressed();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                // On failure the grid stays open and only a toast is shown.
                Toast.makeText(getBaseContext(), getString(R.string.frameErrorLoad), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Shows the interstitial if one has loaded; the screen closes either way.
        showInterstitial();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_image_grid);
        if (getResources().getBoolean(R.bool.isShow)) {
            try {
                mAdView = findViewById(R.id.adView);
                AdRequest adsRequest = new AdRequest.Builder().build();
                // Offline, the banner is hidden but still asked to load.
                if (AppUtil.isNetworkAvailable(FrameActivity.this)) {
                    mAdView.setVisibility(View.VISIBLE);
                } else {
                    mAdView.setVisibility(View.GONE);
                }
                mAdView.loadAd(adsRequest);
                // Prepare the Interstitial Ad
                mInterstitialAd = new InterstitialAd(FrameActivity.this);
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
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the list only when the preference exists; a parse error leaves arrAll unchanged.
        if (sharedPrefs.getString("Q_ARRAY_SET", null) != null) {
            try {
                arrAll = new JSONArray(sharedPrefs.getString("Q_ARRAY_SET", "[]"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        gridView = findViewById(R.id.gridview);
        gridView.setAdapter(new ImageAdapter(this));
        // Scrolls to the last picked frame; EditFrameActivity resets this position to 0 in its
        // onCreate.
        gridView.smoothScrollToPosition(AppUtil.GRID_POSITION);
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_action).showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProgressBar progressBar = view.findViewById(R.id.progress);
                // A tile can be picked only after its thumbnail load has ended, that is, once its
                // progress bar is gone.
                if (progressBar.getVisibility() == View.GONE) {
                    pickFrame(position);
                } else {
                    Toast.makeText(FrameActivity.this, getString(R.string.frameLoading), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The on-screen back arrow takes the same path as system back, including the interstitial.
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        // mAdView is null when ads are off, so each lifecycle call checks it first.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

}
