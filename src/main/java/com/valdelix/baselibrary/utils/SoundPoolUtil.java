package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sounds (shutter, countdown, warnings). A sound is loaded on its first play and played as
 * soon as loading completes; later plays start at once.
 */
public class SoundPoolUtil {
    private static SoundPool soundPool;
    private static final SparseIntArray sounds = new SparseIntArray();

    public static synchronized void play(Context context, int resId) {
        if (soundPool == null) {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener((pool, soundId, status) -> {
                if (status == 0) pool.play(soundId, 1f, 1f, 1, 0, 1f);
            });
        }
        int soundId = sounds.get(resId);
        if (soundId == 0) {
            sounds.put(resId, soundPool.load(context.getApplicationContext(), resId, 1));
        } else {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
