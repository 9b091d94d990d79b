/*
 * Decodes the file at AppUtil.bitUrlPath into the preview. On a tap of the share button it sends
 * that same file as a JPEG stream through the system chooser, titled with the app name. The path
 * must be set before this screen starts, and it is read again on each tap.
 */
package com.fenrolia.music.frames.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenrolia.music.frames.R;
import com.fenrolia.music.frames.utils.AppUtil;

import java.io.File;

/**
 * Shows the picture just saved (AppUtil.bitUrlPath) and shares it.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.imgShare)).setImageBitmap(BitmapFactory.decodeFile(AppUtil.bitUrlPath));
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(AppUtil.bitUrlPath)));
                startActivity(Intent.createChooser(share, getString(R.string.app_name)));
            }
        });
    }
}
