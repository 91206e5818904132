/*
 * Draws the first bitmap of a frame array on a SurfaceView, scaled into the rectangle set by vx,
 * vy, vancho and valto. One-finger drags pan that rectangle, and two-finger pinches grow or shrink
 * it. The constructor's width and height are the starting size and the lower bound that the
 * setters clamp to. A VistaThread starts when the surface is created and is stopped, joined and
 * replaced when the surface is destroyed.
 */
package com.eldavio.dyfex.extras;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ImageViewZoom extends SurfaceView {
    private int vx = 0;
    private int vy = 0;
    private int vancho = 0;
    private int valto = 0;

    /**
     * Starting size, used as the smallest size and as the visible area that pan limits compare
     * against.
     */
    private int anchoIni = 0;
    private int altoIni = 0;

    private float mX = 0;
    private float mY = 0;

    private float mX1 = 0;
    private float mY1 = 0;
    private float mX2 = 0;
    private float mY2 = 0;
    /**
     * Distance between the two fingers at the last pinch event, so each move resizes by the change
     * in that distance.
     */
    private float mDis = 0;

    private SurfaceHolder holder;
    private VistaThread vThread = new VistaThread(this);
    private boolean start = false;
    private int frame = 0;

    public ImageViewZoom(Context context, int ancho, int alto) {
        super(context);
        vancho = ancho;
        anchoIni = ancho;
        valto = alto;
        altoIni = alto;
        holder = getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                boolean retry = true;
                vThread.setRunning(false);
                // The join is retried until it completes without interruption, so the drawing
                // thread has fully ended before the surface goes away.
                while (retry) {
                    try {
                        vThread.join();
                        retry = false;
                    } catch (InterruptedException e) {
                    }
                }
                // A Java Thread can only be started once, so a new one is made ready for the next
                // surfaceCreated.
                vThread = new VistaThread(ImageViewZoom.this);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                vThread.setRunning(true);
                vThread.start();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });
    }

    @Override
    public void onDraw(Canvas c) {
        try {
            c.drawARGB(255, 255, 255, 255);
            Paint paint = new Paint();
            // Nothing but the white fill is drawn until start() has been called.
            if (start) {
                Rect r = new Rect(vx, vy, vx + vancho, vy + valto);
                c.drawBitmap(frames[0], null, r, paint);
            }
        } catch (Exception e) {
        }
    }

    private Bitmap frames[];

    public void setFrames(Bitmap[] frms) {
        frames = frms;
        frame = frms.length - 1;
    }

    public void start() {
        start = true;
    }

    public int getVancho() {
        return vancho;
    }

    /**
     * Moves vx by half the size change to keep the image centred, then clamps the result. Growing
     * from 100 to 120 with vx 0 gives vx -10 and width 120. Shrinking from 100 to 90 gives vx 5.
     * The first loop then moves vx to 10 and snaps the width to 100, and the second loop brings vx
     * back to 0.
     */
    public void setVancho(int vancho) {
        vx = vx + (this.vancho - vancho) / 2;
        this.vancho = vancho;

        while (vx + vancho < anchoIni) {
            vx = vx + 1;
            if (vx > 0) {
                this.vancho = anchoIni;
            }
        }
        while (vx > 0) {
            vx = vx - 1;
            if (vx + vancho < anchoIni) {
                this.vancho = anchoIni;
            }
        }
    }

    public int getValto() {
        return valto;
    }

    /**
     * Vertical counterpart of setVancho, with the same centring and the same snap back to altoIni
     * when the new height would leave a gap.
     */
    public void setValto(int valto) {
        vy = vy + (this.valto - valto) / 2;
        this.valto = valto;

        while (vy + valto < altoIni) {
            vy = vy + 1;
            if (vy > 0) {
                this.valto = altoIni;
            }
        }
        while (vy > 0) {
            vy = vy - 1;
            if (vy + valto < altoIni) {
                this.valto = altoIni;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evento) {
        super.onTouchEvent(evento);

        final float x = evento.getX();
        final float y = evento.getY();

        float x1 = 0;
        float y1 = 0;
        float x2 = 0;
        float y2 = 0;
        // Per-pointer coordinates are read only when exactly two fingers are down, and they stay 0
        // otherwise.
        if (evento.getPointerCount() == 2) {
            x1 = evento.getX(0);
            y1 = evento.getY(0);
            x2 = evento.getX(1);
            y2 = evento.getY(1);
        }

        float xaux = vx;
        float yaux = vy;

        switch (evento.getAction()) {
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

            case MotionEvent.ACTION_POINTER_2_DOWN:
                if (evento.getPointerCount() == 2) {
                    mX1 = evento.getX(0);
                    mY1 = evento.getY(0);
                    mX2 = evento.getX(1);
                    mY2 = evento.getY(1);
                    mDis = (float) Math.sqrt(Math.pow(mX2 - mX1, 2) + Math.pow(mY2 - mY1, 2));
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (evento.getPointerCount() == 1) {

                    xaux = xaux + (x - mX);
                    yaux = yaux + (y - mY);

                    // A move is applied only if the edge it would pull in stays outside the view.
                    // With vx -10, a drag of +5 moves vx to -5, but a drag of +15 would leave xaux
                    // at 5 and is ignored.
                    if (xaux <= 0 && (x - mX) > 0) {
                        vx = (int) (vx + (x - mX));
                    }
                    if (vancho + xaux >= anchoIni && (x - mX) < 0) {
                        vx = (int) (vx + (x - mX));
                    }
                    if (yaux <= 0 && (y - mY) > 0) {
                        vy = (int) (vy + (y - mY));
                    }
                    if (valto + yaux >= altoIni && (y - mY) < 0) {
                        vy = (int) (vy + (y - mY));
                    }
                    mX = x;
                    mY = y;
                }

                if (evento.getPointerCount() == 2) {
                    // The growth in finger distance is added equally to both dimensions. With mDis
                    // 200 and a new distance of 210, both width and height grow by 10.
                    float dis = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
                    if (dis > mDis) {
                        setValto((int) (getValto() + (dis - mDis)));
                        setVancho((int) (getVancho() + (dis - mDis)));
                    } else if (dis < mDis) {
                        setValto((int) (getValto() - (mDis - dis)));
                        setVancho((int) (getVancho() - (mDis - dis)));
                    }
                    // Storing the new distance makes the next move resize only by the change since
                    // this event.
                    mDis = dis;
                }
                break;
            default:
                break;
        }
        return true;
    }
}
