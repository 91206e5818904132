/*
 * Reads and changes the one-column Pais table and also serves as a holder for a single country
 * text. Static methods each open a BDManejador, run one SQL string with text passed through
 * escapar, close the handle and report failure as null or false; buscar fills a Pais object from
 * the matching row.
 */
package com.eldavio.dyfex.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Vector;

public class Pais {
    /**
     * Set only by the constructor, setPais or buscar; no method of this class writes it back to
     * the table.
     */
    private String pais;

    public Pais(){}

    public Pais(String pais){
        this.pais=pais;
    }

    //duplica las comillas simples para que el texto no altere la sentencia SQL
    private static String escapar(String texto) {
        return texto == null ? null : texto.replace("'", "''");
    }

    /*Consulta la base de datos y devuelve un Vector con todos los registros de la BD*/
    public static Vector<String> consultar(Context prContext) throws Exception {
        BDManejador manejador = new BDManejador(prContext);
        Vector<String> paises = new Vector<String>();

        Cursor cur = null;
        try{
            manejador.openDB();
            manejador.getWritableDatabase();
            // SELECT * is read at column 0, so the first column of Pais must hold the country
            // text.
            String SQL = String.format("SELECT * FROM Pais");
            cur = manejador.ExecuteReader(SQL);
            // An empty table leaves the cursor past the end, so the loop is skipped and an empty
            // Vector comes back, not null.
            cur.moveToFirst();
            while(!cur.isAfterLast()){

                paises.add(cur.getString(0));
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
            // Also runs after the catch returns null, so cursor and handler are closed on that
            // path as well.
            if(cur!=null) cur.close();
            manejador.close();
        }
        return(paises);
    }

    public static boolean insertar(Context prContext, String pais)
    {
        // Starts true and only the catch clears it, so any statement that throws yields false.
        boolean flag=true;
        try
        {
            BDManejador manejador = new BDManejador(prContext);
            SQLiteDatabase db = manejador.getWritableDatabase();
            // A quote in the name is doubled first, e.g. Cote d'Ivoire is written as 'Cote
            // d''Ivoire'.
            String SQL = String.format("INSERT INTO Pais VALUES ('%s')",escapar(pais));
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

    public static boolean actualizar(Context prContext, String paisNuevo, String paisAnt)
    {
        boolean flag=false;
        try
        {
            BDManejador manejador = new BDManejador(prContext);
            SQLiteDatabase db = manejador.getWritableDatabase();
            // Renames every row whose pais equals paisAnt; the flag depends only on whether an
            // exception is thrown, not on how many rows change.
            String SQL = "UPDATE Pais SET pais='"+escapar(paisNuevo)+"' WHERE pais='"+escapar(paisAnt)+"'";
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

    public static boolean eliminar(Context ctx, String pais)
    {
        boolean flag=false;
        try
        {
            BDManejador manejador = new BDManejador(ctx);
            SQLiteDatabase db = manejador.getWritableDatabase();
            String SQL = "DELETE FROM Pais WHERE pais='"+escapar(pais)+"'";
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

    public static Pais buscar(Context prContext, String pais) throws Exception {
        BDManejador manejador = new BDManejador(prContext);
        Pais paisAux = new Pais();

        Cursor cur = null;
        try{
            manejador.openDB();
            manejador.getWritableDatabase();
            String SQL = "SELECT * FROM Pais WHERE pais='"+escapar(pais)+"'";
            cur = manejador.ExecuteReader(SQL);
            // If no row matches, moveToFirst leaves no current row, getString throws and the catch
            // returns null; with several matches only the first is used.
            cur.moveToFirst();
            paisAux.pais = cur.getString(0);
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
        return(paisAux);
    }

    /*Getters y setters*/
    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

}
