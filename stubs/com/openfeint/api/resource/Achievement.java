// Stand-in for the OpenFeint SDK and service: achievements live in memory for the process; progress
// 100 unlocks one.
package com.openfeint.api.resource;

import java.util.HashMap;

public final class Achievement
{
    private static final HashMap<String, Float> PROGRESS = new HashMap<String, Float>();

    private final String resourceID;
    public boolean isUnlocked;

    public Achievement(final String resourceID)
    {
        this.resourceID = resourceID;
        final Float progress = PROGRESS.get(resourceID);
        isUnlocked = progress != null && progress >= 100.0f;
    }

    public void unlock(final UnlockCB cb)
    {
        updateProgression(100.0f, cb);
    }

    public void updateProgression(final float progress, final UpdateProgressionCB cb)
    {
        final Float prev = PROGRESS.get(resourceID);
        if (prev == null || progress > prev) {
            PROGRESS.put(resourceID, progress);
        }
        isUnlocked = PROGRESS.get(resourceID) >= 100.0f;
        cb.onSuccess(isUnlocked);
    }

    public abstract static class UpdateProgressionCB
    {
        public abstract void onSuccess(boolean complete);

        public void onFailure(final String message)
        {
        }
    }

    public abstract static class UnlockCB extends UpdateProgressionCB
    {
    }
}
