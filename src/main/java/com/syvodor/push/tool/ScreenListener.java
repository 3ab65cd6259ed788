package com.syvodor.push.tool;

/** Told when the screen turns on or off. */
public interface ScreenListener {
	void onScreenOn();

	void onScreenOff();
}
