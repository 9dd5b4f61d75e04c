/*
 * Holds the state of one playing track (song and singer names, play state, album art and progress)
 * in public fields, a few of them with setters that store the argument unchanged.
 */
package app.car.model;

import android.graphics.Bitmap;

public class MusicInfo
{
    /**
     * setTitleChanged and setPlayStateChanged store nothing and ignore their argument.
     */
    public void setTitleChanged(boolean titleChanged) {
    }

    public void setPlayStateChanged(boolean playStateChanged) {
    }

    public String getSongName() {
        return songName;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }



    public void setSongName(String songName) {
        this.songName = songName;
    }

    /**
     * singerName and albumBitmap have no setters and are written directly through the fields.
     */
    public String singerName;
    public int playState;
    public Bitmap albumBitmap;
    public int progress;

    public void setProgress(int progress) {
        this.progress = progress;

    }

    public String songName;

    @Override
    public String toString() {
        // currentPosition and totalDuration have no backing fields, so both always print as null.
        return "MusicInfo{" +
                "songName='" + songName + '\'' +
                ", singerName='" + singerName + '\'' +
                ", playState=" + playState +
                ", albumBitmap=" + albumBitmap +
                ", progress=" + progress +
                ", currentPosition=" + (String) null + '\'' +
                ", totalDuration=" + (String) null +
                '}';
    }
}
