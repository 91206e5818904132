/*
 * Launch helper run by hand. It opens Login, prints each visible text, any showing dialog and the
 * next activity started. When -Demail is given, it also fills in the credentials, taps the sign-in
 * button, waits for a dialog or for Login to finish, and prints the screen again.
 */
package com.eldavio.dyfex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: launches Login, the manifest's launcher, under Robolectric against the stand-in in
 * stubs/ and prints what the screen shows. With -Demail=... -Dpassword=... it also signs in.
 * Left out of the default test run: mvn -q test -Dtest=Arranque
 */
public class Arranque extends PruebaBase {

    @Test
    public void arrancar() {
        // Prints the server address the run uses, taken from stub.
        System.out.println("Servidor: " + stub.getUrl());
        Login login = abrir(Login.class, new Intent().putExtra("tutorial", 1));
        mostrar(login);
        String email = System.getProperty("email");
        // Without -Demail only the first screen is printed. A missing -Dpassword becomes "".
        if (email != null) {
            ((EditText) login.findViewById(R.id.et_email)).setText(email);
            ((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
            login.findViewById(R.id.btn_entrar).performClick();
            // Either outcome counts: a dialog (such as an error) appears, or Login finishes after
            // a successful sign-in.
            esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null || login.isFinishing());
            mostrar(login);
        }
    }

    private static void mostrar(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName());
        textos(a.getWindow().getDecorView());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d != null && d.isShowing())
            System.out.println("Dialogo: " + shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage());
        // peekNextStartedActivity only reads the pending intent and does not remove it.
        Intent i = shadowOf(a).peekNextStartedActivity();
        if (i != null) System.out.println("Abre: " + i.getComponent().getClassName());
    }

    private static void textos(View v) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text falls back to the hint, and a null hint prints as "null".
            String texto = t.getText().length() > 0 ? t.getText().toString() : "" + t.getHint();
            System.out.println("  [" + v.getClass().getSimpleName() + "] " + texto);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i));
    }
}
