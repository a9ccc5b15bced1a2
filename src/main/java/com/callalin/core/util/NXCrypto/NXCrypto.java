/*
 * Wraps standard Java crypto calls in static helpers: AES-128 in ECB mode with PKCS5 padding,
 * HMAC-SHA256 keyed by a UTF-8 string, and RSA PKCS#1 encryption with a public key given as hex
 * exponent and modulus, most with a hex-string variant. Every AES entry point ends in the byte-key
 * cipherWithAES128, which fits the key to 16 bytes. The instance methods encrypt and decrypt
 * choose a key by NXToyCryptoType (none, a fixed hex key, or a key derived from an NPSN number)
 * and turn any failure into a logged null.
 */
package com.callalin.core.util.NXCrypto;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.interfaces.NXToyDecrypt;
import com.callalin.core.util.NXCrypto.interfaces.NXToyEncrypt;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class NXCrypto {
    public static final int CIPHER_ENCRYPT_MODE = Cipher.ENCRYPT_MODE;
    public static final int CIPHER_DECRYPT_MODE = Cipher.DECRYPT_MODE;
    /**
     * Decoded again by HexStringToBytes on every COMMON encrypt or decrypt call rather than once.
     */
    private static final String COMMON_AES_KEY = "YOUR_COMMON_AES_KEY_HEX";  // 16 bytes as 32 hex characters
    private static final String CHARSET_UTF_8 = "UTF-8";
    private static final String ALGORITHM_HMAC_SHA_256 = "HmacSHA256";
    private static final String ALGORITHM_RSA = "RSA";
    private static final String ALGORITHM_AES = "AES";
    private static final String CIPHER_TRANSFORMATION_AES = "AES/ECB/PKCS5Padding";
    private static final String CIPHER_TRANSFORMATION_RSA = "RSA/ECB/PKCS1Padding";
    private static final int AES_KEY_SIZE = 16;
    /**
     * Both RSA key parts are read as base-16 digits, so a leading "0x" is not accepted by
     * BigInteger.
     */
    private static final int RSA_MODULUS_RADIX = 16;
    private static final int RSA_EXPONENT_RADIX = 16;

    /**
     * The key becomes its UTF-8 bytes, so multibyte characters count by byte toward the 16-byte
     * limit; a null key throws NullPointerException here, before the null check in the byte
     * overload is reached.
     */
    private static byte[] cipherWithAES128(String key, byte[] input, int mode) throws Exception {
        return cipherWithAES128(key.getBytes(CHARSET_UTF_8), input, mode);
    }

    /**
     * Shared AES-128 core: a null key, null input or a mode other than the two public constants
     * gives null instead of an exception, so callers must check for null.
     */
    private static byte[] cipherWithAES128(byte[] key, byte[] input, int mode) throws Exception {
        if (null == key || null == input) {
            return null;
        }

        if (mode != CIPHER_DECRYPT_MODE && mode != CIPHER_ENCRYPT_MODE) {
            return null;
        }

        try {
            // key is cut or zero-padded to 16 bytes
            byte[] aesKey = new byte[AES_KEY_SIZE];
            // Example: the 5-byte key "abcde" fills aesKey[0..4] and leaves 11 zero bytes; a
            // 20-byte key keeps only its first 16.
            System.arraycopy(key, 0, aesKey, 0, Math.min(key.length, AES_KEY_SIZE));
            SecretKeySpec keyspec = new SecretKeySpec(aesKey, ALGORITHM_AES);
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION_AES);
            cipher.init(mode, keyspec);
            // Encrypting n bytes gives the next multiple of 16 above n (16 bytes for n = 15, 32
            // for n = 16); decrypting input whose length is not a multiple of 16 or whose padding
            // does not check out throws.
            return cipher.doFinal(input);
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (NoSuchPaddingException e) {
            throw e;
        } catch (InvalidKeyException e) {
            throw e;
        } catch (IllegalBlockSizeException e) {
            throw e;
        } catch (BadPaddingException e) {
            throw e;
        }
    }

    /**
     * AES128 Decrypt - ECB/PKCS5Padding.
     * @param key : key (UTF-8 bytes are used)
     * @param input(cipher) : source to decrypt
     * @return byte[]
     * @throws Exception
     */
    public static byte[] decryptWithAES128(String key, byte[] input/* cipher */) throws Exception {
        return cipherWithAES128(key, input, CIPHER_DECRYPT_MODE);
    }

    /**
     * AES128 Decrypt - ECB/PKCS5Padding.
     * @param key(byte[]) : key
     * @param input(cipher) : source to decrypt
     * @return byte[]
     * @throws Exception
     */
    public static byte[] decryptWithAES128(byte[] key/* not hex */, byte[] input/* cipher */) throws Exception {
        return cipherWithAES128(key, input, CIPHER_DECRYPT_MODE);
    }

    /**
     * AES128 Decrypt - ECB/PKCS5Padding.
     * @param key : key (UTF-8 bytes are used)
     * @param input(cipher) : source to decrypt
     * @return String (hex)
     * @throws Exception
     */
    public static String decryptWithAES128ToHex(String key, byte[] input/* cipher */) throws Exception {
        return NXByteUtil.bytesToHexString(cipherWithAES128(key, input, CIPHER_DECRYPT_MODE));
    }

    /**
     * AES128 Decrypt - ECB/PKCS5Padding.
     * @param key(byte[]) : key
     * @param input(cipher) : source to decrypt
     * @return String (hex)
     * @throws Exception
     */
    public static String decryptWithAES128ToHex(byte[] key/* not hex */, byte[] input/* cipher */) throws Exception {
        return NXByteUtil.bytesToHexString(cipherWithAES128(key, input, CIPHER_DECRYPT_MODE));
    }

    /**
     * Returns the 32-byte HMAC-SHA256 of the UTF-8 bytes of text, keyed by the UTF-8 bytes of key;
     * null arguments throw IllegalArgumentException instead of giving null as the AES helpers do.
     */
    public static byte[] encodeHmacSha256(String key, String text) throws Exception {
        if (null == key || null == text) {
            throw new IllegalArgumentException();
        }

        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(CHARSET_UTF_8), ALGORITHM_HMAC_SHA_256);
            Mac mac = Mac.getInstance(ALGORITHM_HMAC_SHA_256);
            mac.init(keySpec);
            return mac.doFinal(text.getBytes(CHARSET_UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (InvalidKeyException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }

    public static String encodeHmacSha256ToHexString(String key, String text) throws Exception {
        return NXByteUtil.bytesToHexString(encodeHmacSha256(key, text));
    }

    /**
     * AES128 Encrypt - ECB/PKCS5Padding.
     * @param key : key (UTF-8 bytes are used)
     * @param text : source to encrypt
     * @return byte[]
     * @throws Exception
     */
    public static byte[] encryptWithAES128(String key, byte[] text) throws Exception {
        return cipherWithAES128(key, text, CIPHER_ENCRYPT_MODE);
    }

    /**
     * AES128 Encrypt - ECB/PKCS5Padding.
     * @param key(byte[]) : key
     * @param text : source to encrypt
     * @return byte[]
     * @throws Exception
     */
    public static byte[] encryptWithAES128(byte[] key, byte[] text) throws Exception {
        return cipherWithAES128(key, text, CIPHER_ENCRYPT_MODE);
    }

    /**
     * AES128 Encrypt - ECB/PKCS5Padding.
     * @param key : key (UTF-8 bytes are used)
     * @param input : source to encrypt
     * @return String (hex)
     * @throws Exception
     */
    public static String encryptWithAES128ToHex(String key, byte[] input) throws Exception {
        return NXByteUtil.bytesToHexString(cipherWithAES128(key, input, CIPHER_ENCRYPT_MODE));
    }

    /**
     * AES128 Encrypt - ECB/PKCS5Padding.
     * @param key(byte[]) : key
     * @param input : source to encrypt
     * @return String (hex)
     * @throws Exception
     */
    public static String encryptWithAES128ToHex(byte[] key/* not hex */, byte[] input) throws Exception {
        return NXByteUtil.bytesToHexString(cipherWithAES128(key, input, CIPHER_ENCRYPT_MODE));
    }

    /**
     * Builds an RSA public key from the hex parts and encrypts text; null arguments throw
     * IllegalArgumentException and non-hex digits throw NumberFormatException from BigInteger.
     */
    private static byte[] encryptWithRSA(String exponentInHex, String modulusInHex, String text) throws Exception {
        if (null == exponentInHex || null == modulusInHex || null == text) {
            throw new IllegalArgumentException();
        }

        try {
            BigInteger modulus = new BigInteger(modulusInHex, RSA_MODULUS_RADIX);
            BigInteger exponent = new BigInteger(exponentInHex, RSA_EXPONENT_RADIX);
            // RSAPublicKeySpec takes modulus first, the reverse of this method's parameter order.
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, exponent);
            KeyFactory factory = KeyFactory.getInstance(ALGORITHM_RSA);
            RSAPublicKey publicKey = (RSAPublicKey) factory.generatePublic(publicKeySpec);
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION_RSA);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // getBytes() here uses the platform default charset, unlike the UTF-8 used elsewhere.
            // With PKCS#1 padding the output is exactly the modulus length and the input may be at
            // most that minus 11 bytes: a 2048-bit modulus gives 256 output bytes and allows up to
            // 245 input bytes.
            return cipher.doFinal(text.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (InvalidKeySpecException e) {
            throw e;
        } catch (NoSuchPaddingException e) {
            throw e;
        } catch (InvalidKeyException e) {
            throw e;
        } catch (IllegalBlockSizeException e) {
            throw e;
        } catch (BadPaddingException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * PKCS#1 encryption padding is random, so the same input gives different hex output on each
     * call.
     */
    public static String encryptWithRSAToHexString(String exponentInHex, String modulusInHex, String string) throws Exception {
        return NXByteUtil.bytesToHexString(encryptWithRSA(exponentInHex, modulusInHex, string));
    }

    /**
     * Derives the AES key for the NPSN type by encrypting one slice of the 19-digit zero-padded
     * number with another slice as key. Example: 12345 formats as "0000000000000012345";
     * substring(4), "000000000012345" (15 chars), is the plaintext and substring(3),
     * "0000000000012345" (16 chars), is the key, so the 15-byte input pads to a single 16-byte
     * block, which becomes the key. On any exception the trace is printed and null is returned.
     */
    private byte[] makeNPSNAES128Key(long NPSN) {
        String keyMaterial = String.format(Locale.ENGLISH, "%019d", NPSN).substring(4);
        byte[] keyBytes = keyMaterial.getBytes();
        byte[] cipher = null;

        try {
            cipher = encryptWithAES128(String.format(Locale.ENGLISH, "%019d", NPSN).substring(3), keyBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cipher;
    }

    /**
     * Any failure is logged through NXLog and returned as null, never thrown; NPSN is read only
     * for the NPSN type. A null cryptoType throws NullPointerException from the switch, outside
     * the try.
     */
    public byte[] decrypt(byte[] data, NXToyCryptoType cryptoType, long NPSN) {
        NXToyDecrypt decryptor = null;

        switch (cryptoType) {
            case NONE:
                decryptor = new NXToyDecrypt() {
                    @Override
                    public byte[] decrypt(byte[] cipher) throws Exception {
                        return cipher;
                    }
                };
                break;
            case NPSN:
                // Derived once per call and captured as a final local by the anonymous class; if
                // derivation failed it is null, and cipherWithAES128 then returns null.
                final byte[] finalKey = makeNPSNAES128Key(NPSN);

                decryptor = new NXToyDecrypt() {
                    @Override
                    public byte[] decrypt(byte[] cipher) throws Exception {
                        return decryptWithAES128(finalKey, cipher);
                    }
                };
                break;
            case COMMON:
                decryptor = new NXToyDecrypt() {
                    @Override
                    public byte[] decrypt(byte[] cipher) throws Exception {
                        // The decoded key is passed as raw bytes, so it is not UTF-8 encoded as a
                        // String key would be.
                        return decryptWithAES128(NXByteUtil.HexStringToBytes(COMMON_AES_KEY), cipher);
                    }
                };
                break;
            // A type with no case leaves decryptor null; the call below then throws
            // NullPointerException, which the catch logs, giving null.
            default:
                break;
        }

        byte[] ret = null;

        try {
            ret = decryptor.decrypt(data);
        } catch (Exception e) {
            NXLog.error("Catch exception. message is : " + e.getMessage());
        }

        return ret;
    }

    /**
     * Mirror of decrypt with the same key choice and logged-null failure path; NONE returns the
     * input array itself, and the AES types round the output up to whole 16-byte blocks.
     */
    public byte[] encrypt(byte[] data, NXToyCryptoType cryptoType, long NPSN) {
        NXToyEncrypt encryptor = null;

        switch (cryptoType) {
            case NONE:
                encryptor = new NXToyEncrypt() {
                    @Override
                    public byte[] encrypt(byte[] plain) throws Exception {
                        return plain;
                    }
                };
                break;
            case NPSN:
                final byte[] finalKey = makeNPSNAES128Key(NPSN);

                encryptor = new NXToyEncrypt() {
                    @Override
                    public byte[] encrypt(byte[] plain) throws Exception {
                        return encryptWithAES128(finalKey, plain);
                    }
                };
                break;
            case COMMON:
                encryptor = new NXToyEncrypt() {
                    @Override
                    public byte[] encrypt(byte[] plain) throws Exception {
                        return encryptWithAES128(NXByteUtil.HexStringToBytes(COMMON_AES_KEY), plain);
                    }
                };
                break;
            // As in decrypt, an unmatched type leaves encryptor null, so the call below fails
            // inside the try and null is returned.
            default:
                break;
        }

        byte[] ret = null;

        try {
            ret = encryptor.encrypt(data);
        } catch (Exception e) {
            NXLog.error("Catch exception. message is : " + e.getMessage());
        }

        return ret;
    }
}
