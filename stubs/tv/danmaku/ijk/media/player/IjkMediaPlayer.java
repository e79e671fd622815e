/*
 * Stand-in for ijkplayer's IjkMediaPlayer (native decoding and rendering, not available here): it
 * takes a data source, prepares asynchronously on the main Looper and reports prepared, and keeps
 * a started/stopped state. It decodes and renders nothing.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class IjkMediaPlayer implements IMediaPlayer {
    private boolean mPlaying;
    private OnPreparedListener mOnPreparedListener;

    /** Accepts an existing file or a well-formed http, https or rtmp URL; anything else can't be opened. */
    public void setDataSource(String path) throws IOException {
        if (!new File(path).isFile()) {
            URI uri;
            try {
                uri = new URI(path);
            } catch (URISyntaxException e) {
                throw new IOException("Cannot open " + path, e);
            }
            String scheme = uri.getScheme();
            if (uri.getHost() == null
                    || !("http".equals(scheme) || "https".equals(scheme) || "rtmp".equals(scheme))) {
                throw new IOException("Cannot open " + path);
            }
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /** Reports prepared from the main Looper, after the current call returns. */
    public void prepareAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
        mPlaying = true;
    }

    public void stop() {
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }
}
