package com.eldavio.dyfex;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

//clase para manejar los archivos
public class Archivos {
	//los nombres del los archivos
	public static String IDIOMA = "Idioma";
	public static String SCREENSHOT = "Screenshot";
	public static String ANUNCIO = "Anuncio";
	public static String GRADOS = "Grados";
	public static String ANUNCIO_TIMER = "AnuncioTimer";
	
	//graba en un archivo el dato que le llega
	public static void guardarDatosMI(Activity activity,String nomArchivo,
			String datos) {
		// MODE_PRIVATE replaces any earlier contents, so only the latest datos are kept; any
		// failure is ignored and the caller gets no signal.
		try {
			OutputStreamWriter fout = new OutputStreamWriter(
					activity.openFileOutput(nomArchivo, Context.MODE_PRIVATE));
			fout.write(datos);
			fout.close();
		} catch (Exception ex) {
		}
	}

	// lee el archivo y lo regresa
	public static String leerDatosMI(Activity activity,String nomArchivo) {
		String texto = "";
		try {
			BufferedReader fin = new BufferedReader(new InputStreamReader(
					activity.openFileInput(nomArchivo)));
			// Only the first line is returned; an empty file gives null, and a missing file leaves
			// the empty string.
			texto = fin.readLine();
			fin.close();
		} catch (IOException ex) {
		}
		return texto;
	}
}
