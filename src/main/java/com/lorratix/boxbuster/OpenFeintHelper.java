/*
 * Bridges game results to the OpenFeint API for leaderboards and achievements, and mirrors
 * achievement progress in shared preferences. Every method first checks that a user is logged in
 * and the network is connected, and otherwise does nothing. Server calls are asynchronous: results
 * arrive in callbacks, which report failures only as short toasts on the given context.
 * progressAchievement keeps a local running total per achievement id and reports it only at fixed
 * steps. Once that total is 100, it unlocks a background on the GameView.
 */
package com.lorratix.boxbuster;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;

public final class OpenFeintHelper
{
    /**
     * Sends total score, boxes sold and multiplier to three leaderboards. Each value is posted
     * only if it beats the user's stored score, compared strictly, so a tie such as 1200 against
     * 1200 is not resent.
     */
    public static void submitScores(final int totalScore, final Context context, final int boxesSold, final int multiplier)
    {
        // Logged-out or offline calls return without queuing the scores, so those results are
        // never posted by this code.
        if (OpenFeint.isUserLoggedIn() && OpenFeint.isNetworkConnected()) {
            // Entries are built before the lookups so the callbacks can submit them later.
            final Score totalEntry = new Score(totalScore, null);
            final Leaderboard totalBoard = new Leaderboard("715577");
            // The three lookups are started back to back without waiting, and nothing here orders
            // their callbacks.
            totalBoard.getUserScore(OpenFeint.getCurrentUser(), new Leaderboard.GetUserScoreCB() {
                @Override
                public final void onSuccess(final Score prevScore) {
                    try {
                        // When prevScore is null, this read throws NullPointerException and the
                        // catch block submits without comparing; any other NullPointerException in
                        // the try lands there too.
                        if (totalEntry.score > prevScore.score) {
                            Log.d("BoxBuster", "New High Score!");
                            // onSuccess ignores whether the server reported a new high score.
                            totalEntry.submitTo(totalBoard, new Score.SubmitToCB() {
                                @Override
                                public final void onSuccess(final boolean newHighScore) {
                                }
                                
                                @Override
                                public final void onFailure(final String message) {
                                    // Submit failures are only shown, never retried.
                                    Toast.makeText(context, "Error (" + message + ") posting score.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    catch (NullPointerException e) {
                        Log.d("BoxBuster", "Null Pointer: 102 in OFHandler.java");
                        totalEntry.submitTo(totalBoard, new Score.SubmitToCB() {
                            @Override
                            public final void onSuccess(final boolean newHighScore) {
                            }
                            
                            @Override
                            public final void onFailure(final String message) {
                                Toast.makeText(context, "Error (" + message + ") posting score.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
            final Score boxesEntry = new Score(boxesSold, null);
            final Leaderboard boxesBoard = new Leaderboard("715587");
            boxesBoard.getUserScore(OpenFeint.getCurrentUser(), new Leaderboard.GetUserScoreCB() {
                @Override
                public final void onSuccess(final Score prevScore) {
                    try {
                        // Compares the raw boxesSold argument, the same number held in boxesEntry.
                        if (boxesSold > prevScore.score) {
                            Log.d("BoxBuster", "New High Score (most boxes sold)!");
                            boxesEntry.submitTo(boxesBoard, new Score.SubmitToCB() {
                                @Override
                                public final void onSuccess(final boolean newHighScore) {
                                }
                                
                                @Override
                                public final void onFailure(final String message) {
                                    Toast.makeText(context, "Error (" + message + ") posting score.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    catch (NullPointerException e) {
                        Log.d("BoxBuster", "Null Pointer: 103 in OFHandler.java");
                        boxesEntry.submitTo(boxesBoard, new Score.SubmitToCB() {
                            @Override
                            public final void onSuccess(final boolean newHighScore) {
                            }
                            
                            @Override
                            public final void onFailure(final String message) {
                                Toast.makeText(context, "Error (" + message + ") posting score.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
            final Score multiplierEntry = new Score(multiplier, null);
            final Leaderboard multiplierBoard = new Leaderboard("715597");
            multiplierBoard.getUserScore(OpenFeint.getCurrentUser(), new Leaderboard.GetUserScoreCB() {
                @Override
                public final void onSuccess(final Score prevScore) {
                    try {
                        if (multiplier > prevScore.score) {
                            Log.d("BoxBuster", "New High Score (biggest multiplier)!");
                            multiplierEntry.submitTo(multiplierBoard, new Score.SubmitToCB() {
                                @Override
                                public final void onSuccess(final boolean newHighScore) {
                                }
                                
                                @Override
                                public final void onFailure(final String message) {
                                    Toast.makeText(context, "Error (" + message + ") posting score.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    catch (NullPointerException e) {
                        Log.d("BoxBuster", "Null Pointer: 104 in OFHandler.java");
                        multiplierEntry.submitTo(multiplierBoard, new Score.SubmitToCB() {
                            @Override
                            public final void onSuccess(final boolean newHighScore) {
                            }
                            
                            @Override
                            public final void onFailure(final String message) {
                                Toast.makeText(context, "Error (" + message + ") posting score.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    }
    
    /**
     * Sends an absolute progress value, not an increment. Failures show a toast and success is
     * ignored.
     */
    private static void updateAchievement(final Achievement achievement, final float progress, final Context context)
    {
        if (OpenFeint.isUserLoggedIn() && OpenFeint.isNetworkConnected()) {
            achievement.updateProgression(progress, new Achievement.UpdateProgressionCB() {
                @Override
                public final void onSuccess(final boolean complete) {
                }
                
                @Override
                public final void onFailure(final String message) {
                    Toast.makeText(context, "Error (" + message + ") unlocking achievement.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    
    /**
     * Progress is counted only while the user is logged in and online, so offline calls neither
     * store nor send anything. Preferences come from gameView's host activity, while context is
     * used only for toasts.
     */
    public static void progressAchievement(final String achievementId, final Context context, final float amount, final BoxBuster.GameView gameView)
    {
        if (OpenFeint.isUserLoggedIn() && OpenFeint.isNetworkConnected()) {
            final SharedPreferences preferences = gameView.hostActivity.getSharedPreferences("boxbuster_prefs", Context.MODE_PRIVATE);
        	// A stored total per achievement id, starting at 0 for an id never seen.
        	final float prevProgress = preferences.getFloat(achievementId, 0.0f);
        	
        	final Achievement achievement = new Achievement(achievementId);
         	// Once the stored total reaches 100 or more, it stops growing.
         	if (prevProgress < 100.0f) {
         	    final SharedPreferences.Editor edit = preferences.edit();
         	    // The new total is saved with commit before any server report, so a failed report
         	    // does not undo it; for example, 95 plus 5 saves 100.
         	    final float n = prevProgress + amount;
         	    edit.putFloat(achievementId, n);
         	    edit.commit();
         	    Log.d("BoxBuster", "Setting acheivement progress: " + Float.toString(n));
                // Reports go out only when the total lands exactly on a step of 20, 5 or 10,
                // depending on the id. For the step of 20, a total of 40 is sent but 42 is not,
                // and a later 62 still skips 60. Other ids are stored but never sent.
                if (achievementId.equals("1031692")) {
                 	    if (n % 20.0f == 0.0f) {
                 	    	updateAchievement(achievement, n, context);
                 	    }
         	    }
                else if (achievementId.equals("991632")) {
                 	    if (n % 5.0f == 0.0f) {
                 	    	updateAchievement(achievement, n, context);
                 	    }
         	    }
                else if (achievementId.equals("980592")) {
                 	    if (n % 10.0f == 0.0f) {
                 	    	updateAchievement(achievement, n, context);
                 	    }
         	    }
            }
         	else if (prevProgress == 100.0f) {
                 	if (achievementId.equals("1031692") && !gameView.springUnlocked) {
                 	    gameView.springUnlocked = true;
                 	    // Records the unlock under its own key with the value yes, beside the
                 	    // in-memory flag.
                 	    gameView.savePreferenceString("spring_unlocked", "yes");
                 	    Toast.makeText(context, "New Background Unlocked!", Toast.LENGTH_SHORT).show();
                	}
                 	else if (achievementId.equals("991632") && !gameView.fishUnlocked) {
                 	    gameView.fishUnlocked = true;
                 	    gameView.savePreferenceString("fish_unlocked", "yes");
                 	    Toast.makeText(context, "New Background Unlocked!", Toast.LENGTH_SHORT).show();
                	}
                 	else if (achievementId.equals("980592") && !gameView.trippyUnlocked) {
                 	    gameView.trippyUnlocked = true;
                 	    gameView.savePreferenceString("trippy_unlocked", "yes");
                 	    Toast.makeText(context, "New Background Unlocked!", Toast.LENGTH_SHORT).show();
                	}
         	}
    	}
    }
    
    /**
     * Keeps no local record, unlike progressAchievement: each call builds a fresh Achievement from
     * the id and requests an unlock through the library.
     */
    public static void unlockAchievement(final String achievementId, final Context context, final boolean showUnlockToast)
    {
        if (OpenFeint.isUserLoggedIn() && OpenFeint.isNetworkConnected()) {
            final Achievement achievement = new Achievement(achievementId);
            // The unlock is requested only when achievement.isUnlocked is false. The success toast
            // is optional, but a failure always shows one.
            if (!achievement.isUnlocked) {
                 Log.d("BoxBuster", "Unlocking achievement: " + achievementId);
                 achievement.unlock(new Achievement.UnlockCB() {
                	 @Override
                	 public final void onSuccess(final boolean complete) {
                		 if (showUnlockToast) {
                			 Toast.makeText(context, "New Background Unlocked!", Toast.LENGTH_SHORT).show();
                		 }
                	 }
                	 
                	 @Override
                	 public final void onFailure(final String message) {
                		 Toast.makeText(context, "Error (" + message + ") unlocking achievement.", Toast.LENGTH_SHORT).show();
                	 }
                 });
            }
        }
    }
}
