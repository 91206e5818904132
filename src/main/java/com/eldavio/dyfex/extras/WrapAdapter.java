/*
 * String adapter for the form spinners. The closed spinner uses simple_spinner_item, and the open
 * list uses simple_spinner_dropdown_item.
 */
package com.eldavio.dyfex.extras;

import android.content.Context;
import android.widget.ArrayAdapter;

//adaptador de los spinners de los formularios
public class WrapAdapter extends ArrayAdapter<String> {

	public WrapAdapter(Context contexto, String[] datos) {
		super(contexto, android.R.layout.simple_spinner_item, datos);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
