/*
 * Robolectric tests of the Inicio home screen. Each test starts from inicio(), which opens the
 * screen for a registered, stored user and waits until the regions list, news list and chart are
 * filled from the server that PruebaBase starts. The tests then click rows, the chart and menu
 * entries, and check the Intent each click records. siguiente consumes the next started activity,
 * so each check sees only the intent its own click produced. alertasDe links Inicio and
 * AlertaEstados by hand, passing the chosen state back as an activity result.
 */
package com.eldavio.dyfex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldavio.dyfex.alertas_climaticas.ItemAlerta;
import com.eldavio.dyfex.bd.Regiones;
import com.eldavio.dyfex.bd.Usuario;
import com.eldavio.dyfex.clima.ClimaInfo;
import com.eldavio.dyfex.extras.AlertaEstados;
import com.eldavio.dyfex.extras.ImageViewZoom;
import com.eldavio.dyfex.noticias.ItemNoticia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Inicio opened behind the paywall, as a test may, for a user registered with the stand-in. */
public class InicioTest extends PruebaBase {

    /**
     * Builds a ready Inicio. sesion runs first so the screen finds a stored user, and the language
     * is saved before the screen opens so it can read it.
     */
    private Inicio inicio() throws Exception {
        sesion("ana@example.com", "clave");
        // A separately built plain Activity serves only as the Context that Archivos writes
        // through. English here is why the news test expects English titles.
        Archivos.guardarDatosMI(Robolectric.buildActivity(Activity.class).create().get(), Archivos.IDIOMA, "en");
        Inicio i = abrir(Inicio.class, new Intent());
        ListView regiones = i.findViewById(R.id.listaRegiones), noticias = i.findViewById(R.id.listaNoticias);
        ViewGroup grafica = i.findViewById(R.id.layoutGrafica);
        // The lists and chart are filled asynchronously, so the test waits until both adapters are
        // set and the chart is the single child of layoutGrafica; the other tests rely on that
        // child being there.
        esperar(() -> regiones.getAdapter() != null && noticias.getAdapter() != null && grafica.getChildCount() == 1);
        return i;
    }

    /**
     * Returns the class name of the next started activity and removes that intent from the
     * recorded ones.
     */
    private static String abre(Activity a) {
        return siguiente(a).getComponent().getClassName();
    }

    @Test
    public void regionesSeGuardanYAbrenElClima() throws Exception {
        Inicio i = inicio();
        ListView regiones = i.findViewById(R.id.listaRegiones);
        // Six regions are both shown and stored; consultar reads the stored rows, checked here at
        // the first index 0 and the last index 5.
        assertEquals(6, regiones.getAdapter().getCount());
        assertEquals("Culiacan, Mexico", Regiones.consultar(i).get(0));
        assertEquals("Toronto, Canada", Regiones.consultar(i).get(5));
        // Clicks position 1, the second row. The intent must open ClimaInfo with that region's
        // coordinates in the "latlon" extra, written as "lat,lon" with six decimals.
        regiones.performItemClick(null, 1, 1);
        Intent clima = siguiente(i);
        assertEquals(ClimaInfo.class.getName(), clima.getComponent().getClassName());
        assertEquals("45.470001,-73.750000", clima.getStringExtra("latlon"));
    }

    @Test
    public void graficaDelPrimerFavoritoYSuZoom() throws Exception {
        Inicio i = inicio();
        // The cast is sound because the wait in inicio() ensured the layout holds exactly one
        // child, the chart.
        Grafica g = (Grafica) ((ViewGroup) i.findViewById(R.id.layoutGrafica)).getChildAt(0);
        assertArrayEquals(new float[]{18.5f, 19.0f, 21.25f, 20.0f, 22.75f}, g.puntos, 0.001f);
        // limy matches the largest of the five points. 22.75 exceeds 18.5, 19.0, 21.25 and 20.0,
        // so the chart's y limit is its top value.
        assertEquals(22.75f, g.limy, 0.001f);
        assertEquals("MELONS CANTALOUPE", g.nomProduct);
        // Clicking the chart stores a bitmap in the static Inicio.imagenZoom, as wide as the
        // chart, and then starts ImagenZoom.
        g.performClick();
        Intent zoom = siguiente(i);
        assertEquals(ImagenZoom.class.getName(), zoom.getComponent().getClassName());
        assertEquals(g.getWidth(), Inicio.imagenZoom.getWidth());
        // Opens ImagenZoom with the recorded intent; it shows the stored bitmap in an
        // ImageViewZoom as the first child of mapaLayout.
        ImagenZoom z = abrir(ImagenZoom.class, zoom);
        assertTrue(((ViewGroup) z.findViewById(R.id.mapaLayout)).getChildAt(0) instanceof ImageViewZoom);
    }

    @Test
    public void noticiasEnElIdiomaGuardado() throws Exception {
        Inicio i = inicio();
        ListAdapter noticias = ((ListView) i.findViewById(R.id.listaNoticias)).getAdapter();
        assertEquals(2, noticias.getCount());
        ItemNoticia n = (ItemNoticia) noticias.getItem(0);
        assertEquals("Avocado prices rise", n.getTitulo());
        // The image path arrives relative to the server, so the item's URL is the server base URL
        // followed by "img/noticia1.png".
        assertEquals(stub.getUrl() + "img/noticia1.png", n.getImgUrl());
    }

    @Test
    public void cadaOpcionDelMenuAbreSuPantalla() throws Exception {
        Inicio i = inicio();
        ListView menu = i.findViewById(R.id.listaMenu);
        // The array order matches menu rows 1 to 5; row 0 is not clicked here, and row 6 is the
        // logout covered below.
        String[] pantallas = {ClimaInfo.class.getName(), AlertaEstados.class.getName(), Ajustes.class.getName(),
                MenuSuscripcion.class.getName(), Tutorial.class.getName()};
        for (int p = 0; p < pantallas.length; p++) {
            // Position and id are both p + 1, so p = 0 clicks row 1 and expects ClimaInfo.
            menu.performItemClick(null, p + 1, p + 1);
            Intent abierta = siguiente(i);
            assertEquals(pantallas[p], abierta.getComponent().getClassName());
            // p == 3 is the MenuSuscripcion row, which must tell that screen it was reached from
            // "inicio".
            if (p == 3) assertEquals("inicio", abierta.getStringExtra("opcion"));
        }
    }

    /**
     * Row 2 opens AlertaEstados. Clicking a row there sets its result, and receiveResult delivers
     * that code and intent to Inicio for the original request intent, so Inicio reacts as if the
     * chosen state had come back.
     */
    private AlertDialog alertasDe(Inicio i, int estado) {
        ((ListView) i.findViewById(R.id.listaMenu)).performItemClick(null, 2, 2);
        Intent pedido = siguiente(i);
        AlertaEstados a = abrir(AlertaEstados.class, pedido);
        ((ListView) a.findViewById(R.id.listaEstados)).performItemClick(null, estado, estado);
        shadowOf(i).receiveResult(pedido, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // The alerts are fetched after the result arrives, so the dialog appears only later.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void alertasDelEstadoElegido() throws Exception {
        Inicio i = inicio();
        // State row 3 is Texas, which has two alerts; the first is checked by title and text.
        AlertDialog d = alertasDe(i, 3);
        assertEquals("Texas", shadowOf(d).getTitle());
        ListAdapter filas = d.getListView().getAdapter();
        assertEquals(2, filas.getCount());
        assertEquals("Flood Watch", ((ItemAlerta) filas.getItem(0)).getTitulo());
        assertEquals("Heavy rain may flood low areas.", ((ItemAlerta) filas.getItem(0)).getInfo());
    }

    @Test
    public void estadoSinAlertasLoDice() throws Exception {
        Inicio i = inicio();
        AlertDialog d = alertasDe(i, 2);
        assertEquals("New York", shadowOf(d).getTitle());
        // A state without alerts still gets one row, whose title is the "no alerts" string rather
        // than an empty list.
        assertEquals(1, d.getListView().getAdapter().getCount());
        assertEquals(i.getString(R.string.dialogo_sin_alertas), ((ItemAlerta) d.getListView().getAdapter().getItem(0)).getTitulo());
    }

    @Test
    public void cerrarSesionBorraElUsuario() throws Exception {
        Inicio i = inicio();
        ((ListView) i.findViewById(R.id.listaMenu)).performItemClick(null, 6, 6);
        assertEquals(Login.class.getName(), abre(i));
        assertTrue(i.isFinishing());
        assertNull(Usuario.consultar(i));
    }
}
