package com.lorratix.boxbuster;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static sound cache keyed by raw resource id. Preloaded players are single-use: on completion
 * each is released and a fresh one is prepared for the same id.
 */
public final class SoundPlayer {
	
	// Sound Players that are used but not yet finished
	static HashSet<MediaPlayer> activePlayers = new HashSet<MediaPlayer>();
	
	// Sound players that are always loaded in advance for instant
	// play back
	private static ConcurrentHashMap<Integer, MediaPlayer> preloadedPlayers = new ConcurrentHashMap<Integer, MediaPlayer>();
	
	/**
	 * Prepares both switch sounds off the calling thread so prepare() does not block it. Nothing
	 * is played here.
	 */
	static void preloadSwitchSounds(final Context context)
    {
        new Thread(new Runnable() {
			@Override
			public void run() {
        		preload(context, R.raw.switch_off);
        		preload(context, R.raw.switch_on);
			}
        }).start();
    }
	
	/**
	 * If resId already has a player, the new one is released and not stored. An IOException is
	 * only logged, and nothing is stored.
	 */
	static void preload(final Context context, final int resId)
	{
		MediaPlayer mp = null;
		try
        {
			mp = new MediaPlayer();
			mp.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setOnCompletionListener(new OnCompletionListener(){ 
			    @Override
			    public void onCompletion(MediaPlayer mp) 
			    {
			    	// The entry is removed before release, so the map never keeps a released
			    	// player when the replacement is prepared.
			    	activePlayers.remove(mp);
			    	mp.stop();
			        mp.release();
			        preloadedPlayers.remove(resId);
			        preload(context, resId);
			    }
			}); 
			mp.prepare();
			if(!preloadedPlayers.containsKey(resId))
				preloadedPlayers.put(resId, mp);
			else
				mp.release();
		}
        catch (IOException e)
        {
        	Log.d("BoxBuster", "Error preloading audio resource: " + e.toString());
        }
	}
	
	/**
	 * Uncached ids get a one-off player that is kept in activePlayers until it is released on
	 * completion.
	 */
	static void play(final Context context, final int resId)
	{
		// If the sound is loaded already, play it instantly
		if(preloadedPlayers.containsKey(resId)){
			activePlayers.add(preloadedPlayers.get(resId));
			preloadedPlayers.get(resId).start();
		}
		else{
			MediaPlayer mp = null;
			try
	        {
				mp = new MediaPlayer();
				mp.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setOnCompletionListener(new OnCompletionListener(){ 
				    @Override
				    public void onCompletion(MediaPlayer mp) 
				    {
				    	activePlayers.remove(mp);
				    	mp.stop();
				        mp.release();
				    }
				}); 
				mp.prepare();
				activePlayers.add(mp);
				mp.start();
			}
	        catch (IOException e)
	        {
	        	Log.d("BoxBuster", "Error preloading audio resource: " + e.toString());
	        }
		}
	}
}
