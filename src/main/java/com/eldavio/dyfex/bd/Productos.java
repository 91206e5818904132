/*
 * Reads and changes rows of the Productos table for one spinner number, and doubles as the row
 * object with spinner, nom and key. consultar turns each row's first three columns into a
 * Productos; insertar, actualizar and eliminar each build one SQL string with text passed through
 * escapar, close their handle and return false when anything throws.
 */
package com.eldavio.dyfex.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Vector;

public class Productos {
    private int spinner;
    /**
     * nom and key come from columns 1 and 2 of a Productos row in consultar.
     */
    private String nom,key;

    public Productos(){}

    public Productos(int spinner, String nom, String key) {
        this.spinner = spinner;
        this.nom = nom;
        this.key = key;
    }

    //duplica las comillas simples para que el texto no altere la sentencia SQL
    private static String escapar(String texto) {
        return texto == null ? null : texto.replace("'", "''");
    }

    /**
     * Returns a Vector of full Productos rows, empty when no row has this spinner and null when
     * reading fails.
     */
    public static Vector<Productos> consultar(Context prContext, int spinner) throws Exception {
        BDManejador manejador = new BDManejador(prContext);
        Vector<Productos> kinds = new Vector<Productos>();

        Cursor cur = null;
        try{
            manejador.openDB();
            manejador.getWritableDatabase();
            String SQL = String.format("SELECT * FROM Productos WHERE spinner="+spinner);
            cur = manejador.ExecuteReader(SQL);
            cur.moveToFirst();
            while(!cur.isAfterLast()){

                // Column 0 is read as text and parsed, so a non-numeric value throws
                // NumberFormatException, which the catch turns into null for the whole call, not a
                // skipped row.
                Productos producto = new Productos((Integer.parseInt(cur.getString(0))),cur.getString(1), cur.getString(2));
                kinds.add(producto);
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
            // Runs also after the catch returns null, so the cursor and handler are closed on that
            // path too.
            if(cur!=null) cur.close();
            manejador.close();
        }
        return(kinds);
    }

    public static boolean insertar(Context prContext, int spinner, String kind)
    {
        boolean flag=true;
        try
        {
            BDManejador manejador = new BDManejador(prContext);
            SQLiteDatabase db = manejador.getWritableDatabase();
            // Only the spinner and kind columns are given, so other columns take their table
            // defaults; %s puts the int spinner in quotes, e.g. 2 becomes '2'.
            String SQL = String.format("INSERT INTO Productos (spinner, kind) VALUES ('%s','%s')",spinner,escapar(kind));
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

    public static boolean actualizar(Context prContext, int spinner, String kindNuevo, String kindAnt)
    {
        boolean flag=false;
        try
        {
            BDManejador manejador = new BDManejador(prContext);
            SQLiteDatabase db = manejador.getWritableDatabase();
            // Matches on kind only, so all rows with kindAnt, in any spinner, are moved to this
            // spinner and renamed.
            String SQL = "UPDATE Productos SET spinner='"+spinner+"', kind='"+escapar(kindNuevo)+"' WHERE kind='"+escapar(kindAnt)+"'";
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

    public static boolean eliminar(Context ctx, int spinner, String kind)
    {
        boolean flag=false;
        try
        {
            BDManejador manejador = new BDManejador(ctx);
            SQLiteDatabase db = manejador.getWritableDatabase();
            // Needs both spinner and kind to match, unlike actualizar.
            String SQL = "DELETE FROM Productos WHERE spinner='"+spinner+"' AND kind='"+escapar(kind)+"'";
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

    /*Getters y setters*/
    public int getSpinner() {
        return spinner;
    }

    public void setSpinner(int spinner) {
        this.spinner = spinner;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
