// Stand-in for the OpenFeint SDK and service: a score submitted to an in-memory board.
package com.openfeint.api.resource;

public final class Score
{
    public long score;

    public Score(final long score, final String displayText)
    {
        this.score = score;
    }

    public void submitTo(final Leaderboard leaderboard, final SubmitToCB cb)
    {
        Leaderboard.SCORES.put(leaderboard.resourceID, this);
        // Always reports a new high score and replaces any earlier score, whatever its value.
        cb.onSuccess(true);
    }

    public abstract static class SubmitToCB
    {
        public abstract void onSuccess(boolean newHighScore);

        public void onFailure(final String message)
        {
        }
    }
}
