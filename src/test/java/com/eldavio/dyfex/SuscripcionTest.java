/*
 * Robolectric tests of the subscription screens. menu() opens MenuSuscripcion from "login" and
 * waits until the server's answer shows either the subscribe or the cancel button; which buttons
 * are visible depends on whether the account is marked paid. suscribirse() opens the Suscribirse
 * form for a stored session, and tarjeta fills the card fields. The form reports card validity in
 * tv_estadoTarjeta, so tests wait on that text before submitting. The cases run through terms,
 * card validation, missing country and empty fields, then a submission the server declines and one
 * that gets no reply.
 */
package com.eldavio.dyfex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldavio.dyfex.serviciosweb.DatosServidor;
import com.eldavio.dyfex.suscripcion.Suscribirse;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SuscripcionTest extends PruebaBase {

    private MenuSuscripcion menu() {
        // No button is visible until the paid status is known, so the wait ends once either
        // subscribe or cancel appears.
        MenuSuscripcion m = abrir(MenuSuscripcion.class, new Intent().putExtra("opcion", "login"));
        esperar(() -> m.findViewById(R.id.btn_suscribirse).getVisibility() == View.VISIBLE
                || m.findViewById(R.id.btn_cancelar).getVisibility() == View.VISIBLE);
        return m;
    }

    @Test
    public void menuSinPagoSoloOfreceSuscribirse() throws Exception {
        sesion("ana@example.com", "clave");
        MenuSuscripcion m = menu();
        assertEquals(View.GONE, m.findViewById(R.id.btn_actualizar).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.btn_cancelar).getVisibility());
        m.findViewById(R.id.btn_suscribirse).performClick();
        Intent i = siguiente(m);
        assertEquals(Suscribirse.class.getName(), i.getComponent().getClassName());
        assertEquals("nuevo", i.getStringExtra("opcion"));
        assertEquals("login", i.getStringExtra("opcion2"));
    }

    @Test
    public void usuarioPagadoCancela() throws Exception {
        sesion("ana@example.com", "clave");
        stub.marcarPagado("ana@example.com");
        abrir(Inicio.class, new Intent());
        MenuSuscripcion m = menu();
        assertEquals(View.GONE, m.findViewById(R.id.btn_suscribirse).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.btn_actualizar).getVisibility());
        m.findViewById(R.id.btn_cancelar).performClick();
        // Confirming the cancel dialog finishes the menu and shows the cancelled toast. A freshly
        // opened menu then offers subscribing again, so the server no longer counts the account as
        // paid.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(m::isFinishing);
        assertEquals(m.getString(R.string.sus_cancelada), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, menu().findViewById(R.id.btn_suscribirse).getVisibility());
    }

    private Suscribirse suscribirse() throws Exception {
        sesion("ana@example.com", "clave");
        return abrir(Suscribirse.class, new Intent().putExtra("opcion", "nuevo"));
    }

    private static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /**
     * Fills the holder, number and CVV, picks month index 12, and sets the year index to the
     * current year minus 2024, so the same index keeps pointing at the current year as the
     * calendar advances.
     */
    private static void tarjeta(Suscribirse s, String numero) {
        escribir(s, R.id.et_nombreTitular, "Ana Lopez");
        escribir(s, R.id.et_tarjetaNo, numero);
        escribir(s, R.id.et_cvv, "123");
        ((Spinner) s.findViewById(R.id.spnr_mes)).setSelection(12);
        ((Spinner) s.findViewById(R.id.spnr_anio)).setSelection(Calendar.getInstance().get(Calendar.YEAR) - 2024);
    }

    /**
     * Reads the card status text, which the screen updates after the number changes; the tests
     * poll it with esperar.
     */
    private static String estado(Suscribirse s) {
        return ((TextView) s.findViewById(R.id.tv_estadoTarjeta)).getText().toString();
    }

    @Test
    public void terminosSeMuestranAlAbrir() throws Exception {
        // The terms dialog appears on opening with a message beginning "Términos", and the email
        // field is filled from the stored user.
        Suscribirse s = suscribirse();
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(s.getString(R.string.dialogo_terminos), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Términos"));
        assertEquals("ana@example.com", ((EditText) s.findViewById(R.id.et_email)).getText().toString());
    }

    @Test
    public void tarjetaInvalidaSeMarca() throws Exception {
        Suscribirse s = suscribirse();
        // This number differs from the valid one below only in its last digit, and it must be
        // marked invalid. Submitting then repeats that text in a dialog.
        tarjeta(s, "4111111111111112");
        esperar(() -> estado(s).equals(s.getString(R.string.tarjeta_invalida)));
        s.suscribirse(null);
        assertEquals(s.getString(R.string.tarjeta_invalida), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void camposVaciosYPaisSeRechazan() throws Exception {
        Suscribirse s = suscribirse();
        tarjeta(s, "4111111111111111");
        esperar(() -> estado(s).equals(s.getString(R.string.tarjeta_valida)));
        // Checks run in order. With no country chosen, only the country message appears; once
        // country index 2 is set, the empty address fields are reported and the postal code field
        // gets an error.
        s.suscribirse(null);
        assertEquals(s.getString(R.string.dialogo_pais), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((Spinner) s.findViewById(R.id.spinnerPais)).setSelection(2);
        s.suscribirse(null);
        assertEquals(s.getString(R.string.dialogo_existen_campos_vacios),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(((EditText) s.findViewById(R.id.et_cp)).getError() != null);
    }

    @Test
    public void tarjetaValidaSeEnviaYElCobroSeRechaza() throws Exception {
        Suscribirse s = suscribirse();
        tarjeta(s, "4111111111111111");
        ((Spinner) s.findViewById(R.id.spinnerPais)).setSelection(2);
        int[] campos = {R.id.et_telefono, R.id.et_estado, R.id.et_municipio, R.id.et_calle, R.id.et_calleNo,
                R.id.et_colonia, R.id.et_cp};
        // Every one of the seven address fields gets "12", so the only thing left to fail is the
        // charge itself.
        for (int id : campos) escribir(s, id, "12");
        esperar(() -> estado(s).equals(s.getString(R.string.tarjeta_valida)));
        s.suscribirse(null);
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server declines the charge, and the reason is shown as a toast prefixed with "ERROR:
        // ".
        assertEquals("ERROR: " + s.getString(R.string.declined), ShadowToast.getTextOfLatestToast());
        // a reply that never comes is said too
        DatosServidor.URL = "http://127.0.0.1:1/";
        s.suscribirse(null);
        String sinRespuesta = "ERROR: " + s.getString(R.string.dialogo_verificar_conexion);
        esperar(() -> sinRespuesta.equals(ShadowToast.getTextOfLatestToast()));
    }
}
