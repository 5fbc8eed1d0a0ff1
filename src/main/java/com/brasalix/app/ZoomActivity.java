/*
 * Full-screen viewer that loads the image named by the "url" extra and closes on a tap. onCreate
 * binds the image and its surrounding layout, starts the load, then attaches one shared click
 * listener to both views. When no url is given, the activity finishes at once.
 */
package com.brasalix.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.brasalix.app.widjets.AspectRatioImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ZoomActivity extends Activity {

	// ----------------------------------------------------------------------
	// - ATTRIBUTS PRIVATE -
	// ----------------------------------------------------------------------
	private AspectRatioImageView image;
	private RelativeLayout layout;

	/**
	 * Liste des listeners habituels.
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Both branches finish, so a tap on either registered view closes the viewer.
			if (v.equals(layout)) {
				finish();
			}
			else if (v.equals(image)){
				finish();
			}
		}

	};

	// ----------------------------------------------------------------------
	// - METHODES PUBLIC -
	// ----------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zoom);
        initView();
        initContent();
        gestionListener();
    }

	// ----------------------------------------------------------------------
	// - METHODES PRIVATE -
	// ----------------------------------------------------------------------
	private void initView(){
		image = (AspectRatioImageView) findViewById(R.id.image_zoom);
		layout = (RelativeLayout) findViewById (R.id.layout_zoom);
	}

	private void initContent() {
		// Expects the launching intent to carry an extras bundle holding a "url" string.
		Bundle b = getIntent().getExtras();


		if(b.getString("url") != null){
			// Goes through the ImageLoader singleton, which must already be configured; the load
			// runs asynchronously into the image view.
			ImageLoader.getInstance().displayImage(b.getString("url"), image);
		}
		else{
			// finish() does not return early, so onCreate still goes on to attach the listeners.
			finish();
		}

	}

	private void gestionListener(){
		image.setOnClickListener(myClickListener);
		layout.setOnClickListener(myClickListener);
	}

}
