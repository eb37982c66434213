/*
 * Checks that a patch APK is signed with the same certificates as the running app.
 * verifySignatures collects the installed package's signatures through PackageManager and the
 * certificates on the APK's classes.dex entry. It lowercases both and requires the two lists to
 * match exactly after sorting. A failure in either lookup is printed and yields an empty list,
 * which makes verification fail.
 */
package com.evsaria.ies.patch.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PatchVerifier {

    public static boolean verifySignatures(Context context, String apkPath) {
        List<String> packageSignatures = getSignatures(context, context.getPackageName());

        List<String> apkSignatures = getApkCertificates(apkPath);
        // Sorting makes the comparison independent of the order in which each source lists its
        // certificates; duplicates still count toward the size check.
        Collections.sort(packageSignatures);
        Collections.sort(apkSignatures);
        // An empty list, from an unsigned APK or a failed lookup, never passes, even when both
        // lists are empty.
        if (packageSignatures.size() <= 0 || apkSignatures.size() <= 0 ||
                packageSignatures.size() != apkSignatures.size()) {
            return false;
        }
        for (int i = 0; i < packageSignatures.size(); i++) {
            if (!packageSignatures.get(i).equals(apkSignatures.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static List<String> getSignatures(Context context, String packageName) {
        List<String> result = new ArrayList<>();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            for (Signature s : signatures) {
                // toCharsString renders the signature bytes as hex text; it is lowercased to match
                // the output of toHex.
                if(!TextUtils.isEmpty(s.toCharsString())){
                    result.add(s.toCharsString().toLowerCase());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the lowercase hex of each certificate's encoded form, or an empty list when the file
     * cannot be opened or read.
     */
    public static List<String> getApkCertificates(String apkPath) {
        File apkFile = new File(apkPath);

        List<String> result = new ArrayList<String>();
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(apkFile);
            Certificate[] certs;

            byte[] readBuffer = new byte[8192];
            // Only the signers of the classes.dex entry are read.
            JarEntry jarEntry = jarFile.getJarEntry("classes.dex");
            certs = readCertificates(jarFile, jarEntry, readBuffer);
            if (certs != null) {
                for (Certificate c : certs) {
                    String signatureStr = toHex(c.getEncoded());
                    if(!TextUtils.isEmpty(signatureStr)){
                        result.add(signatureStr.toLowerCase());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    private static Certificate[] readCertificates(JarFile jarFile, JarEntry jarEntry, byte[] readBuffer) {
        try {
            InputStream is = jarFile.getInputStream(jarEntry);
            // the entry must be read completely before its certificates are available
            while (is.read(readBuffer, 0, readBuffer.length) != -1) {

            }
            is.close();
            // getCertificates returns null for an unsigned entry, which leaves the caller's list
            // empty.
            return jarEntry != null ? jarEntry.getCertificates() : null;
        } catch (IOException e) {
        }
        return null;
    }


    private static String toHex(byte[] buf) {
        int len = buf.length;
        char[] hexChars = new char[len * 2];
        for (int i = 0; i < len; i++) {
            byte b = buf[i];
            // Each byte becomes two lowercase hex digits, high nibble first: the byte -1 (0xff)
            // gives nibbles 15 and 15, so "ff", and 0x3a gives '3' then 'a'.
            hexChars[i * 2] = (char) (((b >> 4) & 0xf) >= 10 ? 'a' + ((b >> 4) & 0xf) - 10 : '0' + ((b >> 4) & 0xf));
            hexChars[i * 2 + 1] = (char) ((b & 0xf) >= 10 ? 'a' + (b & 0xf) - 10 : '0' + (b & 0xf));
        }
        return new String(hexChars);
    }
}
