package com.eldavio.dyfex.extras;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Hilo de dibujo de MapaView e ImageViewZoom: mientras corre, bloquea el canvas de la superficie,
 * dibuja la vista en el y lo publica.
 */
public class VistaThread extends Thread {
	private final SurfaceView vista;
	private volatile boolean corriendo = false;

	public VistaThread(SurfaceView vista) {
		this.vista = vista;
	}

	public void setRunning(boolean corriendo) {
		this.corriendo = corriendo;
	}

	@Override
	public void run() {
		SurfaceHolder holder = vista.getHolder();
		while (corriendo) {
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					synchronized (holder) {
						vista.draw(c);
					}
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
		}
	}
}
