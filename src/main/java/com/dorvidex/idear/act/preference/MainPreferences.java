/*
 * Plain holder of three notification switches; all start false until set, so a new instance means
 * no notification, no sound and no vibration.
 */
package com.dorvidex.idear.act.preference;

/**
 * The notification settings that CoreService obeys: notify at all, with sound, with vibration.
 */
public class MainPreferences {

	private boolean notification;
	private boolean sound;
	private boolean vibrate;

	public boolean isNotification() {
		return notification;
	}

	public void setNotification(boolean notification) {
		this.notification = notification;
	}

	public boolean isSound() {
		return sound;
	}

	public void setSound(boolean sound) {
		this.sound = sound;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}
}
