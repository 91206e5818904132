/*
 * Stores user rows in the Usuario table as email and password pairs, and doubles as the object
 * holding one such pair. consultar returns the row with the lowest email, buscar looks one up by
 * email, and insertar, actualizar and eliminar change rows through SQL strings with text passed
 * through escapar. Each call opens and closes its own BDManejador and turns any exception into
 * null or false.
 */
package com.eldavio.dyfex.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Usuario {
    /**
     * email is also the key actualizar uses to find the row to change.
     */
    private String email;
    private String password;

    public Usuario(){}

    public Usuario(String email, String password) {
        this.email = email;
        this.password = password;
    }

    //duplica las comillas simples para que el texto no altere la sentencia SQL
    private static String escapar(String texto) {
        return texto == null ? null : texto.replace("'", "''");
    }

    public static Usuario consultar(Context prContext) throws Exception {
        BDManejador manejador = new BDManejador(prContext);
        Usuario usuario = new Usuario();

        Cursor cur = null;
        try{
            manejador.openDB();
            manejador.getWritableDatabase();
            String SQL = String.format("SELECT * FROM Usuario ORDER BY email ASC");
            cur = manejador.ExecuteReader(SQL);
            cur.moveToFirst();

                // Columns are read as email then password, so the table's first two columns must
                // be in that order; an empty table makes getString throw and the method return
                // null.
                usuario.email = cur.getString(0);
                usuario.password = cur.getString(1);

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
        return(usuario);
    }

    public static boolean insertar(Context prContext, Usuario usuario)
    {
        boolean flag=true;
        try
        {
            BDManejador manejador = new BDManejador(prContext);
            SQLiteDatabase db = manejador.getWritableDatabase();
            // Values go in by position with no column list, email first and password second.
            String SQL = String.format("INSERT INTO Usuario VALUES ('%s','%s')",escapar(usuario.email), escapar(usuario.password));
            //la contraseña no se escribe en el log
            Log.e("SQL Insertar", String.format("INSERT INTO Usuario VALUES ('%s','***')",escapar(usuario.email)));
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

    /**
     * An instance method: the row to change is found by this object's email, while the new email
     * and password come from usuario; a null email on this object is joined in as the text null.
     */
    public boolean actualizar(Context prContext, Usuario usuario)
    {
        boolean flag=false;
        try
        {
            BDManejador manejador = new BDManejador(prContext);
            SQLiteDatabase db = manejador.getWritableDatabase();
            String SQL = "UPDATE Usuario SET email='"+escapar(usuario.email)+"', password='"+escapar(usuario.password)+"' WHERE email='"+escapar(email)+"'";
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

    public static boolean eliminar(Context ctx, String email)
    {
        boolean flag=false;
        try
        {
            BDManejador manejador = new BDManejador(ctx);
            SQLiteDatabase db = manejador.getWritableDatabase();
            String SQL = "DELETE FROM Usuario WHERE email='"+escapar(email)+"'";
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

    /**
     * Only the email column is copied, so the returned Usuario has a null password; no match makes
     * getString throw and the result is null.
     */
    public static Usuario buscar(Context prContext, String email) throws Exception {
        BDManejador manejador = new BDManejador(prContext);
        Usuario usuario = new Usuario();

        Cursor cur = null;
        try{
            manejador.openDB();
            manejador.getWritableDatabase();
            String SQL = "SELECT * FROM Usuario WHERE email='"+escapar(email)+"'";
            cur = manejador.ExecuteReader(SQL);
            cur.moveToFirst();
                usuario.email = cur.getString(0);
        }
        catch(Exception e)
        {
            //si hay un problema al obtener el registro devolvemos null
            return null;
        }
        finally
        {
            // Also runs after the catch returns null, closing the cursor and handler on that path
            // too.
            if(cur!=null) cur.close();
            manejador.close();
        }
        return(usuario);
    }

    /*Getters y setters*/
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
