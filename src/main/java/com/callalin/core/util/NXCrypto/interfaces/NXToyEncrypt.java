/*
 * Turns plain bytes into cipher bytes; any failure is thrown to the caller.
 */
package com.callalin.core.util.NXCrypto.interfaces;

public interface NXToyEncrypt
{
    byte[] encrypt(byte[] plain) throws Exception;
}
