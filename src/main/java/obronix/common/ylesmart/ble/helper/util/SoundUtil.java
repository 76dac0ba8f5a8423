/*
 * Lazily built singleton that loops the default ringtone through one MediaPlayer; a null player
 * means silence, so playFind and stopFind use that field as the on/off state.
 */
package obronix.common.ylesmart.ble.helper.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

/**
 * The find-phone alert the watch asks for: the phone's ringtone, looping until stopped.
 * playFind is called on the GATT callback thread and stopFind on the main thread, so both lock.
 */
public class SoundUtil {

    private static SoundUtil util;

    private Context context;

    private MediaPlayer player = null;

    private SoundUtil(Context context) {
        // Only the application context is kept, so the singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized SoundUtil getUtil(Context context) {
        if (util == null) {
            util = new SoundUtil(context);
        }
        return util;
    }

    /**
     * Does nothing while the alert is already playing, or when no ringtone can be played.
     */
    public synchronized void playFind() {
        if (player == null) {
            // create returns null when the ringtone cannot be prepared, which leaves player null
            // so a later playFind tries again.
            player = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            if (player != null) {
                player.setLooping(true);
                player.start();
            }
        }
    }

    /**
     * Safe without a prior playFind and when called twice.
     */
    public synchronized void stopFind() {
        if (player != null) {
            player.stop();
            // Clearing the field after release lets the next playFind build a fresh player.
            player.release();
            player = null;
        }
    }
}
