/*
 * Plays a raw video resource in a VideoView; the clip finishing and the button both lead to
 * backToGame.
 */
package cn.melberix.codearena;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

/**
 * 全屏播放视频；播放结束或点击按钮后回到 MainActivity
 */
public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_layout);
        VideoView video = findViewById(R.id.videoview_view);
        findViewById(R.id.button).setOnClickListener(v -> backToGame());
        video.setOnCompletionListener(mp -> backToGame());
        // An android.resource URI built from the package name and the resource id lets VideoView
        // open the raw file.
        video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video));
        video.start();
    }

    private void backToGame() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes this screen, so Back from MainActivity does not return to the video.
        finish();
    }
}
