/*
 * Sends each message to the Android debug log, tagged BoxBuster.
 */
package com.lorratix.boxbuster;

import android.util.Log;

public final class Logger
{
    public static void log(final String message)
    {
        Log.d("BoxBuster", message);
    }
}
