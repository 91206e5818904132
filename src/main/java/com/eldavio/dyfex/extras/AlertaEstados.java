/*
 * Shows the names in one string array as a tappable list. A tap returns the chosen name and the
 * same-index entry of a second array to the calling activity, then closes the screen.
 */
package com.eldavio.dyfex.extras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eldavio.dyfex.R;

public class AlertaEstados extends Activity {
	String[] estados;
	String[] links;
	ListView listaEstados;
	ArrayAdapter<String> adapter;
    boolean result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selecciona_estado);
		result = false;
		estados = getResources().getStringArray(R.array.alertas_estados);
		// Tap positions index both arrays, so links needs at least as many entries as estados.
		links = getResources().getStringArray(R.array.alertas_links);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, estados);
		listaEstados = (ListView) findViewById(R.id.listaEstados);
		listaEstados.setAdapter(adapter);
		// Enabling item click listener for ListView
		listaEstados.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
				Intent detent = new Intent();
				detent.putExtra("estado", estados[pos]);
				detent.putExtra("link", links[pos]);
				// RESULT_OK with extras "estado" and "link" is the only result this screen sets.
				setResult(Activity.RESULT_OK, detent);
				finish();
			}
		});
	}
}
