// Stand-in for the OpenFeint SDK and service: the local player.
package com.openfeint.api.resource;

public final class User
{
}
