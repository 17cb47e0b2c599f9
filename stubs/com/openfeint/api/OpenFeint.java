// Stand-in for the OpenFeint SDK and service, which can't be had: one local player, signed in and
// online unless a test switches that off.
package com.openfeint.api;

import com.openfeint.api.resource.User;

public final class OpenFeint
{
    public static boolean userLoggedIn = true;
    public static boolean networkConnected = true;
    private static final User CURRENT_USER = new User();

    public static boolean isUserLoggedIn()
    {
        return userLoggedIn;
    }

    public static boolean isNetworkConnected()
    {
        return networkConnected;
    }

    public static User getCurrentUser()
    {
        return CURRENT_USER;
    }
}
