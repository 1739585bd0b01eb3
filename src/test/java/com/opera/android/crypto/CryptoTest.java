/*
 * Tests that call Crypto's private static methods by reflection, with the same argument types the
 * native side passes, and compare the results with known values for HMAC, PBKDF2, SHA-256, AES-CBC
 * and signature verification.
 */
package com.opera.android.crypto;

import static org.junit.Assert.*;

import android.app.Application;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Calls Crypto's private methods as the native side does, against published test vectors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoTest {
    private static Object call(String name, Object... args) throws Exception {
        // Methods are matched by name only, so the arguments must fit the parameters of the method
        // that is found.
        for (Method m : Crypto.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                // Needed because the methods are private.
                m.setAccessible(true);
                // A null receiver works because these methods are static.
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static byte[] hex(String s) {
        // The "10" prefix adds a non-zero leading byte that keeps leading zero bytes and stops
        // BigInteger from adding a sign byte; that byte is dropped below. For example, "00ff"
        // becomes 0x1000ff, then the bytes 10 00 ff, and returns 00 ff. s must have an even
        // length.
        byte[] b = new BigInteger("10" + s, 16).toByteArray();
        return Arrays.copyOfRange(b, 1, b.length);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void hmacPbkdf2AndSha256() throws Exception {
        // A 20-byte key with every byte 0x0b.
        byte[] key = new byte[20];
        Arrays.fill(key, (byte) 0x0b);
        // RFC 2202 and RFC 4231, test case 1
        assertArrayEquals(hex("b617318655057264e28bc0b6fb378c8ef146be00"),
                (byte[]) call("signHMAC", 1, key, bytes("Hi There")));
        // The mode argument picks the hash: 1 gives the 20-byte result above, 2 this 32-byte one.
        assertArrayEquals(hex("b0344c61d8db38535ca8afceaf0bf12b881dc200c9833da726e9376c2e32cff7"),
                (byte[]) call("signHMAC", 2, key, bytes("Hi There")));
        // RFC 6070, c = 2
        assertArrayEquals(hex("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957"),
                (byte[]) call("deriveKey", "password", bytes("salt"), 2, 160));
        // Digest of the three bytes "abc".
        assertArrayEquals(hex("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"),
                (byte[]) call("sha256", bytes("abc")));
    }

    @Test
    public void aesCbcBothWays() throws Exception {
        // NIST SP 800-38A F.2.1, first block; padding adds a second block
        byte[] key = hex("2b7e151628aed2a6abf7158809cf4f3c");
        byte[] iv = hex("000102030405060708090a0b0c0d0e0f");
        byte[] plain = hex("6bc1bee22e409f96e93d7e117393172a");
        // true encrypts and false decrypts, using the same key and IV.
        byte[] sealed = (byte[]) call("crypt", true, key, iv, plain);
        // A 16-byte input gains a full padding block, giving 32 bytes.
        assertEquals(32, sealed.length);
        assertArrayEquals(hex("7649abac8119b246cee98e9b12e9197d"), Arrays.copyOf(sealed, 16));
        assertArrayEquals(plain, (byte[]) call("crypt", false, key, iv, sealed));
        // Twenty bytes is not a whole number of blocks, so decryption returns null instead of
        // throwing.
        assertNull(call("crypt", false, key, iv, Arrays.copyOf(sealed, 20)));
    }

    @Test
    public void verifiesSignatures() throws Exception {
        // A fresh EC key pair each run, so only the verify path is fixed.
        KeyPair pair = KeyPairGenerator.getInstance("EC").generateKeyPair();
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(pair.getPrivate());
        signer.update(bytes("message"));
        byte[] sig = signer.sign();
        byte[] publicKey = pair.getPublic().getEncoded();
        for (String text : new String[] {"message", "massage"}) {
            // A new verifier for each text, since a verifier is fed once and then checked.
            Object verifier = call("initVerify", "SHA256withECDSA", "EC", publicKey);
            call("update", verifier, bytes(text));
            // The signed text verifies; the altered one does not.
            assertEquals(text.equals("message"), call("verify", verifier, sig));
        }
        // Bytes that are not an encoded public key give null rather than an exception.
        assertNull(call("initVerify", "SHA256withECDSA", "EC", bytes("no key")));
    }
}
