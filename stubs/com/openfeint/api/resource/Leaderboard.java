// Stand-in for the OpenFeint SDK and service: boards live in memory for the process and keep the
// local player's score, the last one submitted.
package com.openfeint.api.resource;

import java.util.HashMap;

public final class Leaderboard
{
    static final HashMap<String, Score> SCORES = new HashMap<String, Score>();

    final String resourceID;

    public Leaderboard(final String resourceID)
    {
        this.resourceID = resourceID;
    }

    public void getUserScore(final User user, final GetUserScoreCB cb)
    {
        // Calls onSuccess before returning, with null if nothing was submitted, and never
        // onFailure, unlike the networked SDK.
        cb.onSuccess(SCORES.get(resourceID));
    }

    public abstract static class GetUserScoreCB
    {
        public abstract void onSuccess(Score score);

        public void onFailure(final String message)
        {
        }
    }
}
