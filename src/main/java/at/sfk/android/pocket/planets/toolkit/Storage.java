package at.sfk.android.pocket.planets.toolkit;

import android.os.Environment;

/**
 * Abstract only to hold static helpers; it has no instances.
 */
public abstract class Storage {
    /**
     * @return true if the basic external storage is mounted and writeable.
     */
    public static boolean isExternalStorageReady() {
        String externalStorageState = Environment.getExternalStorageState();
        boolean externalStorageAvailable;
        boolean externalStorageWriteable;

        // Only the plain mounted state counts as ready; read-only media returns false.
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            // We can read and write the media
            externalStorageAvailable = externalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)) {
            // We can only read the media
            externalStorageAvailable = true;
            externalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            externalStorageAvailable = externalStorageWriteable = false;
        }

        return externalStorageAvailable && externalStorageWriteable;
    }
}
