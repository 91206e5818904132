package com.eldavio.dyfex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.eldavio.dyfex.bd.NuevoRegistro;
import com.eldavio.dyfex.bd.Usuario;
import com.eldavio.dyfex.serviciosweb.DatosServidor;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.ServidorStub;

/** Starts the stand-in server for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {
    protected ServidorStub stub;
    private final List<ActivityController<?>> abiertas = new ArrayList<>();

    @Before
    public void iniciarStub() throws Exception {
        stub = new ServidorStub();
        DatosServidor.URL = stub.apuntarJvm();
    }

    /** Opens a screen as the system does; it is destroyed after the test, which stops its timers. */
    protected <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(clase, intent).setup();
        abiertas.add(c);
        return c.get();
    }

    @After
    public void detenerStub() throws InterruptedException {
        for (ActivityController<?> c : abiertas) c.destroy();
        // lets the tasks the screens left queued finish within this test
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        stub.detener();
    }

    /** Runs the main looper (and real time, for background tasks) until the condition holds. */
    protected static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condicion.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("la condicion no se cumplio a tiempo", condicion.getAsBoolean());
    }

    /** Registers a user with the stand-in through the fields the app sends (NuevoRegistro). */
    protected void registrar(String email, String password, String lan) throws Exception {
        NuevoRegistro r = new NuevoRegistro();
        r.valores[0] = "usuario";
        r.valores[1] = email;
        r.valores[2] = password;
        r.valores[5] = "1";
        r.valores[11] = "Mexico";
        r.valores[12] = "Sinaloa";
        r.valores[13] = "Culiacan";
        r.valores[42] = lan;
        StringBuilder cuerpo = new StringBuilder();
        for (int i = 0; i < r.nombres.length; i++) {
            String v = r.valores[i] == null ? "" : r.valores[i];
            cuerpo.append(i == 0 ? "" : "&").append(r.nombres[i]).append('=').append(URLEncoder.encode(v, "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(DatosServidor.URL + DatosServidor.REGISTRAR).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(cuerpo.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).equals("true"));
    }

    /** A registered user stored on the device, as after a login. */
    protected void sesion(String email, String password) throws Exception {
        registrar(email, password, "es");
        Usuario.insertar(RuntimeEnvironment.getApplication(), new Usuario(email, password));
    }

    protected static Intent siguiente(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
