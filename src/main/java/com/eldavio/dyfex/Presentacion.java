package com.eldavio.dyfex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

//pantalla de presentacion que el tutorial abre encima de si; se cierra con un toque
public class Presentacion extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_presentacion);

		findViewById(R.id.layout_presentacion).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
