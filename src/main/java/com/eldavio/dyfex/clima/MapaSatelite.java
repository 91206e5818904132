/*
 * Shows an animated satellite image for the location held in ClimaInfo.LOCALIZACION, inside a
 * square sized from the screen width. onCreate sizes the layout, creates a MapaView of the same
 * size and starts one background download per frame slot. Each DownloadImageTask writes its bitmap
 * into the shared frames array. When the task for the last slot finishes, the array is handed to
 * the view, which is started and added to the layout. Touch events are passed straight to the
 * view.
 */
package com.eldavio.dyfex.clima;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eldavio.dyfex.R;
import com.eldavio.dyfex.clima.mapa_satelital.MapaView;

import java.io.InputStream;
import java.net.URL;

public class MapaSatelite extends Activity
	implements View.OnTouchListener
{
	private MapaView mv;
	private Display display;
	private int ancho;
	private int alto;
	private int zoom = 1000;
	private RelativeLayout layout;
	/**
	 * Three slots, one per download; their indices select frames 0, 3 and 6 of the requested
	 * animation.
	 */
	private Bitmap[] frames = new Bitmap[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapa_satelite);
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		// The square side is 95% of the screen width, so 1080 px gives 1026. The same value sizes
		// the layout, the view and the requested image width and height.
		ancho = (int)(display.getWidth() * 0.95);
		alto = display.getHeight();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ancho, ancho);
        layout = (RelativeLayout) findViewById(R.id.mapaLayout);
        layout.setLayoutParams(layoutParams);
        mv = new MapaView(this,ancho,ancho);
        
        for(int i=0;i<frames.length;i++)
        {
        	// The URL combines the API key, the shared location, the square size, zoom as the
        	// radius and frame i*3.
        	new DownloadImageTask(i).execute("http://api.wunderground.com/api/" + ClimaInfo.WU_API_KEY + "/satellite/q/"+ClimaInfo.LOCALIZACION+".png?basemap=1&timelabel=1&timelabel.x=10&timelabel.y=20&num=8&delay=40&width="+ancho+"&height="+ancho+"&radius="+zoom+"&frame="+(i*3));
        }
	}
	
	public void atras(View v)
	{
		finish();
	}
	
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        private int frame;

        public DownloadImageTask(int frm) {
        	frame = frm;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            // Stays null when opening or decoding fails, so that slot of frames then holds null.
            Bitmap mIcon11 = null;
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) 
        {
        	// aqui llegan los frames
        	frames[frame] = result;
        	
        	// cuando se haya cargado el ultimo frame...
        	if(frame == frames.length-1)
        	{
	        	// enviar array de imagenes al view
	        	// agregar el view al layout
	        	
	        	mv.setFrames(frames);
	    		// Reached only when the task for the last index completes; the view is attached to
	    		// the layout only here.
	    		mv.start();
	    		layout.addView(mv);
        	}
        }
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		mv.onTouchEvent(event);
		// Returning false leaves the event unconsumed after forwarding it to the map view.
		return false;
	}
	
	
	
}
