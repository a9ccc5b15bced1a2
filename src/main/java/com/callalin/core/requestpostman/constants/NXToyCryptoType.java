/*
 * Names the decryption a bolt request's answer needs before parsing.
 */
package com.callalin.core.requestpostman.constants;

public enum NXToyCryptoType
{
    NONE, NPSN, COMMON
}
