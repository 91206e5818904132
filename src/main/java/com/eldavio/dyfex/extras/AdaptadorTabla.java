/*
 * Adapts a list of ItemMenuPrincipal to a list view. It inflates the header layout with only a
 * title for items whose cabecera is 1, and an icon-and-title row for every other item. convertView
 * is never reused, so each getView call inflates a new view, and the rows shown follow the list
 * the caller passed in, read at the time each row is drawn.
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

public class AdaptadorTabla extends BaseAdapter {
    private final Activity actividad;
    private final ArrayList<ItemMenuPrincipal> lista;

    public AdaptadorTabla(Activity actividad, ArrayList<ItemMenuPrincipal> lista) {
        super();
        this.actividad = actividad;
        this.lista = lista;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = actividad.getLayoutInflater();
        View view = null;

        if (lista.get(position).getCabecera() == 1) {
            view = inflater.inflate(R.layout.cabecera, null, true);
            TextView titulo = (TextView) view.findViewById(R.id.titulo);
            titulo.setText(lista.get(position).getTitulo());
        } else {
            // Non-header rows also need getIcono to return a valid drawable resource for
            // setImageResource.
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
        // Position doubles as the id, so ids are not stable across list changes.
        return position;
    }
}
