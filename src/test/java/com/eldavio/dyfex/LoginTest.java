/*
 * Robolectric tests of the Login screen. login() opens it with the "tutorial" extra set to 1,
 * entrar types the credentials and clicks the enter button, and tituloDialogo reads the title of
 * the dialog currently showing. Users are registered on the ServidorStub first and marked paid
 * when a test needs it. The cases cover empty fields, a wrong password, an unpaid account, a paid
 * one, a stored session sent on opening, a stored password being replaced, and the password
 * recovery link.
 */
package com.eldavio.dyfex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.eldavio.dyfex.bd.Usuario;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends PruebaBase {

    private Login login() {
        return abrir(Login.class, new Intent().putExtra("tutorial", 1));
    }

    private static void entrar(Login l, String email, String password) {
        ((EditText) l.findViewById(R.id.et_email)).setText(email);
        ((EditText) l.findViewById(R.id.et_password)).setText(password);
        l.findViewById(R.id.btn_entrar).performClick();
    }

    private static String tituloDialogo() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Yields null both when no dialog exists and when the latest one is no longer showing, so
        // waits on a non-null title only end once a dialog is actually on screen.
        return d == null || !d.isShowing() ? null : shadowOf(d).getTitle().toString();
    }

    @Test
    public void camposVaciosMarcanErrorYNoEnvian() {
        Login l = login();
        // With both fields empty, each field gets an error and the verify-data dialog appears.
        // pb_splash staying GONE is what this test takes as no request having been sent.
        entrar(l, "", "");
        assertNotNull(((EditText) l.findViewById(R.id.et_email)).getError());
        assertNotNull(((EditText) l.findViewById(R.id.et_password)).getError());
        assertEquals(l.getString(R.string.dialogo_verificar_datos), tituloDialogo());
        assertEquals(View.GONE, l.findViewById(R.id.pb_splash).getVisibility());
    }

    @Test
    public void claveEquivocadaDaDatosIncorrectos() throws Exception {
        registrar("ana@example.com", "clave", "es");
        Login l = login();
        // The account exists with "clave", so sending "otra" must produce the incorrect-data
        // dialog rather than a network error.
        entrar(l, "ana@example.com", "otra");
        esperar(() -> tituloDialogo() != null);
        assertEquals(l.getString(R.string.dialogo_datos_incorrectos), tituloDialogo());
    }

    @Test
    public void usuarioSinPagoVeElMuroYPuedeSuscribirse() throws Exception {
        registrar("ana@example.com", "clave", "es");
        Login l = login();
        entrar(l, "ana@example.com", "clave");
        esperar(() -> tituloDialogo() != null);
        assertEquals(l.getString(R.string.dialogo_acceso_denegado), tituloDialogo());
        // The positive button of the access-denied dialog leads to MenuSuscripcion with "opcion"
        // set to "login". No user is kept on the device, so an unpaid login leaves no session
        // behind.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> shadowOf(l).peekNextStartedActivity() != null);
        Intent i = siguiente(l);
        assertEquals(MenuSuscripcion.class.getName(), i.getComponent().getClassName());
        assertEquals("login", i.getStringExtra("opcion"));
        assertNull(Usuario.consultar(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void usuarioPagadoEntraYGuardaSuIdioma() throws Exception {
        registrar("ana@example.com", "clave", "en");
        // Only accounts marked paid get past the paywall into Inicio.
        stub.marcarPagado("ana@example.com");
        Login l = login();
        entrar(l, "ana@example.com", "clave");
        esperar(l::isFinishing);
        assertEquals(Inicio.class.getName(), siguiente(l).getComponent().getClassName());
        // The account was registered with "en", and that language ends up saved on the device
        // after login.
        assertEquals("en", Archivos.leerDatosMI(l, Archivos.IDIOMA));
        assertEquals("ana@example.com", Usuario.consultar(l).getEmail());
    }

    @Test
    public void sesionGuardadaSeEnviaAlAbrir() throws Exception {
        sesion("ana@example.com", "clave");
        stub.marcarPagado("ana@example.com");
        // Only create() is run so far, so the splash image can be checked as visible before the
        // screen starts.
        ActivityController<Login> c = Robolectric.buildActivity(Login.class).create();
        Login l = c.get();
        assertEquals(View.VISIBLE, l.findViewById(R.id.img_splash).getVisibility());
        // Starting the screen sends the stored session on its own. The email field is filled from
        // the stored user, and a paid account is taken to Inicio without any click.
        c.start().resume().visible();
        assertEquals("ana@example.com", ((EditText) l.findViewById(R.id.et_email)).getText().toString());
        esperar(l::isFinishing);
        assertEquals(Inicio.class.getName(), siguiente(l).getComponent().getClassName());
    }

    @Test
    public void nuevaClaveReemplazaLaGuardada() throws Exception {
        registrar("ana@example.com", "nueva", "es");
        stub.marcarPagado("ana@example.com");
        // The device holds the old password while the server expects "nueva".
        Usuario.insertar(RuntimeEnvironment.getApplication(), new Usuario("ana@example.com", "vieja"));
        Login l = login();
        // The stored session with the old password is sent on opening, so a dialog appears before
        // the manual login. After the new password succeeds, the stored row holds "nueva".
        esperar(() -> tituloDialogo() != null);
        entrar(l, "ana@example.com", "nueva");
        esperar(l::isFinishing);
        assertEquals("nueva", Usuario.consultar(l).getPassword());
    }

    @Test
    public void recuperarPasswordAbreLaPagina() {
        Login l = login();
        l.findViewById(R.id.tv_recuperar).performClick();
        Intent i = siguiente(l);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The recovery link opens as an ACTION_VIEW intent whose data ends in "OlvPass.php".
        assertTrue(i.getData().toString().endsWith("OlvPass.php"));
    }
}
