package fr.caldano.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.brasalix.app.R;

import fr.caldano.APConfiguration;
import fr.caldano.AppsPanel;
import fr.caldano.stats.APStats;
import fr.caldano.textmanager.APTextManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Activité de démo simple permettant une utilisation de l'AppsPanel
 * 
 */
@APConfiguration(appName="YOUR_APP_NAME",appkey="YOUR_APP_KEY")
public class DemoAppsPanelActivity extends Activity {

    private static AppsPanel appsPanel;
	private Map<String, String> param = new HashMap<String, String>();

    /**
     * Initialise l'AppsPanel et initialise toutes les données du panel
     * Permet d'enregistrer les actions dans le module de statistiques.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom);
      
        // Static, so the panel is built once per process, not on each recreation of the activity.
        if(appsPanel==null) appsPanel = new AppsPanel(this.getWindow(), this);        
        // Loads the text map; the server download it starts runs in the background, so the local
        // file or asset is read first.
        testTextManager();   
      
     
        AppsPanel.getBaseUrl("test", param, "base64");        
        Log.i("URL BASE", AppsPanel.getBaseUrl("test", param, "base64"));
         
        //statistiques
    	APStats.registerEventInAppsPanel(this,"action1");
    	APStats.registerEventInAppsPanel(this,"action2");
    	APStats.registerEventInAppsPanel(this,"action3");
    	
    	// The second call records "vue1" as the old view, chaining the path vue1 to vue2.
    	APStats.registerPathInAppsPanel(this,"vue1","change view");
        APStats.registerPathInAppsPanel(this,"vue2","change view");
  }
    
    
    private void testTextManager(){
    	//Permet la récupération et l'enregistrement des langues disponibles
    	APTextManager.setTextHashMap(this,"fr");
    	
    	//lecture d'un mot clé
    	Log.i("TEXT MANAGER", "key="+APTextManager.stringForKey("keytest"));
    }


    @Override
    protected void onResume() {
        super.onResume();
       
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// fermeture de l'AppsPanel
    	AppsPanel.closeAppsPanel();
    }
}
