/*
 * Keeps the running Application in a static so that code without a context can reach it;
 * getInstance returns null until onCreate has run.
 */
package com.mivorio.dev623844.app716396;

import android.app.Application;

public class MivorioApplication extends Application {

	private static MivorioApplication instance;

	public static MivorioApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
