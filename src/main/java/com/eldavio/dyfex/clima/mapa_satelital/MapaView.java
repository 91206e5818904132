/*
 * Draws an animated map from an array of bitmap frames on a SurfaceView, with a marker icon at the
 * center of the shown image, and lets the user pan with one finger and zoom with two. A
 * VistaThread built around this view is started when the surface is created. When the surface is
 * destroyed, the thread is stopped, joined, and replaced by a new one for the next surfaceCreated.
 * The image's on-screen rectangle lives in vx, vy, vancho and valto, which touch handling changes
 * and onDraw reads. onDraw draws only the white background until start() is called, and then uses
 * the frames given to setFrames.
 */
package com.eldavio.dyfex.clima.mapa_satelital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.eldavio.dyfex.R;
import com.eldavio.dyfex.extras.VistaThread;

public class MapaView extends SurfaceView {
	
	private float ancho = 0, alto = 0;
	private float altom, anchom;
	private Bitmap mapIcon;
	private Bitmap [] frames;
	//valores de frame
	private int vx = 0 , vy = 0, vancho = 0, valto = 0;
	/**
	 * Initial view size; zooming never lets the image end up smaller than this.
	 */
	private int anchoIni = 0, altoIni = 0;
	private int velocidad = 0, aux = 0;
	private float mX = 0, mY = 0;
	private float mX1 = 0, mY1 = 0;
	private float mX2 = 0, mY2 = 0;
	private float mDis = 0;
	private SurfaceHolder holder;
	private VistaThread vThread;
	private boolean start = false;
	//frames
	private int frame = 0;
	private int fps = 0;
    
    public MapaView(Context context, int ancho, int alto) {
        super(context);
        vThread = new VistaThread(this);
        this.ancho = ancho;
        this.alto = alto;
        velocidad =  (int)(ancho*0.01);
        vancho = ancho;
        anchoIni = ancho;
        valto = alto;
        altoIni = alto;
        mapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_icon48px);
        holder = getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceDestroyed(SurfaceHolder holder) {
            	// Joins the old thread, retrying if interrupted, before the surface goes away.
            	boolean retry = true;
            	vThread.setRunning(false);
            	while(retry){
            		try {
						vThread.join();
						retry = false;
					} catch (InterruptedException e) {}
            	}
            	vThread = new VistaThread(MapaView.this);
            }

            public void surfaceCreated(SurfaceHolder holder) {
            	vThread.setRunning(true);
            	vThread.start();
            }

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
        });
    }
 
    @Override
    public void onDraw(Canvas c) {
    	try{
	    	c.drawARGB(255, 255, 255, 255);
	        Paint paint = new Paint();
	        if(start){
		    	Rect r = new Rect(vx, vy, vx+vancho, vy+valto);
		    	// Every 24 calls the frame index steps back by one and wraps from 0 to the last
		    	// frame; setFrames starts it at the last frame.
		    	if(fps%24 == 0 && fps > 0){
		    		frame--;
		        	if(frame < 0) frame = frames.length-1;
		    	}
		        c.drawBitmap(frames[frame], null, r, paint);
		        float xm = vancho/2 + vx;
		        float ym = valto/2 + vy;
		        // Marker size is fixed once, on the first started draw, at 10% of the image width
		        // and 20% of its height, e.g. 480x800 gives 48 by 160.
		        if(aux == 0){
		        	altom = (float)(valto*0.1)*2;
			        anchom = (float)(vancho*0.1);
			        aux++;
				}
		        
		        paint.setARGB(200, 255, 0, 0);
		        c.drawCircle(xm, ym, (float)(anchom*0.05), paint);
		        paint.setARGB(255, 0, 0, 0);
		        // The marker box is centered on xm horizontally and runs from ym-altom/2 down to
		        // ym, so the icon's bottom touches the center point.
		        Rect r1 = new Rect((int)(xm-anchom/2), (int)(ym-altom/2), (int)(xm-anchom/2+anchom), (int)(ym-altom+altom));
		        c.drawBitmap(mapIcon, null, r1, paint);
		        
	        }
	        fps++;
    	}catch(Exception e){}
        }
    
    public void setFrames(Bitmap [] frms){
    	frames = frms;
    	frame = frms.length-1;
    }
    
    public void start(){
    	start = true;
    }
    
    public int getVancho() {
		return vancho;
	}

	public void setVancho(int vancho) {
		// Shifts vx by half the size change so the zoom stays centered, e.g. growing from 480 to
		// 520 moves vx by -20.
		vx += (this.vancho-vancho)/2;
		int vancho1 = this.vancho;
		this.vancho = vancho;
		//condición para que no vaya más grande de lo normal
		while(vx + vancho < anchoIni){
			vx++;
			if(vx > 0) this.vancho = anchoIni; //para restaurar el tamaño normal
		}
		// Then pulls vx back to 0 at most, so the left edge never leaves the view.
		while(vx>0){
			vx--;
			if(vx + vancho < anchoIni) this.vancho = anchoIni;
		}
	}

	public int getValto() {
		return valto;
	}

	public void setValto(int valto) {
		// Same centering and clamping as setVancho, applied vertically.
		vy += (this.valto-valto)/2;
		int valto1 = this.valto;
		this.valto = valto;
		//condición para que no vaya más grande de lo normal
		while(vy + valto < altoIni){
			vy++;
			if(vy > 0) this.valto = altoIni; //para restaurar el tamaño normal
		}
		while(vy>0){
			vy--;
			if(vy + valto < altoIni) this.valto = altoIni;
		}
	}

	@Override
    public boolean onTouchEvent(MotionEvent evento) {
    	super.onTouchEvent(evento);
    	float x = evento.getX();
    	float y = evento.getY();
    	float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
		// With two fingers down, both pointer positions are read to measure the pinch distance.
		if (evento.getPointerCount() == 2) {
			x1 = evento.getX(0);
			y1 = evento.getY(0);
			x2 = evento.getX(1);
			y2 = evento.getY(1);
		}
		float xaux = vx, yaux = vy;
		switch (evento.getAction()) {
			// A second finger going down stores the starting pinch distance.
			case MotionEvent.ACTION_POINTER_2_DOWN:
				if (evento.getPointerCount() == 2) {
					mX1 = evento.getX(0);
					mY1 = evento.getY(0);
					mX2 = evento.getX(1);
					mY2 = evento.getY(1);
					mDis = (float) Math.sqrt(Math.pow(mX2 - mX1, 2) + Math.pow(mY2 - mY1, 2));
				}
				break;
			case MotionEvent.ACTION_DOWN:
				mX = evento.getX();
				mY = evento.getY();
				if (evento.getPointerCount() == 2) {
					mX1 = evento.getX(0);
					mY1 = evento.getY(0);
					mX2 = evento.getX(1);
					mY2 = evento.getY(1);
					mDis = (float) Math.sqrt(Math.pow(mX2 - mX1, 2) + Math.pow(mY2 - mY1, 2));
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A one-finger drag moves the image by the finger's offset only while the edges
				// stay covered: moving right needs vx to stay at or below 0, and moving left needs
				// the right edge to stay at or past anchoIni.
				if (evento.getPointerCount() == 1) {
					xaux += x - mX;
					yaux += y - mY;
					if(xaux <= 0 && x - mX > 0) vx = (int)(vx+(x - mX)); 		
					if(vancho + xaux >= anchoIni && x - mX < 0) vx = (int)(vx+(x - mX));
					if(yaux <= 0 && y - mY > 0) vy = (int)(vy+(y - mY)); 
					if(valto + yaux >= altoIni && y - mY < 0) vy = (int)(vy+(y - mY));
					mX = x;
					mY = y;
				}
				// Pinch adds the change in finger distance to both height and width, e.g. fingers
				// 100 px further apart grow each by 100. mDis is then updated, so each move adds
				// only its own change.
				if(evento.getPointerCount() == 2){
					float dis = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
	                if (dis > mDis) {
	                	setValto((int)(getValto()+(dis - mDis)));
	                	setVancho((int)(getVancho()+(dis - mDis)));
	                } else if (dis < mDis) {
	                	setValto((int)(getValto()-(mDis - dis)));
	                	setVancho((int)(getVancho()-(mDis - dis)));
	                }
	                mDis = dis;
				}
				break;
			default:
			    break;
			}
            // Always consumes the event so the later moves of the gesture keep arriving.
            return true;
    }
}
