/*
 * Activity that shows the bitmap held in Inicio.imagenZoom inside an ImageViewZoom, sizing the
 * container to the display width and to a height padded for scaling. onCreate needs its steps in
 * order: read the display, compute the size, resize the layout, then create, start and add the
 * zoom view. Touches passed to onTouch are forwarded to that view.
 */
package com.eldavio.dyfex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eldavio.dyfex.extras.ImageViewZoom;

// clase para mostrar la imagen con zoom
public class ImagenZoom extends Activity implements OnTouchListener {

	// variables
	private Display display;
	private Bitmap[] frames = new Bitmap[1];
	private RelativeLayout layout;
	private int ancho, alto;
	private ImageViewZoom mv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_imagen_zoom);

		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		// The bitmap is read from a static field of Inicio, so it must be set before this activity
		// starts; frames holds only that one image.
		frames[0] = Inicio.imagenZoom;

		ancho = display.getWidth();
		// le agrego el espacio vacio al alto, por el problema de escalar la imagen.
		alto = frames[0].getHeight() + (ancho - frames[0].getWidth());

		// For example, a 600×400 bitmap on a display 1080 pixels wide gives alto = 400 + 480 =
		// 880.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ancho, alto);

		layout = (RelativeLayout) findViewById(R.id.mapaLayout);
		layout.setLayoutParams(params);
		mv = new ImageViewZoom(this, ancho, alto);
		mv.setFrames(frames);
		mv.start();
		layout.addView(mv);
	}

	// metodo para el boton atras
	public void atras(View v) {
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mv.onTouchEvent(event);
		// Returning false after forwarding the event lets the touch go on to other handlers.
		return false;
	}
}
