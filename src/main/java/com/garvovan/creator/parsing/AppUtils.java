/*
 * Groups static helpers shared across the app. connected is written by CheckConnectivity. appId
 * and getSignatureHash supply fields for the backend requests. The directory helpers build paths
 * under GarvoVanCreator on external storage. randomInt returns a number from an inclusive range.
 */
package com.garvovan.creator.parsing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Random;

/**
 * App Utils methods constants and controls
 */
public class AppUtils {

    /**
     * Written by CheckConnectivity on connectivity broadcasts and readable from anywhere as the
     * last known state.
     */
    public static boolean connected = false;
    public static String appId = "1";

    /**
     * Example: min 1 and max 6 call nextInt(6), giving 0 to 5, which becomes 1 to 6. If max is
     * below min the bound is not positive and nextInt throws IllegalArgumentException.
     */
    public static int randomInt(final int min, final int max) {

        final Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        final int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    /**
     * mkdir creates one level only, so the app folder has to exist before the hidden .Thumbnail
     * folder inside it can be made.
     */
    public static void createAppDirectories() {
        final File app_dir = new File(Environment.getExternalStorageDirectory() + "/GarvoVanCreator/");
        final File thumbnail_dir = new File(app_dir + "/.Thumbnail/");
        if (!app_dir.exists()) {
            app_dir.mkdir();
            if (!thumbnail_dir.exists()) {
                thumbnail_dir.mkdir();
            }
        } else {
            if (!thumbnail_dir.exists()) {
                thumbnail_dir.mkdir();
            }
        }
    }

    /**
     * Only the exact value "main" returns the app folder; any other value returns the .Thumbnail
     * folder.
     */
    public static File getAppDirectory(final String folder) {
        final File app_dir = new File(Environment.getExternalStorageDirectory() + "/GarvoVanCreator/");
        File position;
        if (folder.equals("main")) {
            position = app_dir;
        } else {
            position = new File(app_dir + "/.Thumbnail/");
        }
        return position;
    }

    /**
     * Reads the app's first signing certificate and returns the SHA-1 digest of its encoded form
     * as colon-separated hex, which the backend requests send as key_hash.
     */
    public static String getSignatureHash(final Context context) {
        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();
        final int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (final PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }

        // Only the first signature is used, even if the package has several.
        final Signature[] signatures = packageInfo.signatures;
        final byte[] certificate = signatures[0].toByteArray();
        // decode the certificate into a X509 certificate
        final InputStream input = new ByteArrayInputStream(certificate);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (final CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (final CertificateException e) {
            e.printStackTrace();
        }
        // SHA-1 of the encoded certificate
        String sha1string = null;
        try {
            final MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            final byte[] publicKey = sha1.digest(c.getEncoded());
            sha1string = bytesToColonHex(publicKey);
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (final CertificateEncodingException e) {
            e.printStackTrace();
        }
        return sha1string;
    }

    /**
     * Example: the bytes {10, -1} become "0A:FF". 10 gives "a", padded to "0A". -1 gives
     * "ffffffff" after sign extension, cut to the last two digits "FF".
     */
    public static String bytesToColonHex(final byte[] bytes) {
        final StringBuilder result = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            final String upperCase = Integer.toHexString(bytes[i]);
            final int length = upperCase.length();
            String bytehex = upperCase;
            if (length == 1) { // if its one hex digit
                bytehex = "0" + bytehex; // we must prefix it
            }
            if (length > 2) { // if it's a negative number
                bytehex = bytehex.substring(length - 2, length); // just use the last
                // two digits
            }
            result.append(bytehex.toUpperCase());
            // No colon follows the last byte, so 20 digest bytes give 59 characters.
            if (i < bytes.length - 1) {
                result.append(':');
            }
        }
        final String sSHA1 = result.toString();
        return sSHA1;

    }
}
