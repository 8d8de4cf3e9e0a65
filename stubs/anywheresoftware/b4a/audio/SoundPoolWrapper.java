/*
 * Stand-in for the toolkit runtime's SoundPool wrapper.
 */
package anywheresoftware.b4a.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;

import java.io.IOException;

public class SoundPoolWrapper extends AbsObjectWrapper<SoundPool> {
    public void Initialize(int maxStreams) {
        setObject(new SoundPool.Builder().setMaxStreams(maxStreams)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build());
    }

    /** Loads a sound from the assets or a folder and returns its id. */
    public int Load(String dir, String fileName) throws IOException {
        if (File.getDirAssets().equals(dir)) {
            AssetFileDescriptor afd = BA.applicationContext.getAssets().openFd(fileName);
            try {
                return getObject().load(afd, 1);
            } finally {
                afd.close();
            }
        }
        return getObject().load(File.Combine(dir, fileName), 1);
    }

    public void Release() {
        getObject().release();
    }

    public int Play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        return getObject().play(soundId, leftVolume, rightVolume, priority, loop, rate);
    }
}
