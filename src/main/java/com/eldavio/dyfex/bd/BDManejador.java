package com.eldavio.dyfex.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//clase que crea la base de datos local y ejecuta las sentencias de las clases de bd
public class BDManejador extends SQLiteOpenHelper {
    private static final String NOMBRE_BD = "dyfex.db";
    private static final int VERSION_BD = 1;

    public BDManejador(Context context) {
        super(context, NOMBRE_BD, null, VERSION_BD);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Usuario (email TEXT, password TEXT)");
        db.execSQL("CREATE TABLE Pais (pais TEXT)");
        db.execSQL("CREATE TABLE Regiones (reg_nom TEXT)");
        db.execSQL("CREATE TABLE Kinds (spinner INTEGER, kind TEXT)");
        db.execSQL("CREATE TABLE Productos (spinner INTEGER, kind TEXT, key TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int anterior, int nueva) {
    }

    //abre la base de datos, la crea si todavia no existe
    public void openDB() {
        getWritableDatabase();
    }

    public Cursor ExecuteReader(String sql) {
        return getWritableDatabase().rawQuery(sql, null);
    }

    public void ExecuteNonUpdateQuery(String sql) {
        getWritableDatabase().execSQL(sql);
    }
}
