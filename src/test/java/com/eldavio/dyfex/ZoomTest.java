/*
 * Tests two-finger zoom on MapaView and ImageViewZoom, both built with an explicit starting size.
 * evento builds the touches. Each test sends a second-pointer-down and then moves, and reads the
 * size back through getVancho and getValto. The surface test runs each view's SurfaceHolder
 * callbacks through create, destroy and create again.
 */
package com.eldavio.dyfex;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.eldavio.dyfex.clima.mapa_satelital.MapaView;
import com.eldavio.dyfex.extras.ImageViewZoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Two fingers zoom the satellite map and the chart's zoom. */
@RunWith(RobolectricTestRunner.class)
public class ZoomTest {

    /**
     * Turns flat x,y pairs into pointers with ids 0 to n-1; for example (100,100,200,100) gives
     * two pointers 100 px apart. A trailing odd value is dropped by the integer division.
     */
    private static MotionEvent evento(int accion, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, accion, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void mapaSeAmpliaConDosDedosYNoSaleDelBorde() {
        MapaView m = new MapaView(RuntimeEnvironment.getApplication(), 400, 400);
        // The second pointer going down starts the pinch with the fingers 100 px apart.
        m.onTouchEvent(evento(MotionEvent.ACTION_POINTER_2_DOWN, 100, 100, 200, 100));
        m.onTouchEvent(evento(MotionEvent.ACTION_MOVE, 100, 100, 260, 100));
        // The finger gap grows from 100 to 160 px, and both sides grow by those same 60 px (400 to
        // 460), not by the ratio (which would give 640).
        assertEquals(460, m.getVancho());
        assertEquals(460, m.getValto());
        // shrinking below the starting size snaps back to it
        m.onTouchEvent(evento(MotionEvent.ACTION_MOVE, 100, 100, 110, 100));
        assertEquals(400, m.getVancho());
    }

    @Test
    public void superficieRecreadaVuelveAArrancarElDibujo() {
        SurfaceView[] vistas = {new MapaView(RuntimeEnvironment.getApplication(), 400, 400),
                new ImageViewZoom(RuntimeEnvironment.getApplication(), 400, 200)};
        for (SurfaceView v : vistas) {
            SurfaceHolder h = v.getHolder();
            // Robolectric's fake holder keeps the callbacks the view registered, so calling them
            // by hand plays the system's surface lifecycle.
            for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) {
                cb.surfaceCreated(h);
                // Nothing is asserted: the test passes if a second surfaceCreated after
                // surfaceDestroyed throws nothing.
                cb.surfaceDestroyed(h);
                // leaving the app and coming back creates the surface again
                cb.surfaceCreated(h);
                cb.surfaceDestroyed(h);
            }
        }
    }

    @Test
    public void imagenSeAmpliaYSeReduceConDosDedos() {
        ImageViewZoom v = new ImageViewZoom(RuntimeEnvironment.getApplication(), 400, 200);
        v.onTouchEvent(evento(MotionEvent.ACTION_POINTER_2_DOWN, 0, 0, 100, 0));
        v.onTouchEvent(evento(MotionEvent.ACTION_MOVE, 0, 0, 200, 0));
        // Same additive rule as the map: a gap going from 100 to 200 adds 100 to both sides,
        // giving 500 by 300 from 400 by 200; narrowing to 150 then takes 50 off.
        assertEquals(500, v.getVancho());
        assertEquals(300, v.getValto());
        v.onTouchEvent(evento(MotionEvent.ACTION_MOVE, 0, 0, 150, 0));
        assertEquals(450, v.getVancho());
        // one finger pans, it does not resize
        v.onTouchEvent(evento(MotionEvent.ACTION_DOWN, 300, 50));
        v.onTouchEvent(evento(MotionEvent.ACTION_MOVE, 0, 50));
        assertEquals(450, v.getVancho());
    }
}
