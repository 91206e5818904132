/*
 * Builds the weather-service request URLs and starts an AsyncTaskPost for each query, passing in
 * the listener that receives the response text. obtenInfoClima asks for current conditions, a
 * ten-day forecast and hourly data for ClimaInfo.LOCALIZACION. obtenCiudades asks the autocomplete
 * endpoint for places that match a query.
 */
package com.eldavio.dyfex.clima.json;

import android.content.Context;
import android.util.Log;

import com.eldavio.dyfex.clima.ClimaInfo;

public class InspectorWS {
    public static String BASE_URL = "http://api.wunderground.com/api/";
    static String FEATURE = "conditions/forecast10day/hourly";
    static String ACTUAL = "conditions/forecast";
    /**
     * The key segment sits between the base URL and the feature path, and URL_2 uses the shorter
     * conditions/forecast set.
     */
    static String URL = BASE_URL + "YOUR_API_KEY/" + FEATURE + "/q/";
    public static String URL_2 = BASE_URL + "YOUR_API_KEY/" + ACTUAL + "/q/";
    
    public static void obtenInfoClima(Context prContext,
                                String Json, AsyncTaskPost.onPostExecuteListener prOnPostExec) {
    	Log.e("URL", URL + ClimaInfo.LOCALIZACION + ".json");
    	// Lanza el Web service
        AsyncTaskPost oAsyncTask = new AsyncTaskPost(prContext, Json);
        oAsyncTask.setPostExecuteListener(prOnPostExec);
        oAsyncTask.execute(URL + ClimaInfo.LOCALIZACION + ".json");
    }

    public static void obtenCiudades(Context prContext, String busca, AsyncTaskPost.onPostExecuteListener prOnPostExec){
        // Lanza el Web service
        AsyncTaskPost oAsyncTask = new AsyncTaskPost(prContext, "");
        oAsyncTask.setPostExecuteListener(prOnPostExec);
        // The query is appended as is, so callers must encode spaces themselves; AutoComplete
        // replaces them with '+'.
        oAsyncTask.execute("http://autocomplete.wunderground.com/aq?query=" + busca);
    }
}
