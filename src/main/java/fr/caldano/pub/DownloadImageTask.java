package fr.caldano.pub;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads one image off the UI thread and shows it in the given view when it is done.
 */
public class DownloadImageTask extends AsyncTask<String, Drawable,Drawable> {

    private boolean inPub=false;
    /**
     * Weak, so the task does not keep the view alive. If the view has been collected, the result
     * is dropped.
     */
    private final WeakReference<ImageView> imageViewReference;
    //map of image URLs and the drawables loaded from them
    private final static HashMap<String, Drawable> listImages=new HashMap<String, Drawable>();
    
    public DownloadImageTask(ImageView imageView) {        
        this.imageViewReference= new WeakReference<ImageView>(imageView);
    }
    
    public void setInPub(boolean bool){
    	this.inPub= bool;
    }
    
    @Override
    protected Drawable doInBackground(String... url) {
      //only the first url is loaded
      Drawable d= loadImageFromUrl(url[0]);
      // onProgressUpdate is empty, so this has no visible effect. The view is only updated in
      // onPostExecute.
      publishProgress(d);//progress update
      return d;//return result 
    }
    
    @Override
    /**
     *Override onProgressUpdate  
     *@param values
     */
    protected void onProgressUpdate(Drawable... values) {}
    
    @Override
    /**
     *After the background process is done, the image of the pub is set in a ImageView container.
     *ImageView have been stored in the constructor of the Async Task.
     */
    protected void onPostExecute(Drawable result) {
	 	if (imageViewReference != null) {
	        ImageView imageView= imageViewReference.get();
	        if (imageView != null) {
	        	// When nothing was loaded, the view keeps its current visibility and image.
	        	if (result != null)
	            {imageView.setVisibility(View.VISIBLE);
	            imageView.setImageDrawable(result);}
	        }
	    }
    }

    /**
     *
     *@param urlImage contains url of the image
     *@return the drawable for this url, or null if it could not be loaded
     */
    
    public Drawable loadImageFromUrl(String urlImage) {    	
    	Drawable result=null;
	    // The cache is static, shared by every task for the life of the process, and never
	    // emptied. Once a URL is stored it is not fetched again.
	    if (!listImages.containsKey(urlImage))
	    {
	    	URL url;
			try {
				url = new URL(urlImage);
		        InputStream is;
				try {
					is = url.openStream();
					Drawable dr= Drawable.createFromStream(is, "src");
					is.close();
					//the image is cached by its URL
	    	    	listImages.put(urlImage,dr);
					//The image is then displayed at the end of onPostExecution.
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
	    	  	// If the URL is malformed or the read fails, nothing was stored and this returns
	    	  	// null, so the next call tries again.
	    	  	result=listImages.get(urlImage);
	    }
	    else
	    {
	    	result=listImages.get(urlImage);
	    }
    	return result;
   }
}
