/*
 * Feeds a list view with one row per ItemLista. getCount sizes the list from the shared ArrayList,
 * and getView builds each row from the item_noticia layout, filling the title, subtitle, date and
 * a remote image. getItem and getItemId return the element and its index.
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

public class AdaptadorLista extends BaseAdapter{

	
	private final Activity actividad;
	/**
	 * The list is kept by reference, so items the caller adds or removes show up on the next
	 * getCount and getView.
	 */
	private final ArrayList<ItemLista> lista;
	
	public AdaptadorLista(Activity actividad, ArrayList<ItemLista> lista){
		super();
		this.actividad = actividad;
		this.lista=lista;
	}
	public View getView(int posicion, View view, ViewGroup parent){
		LayoutInflater inflater = actividad.getLayoutInflater();
		// A fresh row is inflated on every call and the passed view is not reused; with a null
		// parent, root layout params are not applied.
		View vista = inflater.inflate(R.layout.item_noticia, null, true);
		
		TextView titulo = (TextView)vista.findViewById(R.id.titulo);
		titulo.setText(lista.get(posicion).getTitulo());
		
		TextView subtitulo = (TextView) vista.findViewById(R.id.subtitulo);
		subtitulo.setText(lista.get(posicion).getSubtitulo());
		
		TextView fecha = (TextView)vista.findViewById(R.id.fecha);
		fecha.setText(lista.get(posicion).getFecha());

		ImageView imagen = (ImageView)vista.findViewById(R.id.icono);
		// The image is fetched by URL, and the stock gallery icon stands in until it is shown.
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
		// The index doubles as the id, so an id matches an item only while the list order stays
		// the same.
		return posicion;
	}
	
	
	
	

}
