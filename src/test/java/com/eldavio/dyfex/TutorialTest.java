/*
 * Tests the tutorial flow through PruebaBase's helpers: abrir opens an activity from an Intent,
 * siguiente yields the Intent it started, and esperar waits on a condition. Login with an empty
 * Intent must lead to Tutorial with login=1. That Tutorial must lead on to Presentacion, hold 15
 * pages and highlight only the chosen page's button. saltar must finish it and lead to
 * Registro_parte1, and the last page must show the terms text.
 */
package com.eldavio.dyfex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;

public class TutorialTest extends PruebaBase {

    @Test
    public void loginSinUsuarioAbreElTutorial() {
        Login login = abrir(Login.class, new Intent());
        Intent i = siguiente(login);
        assertEquals(Tutorial.class.getName(), i.getComponent().getClassName());
        // Reading with a default of 0 means a missing extra fails here instead of passing by
        // accident.
        assertEquals(1, i.getIntExtra("login", 0));
    }

    @Test
    public void paginasIndicadorYSaltar() {
        Tutorial t = abrir(Tutorial.class, new Intent().putExtra("login", 1));
        assertEquals(Presentacion.class.getName(), siguiente(t).getComponent().getClassName());
        ViewPager pager = t.findViewById(R.id.pager);
        assertEquals(15, pager.getAdapter().getCount());

        // Page indexes start at 0, so page 4 belongs to btn_5, which is the one the loop expects
        // to be dark (i == 4).
        t.Select_Pager(4);
        int oscuro = t.getResources().getColor(R.color.verde_app_oscuro);
        int[] ids = {R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8,
                R.id.btn_9, R.id.btn_10, R.id.btn_11, R.id.btn_12, R.id.btn_13, R.id.btn_14, R.id.btn_15};
        for (int i = 0; i < ids.length; i++) {
            int color = ((ColorDrawable) t.findViewById(ids[i]).getBackground()).getColor();
            // Comparing two booleans fails both when btn_5 lacks verde_app_oscuro and when any
            // other button has it; a background that is not a ColorDrawable throws.
            assertEquals("btn_" + (i + 1), i == 4, color == oscuro);
        }

        t.saltar(null);
        assertEquals(Registro_parte1.class.getName(), siguiente(t).getComponent().getClassName());
        assertTrue(t.isFinishing());
    }

    @Test
    public void ultimaPaginaMuestraLosTerminos() {
        Tutorial t = abrir(Tutorial.class, new Intent());
        ViewPager pager = t.findViewById(R.id.pager);
        pager.setCurrentItem(14, false);
        // textoTerminos stays null until some fragment's view holds the text, so its non-null
        // result is the condition handed to esperar.
        esperar(() -> textoTerminos(t) != null);
        assertTrue(textoTerminos(t).startsWith("Términos"));
    }

    /**
     * Searches every fragment the activity's support manager holds, skipping those without a view,
     * and returns the first txtDescription text starting with "Términos", or null when none does.
     */
    private static String textoTerminos(Tutorial t) {
        for (android.support.v4.app.Fragment f : t.getSupportFragmentManager().getFragments()) {
            TextView tv = f.getView() == null ? null : f.getView().findViewById(R.id.txtDescription);
            if (tv != null && tv.getText().toString().startsWith("Términos")) return tv.getText().toString();
        }
        return null;
    }
}
