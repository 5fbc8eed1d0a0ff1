/*
 * Application subclass that stores itself in a static field for global access. It owns one Volley
 * RequestQueue, created on first use and shared by every request added through it.
 */
package com.brasalix.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class ApplicationProject extends Application {

	private static ApplicationProject mInstance;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any activity is created, so getInstance() returns this object from then on
		// and null before.
		mInstance = this;
	}

	public static synchronized ApplicationProject getInstance() {
		return mInstance;
	}

	/* Tag par défaut "Volley" : cancelPendingRequests("Volley") annule ces requêtes */
	public <T> void addToRequestQueue(Request<T> req) {
		// Created lazily with the application context, so the queue does not hold on to an
		// activity.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		req.setTag("Volley");
		mRequestQueue.add(req);
	}

	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null)
			mRequestQueue.cancelAll(tag);
	}
}
