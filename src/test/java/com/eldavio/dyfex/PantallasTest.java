/*
 * A smoke test that opens the listed activities one after another, with the extras some of them
 * read, and asserts that none finishes itself right after opening. Shared state is prepared first:
 * a stored session, six local regions and a bitmap in the static Inicio.imagenZoom.
 */
package com.eldavio.dyfex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.eldavio.dyfex.bd.Regiones;
import com.eldavio.dyfex.clima.ClimaInfo;
import com.eldavio.dyfex.clima.MapaSatelite;
import com.eldavio.dyfex.clima.buscar_ciudad.AutoComplete;
import com.eldavio.dyfex.extras.AlertaEstados;
import com.eldavio.dyfex.paypal.Pago;
import com.eldavio.dyfex.suscripcion.Suscribirse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Every screen of the manifest opens with its resources. */
public class PantallasTest extends PruebaBase {

    private Activity abrirYComprobar(Class<? extends Activity> clase, Intent intent) {
        Activity a = abrir(clase, intent);
        // The condition is already true, so this only runs the main looper for one 100 ms step;
        // work posted during creation runs before the finishing check.
        esperar(() -> true);
        // The simple class name becomes the assertion message, so a failure names the screen that
        // closed.
        assertFalse(clase.getSimpleName(), a.isFinishing());
        return a;
    }

    @Test
    public void abreCadaPantalla() throws Exception {
        sesion("ana@example.com", "clave");
        // Inserts six stored rows, "Region 0" to "Region 5".
        for (int i = 0; i < 6; i++) Regiones.insertar(RuntimeEnvironment.getApplication(), "Region " + i);
        // ImagenZoom is opened here without a chart click, so the static bitmap it displays is set
        // by hand to 100 by 50 pixels.
        Inicio.imagenZoom = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        Class<?>[] simples = {Login.class, Tutorial.class, Presentacion.class, Registro_parte1.class, Inicio.class,
                Ajustes.class, Ajustes2.class, ImagenZoom.class, ClimaInfo.class, MapaSatelite.class,
                AutoComplete.class, AlertaEstados.class, Pago.class};
        for (Class<?> c : simples) abrirYComprobar(c.asSubclass(Activity.class), new Intent());
        // Registro_parte2, MenuSuscripcion and Suscribirse are opened with the extras they read:
        // "tipoDeCliente" and "despues" as 0, and "opcion" as "inicio" and "nuevo".
        abrirYComprobar(Registro_parte2.class, new Intent().putExtra("tipoDeCliente", 0).putExtra("despues", 0));
        abrirYComprobar(MenuSuscripcion.class, new Intent().putExtra("opcion", "inicio"));
        Activity s = abrirYComprobar(Suscribirse.class, new Intent().putExtra("opcion", "nuevo"));
        assertNotNull(s.findViewById(R.id.btn_suscribirse));
    }
}
