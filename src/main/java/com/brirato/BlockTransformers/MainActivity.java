/*
 * Hosts the cocos2d game in a fullscreen activity and ties its scenes to the Android lifecycle.
 * onCreate sets up the GL view, banner ad and director, runs a MenuScene and, when the saved
 * CurrGameMode is nonzero, rebuilds the interrupted game from its serialized state.
 * Conf.openGameMode is the shared handle to that game: onStart reloads its preferences, onPause
 * pauses it, and onStop saves its state plus the mode code that the next onCreate reads. Score
 * submission results lead to a result overlay, then a leaderboard, then back to the menu. Back
 * presses and shakes are routed by the running scene's exact class.
 */
package com.brirato.BlockTransformers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.transitions.CCFadeTransition;

public class MainActivity extends Activity implements OnScoreSubmitObserver{
	/**
	 * Request codes for startActivityForResult; onActivityResult chains the overlay (0) into the
	 * leaderboard (1).
	 */
	private static final int SHOW_RESULT_OVERLAY = 0;
	private static final int LEADER_BOARD_SCREEN = 1;
	
	/**
	 * Created when the class loads, so it posts to the looper of that thread; onScoreSubmit uses
	 * it to start the result overlay.
	 */
	public static Handler mainActivityHandler = new Handler();
	
	private CCGLSurfaceView mGLSurfaceView;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * The shake listener only receives accelerometer events between registerShakeListener and
	 * unregisterShakeListener; onCreate wires it up but does not register it.
	 */
	private ShakeEventListener mSensorListener;
	private SensorManager mSensorManager;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

    	// Window features must be requested before setContentView adds content, or the framework
    	// rejects the request.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);			
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	mSensorListener = new ShakeEventListener();
        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        
        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			
			public void onShake() {
				// Matching uses exact classes, so a shake does nothing in any other scene,
				// including subclasses of these two, and nothing when no scene is running.
				CCScene currentScene = CCDirector.sharedDirector().getRunningScene();
				if (currentScene != null && currentScene.getClass() == RaisingScene.class)
		    		((RaisingScene)currentScene).shakeCommand();
				else if (currentScene != null && currentScene.getClass() == TutorialScene.class)
					((TutorialScene)currentScene).doExplodeLines();
			}
		});

		setContentView(R.layout.main_activity);
        
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.myLayout);
		
		// Create an OpenGL view. 
		mGLSurfaceView = new CCGLSurfaceView(this);
		mainLayout.addView(mGLSurfaceView);
		
		// The banner is kept in Conf.adView, the reference onDestroy later destroys; it is added
		// after the GL view, so the layout draws it above the game.
		Conf.adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");	
		LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		mainLayout.addView(Conf.adView, adParams);
		AdRequest adRequest = new AdRequest(); 
		Conf.adView.loadAd(adRequest);
		
		// Attaching before runWithScene gives the director a surface to draw the scenes into.
		CCDirector.sharedDirector().attachInView(mGLSurfaceView);

        // show FPS
		CCDirector.sharedDirector().setDisplayFPS(false);

        // frames per second
		CCDirector.sharedDirector().setAnimationInterval(1.0f / 60);
        
        // Reset because this static field can outlive an earlier instance of the activity in the
        // same process.
        Conf.openGameMode = null;
        CCDirector.sharedDirector().runWithScene(new MenuScene());
        
        // This activity receives score submission results until onDestroy clears the observer.
        ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);

        SoundHelper.initialize(this);
        
        Conf.initPreferences();
        
        // Restore a game that was left open in the previous session
        try
        {
	        // CurrGameMode is written by onStop as 0 for none, 1 classic, 2 raising or 3 stage; a
	        // missing setting defaults to "0", so nothing is restored.
	        int currGameMode = Integer.parseInt(Conf.loadSetting("CurrGameMode", String.valueOf(0)));
	        if (currGameMode != 0)
	        {
	        	String strGameState = Conf.loadSetting("GameState", null);
	        	if (strGameState != null)
	        	{
	        		// An exception anywhere in this block, from parsing, deserializing or building
	        		// the scene, is caught below and ends the restore.
	        		GameStateWrapper gameStateWrapper = (GameStateWrapper) SerializationHelper.deserializeObjectFromString(strGameState);
	        		
	        		// Stage.setStage runs only for mode 3 and before any scene is constructed.
	        		if (currGameMode == 3)
	        			Stage.setStage(gameStateWrapper.stageNo);
	        		
	        		ClassicScene gameScene;
	        		// Any nonzero code other than 1 or 2 builds a StageScene, so 3 and an
	        		// unexpected 4 both end up there.
	        		if (currGameMode == 1)
	        			gameScene = new ClassicScene(gameStateWrapper);
	        		else if (currGameMode == 2)
	        			gameScene = new RaisingScene(gameStateWrapper);
	        		else
	        			gameScene = new StageScene(gameStateWrapper);
	        		Conf.openGameMode = gameScene;
	        		replaceScene(gameScene);
		        	// Pushing a MenuScene over the restored game shows the menu first while the
		        	// game stays beneath it on the director's scene stack.
		        	CCDirector.sharedDirector().pushScene(new MenuScene());
	        	}
	        }
	        else 
	        	Conf.openGameMode = null;
        }
        catch (Exception e){}
	}
    
    @Override
    public void onStart() {
    	super.onStart();
    	// The cast holds for all three game scenes, since the restore code stores RaisingScene and
    	// StageScene in a ClassicScene variable.
    	if (Conf.openGameMode != null)
    		((ClassicScene)Conf.openGameMode).reloadPreference();
    }

    @Override
    public void onPause() {
    	super.onPause();
    	
    	// The open game is paused before the director; the object must implement IOperationCommand
    	// for this cast.
    	if (Conf.openGameMode != null)
    		((IOperationCommand)Conf.openGameMode).pauseGame();
    	
    	CCDirector.sharedDirector().pause();
    	
    	SoundHelper.pauseMusic();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	CCDirector.sharedDirector().resume();
    	CCScene ccScene = CCDirector.sharedDirector().getRunningScene();
    	// Music restarts only when resuming onto the menu; resuming into a game scene leaves it
    	// off.
    	if (ccScene != null && ccScene.getClass() == MenuScene.class) {
    		SoundHelper.startMusic();
    	}
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	SoundHelper.releaseMusic();
    	try
    	{
    		// Stays 0 when no game is open or its exact class matches none of the three, so the
    		// next launch restores nothing.
    		int currGameMode = 0;
	    	if (Conf.openGameMode != null)
	    	{
		    	if (Conf.openGameMode.getClass() == ClassicScene.class)	    		
			    {	
		    		currGameMode = 1;
		    		((ClassicScene)Conf.openGameMode).saveGameState();
			    }
		    	else if (Conf.openGameMode.getClass() == RaisingScene.class)	    		
			    {	
		    		currGameMode = 2;
		    		((RaisingScene)Conf.openGameMode).saveGameState();
			    }
		    	else if (Conf.openGameMode.getClass() == StageScene.class)
		    	{
		    		currGameMode = 3;
		    		((StageScene)Conf.openGameMode).saveGameState();
		    	}
	    	}
	    	// Written even as 0, so a game that is no longer open is not restored; the game state
	    	// itself is stored by each scene's saveGameState.
	    	Conf.saveSetting("CurrGameMode", String.valueOf(currGameMode));
    	}
    	catch (Exception ex){}
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// Each teardown step has its own try, so a failure destroying the ad does not stop the
    	// director from ending.
    	try{
    		Conf.adView.destroy();
    	} catch (Exception ex) {}
    	try{
    		CCDirector.sharedDirector().end();
    	} catch (Exception ex) {}
    	
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(null);
    }
    
    public void showProgressDialog() {
		// Uses the director's activity as context; being non-cancelable, the dialog stays until
		// onScoreSubmit dismisses it.
		mProgressDialog = new ProgressDialog(CCDirector.sharedDirector().getActivity());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("progress...");
		mProgressDialog.show();
    }
    
    @Override
    public void onScoreSubmit(int status, Exception error) {
		
    	// Dismiss failures are ignored, and the field is cleared either way so a later result does
    	// not dismiss the same dialog again.
    	if (mProgressDialog != null) {
			try{
				mProgressDialog.dismiss(); 
			}
			catch (Exception ex) {}
		}
    	mProgressDialog = null;
    	
		// Status 1 leads to the result overlay; every other status shows the network alert built
		// on this activity.
		if (status == 1) {
			mainActivityHandler.post(new Runnable() { 
					public void run() {  
						Activity activity = CCDirector.sharedDirector().getActivity();
						Intent intent = new Intent(activity, ShowResultOverlayActivity.class);
						activity.startActivityForResult(intent, SHOW_RESULT_OVERLAY);
					}
			});		
		} else {	
			AlertDialog ad = new AlertDialog.Builder(this).create();
			ad.setCancelable(false);
			ad.setTitle("Network unavailable");
			ad.setMessage("Due to network problem, the best score has been stored locally. You can submit it to global next time or try to submit again.");
			ad.setButton("OK",			
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
			});
			ad.show();
		}
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored, so leaving either screen in any way continues the
		// chain: overlay, then leaderboard, then menu.
		switch (requestCode) {
			case SHOW_RESULT_OVERLAY: {
				Intent intent = new Intent(this, LeaderboardsScreenActivity.class);
				intent.putExtra("mode", Conf.gameLevel);
				startActivityForResult(intent, LEADER_BOARD_SCREEN);
				break;
			}
			case LEADER_BOARD_SCREEN: {
				replaceScene(new MenuScene());
				break;
			}
		}
	}
    
    @Override
	public void onBackPressed() {

    	// Back does nothing with no running scene, or on a MenuScene whose whichPlace matches none
    	// of the cases.
    	CCScene currentScene = CCDirector.sharedDirector().getRunningScene();
    	if (currentScene != null)
	    	if (currentScene.getClass() == MenuScene.class)
			{
	    		MenuScene currentMenuScene = (MenuScene) currentScene;
	    		switch (currentMenuScene.whichPlace)
	    		{
	    			// Each menu level steps back one place; from the main menu the task is sent to
	    			// the background rather than finished.
	    			case MenuScene.MAINMENU: moveTaskToBack(true); return;
	    			case MenuScene.DIFFICULTY: currentMenuScene.goBackMainMenuPlace(); return;
	    			case MenuScene.SPEED: currentMenuScene.goBackDifficultyPlace(); return;
	    			case MenuScene.STAGE: currentMenuScene.goBackMainMenuFromStage(); return;
	    		}
			}
			else if (currentScene.getClass() == ClassicScene.class)
			{
				ClassicScene classicScene = (ClassicScene) currentScene;
				// With an open game, the first back pauses it and the next pushes a fading menu
				// over it, keeping the game on the stack; without one the menu replaces the scene.
				// RaisingScene and StageScene below follow the same rule.
				if (Conf.openGameMode != null) {
					if (classicScene.isGamePaused())
						CCDirector.sharedDirector().pushScene(CCFadeTransition.transition(1.0f, new MenuScene()));
					else
						classicScene.pauseGame();
				}
				else
					replaceScene(new MenuScene());
			}
			else if (currentScene.getClass() == RaisingScene.class)
			{
				RaisingScene raisingScene = (RaisingScene) currentScene;
				if (Conf.openGameMode != null) {
					if (raisingScene.isGamePaused())
						CCDirector.sharedDirector().pushScene(CCFadeTransition.transition(1.0f, new MenuScene()));
					else
						raisingScene.pauseGame();
				}
				else
					replaceScene(new MenuScene());
			}
			else if (currentScene.getClass() == StageScene.class)
			{
				StageScene stageScene = (StageScene) currentScene;
				if (Conf.openGameMode != null) {
					if (stageScene.isGamePaused())
						CCDirector.sharedDirector().pushScene(CCFadeTransition.transition(1.0f, new MenuScene()));
					else
						stageScene.pauseGame();
				}
				else
					replaceScene(new MenuScene());
			}
	}
    
    public void registerShakeListener()
    {
    	mSensorManager.registerListener(mSensorListener, 
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }
    
    public void unregisterShakeListener()
    {
    	mSensorManager.unregisterListener(mSensorListener);
    }
    
    public static void replaceScene(CCScene scene)
    {
    	// A running scene is cleaned up and replaced with a one-second fade; with none, as on
    	// first start, the scene is set directly since there is nothing to fade from.
    	CCScene runningScene = CCDirector.sharedDirector().getRunningScene();
        if (runningScene != null)
        {
        	runningScene.cleanup();
        	CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(1.0f, scene));
        }
        else
        	CCDirector.sharedDirector().replaceScene(scene);
    }
}
