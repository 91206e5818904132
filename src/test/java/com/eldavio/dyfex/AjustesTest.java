/*
 * Exercises the Ajustes screen for a signed-in user. ajustes() opens Inicio first, so its region
 * load rewrites the local Regiones table, then opens Ajustes until the profile has loaded. The
 * tests cover the loaded profile and regions, a user unknown to the server, the product section
 * with no favorites, saving while the server is unreachable, and a successful save that updates
 * the profile, favorites and settings files.
 */
package com.eldavio.dyfex;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.eldavio.dyfex.bd.Usuario;
import com.eldavio.dyfex.serviciosweb.DatosServidor;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AjustesTest extends PruebaBase {

    /**
     * Kept so the last test can check that saving also finishes this home screen.
     */
    private Inicio inicio;

    private Ajustes ajustes() throws Exception {
        sesion("ana@example.com", "clave");
        inicio = abrir(Inicio.class, new Intent());
        ListView regiones = inicio.findViewById(R.id.listaRegiones);
        // Waiting for an adapter on listaRegiones means cargaRegiones has finished and stored the
        // regions Ajustes reads.
        esperar(() -> regiones.getAdapter() != null);
        Ajustes a = abrir(Ajustes.class, new Intent());
        Spinner estado = a.findViewById(R.id.spinnerEstado);
        // The state spinner showing "Sinaloa" is the condition used to mark the profile as loaded.
        esperar(() -> "Sinaloa".equals(estado.getSelectedItem()));
        return a;
    }

    private static String texto(Ajustes a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void abreConElPerfilYLasRegiones() throws Exception {
        Ajustes a = ajustes();
        assertEquals("usuario", texto(a, R.id.et_username));
        assertEquals("Mexico", ((Spinner) a.findViewById(R.id.spinnerPais)).getSelectedItem());
        // registered as a grower, the first client type
        assertEquals(0, ((Spinner) a.findViewById(R.id.spinnerTipoCliente)).getSelectedItemPosition());
        // The sixth region button carries the sixth stored region's name.
        assertEquals("Toronto, Canada", ((Button) a.findViewById(R.id.btn_region_6)).getText().toString());
    }

    @Test
    public void sinRegionesNiPerfilAbreVacio() throws Exception {
        // a user stored on the device that the server does not know, before Inicio stored regions
        Usuario.insertar(RuntimeEnvironment.getApplication(), new Usuario("nadie@example.com", "x"));
        Ajustes a = abrir(Ajustes.class, new Intent());
        Spinner pais = a.findViewById(R.id.spinnerPais);
        esperar(() -> pais.getAdapter() != null);
        assertEquals("", texto(a, R.id.et_username));
        assertEquals(0, pais.getSelectedItemPosition());
        // Without regions, the button keeps the registro_region placeholder text.
        assertEquals(a.getString(R.string.registro_region), ((Button) a.findViewById(R.id.btn_region_1)).getText().toString());
    }

    @Test
    public void sinFavoritosLaSeccionDeProductosSeAbre() throws Exception {
        Ajustes a = ajustes();
        // Emptying the user's favorites before opening the section checks that it still finishes
        // loading: the first country spinner becomes enabled and the progress bar is gone.
        stub.favoritosDe("ana@example.com").clear();
        a.seccionProductos(new Button(a));
        Spinner pais1 = a.findViewById(R.id.spinnerCategoria_1_1);
        esperar(pais1::isEnabled);
        assertEquals(View.GONE, a.findViewById(R.id.ajustes_progressBar).getVisibility());
    }

    @Test
    public void guardarSinRedNoCambiaNada() throws Exception {
        Ajustes a = ajustes();
        ((Spinner) a.findViewById(R.id.spinnerGradosAjustes)).setSelection(1);
        // Port 1 on loopback refuses connections, so the save request fails. The expected result
        // is the verify-connection dialog, Ajustes still open and nothing written to GRADOS.
        DatosServidor.URL = "http://127.0.0.1:1/";
        a.guardarCambios(null);
        // Concatenating with "" turns a null message into "null", so the comparison does not
        // throw.
        esperar(() -> a.getString(R.string.dialogo_verificar_conexion).equals(
                "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(a.isFinishing());
        assertEquals("", Archivos.leerDatosMI(a, Archivos.GRADOS));
    }

    @Test
    public void productosMuestranLosFavoritosYGuardarActualiza() throws Exception {
        Ajustes a = ajustes();
        a.seccionProductos(new Button(a));
        // In the ids, spinnerCategoria_r_3 is the product of favorite row r and
        // spinnerCategoria_r_1 its country.
        Spinner producto1 = a.findViewById(R.id.spinnerCategoria_1_3), producto5 = a.findViewById(R.id.spinnerCategoria_5_3);
        esperar(() -> "MELONS CANTALOUPE".equals(producto1.getSelectedItem())
                && "ONIONS SWEET".equals(producto5.getSelectedItem()));
        assertEquals("Canada", ((Spinner) a.findViewById(R.id.spinnerCategoria_1_1)).getSelectedItem());

        ((EditText) a.findViewById(R.id.et_nombres)).setText("Ana");
        ((Spinner) a.findViewById(R.id.spinnerTipoCliente)).setSelection(2);
        ((Spinner) a.findViewById(R.id.spinnerGradosAjustes)).setSelection(1);
        esperar(() -> true);
        a.guardarCambios(null);
        esperar(a::isFinishing);
        Map<String, String> perfil = stub.perfil("ana@example.com");
        assertEquals("Ana", perfil.get("first"));
        // Client type position 2 is saved as buyer "1" and grower "0".
        assertEquals("1", perfil.get("buyer"));
        assertEquals("0", perfil.get("grower"));
        assertEquals("MELC-MTL", stub.favoritosDe("ana@example.com").get(0));
        // Degree spinner position 1 saves "°F", and the language file keeps "es".
        assertEquals("°F", Archivos.leerDatosMI(a, Archivos.GRADOS));
        assertEquals("es", Archivos.leerDatosMI(a, Archivos.IDIOMA));
        // A successful save opens Inicio and finishes both Ajustes and the earlier Inicio.
        assertEquals(Inicio.class.getName(), siguiente(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(inicio.isFinishing());
    }
}
