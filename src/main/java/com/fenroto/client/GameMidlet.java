/*
 * Entry point that builds the one GameScreen, exposes itself, the display and that screen through
 * static fields, and shows the screen on the first startApp. shutdown closes the shared sound
 * player before notifying the platform, then clears instance, so getProperty and openUrl must not
 * be called after it.
 */
package com.fenroto.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

public class GameMidlet extends MIDlet
{

	public static GameScreen mainScreen;
	public static Display display;
	public static GameMidlet instance;
	public GameMidlet()
	{
		display = Display.getDisplay(this);
		instance = this;
		mainScreen = new GameScreen();
	}
	
	// Pauses the game and asks the platform to open the portal page
	public void openUrl()
	{
		System.out.println("aaa");
		try {
			instance.pauseApp();
			instance.platformRequest("http://portal.example/gamecms/go/jpgd");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set on the first startApp, so later calls after a pause leave the current screen as it is.
	 */
	boolean started;
	public void startApp() {
		if(!started)
		{
			started=true;
			Display.getDisplay(this).setCurrent(mainScreen);
		}
	}
		
	@Override
	public void pauseApp() {
		System.out.println("asdsadsa");
		
	}


	@Override
	public void destroyApp(boolean arg0) {
		
	}

	public static void shutdown()
	{
		if(GameScreen.soundPlayer != null)
		{
			GameScreen.soundPlayer.close();
			GameScreen.soundPlayer = null;
		}
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public static String getProperty(String key)
	{
		return instance.getAppProperty(key);
	}

	
	
}
