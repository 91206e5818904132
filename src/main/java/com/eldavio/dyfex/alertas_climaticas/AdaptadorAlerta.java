package com.eldavio.dyfex.alertas_climaticas;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldavio.dyfex.R;

import java.util.ArrayList;

public class AdaptadorAlerta extends BaseAdapter {

    //adapter personalizado para controlar la vista de los objetos en los listView de Alertas
    private final Activity actividad;
    private final ArrayList<ItemAlerta> lista;

    //constructor del adapter
    public AdaptadorAlerta (Activity actividad,ArrayList<ItemAlerta> items)
    {
        super();
        this.actividad = actividad;
        this.lista = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //creamos variables para los elementos que forman parte de nuestra fila
        View fila = actividad.getLayoutInflater().inflate(R.layout.item_alerta, null, true);

        TextView titulo = (TextView) fila.findViewById(R.id.alerta_titulo);
        titulo.setText(lista.get(position).getTitulo());

        TextView info = (TextView) fila.findViewById(R.id.alerta_info);
        info.setText(lista.get(position).getInfo());

        return fila;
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
        return position;
    }
}
