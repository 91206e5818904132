/*
 * Robolectric tests of the two-step registration. Before each test the static
 * Registro_parte1.registro is replaced with a fresh NuevoRegistro, and a Login screen is opened.
 * parte1Llena fills step one: a country, a state loaded from the server, a city, credentials and
 * degrees. parte2 moves to Registro_parte2 through either "next" or "complete later". The record's
 * numbered values are checked directly, and the outcome of a completed registration is checked on
 * the ServidorStub through favoritosDe and perfil.
 */
package com.eldavio.dyfex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.eldavio.dyfex.bd.NuevoRegistro;
import com.eldavio.dyfex.bd.Usuario;
import com.eldavio.dyfex.clima.buscar_ciudad.AutoComplete;
import com.eldavio.dyfex.serviciosweb.DatosServidor;
import com.eldavio.dyfex.suscripcion.Suscribirse;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class RegistroTest extends PruebaBase {

    @Before
    public void desdeLogin() {
        // The record is a static shared by both steps, so replacing it means each test starts
        // without values left by an earlier one.
        Registro_parte1.registro = new NuevoRegistro();
        abrir(Login.class, new Intent().putExtra("tutorial", 1));
    }

    private Registro_parte1 parte1() {
        return abrir(Registro_parte1.class, new Intent());
    }

    private static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    private static Spinner spinner(Activity a, int id) {
        return a.findViewById(id);
    }

    private Registro_parte1 parte1Llena(String email, String pass1, String pass2) {
        Registro_parte1 r = parte1();
        Spinner pais = spinner(r, R.id.spinnerPais), estado = spinner(r, R.id.spinnerEstado);
        // Choosing country index 2 triggers a request for its states. The wait ends once the state
        // list holds more than its first row.
        pais.setSelection(2);
        esperar(() -> estado.getAdapter().getCount() > 1);
        // Picking state row 1 enables the city field, and the test waits for that before typing
        // into it.
        estado.setSelection(1);
        esperar(() -> r.findViewById(R.id.et_municipio).isEnabled());
        escribir(r, R.id.et_municipio, "Culiacan");
        escribir(r, R.id.et_email, email);
        escribir(r, R.id.et_password, pass1);
        escribir(r, R.id.et_repitePassword, pass2);
        // Degrees index 1 is the choice parte2 later expects saved as "°F".
        spinner(r, R.id.spinnerGrados).setSelection(1);
        return r;
    }

    @Test
    public void paisCargaSusEstadosYLaCiudadSeHabilita() {
        Registro_parte1 r = parte1Llena("ana@example.com", "clave", "clave");
        Spinner estado = spinner(r, R.id.spinnerEstado);
        // Country index 2 yields four rows, and row 1, the one selected, is "Sinaloa".
        assertEquals(4, estado.getAdapter().getCount());
        assertEquals("Sinaloa", estado.getSelectedItem());
    }

    @Test
    public void clavesDistintasSeRechazan() {
        // The email is left empty and the passwords differ. The first siguiente stops on the email
        // error; once an email is typed, the second stops on the password mismatch dialog and
        // marks the repeat field. Neither call starts an activity.
        Registro_parte1 r = parte1Llena("", "clave", "otra");
        r.siguiente(null);
        assertTrue(((EditText) r.findViewById(R.id.et_email)).getError() != null);
        escribir(r, R.id.et_email, "ana@example.com");
        r.siguiente(null);
        assertEquals(r.getString(R.string.dialogo_verificar_contras),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(((EditText) r.findViewById(R.id.et_repitePassword)).getError() != null);
        assertNull(siguiente(r));
    }

    @Test
    public void sinPaisSeRechaza() {
        // With no country chosen, siguiente only shows the country message.
        Registro_parte1 r = parte1();
        r.siguiente(null);
        assertEquals(r.getString(R.string.dialogo_pais),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(siguiente(r));
    }

    @Test
    public void regionSeEligeConAutoComplete() {
        Registro_parte1 r = parte1();
        // The region button opens AutoComplete. Its result extras "nom", "lat" and "lon" are fed
        // back, and afterwards the button shows the name and carries the tag "1".
        Button b = r.findViewById(R.id.btn_region_3);
        b.performClick();
        Intent pedido = siguiente(r);
        assertEquals(AutoComplete.class.getName(), pedido.getComponent().getClassName());
        shadowOf(r).receiveResult(pedido, Activity.RESULT_OK,
                new Intent().putExtra("nom", "Toronto, Canada").putExtra("lat", "43.65").putExtra("lon", "-79.38"));
        assertEquals("Toronto, Canada", b.getText().toString());
        assertEquals("1", b.getTag());
    }

    @Test
    public void idiomaReiniciaLaPantalla() {
        Registro_parte1 r = parte1();
        // Choosing language index 1 saves "en" and restarts the screen by finishing it and
        // starting Registro_parte1 again.
        spinner(r, R.id.spinnerIdioma).setSelection(1);
        esperar(r::isFinishing);
        assertEquals("en", Archivos.leerDatosMI(r, Archivos.IDIOMA));
        assertEquals(Registro_parte1.class.getName(), siguiente(r).getComponent().getClassName());
        // the restarted screen keeps the chosen language for the record
        Registro_parte1 nueva = parte1Llena("ana@example.com", "clave", "clave");
        nueva.siguiente(null);
        // The restarted screen writes the language into slot 42 of the record in upper case, "EN".
        assertEquals("EN", Registro_parte1.registro.valores[42]);
    }

    @Test
    public void otroTipoDeClienteReemplazaAlAnterior() {
        Registro_parte1 r = parte1Llena("ana@example.com", "clave", "clave");
        r.siguiente(null);
        // After the second siguiente, slot 5 reads "0" and slot 7 reads "1". The earlier client
        // type is reset rather than left set beside the new one.
        spinner(r, R.id.spinnerTipoCliente).setSelection(2);
        r.siguiente(null);
        assertEquals("0", Registro_parte1.registro.valores[5]);
        assertEquals("1", Registro_parte1.registro.valores[7]);
    }

    @Test
    public void otroPaisAntesDeLaRespuestaSoloTraeSusEstados() throws Exception {
        // Two country choices race. Index 2 is chosen and the looper runs 100 ms so its request
        // can start, then index 1 is chosen.
        Registro_parte1 r = parte1();
        Spinner pais = spinner(r, R.id.spinnerPais), estado = spinner(r, R.id.spinnerEstado);
        pais.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        pais.setSelection(1);
        esperar(() -> estado.getAdapter().getCount() > 1);
        // Sleeping 1.5 s and idling lets any late reply to the first request arrive. The list must
        // still show only the second country's four rows, with "Ontario" at row 1.
        Thread.sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, estado.getAdapter().getCount());
        assertEquals("Ontario", estado.getAdapter().getItem(1));
    }

    /**
     * despues == 1 takes the "complete later" path, any other value the normal one. Both must
     * start Registro_parte2 and have saved the degrees as "°F".
     */
    private Registro_parte2 parte2(Registro_parte1 r, int despues) {
        if (despues == 1) r.completarDespues(null);
        else r.siguiente(null);
        Intent i = siguiente(r);
        assertEquals(Registro_parte2.class.getName(), i.getComponent().getClassName());
        assertEquals("°F", Archivos.leerDatosMI(r, Archivos.GRADOS));
        return abrir(Registro_parte2.class, i);
    }

    @Test
    public void segundoPasoEligeProductosYRegistra() throws Exception {
        Registro_parte2 r2 = parte2(parte1Llena("ana@example.com", "clave", "clave"), 0);
        // The three spinners of category 1 chain country, kind and product. Each list loads only
        // after the one before it is chosen: four countries with "Canada" at row 1, then three
        // kinds, then products.
        Spinner pais = spinner(r2, R.id.spinnerCategoria_1_1), kind = spinner(r2, R.id.spinnerCategoria_1_2),
                producto = spinner(r2, R.id.spinnerCategoria_1_3);
        esperar(() -> pais.getAdapter() != null && pais.getAdapter().getCount() == 4);
        assertEquals("Canada", pais.getAdapter().getItem(1));
        pais.setSelection(1);
        esperar(() -> kind.getAdapter().getCount() == 3);
        kind.setSelection(1);
        esperar(() -> producto.getAdapter().getCount() > 1);
        assertEquals("MELONS CANTALOUPE", producto.getAdapter().getItem(1));
        producto.setSelection(1);
        // Waiting for the selection and idling the looper lets the selection listeners run before
        // finalizar reads the choice.
        esperar(() -> producto.getSelectedItemPosition() == 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // finalizar registers the user and finishes the screen. Two activities are started, and
        // the two siguiente calls take them one at a time: Suscribirse with "opcion" "registro",
        // then Inicio.
        r2.finalizar(null);
        esperar(r2::isFinishing);
        Intent sus = siguiente(r2), inicio = siguiente(r2);
        assertEquals(Inicio.class.getName(), inicio.getComponent().getClassName());
        assertEquals(Suscribirse.class.getName(), sus.getComponent().getClassName());
        assertEquals("registro", sus.getStringExtra("opcion"));
        assertEquals("ana@example.com", Usuario.consultar(r2).getEmail());
        // The server keeps the chosen product as the first favourite, and keeps the state from
        // step one in the "est" profile field.
        assertEquals("MELC-MTL", stub.favoritosDe("ana@example.com").get(0));
        assertEquals("Sinaloa", stub.perfil("ana@example.com").get("est"));
    }

    @Test
    public void productosQueNoLleganVacianLaLista() {
        Registro_parte2 r2 = parte2(parte1Llena("ana@example.com", "clave", "clave"), 0);
        Spinner pais = spinner(r2, R.id.spinnerCategoria_1_1), kind = spinner(r2, R.id.spinnerCategoria_1_2),
                producto = spinner(r2, R.id.spinnerCategoria_1_3);
        esperar(() -> pais.getAdapter() != null && pais.getAdapter().getCount() == 4);
        pais.setSelection(1);
        esperar(() -> kind.getAdapter().getCount() == 3);
        kind.setSelection(1);
        esperar(() -> producto.getAdapter().getCount() > 1);
        // the next request finds no server
        DatosServidor.URL = "http://127.0.0.1:1/";
        kind.setSelection(2);
        esperar(() -> producto.getAdapter().getCount() == 1);
    }

    @Test
    public void despuesRegistraConLosProductosPorDefecto() {
        // Taking "complete later" picks no products, so the screen finishes on its own. The server
        // then holds these five default favourites, in this order.
        Registro_parte2 r2 = parte2(parte1Llena("ana@example.com", "clave", "clave"), 1);
        esperar(r2::isFinishing);
        assertArrayEquals(new String[]{"PEPPEPPERS,BELLTGREexl11ck119bushcartexlg-NYC",
                "ORAORANEAR113710cc710bushcart113s-LA", "AvocadosOrganic-UnspecifiedCtn16-TO",
                "ApplesOrganic-McintoshCtn12x3Lbs-TO", "CORCORN-SWWHI4-4wircawirecrat4-412dz-ATL"},
                stub.favoritosDe("ana@example.com").toArray());
    }

    @Test
    public void emailYaRegistradoMuestraError() throws Exception {
        // The email is registered beforehand, so the app's registration fails. The error dialog is
        // shown and no user is stored on the device.
        registrar("ana@example.com", "x", "es");
        Registro_parte2 r2 = parte2(parte1Llena("ana@example.com", "clave", "clave"), 1);
        String error = r2.getString(R.string.dialogo_error_registrar);
        // Concatenating with "" turns a null message into the text "null", so the comparison just
        // fails while no message has come yet.
        esperar(() -> error.equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertNull(Usuario.consultar(r2));
    }
}
