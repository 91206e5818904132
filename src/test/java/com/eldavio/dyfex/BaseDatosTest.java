/*
 * Round-trips each local table class (Usuario, Regiones, Pais, Kinds, Productos) and the Archivos
 * settings files through insert, query, update and delete. Each test starts from an empty database
 * and empty files, which the first asserts rely on.
 */
package com.eldavio.dyfex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.eldavio.dyfex.bd.Kinds;
import com.eldavio.dyfex.bd.Pais;
import com.eldavio.dyfex.bd.Productos;
import com.eldavio.dyfex.bd.Regiones;
import com.eldavio.dyfex.bd.Usuario;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bd classes through BDManejador, and the settings files of Archivos. */
@RunWith(RobolectricTestRunner.class)
public class BaseDatosTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void usuarioSeGuardaCambiaYSeBorra() throws Exception {
        // No stored user yields null rather than an empty Usuario.
        assertNull(Usuario.consultar(ctx));
        // The apostrophe checks that a quote in a value survives being written and read back.
        assertTrue(Usuario.insertar(ctx, new Usuario("ana@example.com", "cl'ave")));
        Usuario u = Usuario.consultar(ctx);
        assertEquals("ana@example.com", u.getEmail());
        assertEquals("cl'ave", u.getPassword());

        // Updating replaces the row, so the old email can no longer be found.
        assertTrue(u.actualizar(ctx, new Usuario("luis@example.com", "otra")));
        assertEquals("luis@example.com", Usuario.consultar(ctx).getEmail());
        assertNull(Usuario.buscar(ctx, "ana@example.com"));

        assertTrue(Usuario.eliminar(ctx, "luis@example.com"));
        assertNull(Usuario.consultar(ctx));
    }

    @Test
    public void regionesSeReemplazan() throws Exception {
        Regiones.insertar(ctx, "Culiacan, Mexico");
        Regiones.insertar(ctx, "Martha's Vineyard");
        assertEquals(Arrays.asList("Culiacan, Mexico", "Martha's Vineyard"), Regiones.consultar(ctx));
        // The new value comes first and the old value second: "Toronto" replaces "Culiacan,
        // Mexico".
        assertTrue(Regiones.actualizar(ctx, "Toronto", "Culiacan, Mexico"));
        assertEquals("Toronto", Regiones.buscar(ctx, "Toronto").getRegion());
        assertTrue(Regiones.eliminarTodo(ctx));
        assertTrue(Regiones.consultar(ctx).isEmpty());
    }

    @Test
    public void paisesYKinds() throws Exception {
        // An accented name with an apostrophe must come back unchanged.
        Pais.insertar(ctx, "Côte d'Ivoire");
        assertEquals("Côte d'Ivoire", Pais.buscar(ctx, "Côte d'Ivoire").getPais());
        Pais.actualizar(ctx, "Mexico", "Côte d'Ivoire");
        // Only "Mexico" remains, so actualizar replaced the row rather than adding one.
        assertEquals(Arrays.asList("Mexico"), Pais.consultar(ctx));
        Pais.eliminar(ctx, "Mexico");
        assertNull(Pais.buscar(ctx, "Mexico"));

        Kinds.insertar(ctx, 1, "Fruits");
        Kinds.insertar(ctx, 2, "Vegetables");
        // consultar filters by spinner number: spinner 1 returns only "Fruits" although
        // "Vegetables" is stored under 2.
        assertEquals(Arrays.asList("Fruits"), Kinds.consultar(ctx, 1));
        Kinds.actualizar(ctx, 1, "Frutas", "Fruits");
        assertEquals(Arrays.asList("Frutas"), Kinds.consultar(ctx, 1));
        Kinds.eliminar(ctx, 2, "Vegetables");
        assertTrue(Kinds.consultar(ctx, 2).isEmpty());
    }

    @Test
    public void productosSeGuardanCambianYSeBorran() throws Exception {
        assertTrue(Productos.insertar(ctx, 1, "Tomate"));
        assertEquals("Tomate", Productos.consultar(ctx, 1).get(0).getNom());
        // Updating moves "Tomate" from spinner 1 to spinner 2 under the new name "Chile", leaving
        // spinner 1 empty.
        assertTrue(Productos.actualizar(ctx, 2, "Chile", "Tomate"));
        assertTrue(Productos.consultar(ctx, 1).isEmpty());
        assertEquals("Chile", Productos.consultar(ctx, 2).get(0).getNom());
        assertTrue(Productos.eliminar(ctx, 2, "Chile"));
        assertTrue(Productos.consultar(ctx, 2).isEmpty());
    }

    @Test
    public void archivosGuardanLaUltimaLinea() {
        // Archivos takes an Activity, so a plain one is built.
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        // An unwritten file reads as "".
        assertEquals("", Archivos.leerDatosMI(a, Archivos.GRADOS));
        Archivos.guardarDatosMI(a, Archivos.GRADOS, "°C");
        Archivos.guardarDatosMI(a, Archivos.GRADOS, "°F");
        // After writing "°C" and then "°F", only the last value is read back.
        assertEquals("°F", Archivos.leerDatosMI(a, Archivos.GRADOS));
    }
}
