/*
 * Shows the detail screen for one place and lets the user report it, open its map, share it, zoom
 * its picture and add or remove it as a favourite. onCreateView picks the place from one of four
 * static lists in MainActivity, chosen by which index argument is present, and stores it in the
 * static field resultat. initViews, initContent, initDerniersMessages and gestionListener then run
 * in that order: bind views, fill them, request the latest messages, attach one click listener.
 * The static majDerniersMessages reads arrayDerniersMessages and adds one thumbnail per message to
 * the static row; it relies on static fields set by the latest instance.
 */
package com.brasalix.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasalix.app.ApplicationProject;
import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.ZoomActivity;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.network.ServerRetreive;
import com.brasalix.app.objects.DerniersMessages;
import com.brasalix.app.objects.Favoris;
import com.brasalix.app.objects.Resultat;
import com.brasalix.app.widjets.CustomScrollView;
import com.brasalix.app.widjets.FillWidthImageView;
import com.brasalix.app.widjets.HelveticaNeueLightTextview;
import com.brasalix.app.widjets.HelveticaNeueMediumTextview;
import com.brasalix.app.widjets.HelveticaNeueThinItalicTextview;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import fr.caldano.textmanager.APTextManager;

import java.util.ArrayList;

/**
 * Many fields are static so the static methods majDerniersMessages and lancerPopup can reach them
 * without an instance; each new instance overwrites them in onCreateView and initViews.
 */
public class ResultatDetailFragment extends Fragment{

	/**
	 * Public so other screens can name this fragment, the same way this one names
	 * SignalementFragment.TAG and MapFragment.TAG.
	 */
	public static String TAG = "ResultatDetailFragment";
	/**
	 * Shared by all instances. onCreateView only replaces it when an argument matches a list
	 * entry, so with no match it keeps the place shown before.
	 */
	public static Resultat resultat;
	/**
	 * Set in every onCreateView and used as the Context by the static methods; while it is null,
	 * majDerniersMessages does nothing.
	 */
	public static Activity activityThis;
	private View view;

	private FillWidthImageView imageBrasaLix,imageMap;
	private LinearLayout linearBrasaLix,layoutPartager,layoutFavoris;
	private ImageView imageItem,imageFavoris,imagePartager;
	private HelveticaNeueMediumTextview nbFans,codePostal;
	private HelveticaNeueLightTextview titreHoney,descriptionTitre,description,signalerAbus;
	private HelveticaNeueThinItalicTextview nomRue,telephone,siteWeb;
	/**
	 * Static so majDerniersMessages can make the heading visible once a message is added.
	 */
	private static HelveticaNeueThinItalicTextview derniersMessages;
	private TextView textFavoris,textPartage;
	private CustomScrollView scrollviewHorizontale;
	/**
	 * Row that majDerniersMessages fills with message thumbnails; it points to the view of the
	 * latest created instance.
	 */
	private static LinearLayout linearScrollView;
	/**
	 * Hidden when the message list is empty or when a thumbnail image finishes loading.
	 */
	private static ProgressBar progressBar;
	/**
	 * Replaced by an empty list in initDerniersMessages; majDerniersMessages and its delayed
	 * callbacks read it by index.
	 */
	public static ArrayList<DerniersMessages> arrayDerniersMessages;
	/**
	 * Index into whichever list supplied resultat. The report and map handlers read the argument
	 * keys again to know which list it belongs to.
	 */
	private int positionInListe = 0;
	/**
	 * fan and fans are the singular and plural labels; the EnAttente pair is used when
	 * getBrasaLix() is not "1". fanToSend is a field so the delete-confirmation callback can
	 * read a value chosen before the dialog opens.
	 */
	private String fan,fans,fanToSend,fanEnAttente,fansEnAttente;
	
	public ResultatDetailFragment(){
		// Starts empty rather than null, so it holds a string before the first delete
		// confirmation.
		fanToSend = "";
	}
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		 	view = inflater.inflate(R.layout.fragment_resultat_detail, container, false);	    	        
	        
		 	activityThis  = getActivity();
	        // The four keys are tested in this order and every match overwrites resultat, so if
	        // several keys are present the last matching one decides the place. The first two
	        // branches index their lists without a bounds check.
	        if(getArguments().getInt("position", -1) != -1){
	        	positionInListe = getArguments().getInt("position");
	        	Log.d("DEV", "position "+positionInListe + " "+ MainActivity.arrayResultat.get(positionInListe).getTitre());
	        	resultat = MainActivity.arrayResultat.get(positionInListe);
	        }
	        if(getArguments().getInt("positionEspacePro", -1) != -1){
	        	positionInListe = getArguments().getInt("positionEspacePro");
	        	resultat = MainActivity.arrayMagasinOfUser.get(positionInListe);
	        }
	        if(getArguments().getInt("positionFavoris", -1) != -1){
	        	positionInListe = getArguments().getInt("positionFavoris");
	        	// An index beyond the list, or a null list, leaves resultat as it was.
	        	if(MainActivity.arrayResultatFavoris != null && positionInListe < MainActivity.arrayResultatFavoris.size() ){
	        		Log.d("DEV", "position "+positionInListe + " "+ MainActivity.arrayResultatFavoris.get(positionInListe).getTitre());
		        	Favoris f = MainActivity.arrayResultatFavoris.get(positionInListe);
		        	
		        	// Copies each field of the Favoris entry into a new Resultat so the rest of
		        	// the screen handles a single type. Later changes to the count or favourite
		        	// flag go to this new object, not to the list entry.
		        	resultat = new Resultat();
		        	resultat.setCodePostal(f.getCodePostal());
		        	resultat.setBrasaLix(f.getBrasaLix());
		        	resultat.setDepartement(f.getDepartement());
		        	resultat.setDescription(f.getDescription());
		        	resultat.setFavoris(f.getFavoris());
		        	resultat.setIdElement(f.getIdElement());
		        	resultat.setIdGooglePlace(f.getIdGooglePlace());
		        	resultat.setLat(f.getLat());
		        	resultat.setLng(f.getLng());
		        	resultat.setNbFavoris(f.getNbFavoris());
		        	resultat.setPays(f.getPays());
		        	resultat.setPicture(f.getPicture());
		        	resultat.setReference(f.getReference());
		        	resultat.setRue(f.getRue());
		        	resultat.setTel(f.getTel());
		        	resultat.setThumb(f.getThumb());
		        	resultat.setTitre(f.getTitre());
		        	resultat.setToken(f.getToken());
		        	resultat.setVille(f.getVille());
		        	resultat.setWebsite(f.getWebsite());
	        	}	        	
	        }
	        if(getArguments().getInt("positionHotspot", -1) != -1){
	        	positionInListe = getArguments().getInt("positionHotspot");
	        	if(MainActivity.arrayHotspotUnread != null && positionInListe < MainActivity.arrayHotspotUnread.size()){
	        		Log.d("DEV", "position "+positionInListe + " "+ MainActivity.arrayHotspotUnread.get(positionInListe).getTitre());
		        	Favoris f = MainActivity.arrayHotspotUnread.get(positionInListe);
		        	
		        	// Same field copy as for favourites, taken from the unread hotspot list.
		        	resultat = new Resultat();
		        	resultat.setCodePostal(f.getCodePostal());
		        	resultat.setBrasaLix(f.getBrasaLix());
		        	resultat.setDepartement(f.getDepartement());
		        	resultat.setDescription(f.getDescription());
		        	resultat.setFavoris(f.getFavoris());
		        	resultat.setIdElement(f.getIdElement());
		        	resultat.setIdGooglePlace(f.getIdGooglePlace());
		        	resultat.setLat(f.getLat());
		        	resultat.setLng(f.getLng());
		        	resultat.setNbFavoris(f.getNbFavoris());
		        	resultat.setPays(f.getPays());
		        	resultat.setPicture(f.getPicture());
		        	resultat.setReference(f.getReference());
		        	resultat.setRue(f.getRue());
		        	resultat.setTel(f.getTel());
		        	resultat.setThumb(f.getThumb());
		        	resultat.setTitre(f.getTitre());
		        	resultat.setToken(f.getToken());
		        	resultat.setVille(f.getVille());
		        	resultat.setWebsite(f.getWebsite());
	        	}	        	
	        }
	        // Order matters: the next three methods use the view fields and label strings set by
	        // initViews, and initContent sets the texts that the listeners later compare against.
	        initViews();
	        initContent();
	        initDerniersMessages();
	        gestionListener();
	        
		    return view;
	    }
	    
	 @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	    }
	 
	 
		@Override
		public void onSaveInstanceState(Bundle outState) {
			// Nothing extra is saved; a recreated screen gets its place again from the arguments
			// and the static lists.
			super.onSaveInstanceState(outState);
		}
	    
	    private void initViews(){    	
	    	linearBrasaLix = (LinearLayout) view.findViewById(R.id.layout_resultat_detail_brasalix);
	    	imageBrasaLix = (FillWidthImageView) view.findViewById(R.id.image_resultat_detail_brasalix);
	    	imageItem = (ImageView) view.findViewById(R.id.image_resultat_detail_image);
	    	imageFavoris = (ImageView) view.findViewById(R.id.image_resultat_detail_favoris);
	    	imagePartager = (ImageView) view.findViewById(R.id.image_resultat_detail_partage);
	    	textFavoris = (TextView) view.findViewById(R.id.text_resultat_detail_favoris);
	    	layoutFavoris = (LinearLayout) view.findViewById(R.id.layout_resultat_detail_favoris);
	    	layoutPartager = (LinearLayout) view.findViewById(R.id.layout_resultat_detail_partage);
	    	nbFans = (HelveticaNeueMediumTextview) view.findViewById(R.id.text_resultat_detail_fans);
	    	titreHoney = (HelveticaNeueLightTextview) view.findViewById(R.id.text_resultat_detail_titre);
	    	nomRue = (HelveticaNeueThinItalicTextview) view.findViewById(R.id.text_resultat_detail_rue);
	    	codePostal = (HelveticaNeueMediumTextview) view.findViewById(R.id.text_resultat_detail_cp);
	    	telephone = (HelveticaNeueThinItalicTextview) view.findViewById(R.id.text_resultat_detail_tel);
	    	siteWeb = (HelveticaNeueThinItalicTextview) view.findViewById(R.id.text_resultat_detail_site_web);
	    	derniersMessages = (HelveticaNeueThinItalicTextview) view.findViewById(R.id.text_resultat_detail_dernier_messages);
	    	descriptionTitre = (HelveticaNeueLightTextview) view.findViewById(R.id.text_resultat_detail_description_titre);
	    	description = (HelveticaNeueLightTextview) view.findViewById(R.id.text_resultat_detail_description_contenu);
	    	signalerAbus = (HelveticaNeueLightTextview) view.findViewById(R.id.text_resultat_detail_signaler);	    	
	    	imageMap = (FillWidthImageView) view.findViewById(R.id.image_resultat_detail_map);
	    	textPartage = (TextView) view.findViewById(R.id.text_resultat_detail_share);
	    	scrollviewHorizontale = (CustomScrollView) view.findViewById(R.id.scrollView_horizontale_resultat_detail);
	    	linearScrollView = (LinearLayout) view.findViewById(R.id.layout_derniers_messages_resultat_detail);
	    	progressBar = (ProgressBar) view.findViewById(R.id.progressbar_resultat_detail);
	    	// Labels carry a leading space so they can be appended straight to the count, for
	    	// example "3" plus " fans".
	    	fan = " "+APTextManager.stringForKey("recherche_resultat_fan");
	    	fans = " "+APTextManager.stringForKey("recherche_resultat_fans");
	    	fanEnAttente = " "+APTextManager.stringForKey("recherche_resultat_fan_en_attente");
	    	fansEnAttente = " "+APTextManager.stringForKey("recherche_resultat_fans_en_attente");
	    }
	    
	    private void initContent(){
	    	descriptionTitre.setText(APTextManager.stringForKey("resultats_description"));
	    	derniersMessages.setText(APTextManager.stringForKey("resultats_derniers_messages"));
	    	signalerAbus.setText(APTextManager.stringForKey("resultats_signaler"));
	    	textFavoris.setText(APTextManager.stringForKey("resultats_favoris_ajouter"));
	    	// Default labels are set even when resultat is null, so the screen is never left with
	    	// blank captions.
	    	textPartage.setText(APTextManager.stringForKey("resultats_share"));
	    	// With no resultat, only the static labels are set, and initDerniersMessages sends no
	    	// request.
	    	if(resultat != null){
	    		// These two requests go out every time the view is created, including when the
	    		// user comes back to this screen.
	    		ServerRetreive.setUnread(getActivity(), ApplicationProject.getInstance(), resultat.getIdGooglePlace());
	    		ServerRetreive.getNotif(getActivity());
		    	// getBrasaLix equal to "1" shows the badge and the confirmed labels; any other
		    	// value hides the badge but keeps its space (INVISIBLE) and uses the waiting
		    	// labels.
		    	if(resultat.getBrasaLix().equals("1")){
		    		imageBrasaLix.setVisibility(View.VISIBLE);
		    		nbFans.setSelected(true);		    		
		    		// The count is compared as a string: "0" and "1" give the singular label ("1
		    		// fan"), anything else the plural ("5 fans").
		    		if(resultat.getNbFavoris().equals("0") || resultat.getNbFavoris().equals("1"))
		    			nbFans.setText(resultat.getNbFavoris()+fan);
		    		else
		    			nbFans.setText(resultat.getNbFavoris()+fans);
		    	}
		    	else{
		    		imageBrasaLix.setVisibility(View.INVISIBLE);
		    		nbFans.setSelected(false);
		    		if(resultat.getNbFavoris().equals("0") || resultat.getNbFavoris().equals("1"))
		    			nbFans.setText(resultat.getNbFavoris()+fanEnAttente);
		    		else
		    			nbFans.setText(resultat.getNbFavoris()+fansEnAttente);
		    	}
		    	ImageLoader.getInstance().displayImage(resultat.getThumb(), imageItem);
	    		// The selected state set here is what the click handler reads later to choose
	    		// between removing and adding the favourite.
	    		if(resultat.getFavoris().equals("1")){
	    			imageFavoris.setSelected(true);
	    			textFavoris.setText(APTextManager.stringForKey("resultats_favoris_supprimer"));
	    			
	    			
	    		}
	    		else{
	    			imageFavoris.setSelected(false);
	    			textFavoris.setText(APTextManager.stringForKey("resultats_favoris_ajouter"));
	    			
	    		}
	    		titreHoney.setText(resultat.getTitre());
		    	nomRue.setText(resultat.getRue());
		    	codePostal.setText(resultat.getCodePostal()+" "+resultat.getDepartement());
		    	
		    	// An empty phone number hides the view, so it cannot be tapped to dial nothing.
		    	if(!resultat.getTel().equals("")){
		    		telephone.setText(resultat.getTel());
		    		telephone.setVisibility(View.VISIBLE);
	    		}
	    		else{
	    			telephone.setVisibility(View.GONE);
	    		}
		    	
		    	// Same rule for the website: hidden when empty, so no link is opened without an
		    	// address.
		    	if(!resultat.getWebsite().equals("")){
	    			siteWeb.setText(resultat.getWebsite());	
	    			siteWeb.setVisibility(View.VISIBLE);
	    		}
		    	else{
		    		siteWeb.setVisibility(View.GONE);
		    	}
	    			
	    		// Stays hidden until majDerniersMessages adds at least one thumbnail.
	    		derniersMessages.setVisibility(View.GONE);
	    		
	    		if(resultat.getDescription().equals("")){
	    			descriptionTitre.setVisibility(View.GONE);
	    			description.setVisibility(View.GONE);
	    		}
	    		else{
	    			descriptionTitre.setVisibility(View.VISIBLE);
	    			description.setVisibility(View.VISIBLE);
	    			// The description is stored as HTML and rendered with its markup rather than
	    			// shown as raw tags.
	    			description.setText(Html.fromHtml(resultat.getDescription()));
	    		}
	    	}
	    }
	    
	    
	    private void initDerniersMessages(){
	    	// Emptied before the request so messages of a previously shown place are not listed
	    	// again.
	    	arrayDerniersMessages = new ArrayList<DerniersMessages>();
	    	if(resultat != null)
	    		ServerRetreive.getDerniersMessages(getActivity(), ApplicationProject.getInstance(), resultat.getIdGooglePlace(), linearScrollView);
	    } 		
	    
	    private void gestionListener(){
	    	// All taps go to a single listener that tells the views apart by identity.
	    	siteWeb.setOnClickListener(myClickListener);
	    	telephone.setOnClickListener(myClickListener);
	    	signalerAbus.setOnClickListener(myClickListener);
	    	imageMap.setOnClickListener(myClickListener);
	    	layoutPartager.setOnClickListener(myClickListener);
	    	layoutFavoris.setOnClickListener(myClickListener);
	    	imageItem.setOnClickListener(myClickListener);
	    	
	    }
	    
	    private View.OnClickListener myClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// View does not override equals, so these comparisons match the exact view
				// instance.
				if(v.equals(siteWeb)){
					((BaseActivity)getActivity()).goToWebSite(getActivity(),resultat.getWebsite());
				}
				else if(v.equals(telephone)){
					((BaseActivity)getActivity()).telephoneTo(getActivity(),resultat.getTel());
				}
				else if(v.equals(signalerAbus)){
					// The reported id is read again from the list entry at positionInListe. Here
					// the first key present picks the list, and the id is prefixed with an empty
					// string to turn it into a String.
					if(getArguments().getInt("position", -1) != -1){
						Bundle b = new Bundle();
						b.putString("id_magasin", ""+MainActivity.arrayResultat.get(positionInListe).getIdGooglePlace());
						((BaseActivity)getActivity()).goToFragmentWithBundle(SignalementFragment.TAG, b);
					}
					else if(getArguments().getInt("positionEspacePro", -1) != -1){
						Bundle b = new Bundle();
						b.putString("id_magasin", ""+MainActivity.arrayMagasinOfUser.get(positionInListe).getIdGooglePlace());
						((BaseActivity)getActivity()).goToFragmentWithBundle(SignalementFragment.TAG, b);
					}
					else if(getArguments().getInt("positionFavoris", -1) != -1){
						Bundle b = new Bundle();
						b.putString("id_magasin", ""+MainActivity.arrayResultatFavoris.get(positionInListe).getIdGooglePlace());
						((BaseActivity)getActivity()).goToFragmentWithBundle(SignalementFragment.TAG, b);
					}
					else if(getArguments().getInt("positionHotspot", -1) != -1){
						Bundle b = new Bundle();
						b.putString("id_magasin", ""+MainActivity.arrayHotspotUnread.get(positionInListe).getIdGooglePlace());
						((BaseActivity)getActivity()).goToFragmentWithBundle(SignalementFragment.TAG, b);
					}
				}
				else if(v.equals(imageMap)){
					// The position is sent as a string under the same key it arrived with, so the
					// map screen can look up the same list entry.
					if(getArguments().getInt("position", -1) != -1){
						Bundle b = new Bundle();
						b.putString("position", ""+positionInListe);
						((BaseActivity)getActivity()).goToFragmentWithBundle(MapFragment.TAG, b);
					}
					else if(getArguments().getInt("positionEspacePro", -1) != -1){
						Bundle b = new Bundle();
						b.putString("positionEspacePro", ""+positionInListe);
						((BaseActivity)getActivity()).goToFragmentWithBundle(MapFragment.TAG, b);
					}
					else if(getArguments().getInt("positionFavoris", -1) != -1){
						Bundle b = new Bundle();
						b.putString("positionFavoris", ""+positionInListe);
						((BaseActivity)getActivity()).goToFragmentWithBundle(MapFragment.TAG, b);
					}
				}
				else if(v.equals(layoutFavoris)){
					// Selected means the place is already a favourite: removal asks for
					// confirmation first, while adding happens at once. Both paths need
					// testConnexion to succeed.
					if(imageFavoris.isSelected()){
						if(((BaseActivity)getActivity()).testConnexion()){
							// The label is chosen for the count after removal: "1" or "2" drops to
							// 0 or 1 and takes the singular label; "5" drops to 4 and takes the
							// plural. It is stored in the field because the dialog callback runs
							// later.
							if(resultat.getBrasaLix().equals("1")){
					    		if(resultat.getNbFavoris().equals("1") || resultat.getNbFavoris().equals("2"))
					    			fanToSend = fan;
					    		else
					    			fanToSend = fans;
					    	}
					    	else{
					    		if(resultat.getNbFavoris().equals("1") || resultat.getNbFavoris().equals("2"))
					    			fanToSend = fanEnAttente;
					    		else
					    			fanToSend = fansEnAttente;
					    	}
							((BaseActivity)getActivity()).popUpSimpleChoix(getActivity(), APTextManager.stringForKey("message_supprimer_favoris"),APTextManager.stringForKey("general_non"),APTextManager.stringForKey("general_oui"), null, new DialogInterface.OnClickListener() {
					            @Override
					            public void onClick(DialogInterface dialog, int which) {
					            	// nbFans, the count before the change and the chosen label are
					            	// handed to the request together.
					            	ServerRetreive.delFavoris(getActivity(), ApplicationProject.getInstance(), resultat.getIdGooglePlace(), resultat.getReference(), nbFans, Integer.parseInt(resultat.getNbFavoris()),fanToSend);
					            	// Local count drops by one, for example "3" becomes "2";
					            	// Integer.parseInt throws if the stored count is not a plain
					            	// integer.
					            	resultat.setNbFavoris(""+(Integer.parseInt(resultat.getNbFavoris())-1));
					            	resultat.setFavoris("0");
					            	imageFavoris.setSelected(false);
					    			textFavoris.setText(APTextManager.stringForKey("resultats_favoris_ajouter"));
					    			
					            }
					        });
						}
			    	}
					else{
						// On the add path the icon and label change before the request is sent.
						if(((BaseActivity)getActivity()).testConnexion()){
							imageFavoris.setSelected(true);
			    			textFavoris.setText(APTextManager.stringForKey("resultats_favoris_supprimer"));
			    			// A local variable shadows the field here; no callback waits, so the
			    			// value is used immediately.
			    			String fanToSend;
					    	if(resultat.getBrasaLix().equals("1")){
					    		// Also chosen for the count after the change: "0" becomes 1 and
					    		// takes the singular label, "1" becomes 2 and takes the plural.
					    		if(resultat.getNbFavoris().equals("0"))
					    			fanToSend = fan;
					    		else
					    			fanToSend = fans;
					    	}
					    	else{
					    		if(resultat.getNbFavoris().equals("0"))
					    			fanToSend = fanEnAttente;
					    		else
					    			fanToSend = fansEnAttente;
					    	}
							ServerRetreive.addFavoris(getActivity(), ApplicationProject.getInstance(), resultat.getIdGooglePlace(), resultat.getReference(), nbFans, Integer.parseInt(resultat.getNbFavoris()),fanToSend);
							// Local count rises by one, for example "4" becomes "5", so a later
							// removal starts from the new value.
							resultat.setNbFavoris(""+(Integer.parseInt(resultat.getNbFavoris())+1));
							resultat.setFavoris("1");
			    			((BaseActivity)getActivity()).popUpSimpleOk(getActivity(), APTextManager.stringForKey("message_ajout_favoris"));
						}
					}
				}
				else if(v.equals(layoutPartager)){
					// Set before the menu opens, so whatever handles the chosen menu item can read
					// the place from MainActivity.resultatToShare.
					MainActivity.resultatToShare = resultat;
					
					// Android opens a context menu only for a view registered with
					// registerForContextMenu, so registration must come before openContextMenu.
					registerForContextMenu(v);
					((MainActivity) getActivity()).openContextMenu(v);
				}
				
				else if(v.equals(imageItem)){
					// The intent is built every time but started only when there is a picture
					// address; FLAG_ACTIVITY_CLEAR_TOP reuses an existing ZoomActivity in the task
					// instead of stacking another one.
					Intent i = new Intent();
					i.setClass(getActivity(), ZoomActivity.class);
					i.putExtra("url",resultat.getPicture());
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					if(!resultat.getPicture().equals("")){
						getActivity().startActivity(i);
					}
				}
			}
		};
		
		/**
		 * Adds one tappable thumbnail per entry of arrayDerniersMessages to the row. Each image
		 * loads asynchronously; when it arrives the message text is laid over it. Thumbnails keep
		 * list order whatever order their images load in, because each slot is added before its
		 * image.
		 */
		public static void majDerniersMessages(){
			if(activityThis != null){
				// With no messages no load callback will ever fire, so the spinner must be hidden
				// here.
				if(arrayDerniersMessages == null || arrayDerniersMessages.size() == 0){
					progressBar.setVisibility(View.GONE);
				}
				for(int i = 0 ; i < arrayDerniersMessages.size() ; i++){
					Log.d("DEV", "majDerniersMessages "+arrayDerniersMessages.size());
					
					// Final copy of the loop index so the load and click callbacks each keep their
					// own entry.
					final int itemI = i;
					final RelativeLayout layout = new RelativeLayout(activityThis);
				    final FillWidthImageView image = new FillWidthImageView(activityThis);
				    final HelveticaNeueThinItalicTextview mess = new HelveticaNeueThinItalicTextview(activityThis);
				    
				    // The image is a size_70 square with 2-pixel side margins; the same params are
				    // reused when the image is added to its layout.
				    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(activityThis.getResources().getDimensionPixelSize(R.dimen.size_70), activityThis.getResources().getDimensionPixelSize(R.dimen.size_70));
					params.setMargins(2, 0, 2, 0);   
					image.setLayoutParams(params);
					
					
					
					String uri = arrayDerniersMessages.get(i).getThumb();
					Log.d("DEV", "uriBefore "+uri);
					// without an image URL in the thumb, show the placeholder picture
					if(!uri.contains("img=http")){
						uri = activityThis.getString(R.string.placeholder_resultat_url);
						Log.d("DEV", "uri "+uri);
					}
					// loadImage only returns a bitmap, so the callback sets it on the image itself
					// and hides the spinner when the first image is ready.
					ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {	
							progressBar.setVisibility(View.GONE);
							image.setImageBitmap(loadedImage);
							// A separate, smaller size_50 square centred in the parent, which
							// places the text over the middle of the thumbnail.
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(activityThis.getResources().getDimensionPixelSize(R.dimen.size_50), activityThis.getResources().getDimensionPixelSize(R.dimen.size_50));
					    	params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					    	mess.setText(arrayDerniersMessages.get(itemI).getDescription());
					    	mess.setGravity(Gravity.CENTER);
					    	mess.setTextColor(Color.WHITE);
							mess.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
							// One line of white 12sp text, cut with an ellipsis at the end when
							// too long.
							mess.setLines(1);
							mess.setEllipsize(TextUtils.TruncateAt.END);
							layout.addView(mess,params);
							mess.setLayoutParams(params);
							
						}
					});
					
					
					// The layout wraps its content so each slot is only as wide as its 70-pixel
					// image plus margins.
					layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					layout.addView(image,params);
					
					
					// The message is read from the static list when the slot is tapped, not when
					// it is built.
					layout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							DerniersMessages m = arrayDerniersMessages.get(itemI);
							lancerPopup(m);
							
						}
					});
										
					// Made visible on every added item; at least one item is needed for the
					// heading to show.
					derniersMessages.setVisibility(View.VISIBLE);
					linearScrollView.addView(layout);
					
				}
			}
		}
		
		/**
		 * Opens a dialog with the message's thumbnail, title, date and description. Tapping the
		 * background dismisses it, tapping the image opens the zoom screen when there is a
		 * picture, and touching outside or pressing back also closes it.
		 */
		private static void lancerPopup(final DerniersMessages m){
			final Dialog dialogReponse = new Dialog(activityThis,R.style.Dialog_Chargement);
			dialogReponse.setContentView(R.layout.popup_detail_messages);
			
			RelativeLayout layout = (RelativeLayout) dialogReponse.findViewById(R.id.layout_popup_detail_messages);
			ImageView image = (ImageView) dialogReponse.findViewById(R.id.image_popup_detail_messages_image);
			FillWidthImageView imagePartagerPopup = (FillWidthImageView) dialogReponse.findViewById(R.id.image_popup_detail_messages_partager);
			HelveticaNeueLightTextview title = (HelveticaNeueLightTextview) dialogReponse.findViewById(R.id.text_popup_detail_messages_titre);
			HelveticaNeueLightTextview datePopup = (HelveticaNeueLightTextview) dialogReponse.findViewById(R.id.text_popup_detail_messages_date);
			HelveticaNeueLightTextview descriptionPopup = (HelveticaNeueLightTextview) dialogReponse.findViewById(R.id.text_popup_detail_messages_description_contenu);
			
			// If the root layout is not found, the views are left unfilled and without listeners,
			// yet the dialog below is still shown.
			if(layout != null){
				ImageLoader.getInstance().displayImage(m.getThumb(), image);
				title.setText(m.getTitre());
				datePopup.setText(m.getDate());
				descriptionPopup.setText(m.getDescription());
				
				layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogReponse.dismiss();
					}
				});
				
				// Same rule as for the place picture: the zoom screen opens only when the message
				// has a picture address.
				image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(activityThis, ZoomActivity.class);
						i.putExtra("url",m.getPicture());
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						if(!m.getPicture().equals("")){
							activityThis.startActivity(i);
						}
					}
				});
				
			}
			 // Set on every path, so the dialog can always be closed with back or a touch outside
			 // it, even without the inner listeners.
			 dialogReponse.setCancelable(true);
			 dialogReponse.setCanceledOnTouchOutside(true);
			 dialogReponse.show();
		}
	
}
