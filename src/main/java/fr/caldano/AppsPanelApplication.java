/*
 * Application subclass whose onCreate only calls the superclass and whose onTerminate does
 * nothing.
 */
package fr.caldano;

import android.app.Application;

public class AppsPanelApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onTerminate() {

	}
}
