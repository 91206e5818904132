/*
 * Reads and changes rows of the Kinds table, each pairing a spinner number with a kind text. Every
 * static method opens its own BDManejador, runs one SQL string built by concatenation, closes its
 * handle and reports failure as null or false, so calls share no state.
 */
package com.eldavio.dyfex.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Vector;

public class Kinds {
    public Kinds(){}

    //duplica las comillas simples para que el texto no altere la sentencia SQL
    private static String escapar(String texto) {
        // For example, the text It's becomes It''s, which SQLite reads back as one quote inside
        // the literal.
        return texto == null ? null : texto.replace("'", "''");
    }

    /*Consulta la base de datos y devuelve un Vector con los kinds del spinner indicado*/
    public static Vector<String> consultar(Context prContext, int spinner) throws Exception {
        BDManejador manejador = new BDManejador(prContext);
        Vector<String> kinds = new Vector<String>();

        Cursor cur = null;
        try{
            manejador.openDB();
            manejador.getWritableDatabase();
            String SQL = String.format("SELECT kind FROM Kinds WHERE spinner="+spinner);
            cur = manejador.ExecuteReader(SQL);
            // On an empty result the cursor is already past the end, so the loop is skipped and an
            // empty Vector is returned rather than null.
            cur.moveToFirst();
            while(!cur.isAfterLast()){

                kinds.add(cur.getString(0));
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
            // Runs also when the catch has returned null, so the cursor and handler are closed on
            // that path too.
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
            // The int spinner is put in quotes by %s, e.g. spinner 3 and kind Roma give VALUES
            // ('3','Roma'); flag only turns false in the catch.
            String SQL = String.format("INSERT INTO Kinds VALUES ('%s','%s')",spinner,escapar(kind));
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
            // Rows are matched by kind alone, so every row with kindAnt, whatever its spinner, is
            // moved to the given spinner and renamed.
            String SQL = "UPDATE Kinds SET spinner='"+spinner+"', kind='"+escapar(kindNuevo)+"' WHERE kind='"+escapar(kindAnt)+"'";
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
            // Unlike actualizar, the delete needs both the spinner and the kind to match.
            String SQL = "DELETE FROM Kinds WHERE spinner='"+spinner+"' AND kind='"+escapar(kind)+"'";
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
}
