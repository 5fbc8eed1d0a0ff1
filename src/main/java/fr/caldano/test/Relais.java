/*
 * When this FragmentActivity is created, it passes AppsPanel.getSplashscreen the activity_main
 * layout, the DemoAppsPanelActivity class, the value 1000 and itself.
 */
package fr.caldano.test;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;

import com.brasalix.app.R;

import fr.caldano.AppsPanel;

public class Relais extends FragmentActivity{

	protected static AppsPanel appsPanel;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Android requires every onCreate override to call super.onCreate, so it runs before the
		// AppsPanel call.
		super.onCreate(savedInstanceState);
		AppsPanel.getSplashscreen(R.layout.activity_main, DemoAppsPanelActivity.class, 1000, this);

	}







}
