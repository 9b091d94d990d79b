/*
 * Fetches the frame list off the main thread. Back on the main thread, it either shows an error
 * toast or saves the list as JSON text in the default shared preferences and opens FrameActivity
 * for a result.
 */
package com.fenrolia.music.frames.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.fenrolia.music.frames.R;
import com.fenrolia.music.frames.activity.FrameActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the frame list, stores it under Q_ARRAY_SET and opens the frame picker for request
 * 12, as the cached path does.
 */
public class AppListLoadTask extends AsyncTask<Void, Void, JSONArray> {
    static final String FRAMES_URL = "http://stickers.example/www/hrs/img/frames/frames_list.php";
    private final Activity activity;
    private final int method;

    public AppListLoadTask(Activity activity, int method) {
        this.activity = activity;
        this.method = method;
    }

    @Override
    protected JSONArray doInBackground(Void... params) {
        try {
            JSONObject json = new JSONObject(new WebRequest().makeWebServiceCall(FRAMES_URL, method));
            // Any failure ends as null: an empty reply from WebRequest fails to parse, and a
            // missing key or a success other than 1 also gives null.
            return json.getInt("success") == 1 ? json.getJSONArray("img_list") : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONArray list) {
        if (list == null) {
            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        // commit writes synchronously, so the list is stored before FrameActivity starts.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("Q_ARRAY_SET", list.toString()).commit();
        activity.startActivityForResult(new Intent(activity, FrameActivity.class), 12);
    }
}
