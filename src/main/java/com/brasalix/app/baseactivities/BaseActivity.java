/*
 * Sets up shared preferences and a global image loader, switches screens by swapping fragments
 * into one container, and offers common dialogs and intents for the screens built on it. A static
 * list of tags, arrayFragment, runs alongside the fragment back stack. showFragment appends the
 * current tag on each replace-and-push, and the back key handler and popback drop the last tag
 * when they pop. goToFragment sets mFragment, setupFragments turns it into a fragment instance
 * held in the field fragment, and showFragment commits that instance. The photo pickers return
 * through onActivityResult, which writes a downscaled bitmap and its path into static fields of
 * the two form fragments.
 */
package com.brasalix.app.baseactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasalix.app.ApplicationProject;
import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.fragments.AProposFragment;
import com.brasalix.app.fragments.CreationFicheFragment;
import com.brasalix.app.fragments.EspaceProFragment;
import com.brasalix.app.fragments.FavorisFragment;
import com.brasalix.app.fragments.HeaderFragment;
import com.brasalix.app.fragments.HomeFragment;
import com.brasalix.app.fragments.HotspotFragment;
import com.brasalix.app.fragments.MapFragment;
import com.brasalix.app.fragments.ProConnexionFragment;
import com.brasalix.app.fragments.RechercheFragment;
import com.brasalix.app.fragments.RechercheProFragment;
import com.brasalix.app.fragments.ResultatDetailFragment;
import com.brasalix.app.fragments.ResultatRechercheFragment;
import com.brasalix.app.fragments.ResultatRechercheProFragment;
import com.brasalix.app.fragments.SaisirMessageFragment;
import com.brasalix.app.fragments.SignalementFragment;
import com.brasalix.app.fragments.WebviewFragment;
import com.brasalix.app.network.ServerRetreive;
import com.brasalix.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import fr.caldano.textmanager.APTextManager;

import java.util.ArrayList;

/**
 * Subclasses inherit both the navigation and the dialog helpers. onCreate must run before either
 * is used, because it creates prefs and arrayFragment.
 */
public class BaseActivity extends BaseInAppActivity{

    // Related to user's preferences
    public static SharedPreferences prefs;
    /**
     * Name of the private preferences file that onCreate opens into the static prefs;
     * getDialogTuto reads and clears its pref_tuto flag.
     */
    public static final String PREF_APPLICATION = "com.appspanel.brasalix";
	
	/**
	 * Request codes for startActivityForResult. onActivityResult uses them to send the picked
	 * image to SaisirMessageFragment (SELECT_PICTURE) or to CreationFicheFragment
	 * (SELECT_PICTURE_BIS).
	 */
	private static final int SELECT_PICTURE = 1117;
	private static final int SELECT_PICTURE_BIS = 2117;
	
    private ApplicationProject mApp; // Main application


    // Alert dialogs
    private AlertDialog alertDialogInternet;
    /**
     * Created only by a call to getDialogTuto while pref_tuto is still true.
     */
    private Dialog dialogTuto;

    /**
     * Stack of tags, one pushed per showFragment call, kept in step with the support back stack.
     * The last entry is the tag of the screen on top, and goToFragment compares against it to
     * ignore repeat navigation. Because it is static, all instances share it, and each onCreate
     * replaces it with an empty list.
     */
    public static ArrayList<String> arrayFragment;
	/**
	 * Holds the most recent transaction begun by showFragment or by the back-key fallback to home.
	 */
	public static android.support.v4.app.FragmentTransaction ft;

    //Fragments
	private String mFragment = "";
	/**
	 * The instance setupFragments picked for mFragment. mFragment starts empty and matches no tag,
	 * so fragment stays null until a known tag is set.
	 */
	private android.support.v4.app.Fragment fragment; 
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retrieve main application
        mApp = ApplicationProject.getInstance();
        // Reassigns the static prefs on every onCreate; all instances read the same file.
        prefs = getSharedPreferences(PREF_APPLICATION, MODE_PRIVATE);
    	
		// A fresh empty history, so the first goToFragment after creation takes the size-zero
		// branch and always shows its target.
		arrayFragment=new ArrayList<String>();
        
		// Defaults for every image load: cache on disk, clear the target view before loading,
		// scale to the exact view size, and decode as RGB_565 (2 bytes per pixel instead of 4 for
		// ARGB_8888). Images fade in over 300 ms.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheOnDisc()
		.resetViewBeforeLoading()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
			
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())  
		.defaultDisplayImageOptions(defaultOptions)          
		.build();
        
		// Configures the process-wide ImageLoader singleton with the defaults above, so later
		// loads anywhere use them unless they pass their own options.
		ImageLoader.getInstance().init(config);

		// Switches the loader to its slow-network download mode.
		ImageLoader.getInstance().handleSlowNetwork(true);
    }
    
    /**
     * Turns mFragment into an instance. It reuses a fragment the manager already holds under that
     * tag, otherwise it constructs a new one, and the result goes only into the field fragment.
     * showFragment replaces without a tag, so the lookup finds one only if it was added with that
     * tag elsewhere. A tag matching no branch leaves fragment as it was.
     */
    public void setupFragments() {
		FragmentManager fm = getSupportFragmentManager();

		// Example: mFragment equal to HomeFragment.TAG, with no tagged HomeFragment in the
		// manager, yields a new HomeFragment.
		if (mFragment.equals(HomeFragment.TAG)) {
			fragment = (HomeFragment) fm.findFragmentByTag(HomeFragment.TAG);
			if (fragment == null)
				fragment = new HomeFragment();
		}
		else if (mFragment.equals(RechercheFragment.TAG)) {
			fragment = (RechercheFragment) fm.findFragmentByTag(RechercheFragment.TAG);
			if (fragment == null)
				fragment = new RechercheFragment();
		}
		else if (mFragment.equals(ResultatRechercheFragment.TAG)) {
			fragment = (ResultatRechercheFragment) fm.findFragmentByTag(ResultatRechercheFragment.TAG);
			if (fragment == null)
				fragment = new ResultatRechercheFragment();
		}
		else if (mFragment.equals(ResultatDetailFragment.TAG)) {
			fragment = (ResultatDetailFragment) fm.findFragmentByTag(ResultatDetailFragment.TAG);
			if (fragment == null)
				fragment = new ResultatDetailFragment();
		}
		else if (mFragment.equals(SignalementFragment.TAG)) {
			fragment = (SignalementFragment) fm.findFragmentByTag(SignalementFragment.TAG);
			if (fragment == null)
				fragment = new SignalementFragment();
		}
		else if (mFragment.equals(MapFragment.TAG)) {
			fragment = (MapFragment) fm.findFragmentByTag(MapFragment.TAG);
			if (fragment == null)
				fragment = new MapFragment();
		}
		else if (mFragment.equals(ProConnexionFragment.TAG)) {
			fragment = (ProConnexionFragment) fm.findFragmentByTag(ProConnexionFragment.TAG);
			if (fragment == null)
				fragment = new ProConnexionFragment();
		}
		else if (mFragment.equals(EspaceProFragment.TAG)) {
			fragment = (EspaceProFragment) fm.findFragmentByTag(EspaceProFragment.TAG);
			if (fragment == null)
				fragment = new EspaceProFragment();
		}
		else if (mFragment.equals(SaisirMessageFragment.TAG)) {
			fragment = (SaisirMessageFragment) fm.findFragmentByTag(SaisirMessageFragment.TAG);
			if (fragment == null)
				fragment = new SaisirMessageFragment();
		}
		else if (mFragment.equals(RechercheProFragment.TAG)) {
			fragment = (RechercheProFragment) fm.findFragmentByTag(RechercheProFragment.TAG);
			if (fragment == null)
				fragment = new RechercheProFragment();
		}
		else if (mFragment.equals(ResultatRechercheProFragment.TAG)) {
			fragment = (ResultatRechercheProFragment) fm.findFragmentByTag(ResultatRechercheProFragment.TAG);
			if (fragment == null)
				fragment = new ResultatRechercheProFragment();
		}
		else if (mFragment.equals(AProposFragment.TAG)) {
			fragment = (AProposFragment) fm.findFragmentByTag(AProposFragment.TAG);
			if (fragment == null)
				fragment = new AProposFragment();
		}
		else if (mFragment.equals(WebviewFragment.TAG)) {
			fragment = (WebviewFragment) fm.findFragmentByTag(WebviewFragment.TAG);
			if (fragment == null)
				fragment = new WebviewFragment();
		}
		else if (mFragment.equals(FavorisFragment.TAG)) {
			fragment = (FavorisFragment) fm.findFragmentByTag(FavorisFragment.TAG);
			if (fragment == null)
				fragment = new FavorisFragment();
		}
		else if (mFragment.equals(HotspotFragment.TAG)) {
			fragment = (HotspotFragment) fm.findFragmentByTag(HotspotFragment.TAG);
			if (fragment == null)
				fragment = new HotspotFragment();
		}
		else if (mFragment.equals(CreationFicheFragment.TAG)) {
			fragment = (CreationFicheFragment) fm.findFragmentByTag(CreationFicheFragment.TAG);
			if (fragment == null)
				fragment = new CreationFicheFragment();
		}
	}
    
	public void showFragment(android.support.v4.app.Fragment fragment) {
		
		// A null fragment is ignored, and in that case no tag is recorded either.
		if (fragment != null) {
			FragmentManager fm = getSupportFragmentManager();
	        ft = fm.beginTransaction();
	        // Enter and exit animations for the forward move, then popEnter and popExit, which
	        // play when popBackStack reverses this transaction.
	        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
	        // The recorded tag is mFragment, not taken from the argument, so callers must set
	        // mFragment first, as goToFragment does.
	        arrayFragment.add(mFragment);
			ft.replace(R.id.fragment_home, fragment);   
			// An unnamed back stack entry, so each popBackStack call in this class undoes exactly
			// one showFragment.
			ft.addToBackStack(null);
			// commit only schedules the transaction; the fragment is not attached yet when this
			// method returns.
			ft.commit();			
		}
	}
    
    /**Method to go to furure fragments*/
	public void goToFragment(String fragmentTag) {
		
		// With history present, a call for the tag already on top shows nothing and only closes
		// the slide menu if it is open. Example: history [home, recherche] and a call with
		// recherche's tag stays on recherche. With empty history the tag is always used.
		if (arrayFragment.size() > 0) {
			if (!fragmentTag.equals(arrayFragment.get(arrayFragment.size() - 1))) {
				mFragment = fragmentTag;
				// The tag "rien" is only stored in mFragment and shows nothing; it also becomes
				// the value popupEspacePro tests.
				if (!mFragment.equals("rien")) {
					setupFragments();
					showFragment(fragment);
				}
			}else {
				if (MainActivity.menuSlide.isMenuShowing()) {MainActivity.menuSlide.showContent();}
			}
		}
		else {
			mFragment = fragmentTag;
			if (!mFragment.equals("rien")) {
				setupFragments();
				showFragment(fragment);
			}
		}
	}

	/**Method to go to furure fragments*/
	public void goToFragmentWithBundle(String fragmentTag, Bundle bundle) {
		
		// Same flow as goToFragment, except that the bundle is attached to the picked fragment
		// before it is shown.
		if (arrayFragment.size() > 0) {
			if (!fragmentTag.equals(arrayFragment.get(arrayFragment.size() - 1))) {
				mFragment = fragmentTag;
				if (!mFragment.equals("rien")) {
					setupFragments();
					// The arguments go onto whatever setupFragments picked, including an instance
					// reused from the manager, and they are set before the transaction is
					// committed.
					fragment.setArguments(bundle);
					showFragment(fragment);
				}
			}else {
				if (MainActivity.menuSlide.isMenuShowing()) {MainActivity.menuSlide.showContent();}
			}
		}
		else {
			mFragment = fragmentTag;
			if (!mFragment.equals("rien")) {
				setupFragments();
				fragment.setArguments(bundle);
				showFragment(fragment);
			}
		}
	}
	
	/**
	 * Shows the geolocation tutorial once. pref_tuto reads as true when absent, so the first call
	 * shows the dialog and then stores false, and every later call does nothing.
	 */
	public void getDialogTuto() {
		if (prefs.getBoolean("pref_tuto", true)) {
			dialogTuto = new Dialog(this,R.style.Dialog_Geolocalisation);
			dialogTuto.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The layout holds only placeholders; each TextView gets its text from APTextManager
			// by key just below.
			dialogTuto.setContentView(R.layout.popup_accepter_geolocalisation);
			((TextView) dialogTuto.findViewById(R.id.text_popup_geolocalisation_noubliez_pas)).setText(APTextManager.stringForKey("home_noubliez_pas"));
			((TextView) dialogTuto.findViewById(R.id.text_popup_geolocalisation_permet)).setText(APTextManager.stringForKey("home_brasalix_permet"));
			((TextView) dialogTuto.findViewById(R.id.text_popup_geolocalisation_professionnel)).setText(APTextManager.stringForKey("home_professionnel"));
			((TextView) dialogTuto.findViewById(R.id.text_popup_geolocalisation_particulier)).setText(APTextManager.stringForKey("home_particulier"));
			((TextView) dialogTuto.findViewById(R.id.text_popup_geolocalisation_pour_cela)).setText(APTextManager.stringForKey("home_pour_cela"));
			((TextView) dialogTuto.findViewById(R.id.text_popup_geolocalisation_accepter_notif)).setText(APTextManager.stringForKey("home_acceptez_notifications"));
			// The flag is cleared right after show, whether or not the user reads the dialog;
			// commit writes the preference synchronously.
			dialogTuto.show();
			
			// La premiere fois pref_tuto sera true puis false
			prefs.edit().putBoolean("pref_tuto", false).commit();
		}
	}

	/**
     * Show dialog if user wants to quit
     */
    private void showDialogQuitter() {
    	// Confirmation before leaving. Yes resets HeaderFragment.nombreNotif to 0 and finishes the
    	// activity; no cancels the dialog.
    	final AlertDialog alertDialogQuit = new AlertDialog.Builder(BaseActivity.this).create();
    	alertDialogQuit.setMessage(APTextManager.stringForKey("general_quitter_etes_vous_sur"));
    	alertDialogQuit.setButton(AlertDialog.BUTTON_POSITIVE, APTextManager.stringForKey("general_oui"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				HeaderFragment.nombreNotif=0;
				finish();
			}
		});
    	alertDialogQuit.setButton(AlertDialog.BUTTON_NEGATIVE, APTextManager.stringForKey("general_non"), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			alertDialogQuit.cancel();
    		}
    	});
    	// Returning true for every key consumes back as well, so only the two buttons can close
    	// this dialog.
    	alertDialogQuit.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		@Override
    		public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
    			// Ne fais rien si bouton back
    			return true;
    		}    		

    	});
    	alertDialogQuit.show();
    }

    /**
     * Teste la connexion wifi et/ou data
     * Affiche une alerte si Wifi et Data offline
     */
    public boolean testConnexion() {
    	// Returns true when Utils.isOnline reports a connection. Otherwise it returns false and
    	// shows the offline alert, but only when none is already visible, so repeated checks while
    	// offline leave a single alert on screen.
    	boolean testConnexion = false;
		if(!Utils.isOnline(this)) 
    	{
			if(alertDialogInternet==null || !alertDialogInternet.isShowing())
			{
				alertDialogInternet = new AlertDialog.Builder(BaseActivity.this).create();
	        	alertDialogInternet.setMessage(APTextManager.stringForKey("general_connexion_off"));
	        	// The listener is empty; pressing an AlertDialog button dismisses the dialog
	        	// anyway.
	        	alertDialogInternet.setButton(AlertDialog.BUTTON_POSITIVE, APTextManager.stringForKey("general_ok"), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    				
	    			}
	    		});
	        	// Consumes every key, back included, so the OK button is the only way to close it.
	        	alertDialogInternet.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    		@Override
		    		public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
		    			// Ne fais rien si bouton back
		    			return true;
		    		}    		

		    	});
	        	alertDialogInternet.show();
			}
    	}
		else {
			// Retourne vrai si l'appareil est connecté à internet
			testConnexion = true;
		}
		return testConnexion;
	}

    /**
     * Manage press backToHome
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is always consumed here. With the slide menu open it only closes the menu; other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!MainActivity.menuSlide.isMenuShowing()) {
				Class fragmentClass = null;

				Log.d("FRAGMENT", "getSupportFragmentManager().getFragments().size() "+getSupportFragmentManager().getFragments().size());
				// Walks the manager's fragment list from its end and skips null entries until it
				// reaches the topmost live fragment. Example: a list [Home, Recherche, null] finds
				// Recherche at i=2.
				int i=1;
				while (fragmentClass==null) {
					if(getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size()-i)==null){
						fragmentClass=null;
					}
					else {
						fragmentClass = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size()-i).getClass();
					}
					i++;
				}
				
				// On the home screen, back asks before quitting instead of popping.
				if (fragmentClass.equals(HomeFragment.class)) {
					showDialogQuitter();
				}
				else if(fragmentClass.equals(RechercheFragment.class)) {
					// This branch and every following one through CreationFicheFragment drop the
					// top tag only while at least two remain: a size of 3 becomes 2, and a size of
					// 1 stays 1. The back stack is popped in every case.
					if (arrayFragment.size() - 1 >= 1) arrayFragment.remove(arrayFragment.size() - 1);
					getSupportFragmentManager().popBackStack();
				}
				else if(fragmentClass.equals(ResultatRechercheFragment.class)) {
					if (arrayFragment.size() - 1 >= 1) arrayFragment.remove(arrayFragment.size() - 1);
					getSupportFragmentManager().popBackStack();
				}
				else if(fragmentClass.equals(ResultatDetailFragment.class)) {
					if (arrayFragment.size() - 1 >= 1) arrayFragment.remove(arrayFragment.size() - 1);
					getSupportFragmentManager().popBackStack();
				}
				else if(fragmentClass.equals(SignalementFragment.class)) {
					if (arrayFragment.size() - 1 >= 1) arrayFragment.remove(arrayFragment.size() - 1);
					getSupportFragmentManager().popBackStack();
				}
				else if(fragmentClass.equals(MapFragment.class)) {
					if (arrayFragment.size() - 1 >= 1) arrayFragment.remove(arrayFragment.size() - 1);
					getSupportFragmentManager().popBackStack();
				}
				else if(fragmentClass.equals(ProConnexionFragment.class)) {
					if (arrayFragment.size() - 1 >= 1) arrayFragment.remove(arrayFragment.size() - 1);
					getSupportFragmentManager().popBackStack();
				}
				else if(fragmentClass.equals(EspaceProFragment.class)) {
					if (arrayFragment.size() - 1 >= 1) arrayFragment.remove(arrayFragment.size() - 1);
					getSupportFragmentManager().popBackStack();
				}
				else if(fragmentClass.equals(SaisirMessageFragment.class)) {
					if (arrayFragment.size() - 1 >= 1) arrayFragment.remove(arrayFragment.size() - 1);
					getSupportFragmentManager().popBackStack();
				}
				else if(fragmentClass.equals(RechercheProFragment.class)) {
					if (arrayFragment.size() - 1 >= 1) arrayFragment.remove(arrayFragment.size() - 1);
					getSupportFragmentManager().popBackStack();
				}
				else if(fragmentClass.equals(ResultatRechercheProFragment.class)) {
					if (arrayFragment.size() - 1 >= 1) arrayFragment.remove(arrayFragment.size() - 1);
					getSupportFragmentManager().popBackStack();
				}
				else if(fragmentClass.equals(AProposFragment.class)) {
					if (arrayFragment.size() - 1 >= 1) arrayFragment.remove(arrayFragment.size() - 1);
					getSupportFragmentManager().popBackStack();
				}
				else if (fragmentClass.equals(WebviewFragment.class)) {
					if (arrayFragment.size() - 1 >= 1) arrayFragment.remove(arrayFragment.size() - 1);
					getSupportFragmentManager().popBackStack();
				}
				else if (fragmentClass.equals(FavorisFragment.class)) {
					if (arrayFragment.size() - 1 >= 1) arrayFragment.remove(arrayFragment.size() - 1);
					getSupportFragmentManager().popBackStack();
				}
				else if (fragmentClass.equals(HotspotFragment.class)) {
					if (arrayFragment.size() - 1 >= 1) arrayFragment.remove(arrayFragment.size() - 1);
					getSupportFragmentManager().popBackStack();
				}
				else if (fragmentClass.equals(CreationFicheFragment.class)) {
					if (arrayFragment.size() - 1 >= 1) arrayFragment.remove(arrayFragment.size() - 1);
					getSupportFragmentManager().popBackStack();
				}
				else {
					// Any other fragment class falls back to a new HomeFragment with a history of
					// just the home tag. This replace is not added to the back stack.
					android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
					fragment = new HomeFragment();
					ft = fm.beginTransaction();							
					arrayFragment = new ArrayList<String>();
					arrayFragment.add(HomeFragment.TAG);						
					ft.replace(R.id.fragment_home, fragment);   
					ft.commit();
				}
			}
			else {
				//Ferme menu
				MainActivity.menuSlide.showContent();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Revenir en arriere en cliquant sur une fleche
     */
    public void popback() {
		// Does the same pop as the back key's per-screen branches, but does nothing at all when
		// one tag or none is left, so the bottom screen is never popped.
		if (arrayFragment.size() - 1 >= 1) 
		{
			arrayFragment.remove(arrayFragment.size() - 1); 
			getSupportFragmentManager().popBackStack();
		}
    }
    
    /**
     * Revenir a l'accueil en cliquant sur une fleche
     */
    public void popbackHome() 
    {
		// goToFragment runs first: with home already on top it does nothing, otherwise it pushes
		// home and appends its tag. The history is then replaced by just the home tag, while the
		// back stack keeps its earlier entries.
		goToFragment(HomeFragment.TAG);
		arrayFragment=new ArrayList<String>();
		arrayFragment.add(HomeFragment.TAG);						
    }
    
    /**
     * send mail
     * @param email
     */
    public void sendMail(String email) 
    {
    	// message/rfc822 narrows the chooser to apps that handle mail. EXTRA_EMAIL takes a String
    	// array, so the single address goes in as a one-element array.
    	Intent i = new Intent(Intent.ACTION_SEND);
    	i.setType("message/rfc822");
    	i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
    	i.putExtra(Intent.EXTRA_SUBJECT, APTextManager.stringForKey("message_send_mail_objet"));
    	i.putExtra(Intent.EXTRA_TEXT   , "");
    	try {
    	    startActivity(Intent.createChooser(i, APTextManager.stringForKey("message_send_mail_choisir_app")));
    	} catch (ActivityNotFoundException ex) {
    	    // Runs when startActivity throws ActivityNotFoundException; a short toast replaces the
    	    // chooser.
    	    Toast.makeText(this, APTextManager.stringForKey("message_send_mail_aucun"), Toast.LENGTH_SHORT).show();
    	}
    }

    /**
     * Pop-up simple ok
     */
    public void popUpSimpleOk(Context context,String description) {
		// Built on the context passed in, not on this activity. The single OK button sits in the
		// negative slot with an empty listener, and clicking it still dismisses.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    	alertDialog.setMessage(description);
    	alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, APTextManager.stringForKey("general_ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				// Do nothing			
			}
		});
    	alertDialog.show();
	}
    
    /**
     * Pop-up tout en ok avec listener
     */
    public void popUpSimpleOk(Context context, String description, OnClickListener listener) {
		// The caller's listener runs when OK is pressed, before the dialog closes.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    	alertDialog.setMessage(description);
    	alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, APTextManager.stringForKey("general_ok"), listener);
    	alertDialog.show();
	}
    
    /**
     * Pop-up tout en ok avec listener
     */
    public void popUpSimpleOkDismissListener(Context context, String description, OnClickListener listener, OnDismissListener listenerDismiss) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    	alertDialog.setMessage(description);
    	alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, APTextManager.stringForKey("general_ok"), listener);
    	// The dismiss listener fires on every close, by the button or by back, whereas the click
    	// listener runs only for the button.
    	alertDialog.setOnDismissListener(listenerDismiss);
    	alertDialog.show();
	}
    
    /**
	 * Pop-up simple choix
	 */
	public void popUpSimpleChoix(Context context,String description, String choixPositif, String choixNegatif, OnClickListener listenerPositif, OnClickListener listenerNegatif) {
		// The caller supplies both labels and both listeners; either button also closes the
		// dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    	alertDialog.setMessage(description);
    	alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, choixNegatif, listenerNegatif);
    	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, choixPositif, listenerPositif);
    	alertDialog.show();
	}
	
	/**
	 * Pop-up simple choix
	 */
	public void popUpSimpleChoixEditText(final Activity context,String description, String choixPositif, String choixNegatif, OnClickListener listenerPositif, OnClickListener listenerNegatif) {
		// Needs an Activity rather than any Context, because the email field layout is inflated
		// with the activity's own inflater.
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		LayoutInflater inf = context.getLayoutInflater();
		View layout = inf.inflate(R.layout.popup_message_oublie, null);   
		final EditText mail = (EditText) layout.findViewById(R.id.edittext_popup_message_oublie);
		mail.setHint(APTextManager.stringForKey("connexion_espace_pro_mail"));
		
		alert.setView(layout);	
		
		AlertDialog alertDialog = alert.create();
    	alertDialog.setMessage(description);
    	alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, choixNegatif, listenerNegatif);
    	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, choixPositif, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				// An invalid address closes this dialog and opens an error popup. A valid one is
				// sent with ServerRetreive.mdpOublie, and the dialog closes as a button press
				// does.
				if (!Utils.isEmailValid(mail.getText().toString())) {
					dialog.dismiss();
					popUpSimpleOk(context, APTextManager.stringForKey("message_mail_invalide"));
				}
				else {
					Log.d("DEV","Appui mdp Lost");
					ServerRetreive.mdpOublie(context, ApplicationProject.getInstance(), mail.getText().toString());
				}
			}
		});
    	alertDialog.show();
	}
	
	/**
	 * Pop-up simple choix
	 */
	public void popUpSimpleChoixDismissListener(Context context,String description, String choixPositif, String choixNegatif, OnClickListener listenerPositif, OnClickListener listenerNegatif, OnDismissListener listenerDismiss) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    	alertDialog.setMessage(description);
    	alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, choixNegatif, listenerNegatif);
    	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, choixPositif, listenerPositif);
    	// Same two buttons as popUpSimpleChoix, plus a listener that fires however the dialog is
    	// closed.
    	alertDialog.setOnDismissListener(listenerDismiss);
    	alertDialog.show();
	}
	
    /**
	 * Pop-up simple choix triple
	 */
	public void popUpSimpleChoixTriple(Context context,String description, String choixPositif, String choixNeutre, String choixNegatif, OnClickListener listenerPositif, OnClickListener listenerNeutre, OnClickListener listenerNegatif) {
		// Three buttons, each with its own caller label and listener; the platform decides their
		// order on screen.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    	alertDialog.setMessage(description);
    	alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, choixNegatif, listenerNegatif);
    	alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, choixNeutre, listenerNeutre);
    	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, choixPositif, listenerPositif);
    	alertDialog.show();
	}
	
	/**
	 * go to website
	 * @param uri
	 */
	public void goToWebSite(Context context, final String uri) 
	{
    	// Asks before leaving the app. Yes fires ACTION_VIEW with the parsed uri through this
    	// activity's startActivity; the context passed in is used only to build the dialog.
    	AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    	alertDialog.setMessage(APTextManager.stringForKey("general_redirection"));
    	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, APTextManager.stringForKey("general_oui"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(uri);
				i.setData(u);
				startActivity(i);
			}
		});
    	alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, APTextManager.stringForKey("general_non"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
    	alertDialog.show();
	}
	
	/**
	 * telephoner
	 * @param tel
	 */
	public void telephoneTo(Context context, final String tel) 
	{
    	AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    	// The prompt is the general_tel text, the number, then the text for the closing question
    	// mark, separated by spaces.
    	alertDialog.setMessage(APTextManager.stringForKey("general_tel")+" "+tel+" "+APTextManager.stringForKey("special_point_interogation_fin_phrase"));
    	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, APTextManager.stringForKey("general_oui"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL places the call directly without showing the dialer, and it needs
				// the CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:"+tel));
				startActivity(callIntent);
			}
		});
    	alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, APTextManager.stringForKey("general_non"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				
			}
		});
    	alertDialog.show();
	}
	
	/**
	 * Animations page espace pro
	 */
	public void popupEspacePro() {
		// The dialog is built on every call but shown only while mFragment is
		// EspaceProFragment.TAG.
		final Dialog dialog = new Dialog(
				BaseActivity.this,
				R.style.Dialog_Popup);
		dialog.setContentView(R.layout.popup_message_to_send);

		RelativeLayout layout = (RelativeLayout) dialog
				.findViewById(R.id.layout_popup_message_send);
		((TextView) dialog.findViewById(R.id.text_message_to_send_noubliez_pas)).setText(APTextManager.stringForKey("home_noubliez_pas"));
		((TextView) dialog.findViewById(R.id.text_message_to_send_droit_message)).setText(APTextManager.stringForKey("espace_pro_droit_message"));
		
		// A tap anywhere on the popup's root layout closes it.
		layout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		// Back closes the dialog, and every key is consumed so none reaches the activity.
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return true;
			}
		});

		dialog.setCancelable(true);
		// Touches outside the window also cancel it.
		dialog.setCanceledOnTouchOutside(true);
		
	if (mFragment.equals(EspaceProFragment.TAG)) dialog.show();	
		
	}
	
	/**
	 * pop-up selectionner une photo
	 */
	public void popupSelectPhoto() {
	    // A chooser over apps that return image content, with camera capture added as an extra
	    // option. The result comes back to onActivityResult under SELECT_PICTURE.
	    final Intent galleryIntent = new Intent();
	    galleryIntent.setType("image/*");
	    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

	    // Chooser of filesystem options.
	    final Intent chooserIntent = Intent.createChooser(galleryIntent, APTextManager.stringForKey("choix_photo_select_or_take"));

	    // Add the camera options.
	    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

	    // Add the camera option.
	    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {takePhotoIntent});

	    startActivityForResult(chooserIntent, SELECT_PICTURE);
	}
	
	/**
	 * pop-up selectionner une photo
	 */
	public void popupSelectPhotoForPro() {
	    // Identical picker, but it reports under SELECT_PICTURE_BIS so the image goes to
	    // CreationFicheFragment.
	    final Intent galleryIntent = new Intent();
	    galleryIntent.setType("image/*");
	    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

	    // Chooser of filesystem options.
	    final Intent chooserIntent = Intent.createChooser(galleryIntent, APTextManager.stringForKey("choix_photo_select_or_take"));

	    // Add the camera options.
	    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

	    // Add the camera option.
	    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {takePhotoIntent});

	    startActivityForResult(chooserIntent, SELECT_PICTURE_BIS);
	}
	
	/**
	 * una foto
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	Log.d("DEV",requestCode+"");
        // resultCode is not checked; any result whose data carries a Uri is handled.
        if ((requestCode == SELECT_PICTURE)&& ( data != null ) && (data.getData() != null )) {
			Uri lien = data.getData();
			
			// Turns the content Uri into a file path through the MediaStore DATA column. With no
			// cursor or no row, filePath stays null.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(lien, filePathColumn, null, null, null);
			String filePath = null;
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				filePath = cursor.getString(columnIndex);
			}
			// Closed after the one read, whether or not a row was found.
			if (cursor != null) cursor.close();
			
			try {
				// Downsampled by Utils toward a 150 by 150 target. The bitmap and path go into
				// static fields of SaisirMessageFragment, which that fragment's view reads.
				SaisirMessageFragment.bitmap = Utils.decodeSampledBitmapFromFile(filePath, 150, 150);
				
				// The rotation is chosen from the path alone. Paths containing DCIM or Camera
				// count as camera shots and are rotated 90 degrees clockwise; other images are
				// kept as decoded.
				if (filePath.contains("DCIM") || filePath.contains("Camera")) {
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					// Rotating the full bitmap swaps its sides, so a 150x100 image becomes
					// 100x150; true turns on filtering.
					SaisirMessageFragment.bitmap = Bitmap.createBitmap(SaisirMessageFragment.bitmap, 0, 0,SaisirMessageFragment.bitmap.getWidth(),SaisirMessageFragment.bitmap.getHeight(), matrix, true);
				}

				SaisirMessageFragment.filePath = filePath;
				// Needs the fragment's imageMessage view to exist. A null here, or a null filePath
				// at the contains check, throws, and the catch only logs it.
				SaisirMessageFragment.imageMessage.setImageBitmap(SaisirMessageFragment.bitmap);
			}catch (Exception e) {
				Log.d("ERROR", "Load image "+e.toString());
			}
			Log.d("DEV",requestCode+"");
		}
        else if ((requestCode == SELECT_PICTURE_BIS)&& ( data != null ) && (data.getData() != null )) {
			Uri lien = data.getData();
			
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(lien, filePathColumn, null, null, null);
			String filePath = null;
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				filePath = cursor.getString(columnIndex);
			}
			if (cursor != null) cursor.close();
			
			try {
				CreationFicheFragment.bitmap = Utils.decodeSampledBitmapFromFile(filePath, 150, 150);
				
				if (filePath.contains("DCIM") || filePath.contains("Camera")) {
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					CreationFicheFragment.bitmap = Bitmap.createBitmap(CreationFicheFragment.bitmap, 0, 0,CreationFicheFragment.bitmap.getWidth(),CreationFicheFragment.bitmap.getHeight(), matrix, true);
				}

				CreationFicheFragment.filePath = filePath;
				CreationFicheFragment.imageMessage.setImageBitmap(CreationFicheFragment.bitmap);
			}catch (Exception e) {
				Log.d("ERROR", "Load image "+e.toString());
			}
		}
        // Passes every result on to the superclass as well, so fragments and other request codes
        // still get it.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
