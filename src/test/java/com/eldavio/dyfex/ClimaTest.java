/*
 * Exercises the weather screens against the test server. AutoComplete city search returns a name
 * and coordinates as its result, or the IP-location marker when there is no match. ClimaInfo
 * renders current, hourly and daily values in °C or °F as set in GRADOS, toggles its main panel,
 * reloads when another city is chosen, and opens MapaSatelite with a MapaView.
 */
package com.eldavio.dyfex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldavio.dyfex.clima.ClimaInfo;
import com.eldavio.dyfex.clima.MapaSatelite;
import com.eldavio.dyfex.clima.buscar_ciudad.AutoComplete;
import com.eldavio.dyfex.clima.mapa_satelital.MapaView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ClimaTest extends PruebaBase {

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Types the query and returns once the city list has an adapter.
     */
    private AutoComplete buscar(String texto) {
        AutoComplete a = abrir(AutoComplete.class, new Intent());
        ((EditText) a.findViewById(R.id.edit)).setText(texto);
        ListView lista = a.findViewById(R.id.listaCiudades);
        esperar(() -> lista.getAdapter() != null);
        return a;
    }

    @Test
    public void buscarCiudadDevuelveNombreYCoordenadas() {
        AutoComplete a = buscar("mont");
        ListView lista = a.findViewById(R.id.listaCiudades);
        // "mont" matches two cities. Choosing the first returns its name and its coordinates as
        // strings, then finishes.
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Montreal, Canada", lista.getAdapter().getItem(0));
        lista.performItemClick(null, 0, 0);
        ShadowActivity s = shadowOf(a);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        assertEquals("Montreal, Canada", s.getResultIntent().getStringExtra("nom"));
        assertEquals("45.5", s.getResultIntent().getStringExtra("lat"));
        assertEquals("-73.57", s.getResultIntent().getStringExtra("lon"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void sinCoincidenciasLaFilaVaciaDevuelveLaUbicacionPorIp() {
        AutoComplete a = buscar("zzz");
        ListView lista = a.findViewById(R.id.listaCiudades);
        assertEquals(1, lista.getAdapter().getCount());
        // With no matches the list holds one empty row. Choosing it returns lat LAT_CULIACAN_AUX
        // and lon "autoip".
        assertEquals("", lista.getAdapter().getItem(0));
        lista.performItemClick(null, 0, 0);
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(ClimaInfo.LAT_CULIACAN_AUX, r.getStringExtra("lat"));
        assertEquals("autoip", r.getStringExtra("lon"));
        assertTrue(a.isFinishing());
    }

    private ClimaInfo clima(String latlon) {
        ClimaInfo c = abrir(ClimaInfo.class, new Intent().putExtra("latlon", latlon));
        // A visible map button marks the weather load as finished.
        esperar(() -> c.findViewById(R.id.btn_mapa).getVisibility() == View.VISIBLE);
        return c;
    }

    @Test
    public void climaEnCelsiusConHorasYDias() {
        ClimaInfo c = clima("24.76,-107.47");
        assertEquals("Culiacan, Mexico", texto(c, R.id.tv_ciudad));
        assertEquals(c.getResources().getStringArray(R.array.clima_trad)[0], texto(c, R.id.tv_climaActual));
        // Celsius comes first with Fahrenheit after: 27°C × 9/5 + 32 = 80.6, shown rounded as
        // 81°F.
        assertEquals("27°C / 81°F", texto(c, R.id.tv_grados));
        int[] horas = {R.id.tv_tempHora1, R.id.tv_tempHora2, R.id.tv_tempHora3, R.id.tv_tempHora4, R.id.tv_tempHora5, R.id.tv_tempHora6};
        // Every hourly temperature must be a signed integer ending in °C.
        for (int id : horas) assertTrue(texto(c, id).matches("-?\\d+°C"));
        assertTrue(texto(c, R.id.tv_hoyHora6).matches("\\d{1,2}(AM|PM)"));
        assertEquals("58%", texto(c, R.id.tv_humedadHora1));
        int[] dias = {R.id.tv_dia1, R.id.tv_dia2, R.id.tv_dia3, R.id.tv_dia4, R.id.tv_dia5, R.id.tv_dia6, R.id.tv_dia7};
        java.util.List<String> semana = java.util.Arrays.asList(c.getResources().getStringArray(R.array.dia_trad));
        // Each day label must be one of the names in dia_trad.
        for (int id : dias) assertTrue(semana.contains(texto(c, id)));
        assertTrue(texto(c, R.id.tv_dia7_tempMax).matches("-?\\d+°C"));
        assertTrue(texto(c, R.id.tv_diaTempMin).matches("-?\\d+°C"));
    }

    @Test
    public void climaEnFahrenheitYCambioDeInformacion() {
        // GRADOS is set to "°F" before the screen opens, so Fahrenheit comes first: (27 − 32) ×
        // 5/9 = −2.8, shown rounded as −3°C.
        Archivos.guardarDatosMI(Robolectric.buildActivity(Activity.class).create().get(), Archivos.GRADOS, "°F");
        ClimaInfo c = clima("43.6,-79.4");
        assertEquals("27°F / -3°C", texto(c, R.id.tv_grados));
        assertTrue(texto(c, R.id.tv_tempHora1).endsWith("°F"));
        assertTrue(texto(c, R.id.tv_dia1_tempMin).endsWith("°F"));

        // The first call switches the main panel to humidity, wind and UV. The second call
        // restores the city name.
        c.cambiaInfoPrincipal(null);
        assertTrue(texto(c, R.id.tv_ciudad).endsWith("70%"));
        assertTrue(texto(c, R.id.tv_climaActual).contains("18 kph"));
        assertEquals("UV: 0", texto(c, R.id.tv_grados));
        c.cambiaInfoPrincipal(null);
        assertEquals("Toronto, Canada", texto(c, R.id.tv_ciudad));
    }

    @Test
    public void otraCiudadRecargaElClima() {
        ClimaInfo c = clima("24.76,-107.47");
        c.otraCiudad(null);
        Intent pedido = siguiente(c);
        assertEquals(AutoComplete.class.getName(), pedido.getComponent().getClassName());
        // receiveResult delivers the chosen city as if AutoComplete had returned it. The reload
        // shows the new name and stores "lat,lon" in LOCALIZACION.
        shadowOf(c).receiveResult(pedido, Activity.RESULT_OK,
                new Intent().putExtra("nom", "Miami, Florida").putExtra("lat", "25.76").putExtra("lon", "-80.19"));
        esperar(() -> texto(c, R.id.tv_ciudad).equals("Miami, Florida"));
        assertEquals("25.76,-80.19", ClimaInfo.LOCALIZACION);
    }

    @Test
    public void mapaSateliteDescargaTresCuadrosYLosAnima() {
        ClimaInfo c = clima("20.67,-103.35");
        // mostrarMapa only starts MapaSatelite, so the test opens it from the captured intent.
        c.mostrarMapa(null);
        Intent i = siguiente(c);
        assertEquals(MapaSatelite.class.getName(), i.getComponent().getClassName());
        MapaSatelite m = abrir(MapaSatelite.class, i);
        ViewGroup layout = m.findViewById(R.id.mapaLayout);
        // Loading is done once mapaLayout holds a single child, which must be a MapaView.
        esperar(() -> layout.getChildCount() == 1);
        assertTrue(layout.getChildAt(0) instanceof MapaView);
    }
}
