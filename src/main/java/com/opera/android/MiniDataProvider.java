/*
 * Exposes data usage totals as a one-row, two-column cursor. A caller gets the cursor only if the
 * first package of its uid is signed with a certificate whose public key hash is in a fixed list.
 * query checks the caller first, then rejects any projection, selection or sort and any path other
 * than the stats path. It reads the totals from DataUsage and falls back to values kept in private
 * preferences; when DataUsage succeeds, those preference copies are removed. Every other provider
 * operation throws.
 */
package com.opera.android;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

import unnamed.DataUsage;

public class MiniDataProvider extends ContentProvider {
    /**
     * Lowercase hex SHA-1 digests of DER-encoded public keys; isSignedBy compares them against the
     * caller ignoring case.
     */
    private static final String[] signatureHashes = {
            "375364b5948c32f18feba1210d58f244ee768db5",
            "a57f755e3d92b228e94eed5b5bf7ceab54644a94",
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean ok = false;
        int callingUid = Binder.getCallingUid();
        PackageManager packageManager = getContext().getPackageManager();
        // Only the first package sharing the calling uid is checked; a uid with no packages fails
        // the check.
        String[] packages = packageManager.getPackagesForUid(callingUid);
        if (packages != null && packages.length != 0) {
            for (String signatureHash : signatureHashes) {
                //noinspection ConstantConditions
                if (isSignedBy(getContext(), packages[0], signatureHash)) {
                    ok = true;
                    break;
                }
            }
        }

        if (!ok) {
            // Thrown before any argument check, so an unverified caller cannot learn which URI or
            // arguments are accepted.
            throw new SecurityException();
        }

        // Queries are not supported
        if (projection != null || selection != null || selectionArgs != null || sortOrder != null) {
            throw new IllegalArgumentException("projection, selection, selectionArgs and sortOrder not supported");
        }
        if (!"/DataUsageStats".equals(uri.getPath())) {
            throw new IllegalArgumentException("Unknown URI path");
        }

        // Zeros are returned when neither source has data.
        long[] stats = new long[]{0, 0};

        SharedPreferences prefs = getPrefs();
        boolean dataInPrefs = prefs.contains("TotalData");

        // On success, stats holds the values from DataUsage and the preference keys are deleted;
        // on failure, the stored preference values are used when present.
        if (DataUsage.readTotals(getContext(), stats)) {
            if (dataInPrefs) {
                SharedPreferences.Editor editor = getPrefs().edit();
                editor.remove("TotalData");
                editor.remove("CompressedData");
                editor.apply();
            }
        } else if (dataInPrefs) {
            stats[0] = prefs.getLong("TotalData", 0);
            stats[1] = prefs.getLong("CompressedData", 0);
        }

        MatrixCursor cursor = new MatrixCursor(
                new String[]{"TotalData", "CompressedData"}, 1);
        cursor.addRow(new Object[]{stats[0], stats[1]});
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    private SharedPreferences getPrefs() {
        // Private per-app preferences that hold the fallback totals.
        return getContext().getSharedPreferences("mini_data_prefs", Context.MODE_PRIVATE);
    }

    @SuppressLint("PackageManagerGetSignatures")
    private static boolean isSignedBy(Context context, String packageName, String signatureHash) {
        try {
            int flags = PackageManager.GET_SIGNATURES;
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, flags);
            // Packages with zero signers or with more than one signer are rejected.
            if (packageInfo == null || packageInfo.signatures.length != 1) {
                // Incorrectly signed
                return false;
            }

            Signature sig = packageInfo.signatures[0];

            String actualSig;
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            MessageDigest md = MessageDigest.getInstance("SHA1");

            if (cf != null && md != null) {
                // The hash covers the certificate's public key, not the whole certificate, so a
                // reissued certificate with the same key still matches.
                X509Certificate x509 = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(sig.toByteArray()));
                byte[] derEncodedPublicKey = x509.getPublicKey().getEncoded();

                byte[] digest = md.digest(derEncodedPublicKey);
                BigInteger tohex = new BigInteger(1, digest);
                // A SHA-1 digest is 20 bytes, so the format becomes %040x, which pads with leading
                // zeros to 40 hex digits; the signum of 1 keeps the BigInteger non-negative.
                actualSig = String.format(Locale.US, "%0" + (digest.length << 1) + "x", tohex);
            } else {
                actualSig = null;
            }
            // Compare signatures
            return signatureHash.equalsIgnoreCase(actualSig);
        } catch (PackageManager.NameNotFoundException
                | CertificateException
                | NoSuchAlgorithmException e) {
            // Either app does not exist or something went wrong.
        }
        // Reached only after one of the caught exceptions.
        return false;
    }
}
