package app.util2;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice message at a time; the caller listens on {@link #mediaPlayer} and starts
 * playback once it is prepared.
 */
public class AudioPlayer {
    public MediaPlayer mediaPlayer = new MediaPlayer();

    public AudioPlayer() {
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
    }

    /** Stops what plays and prepares the new source asynchronously. */
    public void setDataSource(String url) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            mediaPlayer.reset();
        }
    }

    public void start() {
        mediaPlayer.start();
    }

    public void release() {
        mediaPlayer.release();
    }
}
