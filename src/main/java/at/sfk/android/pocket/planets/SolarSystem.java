/*
 * Holds process-wide static state and helpers shared across the app: references to the renderer,
 * GL surface, controllers and the array of celestial bodies, plus number formatting, resource
 * lookup and byte and cipher helpers. The fields start null and are read here without checks, so
 * getBodyWithTag needs bodies assigned first. double2String and long2String share one static
 * buffer, which each clears before use and copies out with toString. getStringResourceId maps a
 * name to an R.string constant by reflection, and sleep wraps Thread.sleep.
 */
package at.sfk.android.pocket.planets;

import android.opengl.GLSurfaceView;

import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.renderer.SpaceRenderer;
import at.sfk.android.pocket.planets.toolkit.CommandQueueCharger;
import at.sfk.android.pocket.planets.toolkit.InputController;
import at.sfk.android.pocket.planets.toolkit.TimelineController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SolarSystem {
    /*
     * ==================================================================================================================
     * Fields
     * ==================================================================================================================
     */

    private static final String TRANSFORMATION = "RSA/ECB/NoPadding";

    /**
     * Public, mutable and shared across the app; each starts null and is never assigned in this
     * class.
     */
    public static SpaceRenderer renderer = null;
    public static GLSurfaceView glSurface = null;

    public static InputController inputController = null;
    public static TimelineController timelineController = null;
    public static CommandQueueCharger cmdCharger = null;

    /**
     * Searched by getBodyWithTag, which iterates it directly, so it must be non-null before any
     * lookup.
     */
    public static CelestialBody[] bodies = null;

    public static boolean heavyCpuLoad = false;

    /**
     * Scratch buffer reused by both number formatters; each call resets its length to zero before
     * appending and returns a new String, so callers never hold the buffer itself.
     */
    private static StringBuffer buffer = new StringBuffer();

    /*
     * ==================================================================================================================
     * Methods
     * ==================================================================================================================
     */

    public static void sleep(long milliseconds) {
        // An interrupt ends the wait early and is caught here, so the call returns normally either
        // way.
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException ex) {

        }
    }

    /**
     * Get the id of the string resource based on its name
     * 
     * @param name
     * @return -1, if the resource is not found
     */
    public static int getStringResourceId(String name) {
        int result = -1;

        // R.string holds one public static int per string resource, so looking up the field by
        // name and calling getInt(null) on that static field yields the id.
        try {
            Class<R.string> resourceClass = R.string.class;
            Field field = resourceClass.getField(name);

            result = field.getInt(null);

        } catch (SecurityException e) {

        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        }

        // Stays -1 when the name has no matching field or the reflective read fails in any of the
        // caught ways.
        return result;
    }

    public static CelestialBody getBodyWithTag(String tag) {
        CelestialBody result = null;

        // Linear scan returning the first body whose tag equals the argument, or null when none
        // matches; a null tag argument throws, while bodies with a null tag are simply skipped.
        for (CelestialBody body : bodies) {
            if (tag.equals(body.tag)) {
                result = body;
                break;
            }
        }

        return result;
    }

    public static String double2String(double value, int postComma) {
        boolean negativ = value < 0;
        value = Math.abs(value);
        // Multiplying by 10^postComma, cutting to long and dividing back truncates rather than
        // rounds to postComma decimals: -12345.678 with 2 gives 1234567 / 100 = 12345.67. preComma
        // counts the integer digits (5 here) for the grouping below.
        int factor = (int) Math.pow(10, postComma);
        int preComma = ("" + (long) value).length();

        buffer.setLength(0);
        // Plain digits: above ten million a double prints in scientific notation.
        buffer.append(BigDecimal.valueOf(((double) (long) (value * factor)) / (factor)).toPlainString());

        // Inserts a space every three digits counting back from preComma: for "12345.67", i=2
        // gives "12 345.67" and i=-1 ends the loop; the sign is added last so it is not counted,
        // giving "-12 345.67".
        for (int i = preComma - 3; i > 0; i -= 3) {
            buffer.insert(i, ' ');
        }
        if (negativ) {
            buffer.insert(0, '-');
        }

        return buffer.toString();
    }

    public static String long2String(long value) {
        boolean negativ = (value < 0);

        value = Math.abs(value);
        buffer.setLength(0);
        // Digits are grouped from the right: -1234567 becomes "1234567", a space at 4 gives "1234
        // 567", at 1 gives "1 234 567", then the sign is prepended.
        buffer.append(value);

        for (int i = buffer.length() - 3; i > 0; i -= 3) {
            buffer.insert(i, ' ');
        }
        if (negativ) {
            buffer.insert(0, '-');
        }

        return buffer.toString();
    }

    /**
     * This method decrypts the given byte array to a string by using a hardcoded key. This method uses a simple XOR method.
     * 
     * @param bytes
     * @return
     */
    public static String bytes2String(byte[] bytes) {
        byte[] key = "".getBytes();

        for (int i = 0; i < bytes.length; i++) {
            int ik = i % key.length;
            bytes[i] ^= key[ik];
            bytes[i] ^= i % 255;
        }

        return new String(bytes);
    }

    /**
     * This method encrypts the given string to a byte array by using a hardcoded key. This method uses a simple XOR method.
     * 
     * @param value
     * @return
     */
    public static byte[] string2Bytes(String value) {
        byte[] bytes = value.getBytes();
        byte[] key = "".getBytes();

        for (int i = 0; i < bytes.length; i++) {
            int ik = i % key.length;
            bytes[i] ^= key[ik];
            bytes[i] ^= i % 255;
        }

        return bytes;
    }

    static final String RSA_KEY = "";

    public static byte[] encryptRSA(String input)
            throws IOException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey());

        return cipher.doFinal(input.getBytes());
    }

    public static String decryptRSA(byte[] input)
            throws IOException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey());

        return new String(cipher.doFinal(input));
    }

    private static PublicKey getKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] encodedKey = RSA_KEY.getBytes();
        PublicKey pubKey = null;

        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(encodedKey);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        pubKey = kf.generatePublic(publicKeySpec);

        return pubKey;
    }

}
