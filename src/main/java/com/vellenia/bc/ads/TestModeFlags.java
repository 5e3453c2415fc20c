/*
 * Reports whether test mode is on; the answer is always false.
 */
package com.vellenia.bc.ads;

public class TestModeFlags
{
    public static boolean isTestMode()
    {
        return false;
    }
}
