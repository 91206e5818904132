/*
 * Backs a list view with ItemNoticia entries. Each call to getView inflates item_noticia and
 * copies the item's title, subtitle and date into its text views, then loads the image from its
 * URL. getCount, getItem and getItemId read the shared ArrayList by position.
 */
package com.eldavio.dyfex.noticias;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldavio.dyfex.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class AdaptadorNoticia extends BaseAdapter{

	
	private final Activity actividad;
	/**
	 * Held by reference: the caller's later edits are seen here.
	 */
	private final ArrayList<ItemNoticia> lista;
	
	public AdaptadorNoticia(Activity actividad, ArrayList<ItemNoticia> lista){
		super();
		this.actividad = actividad;
		this.lista=lista;
	}
	public View getView(int posicion, View view, ViewGroup parent){
		LayoutInflater inflater = actividad.getLayoutInflater();
		// A new row is built per position; the recycled view argument goes unused and no parent is
		// given.
		View vista = inflater.inflate(R.layout.item_noticia, null, true);
		
		TextView titulo = (TextView)vista.findViewById(R.id.titulo);
		titulo.setText(lista.get(posicion).getTitulo());
		
		TextView subtitulo = (TextView) vista.findViewById(R.id.subtitulo);
		subtitulo.setText(lista.get(posicion).getSubtitulo());
		
		TextView fecha = (TextView)vista.findViewById(R.id.fecha);
		fecha.setText(lista.get(posicion).getFecha());

		ImageView imagen = (ImageView)vista.findViewById(R.id.icono);
		// Gallery icon is the placeholder shown while the URL image is fetched.
		UrlImageViewHelper.setUrlDrawable(imagen,lista.get(posicion).getImgUrl(),android.R.drawable.ic_menu_gallery);

		
		return(vista);
	}
	
	@Override
	public int getCount() {
		return lista.size();
	}
	@Override
	public Object getItem(int posicion) {
		return lista.get(posicion);
	}
	@Override
	public long getItemId(int posicion) {
		// The id is just the position, so ids move when items are inserted or removed.
		return posicion;
	}




	
	
	

}
