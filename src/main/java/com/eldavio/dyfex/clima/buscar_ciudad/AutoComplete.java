/*
 * Lets the user type a place name and pick a city from a list filled by a remote autocomplete
 * query, then returns the chosen name, latitude and longitude to the calling activity as its
 * result. A Timer polls the text field every 100 ms through autocomplete(), which starts a request
 * only when the text is non-empty and has changed. The response arrives in onPostExecute, which
 * rebuilds the parallel arrays ciudad, lat and lon and the list adapter. A tap makes buscaClima
 * read the same index from all three arrays, and onDestroy cancels the timer.
 */
package com.eldavio.dyfex.clima.buscar_ciudad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.eldavio.dyfex.R;
import com.eldavio.dyfex.clima.ClimaInfo;
import com.eldavio.dyfex.clima.json.AsyncTaskPost;
import com.eldavio.dyfex.clima.json.InspectorWS;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoComplete extends Activity implements AsyncTaskPost.onPostExecuteListener{
    ListView listaCiudades;
    EditText et_buscar;
    /**
     * Last text sent as a query, so the poll skips repeated requests while the text stays the
     * same.
     */
    String busquedaAnterior = "";
    /**
     * Parallel arrays: index i in each one describes the same list row.
     */
    String ciudad [], lat[], lon[];
    ArrayAdapter<String> adapter;
    Timer t = new Timer();
    /**
     * Set when the last response could not be parsed, so a tap on the blank placeholder row
     * returns nothing.
     */
    boolean errorSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autocomplete);

        et_buscar = (EditText)findViewById(R.id.edit);
        listaCiudades = (ListView) findViewById(R.id.listaCiudades);
        listaCiudades.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                buscaClima(position);
            }
        });

        // First run after 100 ms, then every 100 ms until onDestroy cancels the timer.
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                autocomplete();
            }
        }, 100, 100);
    }

    public void buscaClima(int positicion){
        // Packs the tapped row's values as the extras "nom", "lat" and "lon", returns RESULT_OK
        // and closes the screen.
        if(!errorSelect){
            Intent intent = new Intent();
            Log.e("CIUDAD", ciudad[positicion]);
            intent.putExtra("nom", ciudad[positicion]);
            intent.putExtra("lat", lat[positicion]);
            intent.putExtra("lon", lon[positicion]);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void autocomplete(){
        String busca = et_buscar.getText().toString();
        // Typing "San Jose" sends "San+Jose" once, and later polls with the same text do nothing.
        if(busca.length() > 0 && !busca.equals(busquedaAnterior)) {
            InspectorWS.obtenCiudades(getApplicationContext(), busca.replace(' ', '+'), this);
            busquedaAnterior = busca;
        } else {
            // Clearing the field resets the memory, so typing the same text again starts a new
            // query.
            if(busca.equals("")) busquedaAnterior = "";
        }
    }

    @Override
    public void onPostExecute(String content, Boolean error) {
        try {
            JSONObject json = new JSONObject(content);
            JSONArray resultado = json.getJSONArray("RESULTS");
            ciudad = new String [resultado.length()];
            lat = new String [resultado.length()];
            lon = new String [resultado.length()];
            Log.i("BUSQUEDA", "----------------------------------------------------------------");
            int nElementos = 0;
            for(int i = 0; i < resultado.length(); i++) {
                JSONObject indice = resultado.getJSONObject(i);
                // Only entries of type "city" are kept, and the other indices stay null so the
                // compaction below drops them.
                if(indice.getString("type").equals("city")){
                    ciudad[i] = indice.getString("name");
                    lat[i] = indice.getString("lat");
                    lon[i] = indice.getString("lon");
                    nElementos++;
                    Log.e("Elemento " + i, ciudad[i] + ": " + lat[i] + ", " + lon[i]);
                }
            }
            // At least one row, so a response with no cities still shows a row.
            int nFilas = Math.max(nElementos, 1);
            String [] ciudadAux = new String[nFilas], latAux = new String[nFilas], lonAux = new String[nFilas];
            // Compacts the kept entries, e.g. results [city, other, city] give nElementos 2 and
            // rows 0 and 1 taken from indices 0 and 2.
            if(nElementos!=0) {
                int indice = 0;
                for (int i = 0; i < ciudad.length; i++) {
                    if (ciudad[i] != null) {
                        ciudadAux[indice] = ciudad[i];
                        latAux[indice] = lat[i];
                        lonAux[indice] = lon[i];
                        indice++;
                    }
                }
            }else{
                // With no cities there is a single blank row whose lat comes from
                // ClimaInfo.LAT_CULIACAN_AUX and whose lon is "autoip", and a tap returns these
                // values.
                ciudadAux[0] = "";
                latAux[0] = ClimaInfo.LAT_CULIACAN_AUX;
                lonAux[0] = "autoip";
            }
            ciudad = ciudadAux;
            lat = latAux;
            lon = lonAux;
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ciudad);
            listaCiudades.setAdapter(adapter);
            errorSelect = false;
        } catch (Exception e) {
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String [] {""});
            listaCiudades.setAdapter(adapter);
            errorSelect = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling so that no query starts after the activity is gone.
        t.cancel();
        t.purge();
    }
}
