/*
 * Hosts the app's fragments behind a left sliding menu and keeps app-wide state in static fields:
 * menu views, typefaces, data lists and unread maps, which other classes reach through
 * MainActivity. onCreate must first set up the menu, because initView looks up views inside it,
 * and then fill in text, listeners, the home fragment, data and GPS. A preference listener links
 * this activity to GCMIntentService: when a push stores a "PushMagasin" ID, it fetches
 * notifications and offers to open that store. Context-menu sharing works on whichever of
 * resultatToShare or favorisToShare another class has set.
 */
package com.brasalix.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.fragments.AProposFragment;
import com.brasalix.app.fragments.FavorisFragment;
import com.brasalix.app.fragments.HeaderFragment;
import com.brasalix.app.fragments.HomeFragment;
import com.brasalix.app.fragments.HotspotFragment;
import com.brasalix.app.fragments.ProConnexionFragment;
import com.brasalix.app.fragments.RechercheFragment;
import com.brasalix.app.network.ServerRetreive;
import com.brasalix.app.objects.Categorie;
import com.brasalix.app.objects.Favoris;
import com.brasalix.app.objects.Hotspot;
import com.brasalix.app.objects.Publicite;
import com.brasalix.app.objects.Resultat;
import com.brasalix.app.objects.User;
import com.brasalix.app.services.GPSTracker;
import com.brasalix.app.utils.Partage;
import com.brasalix.app.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import fr.caldano.APConfiguration;
import fr.caldano.AppsPanel;
import fr.caldano.textmanager.APTextManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Activité principale, configurée pour AppsPanel par l'annotation.
 */
@APConfiguration(projectID = "YOUR_PROJECT_ID", appkey = "YOUR_APP_KEY" , appName="brasalix", notificationIcon = R.drawable.ic_launcher, myActivity = "com.brasalix.app.SplashScreenForPushActivity")
public class MainActivity extends BaseActivity{
	 
	/**
	 * One listener serves all five menu rows, telling them apart by comparing the clicked view
	 * with the static layouts.
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if(v.equals(MainActivity.layoutRecherche)){ //Rechercher
				
				// PROBLEME DE VITESSE DE TELECHARGEMENT :
				if(arrayCategorie.size()<=1){ //Si pas encore de categorie chargée (Ou peu de donnees...)
					final Dialog dialog = new Dialog(MainActivity.this, R.style.Dialog_Chargement);
					dialog.setContentView(R.layout.layout_progress);
					TextView textDialog = (TextView) dialog.findViewById(R.id.textViewLoading);
					textDialog.setText(APTextManager.stringForKey("general_connexion_lente"));
					// Consuming every key event, Back included, keeps the user from closing the
					// dialog while it waits.
					dialog.setOnKeyListener(new Dialog.OnKeyListener() {
						
						public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
							return true;
						}
					});
					dialog.show();
					// Checks every 500 ms for up to 15 s, which is about 30 checks; the first
					// check that finds more than one category opens the search fragment.
					new CountDownTimer(15000, 500) {
						
						// Stops the search fragment from opening a second time on later checks
						// once the categories have arrived.
						boolean go = false;
						
						public void onTick(long millisUntilFinished) {
							if(go==false){
								if(arrayCategorie.size()>1){
									go=true;
									goToFragment(RechercheFragment.TAG);
									dialog.dismiss();
								}
							}
						}
						
						// On timeout the dialog is closed only if it was not already, and
						// testConnexion runs in every case, even after a successful redirect.
						public void onFinish() {
							if(go==false){
								dialog.dismiss();
							}
							if(MainActivity.this!=null)
								testConnexion();
						}
					}.start();
				}else{
					menuSlide.showContent();
					goToFragment(RechercheFragment.TAG);
				}
			}else if(v.equals(MainActivity.layoutFavoris)){ //Favoris
				menuSlide.showContent();
				// Favourites open only when testConnexion returns true; the menu is closed either
				// way.
				if(testConnexion()){
					goToFragment(FavorisFragment.TAG);
				}
			}else if(v.equals(MainActivity.layoutEspacePro)){ //Espace pro
				menuSlide.showContent();
				goToFragment(ProConnexionFragment.TAG);
			}else if(v.equals(MainActivity.layoutHotspot)){ //Hotspot
				menuSlide.showContent();
				goToFragment(HotspotFragment.TAG);
			}else if(v.equals(MainActivity.layoutAPropos)){ //A propos
				menuSlide.showContent();
				goToFragment(AProposFragment.TAG);
			}
		}
	};
	
	/**
	 * These are static, so fragments and other classes can reach the menu, header and views, and
	 * they point at the most recently created activity.
	 */
	public static SlidingMenu menuSlide; //Menu Slide
	public static RelativeLayout layoutRecherche, layoutFavoris, layoutEspacePro, layoutAPropos, layoutHotspot;
	public static TextView textRecherche, textFavoris, textEspacePro, textAPropos, textHotspot;
	public static HeaderFragment header;
	public static AppsPanel appsPanel;
	
	public static Resultat resultatToShare;
	public static Favoris favorisToShare;
	
	public static GPSTracker gpsTracker;
	
	/**
	 * Both start at 0.0, and nothing in this class updates them.
	 */
	public static double myLatitude = 0.0, myLongitude = 0.0;
	
	/**
	 * The lists and maps are created in initDonnees; arrayPublicites is not created there.
	 */
	public static ArrayList<Categorie> arrayCategorie;
	public static ArrayList<Resultat> arrayResultat;
	public static ArrayList<Resultat> arrayMagasinOfUser;
	public static ArrayList<User> arrayUsers;
	public static ArrayList<Favoris> arrayResultatFavoris;
	public static ArrayList<Publicite> arrayPublicites;
	public static ArrayList<Hotspot> arrayHotspot;
	public static ArrayList<Favoris> arrayHotspotUnread;
	
	public static Typeface typeHVThin, typeHVThinItalic;

	public static ImageView oiseauGauche, oiseauDroite;
	
	public static Animation animationFadeIn, animationFadeOut;
	
	public static Map<String, Integer> mapMessageUnread; //Hashmap contenant les pseudos des magasins ayant des messages non lu, et le nombre de messages
	public static Map<String, Integer> mapHotspotUnread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Since appsPanel is static, an activity created later reuses the AppsPanel made by the
		// first one.
		if(appsPanel==null){
			appsPanel = new AppsPanel(this.getWindow(), MainActivity.this);
		}
		
		APTextManager.setTextHashMap(this, Locale.getDefault().getLanguage());
		Log.d("DEV", "Locale "+Locale.getDefault().getLanguage());
		
		// configure the SlidingMenu
		menuSlide = new SlidingMenu(this);
		menuSlide.setMode(SlidingMenu.LEFT);
		// Active le drag du menu
        menuSlide.setSlidingEnabled(true);
		// Touches on the content do not pull the menu open, so it opens only when code asks for
		// it.
		menuSlide.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menuSlide.setShadowWidthRes(R.dimen.shadow_width);  
		menuSlide.setBehindOffsetRes(R.dimen.offset_width); 
		menuSlide.setFadeDegree(0.35f);
		menuSlide.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// The menu layout must be set before initView, which looks up the row views inside
		// menuSlide.
		menuSlide.setMenu(R.layout.layout_menu);
		menuSlide.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			
			// The fade animations they use are built by initAnimations below; the listeners run
			// only once the menu moves.
			public void onOpen() {
				oiseauDroite.setAnimation(animationFadeIn);
				oiseauGauche.setAnimation(animationFadeIn);
			}
		});
		
		menuSlide.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			
			public void onClose() {
				oiseauDroite.setAnimation(animationFadeOut);
				oiseauGauche.setAnimation(animationFadeOut);
			}
		});
		
		// Typefaces and animations are ready before any fragment is shown.
		initType();
		initAnimations();
		
		header = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_header); 
		
		initView();
		initContent();
		gestionListener();
	
		// Redirection vers la vue principale
		goToFragment(HomeFragment.TAG);
		
		// arrayCategorie is created just before the category request is sent, and the search click
		// handler above waits on this request.
		initDonnees();
		gpsTracker = new GPSTracker(this);
		
		// Runs on any change to prefs, but acts only when "PushMagasin" holds an ID other than
		// "-1".
		listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				Log.d("PREF", "pref changed");
				
				if(sharedPreferences.getString("PushMagasin", null)!=null && !sharedPreferences.getString("PushMagasin", null).equals("-1")){
					try{
						ServerRetreive.getNotif(MainActivity.this);
						
						MainActivity.this.popUpSimpleChoixDismissListener(MainActivity.this, APTextManager.stringForKey("message_push_recu"), APTextManager.stringForKey("general_voir"), APTextManager.stringForKey("general_annuler"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if(prefs.getString("PushMagasin", null)!=null)
									ServerRetreive.getMagasinById(MainActivity.this, ApplicationProject.getInstance(), prefs.getString("PushMagasin", null), true);
							}
						}, null, new DialogInterface.OnDismissListener() {
							// Removing "PushMagasin" when the popup closes triggers the listener
							// again, and it then finds null and shows nothing, so the popup
							// appears once per push.
							public void onDismiss(DialogInterface dialog) {
								prefs.edit().putString("PushMagasin", null).commit();
							}
						});
					}catch(Exception e){}
				}
			}
		};
		// The listener is kept in a field because SharedPreferences does not hold a strong
		// reference to it.
		prefs.registerOnSharedPreferenceChangeListener(listener);
	
		// An "id" extra in the launch intent opens that store at once, and clearing "PushMagasin"
		// afterwards keeps the listener from asking again.
		if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().getString("id")!=null){
			ServerRetreive.getMagasinById(this, ApplicationProject.getInstance(), getIntent().getExtras().getString("id"), true);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("PushMagasin", null);
			editor.putBoolean("id", false);
			editor.commit();
		}
	}

	private SharedPreferences.OnSharedPreferenceChangeListener listener;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  getMenuInflater().inflate(R.menu.menucontext, menu);
	  // The titles are set by position, so menucontext must list Facebook, Twitter and "other" in
	  // that order.
	  menu.getItem(0).setTitle(APTextManager.stringForKey("partage_facebook"));
	  menu.getItem(1).setTitle(APTextManager.stringForKey("partage_twitter"));
	  menu.getItem(2).setTitle(APTextManager.stringForKey("partage_autre"));
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	/*
	 * Appel dans l'activité principale pour une bonne gestion de la classe AppsPanel
	 * 
	 * */
	@Override
	protected void onResume() {
		appsPanel.launchLocation();
		super.onResume();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// The AppsPanel and Flurry sessions are closed only while the device is online, and any
		// error they raise is ignored.
		if(Utils.isOnline(this)) {
			try
			{
			AppsPanel.closeAppsPanel();
			FlurryAgent.onEndSession(this);
			} catch(Exception e) {
			}
		}
	}
	
	@Override
	public void onDestroy(){
		// The listener registered in onCreate goes with this activity.
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
		super.onDestroy();
	}
	
	private void initDonnees() {
		arrayCategorie = new ArrayList<Categorie>();
		ServerRetreive.getCategorieRequest(this, ApplicationProject.getInstance());
		
		arrayResultat = new ArrayList<Resultat>();
		arrayResultatFavoris = new ArrayList<Favoris>();
		arrayUsers = new ArrayList<User>();
		arrayMagasinOfUser = new ArrayList<Resultat>();
		
		mapMessageUnread = new HashMap<String, Integer>();
		arrayHotspotUnread = new ArrayList<Favoris>();
		mapHotspotUnread = new HashMap<String, Integer>();
		arrayHotspot = new ArrayList<Hotspot>();
	}
	
	private void initView() {
		layoutRecherche = (RelativeLayout) menuSlide.findViewById(R.id.layout_menu_recherche);
		layoutFavoris = (RelativeLayout) menuSlide.findViewById(R.id.layout_menu_favoris);
		layoutEspacePro = (RelativeLayout) menuSlide.findViewById(R.id.layout_menu_espace_pro);
		layoutHotspot = (RelativeLayout) menuSlide.findViewById(R.id.layout_menu_hotspot);
		layoutAPropos = (RelativeLayout) menuSlide.findViewById(R.id.layout_menu_a_propos);
		
		textRecherche = (TextView) menuSlide.findViewById(R.id.text_menu_recherche);
		textFavoris = (TextView) menuSlide.findViewById(R.id.text_menu_favoris);
		textEspacePro = (TextView) menuSlide.findViewById(R.id.text_menu_espace_pro);
		textHotspot = (TextView) menuSlide.findViewById(R.id.text_menu_hotspot);
		textAPropos = (TextView) menuSlide.findViewById(R.id.text_menu_a_propos);
		
		oiseauGauche = (ImageView) menuSlide.findViewById(R.id.image_menu_oiseau_gauche);
		oiseauDroite = (ImageView) findViewById(R.id.image_menu_oiseau_droite);
	}
	
	private void initContent() {
		textRecherche.setText(APTextManager.stringForKey("menu_recherche"));
		textFavoris.setText(APTextManager.stringForKey("menu_favoris"));
		textEspacePro.setText(APTextManager.stringForKey("menu_espace_pro"));
		textHotspot.setText(APTextManager.stringForKey("menu_hotspot"));
		textAPropos.setText(APTextManager.stringForKey("menu_a_propos"));
	}
	
	private void initType() {
		typeHVThin = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueThin.ttf");
		typeHVThinItalic = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueThinItalic.ttf");
	} 

	private void gestionListener() {
		layoutRecherche.setOnClickListener(myClickListener);
		layoutFavoris.setOnClickListener(myClickListener);
		layoutEspacePro.setOnClickListener(myClickListener);
		layoutHotspot.setOnClickListener(myClickListener);
		layoutAPropos.setOnClickListener(myClickListener);
	}
	
	/**
	  * Selection de l'item "facebook","twitter" ou "autre" au clic maintenue sur un item
	  * 
	  */
	public boolean onContextItemSelected(MenuItem item) {
		// The subject and body are always empty; only the Google Place ID, the reference and, for
		// "other", the element ID and title change.
		String objet = "";
		Spanned corps = new SpannableString("");
	    // A result waiting to be shared takes priority over a favourite; an item that is not one
	    // of the three clears that target and falls through to the default handling.
	    if(resultatToShare!=null){
	    	Partage partage = new Partage(ApplicationProject.getInstance(), MainActivity.this, String.valueOf(resultatToShare.getIdGooglePlace()), String.valueOf(resultatToShare.getReference()), objet, corps);
		    switch (item.getItemId()) {
		      case R.id.facebook:
		    	  partage.partageFacebook();
		    	  return true;
		      case R.id.twitter:
		    	  partage.partageTwitter();
		        return true;
		      case R.id.autre:
		    	  partage.partageAutre(resultatToShare.getIdElement(), resultatToShare.getTitre());
		        return true;
		      default:
		    	  resultatToShare=null;
		    }
	    }else if(favorisToShare!=null){
	    	Partage partage = new Partage(ApplicationProject.getInstance(), MainActivity.this, String.valueOf(favorisToShare.getIdGooglePlace()), String.valueOf(favorisToShare.getReference()), objet, corps);
		    switch (item.getItemId()) {
		      case R.id.facebook:
		    	  partage.partageFacebook();
		    	  return true;
		      case R.id.twitter:
		    	  partage.partageTwitter();
		        return true;
		      case R.id.autre:
		    	  partage.partageAutre(favorisToShare.getIdElement(), favorisToShare.getTitre());
		        return true;
		      default:
		    	  favorisToShare=null;
		    }
	    }
	    return super.onContextItemSelected(item);
	}
	
	private void initAnimations(){
		// Each animation rebuilds both of them when it ends, so the static fields point to fresh
		// objects before the menu next opens or closes.
		animationFadeIn = new AlphaAnimation(0.0f , 1.0f);
		animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				// The birds become visible when the fade-in starts, and setFillAfter keeps their
				// final opacity after each 800 ms animation.
				oiseauDroite.setVisibility(View.VISIBLE);
				oiseauGauche.setVisibility(View.VISIBLE);
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				initAnimations();
			}
		});
		animationFadeIn.setFillAfter(true);
		animationFadeIn.setDuration(800);
		animationFadeOut = new AlphaAnimation(1.0f , 0.0f);
		animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			 
			public void onAnimationEnd(Animation animation) {
				// They are hidden only after the fade-out ends, so they stay visible while they
				// fade.
				oiseauDroite.setVisibility(View.INVISIBLE);
				oiseauGauche.setVisibility(View.INVISIBLE);
				initAnimations();
			}
		});
		animationFadeOut.setFillAfter(true);
		animationFadeOut.setDuration(800);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent is not called, so getIntent still returns the first intent, and an "id" extra
		// that arrives here is not opened.
		Log.d("PUSH", "onNewIntent");
		super.onNewIntent(intent);
	}
}
