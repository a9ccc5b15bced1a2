/*
 * Turns cipher bytes into plain bytes; any failure is thrown to the caller.
 */
package com.callalin.core.util.NXCrypto.interfaces;

public interface NXToyDecrypt
{
    byte[] decrypt(byte[] cipher) throws Exception;
}
