/*
 * A dialog that plays a video at 80% of the screen size and hides its close button until the video
 * is prepared. The layout is inflated in the constructor, but the VideoView and Button are looked
 * up only in onCreate. play, stopVideo and resumeVideo therefore need the dialog to have been
 * created first, for example by calling show(). Playback start, pause and resume share the isReady
 * flag and the saved recordTime position, and the dialog dismisses itself when the video
 * completes.
 */
package cn.melberix.codearena;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.VideoView;

public class VideoPlayDialog extends Dialog {
    Context context;
    private View dialogView;
    private VideoView video;
    private Button button;
    private int recordTime;
    boolean isReady;

    public VideoPlayDialog(Context context, int theme) {
        super(context, R.style.MyDialog);
        this.context = context;
        // Inflating here means getDialogView returns a view even before onCreate runs.
        dialogView = LayoutInflater.from(context).inflate(R.layout.video_layout, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dialogView);
        video = findViewById(R.id.videoview_view);
        button = findViewById(R.id.button);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params =
                getWindow().getAttributes();
        // Size is scaled from the default display; for a 1080x1920 screen the dialog becomes
        // 864x1536.
        params.width = (int) (wm.getDefaultDisplay().getWidth() * 0.8);
        params.height = (int) (wm.getDefaultDisplay().getHeight() * 0.8);
        getWindow().setAttributes(params);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();

            }
        });

        // 视频准备好之前隐藏关闭按钮
        button.setVisibility(View.INVISIBLE);
    }

    public void onClose() {
        dismiss();
    }


    public void stopVideo() {
        if (video.isPlaying()) {
            // The position is saved before pausing so that resumeVideo can seek back to it.
            recordTime = video.getCurrentPosition();
            video.pause();
        }
    }

    public void resumeVideo() {
        // isReady becomes true only in onPrepared, so resuming before preparation does nothing
        // instead of starting an unprepared player.
        if (isReady && !video.isPlaying()) {
            video.seekTo(recordTime);
            video.start();
        }
    }

    public void play(String url, boolean islocal) {
        // video is null until onCreate has run, so this must come after the dialog is created.
        video.setVideoURI(Uri.parse(url));

        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer player) {
                // Showing the close button is deferred to here, so the user can close the dialog
                // only once playback is ready.
                button.setVisibility(View.VISIBLE);
                isReady = true;
                video.start();
            }
        });

        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Finishing the video closes the dialog the same way as the close button.
                VideoPlayDialog.this.onClose();
            }
        });
    }

    public View getDialogView() {
        return dialogView;
    }

}
