package com.eldavio.dyfex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.eldavio.dyfex.bd.Usuario;

//pantalla de inicio
public class Inicio extends Activity {

	public static Bitmap imagenZoom;
	public static String emailStr;
	private static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_inicio);
		activity = this;

		try {
			emailStr = Usuario.consultar(getApplicationContext()).getEmail();
		} catch (Exception ex) {
		}
	}

	public static void cierraInicio() {
		activity.finish();
	}
}
