/*
 * Shows one page of a tutorial pager, with the page chosen by an integer stored in the fragment
 * arguments. init creates the fragment and stores the index. onCreate reads the index back, and
 * onCreateView sets a matching image and text for pages 0 to 13. Page 14 shows the terms image and
 * starts the Terminos background task. That task posts a form request to the server and, on
 * success, writes the response body into the text view kept in tv_terms.
 */
package com.eldavio.dyfex.extras;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldavio.dyfex.R;
import com.eldavio.dyfex.serviciosweb.DatosServidor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ImageFragment extends Fragment{

	/**
	 * Static, so it holds only the instance made by the latest init call across all pages.
	 */
	static Fragment fragment = null;
	int fragVal;
	TextView tv_terms;

	//This method init the fragment and then return the new instance of the Fragment
	public static ImageFragment init(int val) {
		ImageFragment truitonFrag = new ImageFragment();
		fragment = truitonFrag;

		Bundle args = new Bundle();
		args.putInt("val", val);
		truitonFrag.setArguments(args);

		return truitonFrag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fragment created without init has no arguments and shows page 1.
		fragVal = getArguments() != null ? getArguments().getInt("val") : 1;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View layoutView = inflater.inflate(R.layout.fragment_slave01,
				container, false); 

		View img = layoutView.findViewById(R.id.icon);
		View tv = layoutView.findViewById(R.id.txtDescription);
		// Kept as a field so the terms task can write the downloaded text after onCreateView has
		// returned.
		tv_terms = (TextView) tv;

		// Indexes outside 0 to 14 leave the image and text as the layout defines them.
		if(fragVal==0){
			((ImageView) img).setImageResource(R.drawable.tutorial_inicio);
			((TextView) tv).setText(getString(R.string.tutorial_pagina_1));
		}else if(fragVal==1){
			((ImageView) img).setImageResource(R.drawable.tutorial_home);
			((TextView) tv).setText(getString(R.string.tutorial_pagina_2));
		}else if(fragVal==2){
			((ImageView) img).setImageResource(R.drawable.tutorial_home_caja);
			((TextView) tv).setText(getString(R.string.tutorial_pagina_3));
		}else if(fragVal==3){
			((ImageView) img).setImageResource(R.drawable.tutorial_grafica);
			((TextView) tv).setText(getString(R.string.tutorial_pagina_4));
		}else if(fragVal==4){
			((ImageView) img).setImageResource(R.drawable.tutorial_precios);
			((TextView) tv).setText(getString(R.string.tutorial_pagina_5));
		}else if(fragVal==5){
			((ImageView) img).setImageResource(R.drawable.tutorial_clima);
			((TextView) tv).setText(getString(R.string.tutorial_pagina_6));
		}else if(fragVal==6){
			((ImageView) img).setImageResource(R.drawable.tutorial_clima_mapa);
			((TextView) tv).setText(getString(R.string.tutorial_pagina_7));
		}else if(fragVal==7){
			((ImageView) img).setImageResource(R.drawable.tutorial_noticias_1);
			((TextView) tv).setText(getString(R.string.tutorial_pagina_8));
		}else if(fragVal==8){
			((ImageView) img).setImageResource(R.drawable.tutorial_noticias_2);
			((TextView) tv).setText(getString(R.string.tutorial_pagina_9));
		}else if(fragVal==9){
			((ImageView) img).setImageResource(R.drawable.tutorial_compartir_1);
			((TextView) tv).setText(getString(R.string.tutorial_pagina_10));
		}else if(fragVal==10){
			((ImageView) img).setImageResource(R.drawable.tutorial_compartir_2);
			((TextView) tv).setText(getString(R.string.tutorial_pagina_11));
		}else if(fragVal==11){
			((ImageView) img).setImageResource(R.drawable.tutorial_menu_inicio);
			((TextView) tv).setText(getString(R.string.tutorial_pagina_12));
		}else if(fragVal==12){
			((ImageView) img).setImageResource(R.drawable.tutorial_menu_ajustes);
			((TextView) tv).setText(getString(R.string.tutorial_pagina_13));
		}else if(fragVal==13){
			((ImageView) img).setImageResource(R.drawable.tutorial_menu_logout);
			((TextView) tv).setText(getString(R.string.tutorial_pagina_14));
		}else if(fragVal==14){
			((ImageView) img).setImageResource(R.drawable.tutorial_terms);
			//Carga los Terminos y Condiciones desde el servidor
			Terminos terms = new Terminos(DatosServidor.URL+DatosServidor.TERMINOS);
			// Started with no parameters, because the URL comes in through the constructor and
			// doInBackground ignores params.
			terms.execute();
		}

		return layoutView;
	}

	/**
	 * Runs the terms request on a background thread, and onPostExecute then updates the view on
	 * the UI thread. It returns true when the request and body read succeed, and false when any
	 * exception is thrown.
	 */
	public class Terminos extends AsyncTask<String, Integer, Boolean> {
		private String URL;
		String respStr;
		
		public Terminos(String URL){
			this.URL = URL;
			
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean resul = true;

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL);

			//Agrega parametros
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			// The language is fixed, so the form always sends field L with the value "L:ES".
			String idioma = "ES";
			params1.add(new BasicNameValuePair("L","L:"+idioma));

			try{
				post.setEntity(new UrlEncodedFormEntity(params1));
				HttpResponse resp = httpClient.execute(post);
				// Reads the full response body as a string. Any status code is accepted as long as
				// no exception is thrown.
				respStr = EntityUtils.toString(resp.getEntity());
			}catch(Exception ex){
				Log.e("ServicioRest","Error!", ex);
				resul = false;
			}
			// Runs after both success and failure, so the client's connections are closed either
			// way.
			httpClient.getConnectionManager().shutdown();

			return resul;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A failed request leaves respStr null: nothing to log or show.
			if(!result) return;
			Log.e("TERMINOS Y CONDICIONES", respStr);
			// tv_terms is the view from the most recent onCreateView on this fragment.
			tv_terms.setText(respStr);
		}
	}
}
