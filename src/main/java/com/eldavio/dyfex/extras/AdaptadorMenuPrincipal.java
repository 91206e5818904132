/*
 * Supplies a list view with menu rows built from a list of ItemMenuPrincipal, one row per item.
 * Items flagged as headers get a title-only layout, and the rest get a title with an icon. Each
 * call inflates a new view and ignores convertView, so no row view is ever reused.
 */
package com.eldavio.dyfex.extras;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldavio.dyfex.R;

import java.util.ArrayList;

public class AdaptadorMenuPrincipal extends BaseAdapter {
	private final Activity actividad;
	private final ArrayList<ItemMenuPrincipal> lista;

	public AdaptadorMenuPrincipal(Activity actividad, ArrayList<ItemMenuPrincipal> lista) {
		super();
		this.actividad = actividad;
		this.lista = lista;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = actividad.getLayoutInflater();
		View view = null;

		// Only a cabecera value of exactly 1 selects the header layout. Any other value, including
		// 0, falls to the icon row.
		if (lista.get(position).getCabecera() == 1) {
			view = inflater.inflate(R.layout.cabecera, null, true);
			TextView titulo = (TextView) view.findViewById(R.id.titulo);
			titulo.setText(lista.get(position).getTitulo());
		} else {
			view = inflater.inflate(R.layout.itm, null, true);
			TextView titulo = (TextView) view.findViewById(R.id.title_item);
			titulo.setText(lista.get(position).getTitulo());

			ImageView imagen = (ImageView) view.findViewById(R.id.icon);
			imagen.setImageResource(lista.get(position).getIcono());
		}
		return view;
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
	public long getItemId(int position) {
		// The id is the position itself, so it changes if the list is reordered.
		return position;
	}
}
