/*
 * Tests NXCrypto's helpers: AES-128 in byte and hex forms, HMAC-SHA256 hex output, and RSA
 * encryption from a hex exponent and modulus, checked against the JDK's own decryption. It also
 * tests the instance encrypt and decrypt methods, chosen by NXToyCryptoType and keyed with an
 * npsn.
 */
package com.callalin.core.util;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXCrypto.NXCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.KeyPair;

import javax.crypto.Cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NXCryptoTest
{
    /**
     * A 13-byte JSON plaintext, short enough to fit in one AES block.
     */
    private static final byte[] PLAIN = "{\"npsn\":1234}".getBytes(StandardCharsets.UTF_8);

    @Test
    public void aesRoundTripsAsBytesAndHex() throws Exception
    {
        byte[] cipher = NXCrypto.encryptWithAES128("a key longer than sixteen", PLAIN);
        // The 13 plaintext bytes come out as a single padded 16-byte block.
        assertEquals(16, cipher.length);
        assertArrayEquals(PLAIN, NXCrypto.decryptWithAES128("a key longer than sixteen", cipher));
        // the key is cut to 16 bytes
        assertArrayEquals(PLAIN, NXCrypto.decryptWithAES128("a key longer tha", cipher));
        // The hex forms must match bytesToHexString of the byte results. The hex decrypt form
        // takes the key as a byte array.
        assertEquals(NXByteUtil.bytesToHexString(cipher), NXCrypto.encryptWithAES128ToHex("a key longer than sixteen", PLAIN));
        assertEquals(NXByteUtil.bytesToHexString(PLAIN), NXCrypto.decryptWithAES128ToHex("a key longer than sixteen".getBytes(), cipher));
    }

    @Test
    public void hmacSha256IsHex() throws Exception
    {
        // RFC 4231 test case 2
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                NXCrypto.encodeHmacSha256ToHexString("Jefe", "what do ya want for nothing?"));
    }

    @Test
    public void rsaWithHexKeyDecryptsWithPrivateKey() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit key pair is generated each run, so the test covers any key rather than
        // one fixed value.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) pair.getPublic();
        // The exponent and modulus go in as base-16 strings from BigInteger.toString(16). The
        // output is decrypted with RSA/ECB/PKCS1Padding, so NXCrypto's output must match that
        // padding.
        String hex = NXCrypto.encryptWithRSAToHexString(publicKey.getPublicExponent().toString(16), publicKey.getModulus().toString(16), "secret");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, (RSAPrivateKey) pair.getPrivate());
        assertEquals("secret", new String(cipher.doFinal(NXByteUtil.HexStringToBytes(hex))));
    }

    @Test
    public void encryptsByCryptoType()
    {
        NXCrypto crypto = new NXCrypto();
        // NONE passes the bytes through unchanged.
        assertArrayEquals(PLAIN, crypto.encrypt(PLAIN, NXToyCryptoType.NONE, 1234));
        byte[] npsnCipher = crypto.encrypt(PLAIN, NXToyCryptoType.NPSN, 1234);
        assertFalse(java.util.Arrays.equals(PLAIN, npsnCipher));
        assertArrayEquals(PLAIN, crypto.decrypt(npsnCipher, NXToyCryptoType.NPSN, 1234));
        // Decrypting with a different npsn answers null rather than wrong bytes, so a mismatched
        // npsn shows up as a failure.
        assertNull(crypto.decrypt(npsnCipher, NXToyCryptoType.NPSN, 5678));
        // the common key is not filled in here, so COMMON fails and answers null
        assertNull(crypto.encrypt(PLAIN, NXToyCryptoType.COMMON, 1234));
    }
}
