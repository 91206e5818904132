/*
 * Reads and changes the Regiones table, whose region text sits in the reg_nom column, and doubles
 * as a holder for one region name. Each static method opens its own BDManejador, runs one
 * statement, closes the handle and reports failure as null or false. eliminarTodo empties the
 * table through the SQLiteDatabase delete call instead of a built SQL string; buscar returns a
 * Regiones filled from the matching row.
 */
package com.eldavio.dyfex.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Vector;

public class Regiones {
    /**
     * Filled by the constructor, setRegion or buscar; no method of this class writes it to the
     * table.
     */
    private String region;

    public Regiones(){}

    public Regiones(String region){
        this.region=region;
    }

    //duplica las comillas simples para que el texto no altere la sentencia SQL
    private static String escapar(String texto) {
        return texto == null ? null : texto.replace("'", "''");
    }

    /*Consulta la base de datos y devuelve un Vector con todos los registros de la BD*/
    public static Vector<String> consultar(Context prContext) throws Exception {
        BDManejador manejador = new BDManejador(prContext);
        Vector<String> regiones = new Vector<String>();

        Cursor cur = null;
        try{
            manejador.openDB();
            manejador.getWritableDatabase();
            // Reads column 0 of SELECT *, so reg_nom must be the table's first column for the list
            // to hold names.
            String SQL = String.format("SELECT * FROM Regiones");
            cur = manejador.ExecuteReader(SQL);
            cur.moveToFirst();
            // With no rows the cursor starts past the end, so an empty Vector is returned rather
            // than null.
            while(!cur.isAfterLast()){

                regiones.add(cur.getString(0));
                cur.moveToNext();
            }
        }
        catch(Exception e)
        {
            //si hay un problema al obtener los registros devolvemos null
            return null;
        }
        finally
        {
            // Also runs after the catch has returned null, so nothing is left open on that path.
            if(cur!=null) cur.close();
            manejador.close();
        }
        return(regiones);
    }

    public static boolean insertar(Context prContext, String region)
    {
        boolean flag=true;
        try
        {
            BDManejador manejador = new BDManejador(prContext);
            SQLiteDatabase db = manejador.getWritableDatabase();
            // No column list is given, so the statement fits only while Regiones has exactly one
            // column.
            String SQL = String.format("INSERT INTO Regiones VALUES ('%s')",escapar(region));
            Log.e("SQL Insertar", SQL);
            manejador.ExecuteNonUpdateQuery(SQL);
            db.close();
        }
        catch(Exception ex)
        {
            Log.e("SQL ERROR", ex.getMessage()+" :"+ex.toString());
            flag = false;
        }
        return(flag);
    }

    public static boolean actualizar(Context prContext, String regionNuevo, String regionAnt)
    {
        boolean flag=false;
        try
        {
            BDManejador manejador = new BDManejador(prContext);
            SQLiteDatabase db = manejador.getWritableDatabase();
            // Renames every row named regionAnt; the flag reports only whether an exception was
            // thrown, not how many rows changed.
            String SQL = "UPDATE Regiones SET reg_nom='"+escapar(regionNuevo)+"' WHERE reg_nom='"+escapar(regionAnt)+"'";
            manejador.ExecuteNonUpdateQuery(SQL);
            db.close();
            flag=true;
        }
        catch(Exception e)
        {
            flag=false;
        }
        return(flag);
    }

    public static boolean eliminar(Context ctx, String region)
    {
        boolean flag=false;
        try
        {
            BDManejador manejador = new BDManejador(ctx);
            SQLiteDatabase db = manejador.getWritableDatabase();
            String SQL = "DELETE FROM Regiones WHERE reg_nom='"+escapar(region)+"'";
            manejador.ExecuteNonUpdateQuery(SQL);
            db.close();
            flag=true;
        }
        catch(Exception e)
        {
            flag=false;
        }
        return(flag);
    }

    public static boolean eliminarTodo(Context ctx)
    {
        boolean flag=false;
        try
        {
            BDManejador manejador = new BDManejador(ctx);
            SQLiteDatabase db = manejador.getWritableDatabase();
            // A null where clause deletes every row; the call returns true even when the table was
            // already empty.
            db.delete("Regiones", null, null);
            db.close();
            flag=true;
        }
        catch(Exception e)
        {
            flag=false;
        }
        return(flag);
    }

    public static Regiones buscar(Context prContext, String region) throws Exception {
        BDManejador manejador = new BDManejador(prContext);
        Regiones regionAux = new Regiones();

        Cursor cur = null;
        try{
            manejador.openDB();
            manejador.getWritableDatabase();
            String SQL = "SELECT * FROM Regiones WHERE reg_nom='"+escapar(region)+"'";
            cur = manejador.ExecuteReader(SQL);
            cur.moveToFirst();
            // No match leaves the cursor with no current row, so getString throws and the catch
            // returns null; when several rows match, the first is used.
            regionAux.region = cur.getString(0);
        }
        catch(Exception e)
        {
            //si hay un problema al obtener el registro devolvemos null
            return null;
        }
        finally
        {
            if(cur!=null) cur.close();
            manejador.close();
        }
        return(regionAux);
    }

    /*Getters y setters*/
    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

}
