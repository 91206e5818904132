package com.eldavio.dyfex.clima.json;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pide la direccion que recibe execute y entrega el cuerpo de la respuesta al listener en el hilo
 * principal; error es true cuando la peticion fallo (el contenido llega vacio).
 */
public class AsyncTaskPost extends AsyncTask<String, Void, String> {

    public interface onPostExecuteListener {
        void onPostExecute(String content, Boolean error);
    }

    private onPostExecuteListener listener;
    private boolean error = false;

    // la direccion que recibe execute ya lleva la consulta completa
    public AsyncTaskPost(Context contexto, String json) {
    }

    public void setPostExecuteListener(onPostExecuteListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        StringBuilder contenido = new StringBuilder();
        try {
            HttpURLConnection conexion = (HttpURLConnection) new URL(urls[0]).openConnection();
            BufferedReader lector = new BufferedReader(new InputStreamReader(conexion.getInputStream(), "UTF-8"));
            String linea;
            while ((linea = lector.readLine()) != null) {
                contenido.append(linea).append('\n');
            }
            lector.close();
            conexion.disconnect();
        } catch (Exception ex) {
            Log.e("AsyncTaskPost", "Error!", ex);
            error = true;
            return "";
        }
        return contenido.toString();
    }

    @Override
    protected void onPostExecute(String contenido) {
        if (listener != null) {
            listener.onPostExecute(contenido, error);
        }
    }
}
