/*
 * Maps display names of five bundled alarm sounds to raw resource ids, and plays one sound at a
 * time on the alarm stream. The map is filled once, when the lazily created singleton is built,
 * using the Context from the first getInstance call. playSound releases any earlier player, sets
 * the alarm volume to 70% of maximum, then prepares and starts a new MediaPlayer synchronously.
 * stopSound stops and releases the player only while it is playing.
 */
package com.obnomex.icon.managers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obnomex.icon.R;

import java.io.IOException;
import java.util.HashMap;

public class RingtoneManager {

    // reference to context
    private Context context;

    // single instance of class
    private static RingtoneManager instance;

    // Available Ringtones
    private HashMap<String, Integer> avaliableRingtonesHashMap = new HashMap<>();

    /**
     * Player from the latest playSound call. It is null after stopSound, but a sound that finished
     * or never started keeps its player until the next playSound releases it.
     */
    private MediaPlayer player;

    /**
     * private constructor for singleton.
     */
    private RingtoneManager(Context context) {
        this.context = context;
        this.setAvailableRingtones();
    }

    /**
     * singleton instance creation.
     */
    public static RingtoneManager getInstance(Context context) {

        // create instance if doesn't exist
        if (RingtoneManager.instance == null) {
            // The Context passed here is stored and used for every later call, whatever Context
            // those calls pass.
            RingtoneManager.instance = new RingtoneManager(context);
        }

        // return singleton instance
        return RingtoneManager.instance;
    }

    private void setAvailableRingtones() {
        if (avaliableRingtonesHashMap == null) {
            avaliableRingtonesHashMap = new HashMap<>();
        }

        // Keys are resolved resource strings. If two resolve to the same text, the later put
        // overwrites the earlier one and the map holds fewer than five entries.
        avaliableRingtonesHashMap.put(context.getResources().getString(R.string.ringtone_1), R.raw.awakening);
        avaliableRingtonesHashMap.put(context.getResources().getString(R.string.ringtone_2), R.raw.morning_sunrise_converted);
        avaliableRingtonesHashMap.put(context.getResources().getString(R.string.ringtone_3), R.raw.my_sweet_bells);
        avaliableRingtonesHashMap.put(context.getResources().getString(R.string.ringtone_4), R.raw.smartphone_ringtone_melody);
        avaliableRingtonesHashMap.put(context.getResources().getString(R.string.ringtone_5), R.raw.tlephone_ring);
    }

    public HashMap<String, Integer> getAvailableRingtones() {
        // The internal map itself is returned, so changes by callers alter the manager's map.
        return this.avaliableRingtonesHashMap;
    }

    public void playSound(int soundRes, boolean isLooping) {
        if (player != null) {
            player.release();
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

        // This changes the device's alarm volume for everything, not just this player. For
        // example, a max of 7 gives (int) 4.9 = 4. The flag suppresses the sound and vibration
        // that normally accompany a volume change.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) (maxVolume * 0.7), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        player = new MediaPlayer();
        // The stream type must be set before prepare to take effect.
        player.setAudioStreamType(AudioManager.STREAM_ALARM);
        AssetFileDescriptor afd = null;

        try {
            afd = context.getResources().openRawResourceFd(soundRes);
            // The descriptor covers the whole package file, so the start offset and length select
            // just this sound.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setLooping(isLooping);
            // prepare blocks until the sound is ready, so start follows immediately.
            player.prepare();
            player.start();
        } catch (IOException e) {
            // On failure the new player stays assigned but is not started.
            e.printStackTrace();
        } finally {
            // MediaPlayer allows the descriptor to be closed once setDataSource returns.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stopSound() {
        if (player != null && player.isPlaying()) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
