/*
 * Holds all game audio in static state. initialize loads twelve raw sound effects into a SoundPool
 * keyed by resource id, and playSound plays them when sound is enabled, so initialize must run
 * first. Background music uses one looping MediaPlayer: prepareMusic replaces it, and startMusic
 * rebuilds it from the last prepared id after releaseMusic has dropped it. A failed create makes
 * the other music calls do nothing.
 */
package com.brirato.BlockTransformers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

public class SoundHelper {
	private static SoundPool soundPool;
	/**
	 * Maps a raw resource id to the sample id returned by SoundPool.load.
	 */
	private static HashMap<Integer, Integer> soundMap;
	
	private static MediaPlayer mediaPlayer = null;
	private static int lastMusicResId = 0;
	private static boolean createMediaPlayerFail = false;
	
	public static void initialize(Context context) {
    	// At most 4 streams play at once on the music stream; loading is asynchronous, so a sound
    	// played right after initialize may be silent.
    	soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

    	soundMap = new HashMap<Integer, Integer>();
		soundMap.put(R.raw.snd_select_item, soundPool.load(context, R.raw.snd_select_item, 1));
		soundMap.put(R.raw.snd_rotate1, soundPool.load(context, R.raw.snd_rotate1, 1));
		soundMap.put(R.raw.snd_rotate2, soundPool.load(context, R.raw.snd_rotate2, 1));
		soundMap.put(R.raw.snd_rotate3, soundPool.load(context, R.raw.snd_rotate3, 1));
		soundMap.put(R.raw.snd_drop_down, soundPool.load(context, R.raw.snd_drop_down, 1));
		soundMap.put(R.raw.snd_hit_bottom, soundPool.load(context, R.raw.snd_hit_bottom, 1));
		soundMap.put(R.raw.snd_remove_line, soundPool.load(context, R.raw.snd_remove_line, 1));
		soundMap.put(R.raw.snd_count_down_321go, soundPool.load(context, R.raw.snd_count_down_321go, 1));
		soundMap.put(R.raw.snd_game_over, soundPool.load(context, R.raw.snd_game_over, 1));
		soundMap.put(R.raw.snd_levelup, soundPool.load(context, R.raw.snd_levelup, 1));
		soundMap.put(R.raw.snd_highest_score, soundPool.load(context, R.raw.snd_highest_score, 1));
		soundMap.put(R.raw.snd_stage_pass, soundPool.load(context, R.raw.snd_stage_pass, 1));
    }
	
	public static void playSound(int resId) {
		if (Conf.soundOn) {
			// Only ids registered in initialize have an entry; plays at full left and right
			// volume, priority 1, no loop, normal rate.
			soundPool.play(soundMap.get(resId), 1, 1, 1, 0, 1);
		}
	}
	
	public static void prepareMusic(int resId) {
		if (mediaPlayer!=null) {
			// The old player is released before being replaced so its resources are freed.
			mediaPlayer.release();
		}
		
		mediaPlayer = MediaPlayer.create(CCDirector.sharedDirector().getActivity(), resId);
		
		if (mediaPlayer==null) {
			// Until a later create succeeds, startMusic, pauseMusic and releaseMusic do nothing.
			createMediaPlayerFail = true;
		} else {
			createMediaPlayerFail = false;
			mediaPlayer.setLooping(true);
			lastMusicResId = resId;
		}
	}
	
	public static void startMusic() {
		if (createMediaPlayerFail) {
			return;
		}
		
		if (mediaPlayer==null) {
			// After releaseMusic has nulled the player, rebuilds it from the last id that was
			// prepared successfully.
			prepareMusic(lastMusicResId);
		}
		
		if (mediaPlayer!=null) {
			//If the Classic Scene is running and the game is paused, 
			//We need do nothing here..
			CCScene scene = CCDirector.sharedDirector().getRunningScene();
			// The exact class must match; music stays silent while the classic game is paused.
			if (scene!=null && scene.getClass()==ClassicScene.class && ((ClassicScene)scene).isGamePaused()) {
				return;
			}
			
			if (Conf.musicOn) {
				mediaPlayer.start();
			}
		}
	}
	
	public static void pauseMusic() {
		if (createMediaPlayerFail) {
			return;
		}
		
		if (mediaPlayer!=null) {
			// pause can throw IllegalStateException in some player states, and any such error is
			// ignored here.
			try {
				mediaPlayer.pause();
			} catch (Exception ex) {
				
			}
		}
	}
	
	public static void releaseMusic() {
		if (createMediaPlayerFail) {
			return;
		}
		
		if (mediaPlayer!=null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	
}
