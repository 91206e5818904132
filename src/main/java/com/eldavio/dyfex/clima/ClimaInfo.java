/*
 * Shows current conditions, a six-hour forecast and a seven-day forecast for one location, filling
 * the views from a weather JSON response. onCreate binds every view and makes sure a degree unit
 * is saved, writing the first entry of R.array.grados when none is stored. It then starts an
 * asynchronous request through InspectorWS, and the reply arrives in onPostExecute. onPostExecute
 * parses the response, fills the screen and keeps the observation objects and formatted strings
 * that cambiaInfoPrincipal later switches between. Picking another city through AutoComplete
 * rewrites the static LOCALIZACION, which MapaSatelite also reads, and repeats the request.
 */
package com.eldavio.dyfex.clima;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldavio.dyfex.Archivos;
import com.eldavio.dyfex.R;
import com.eldavio.dyfex.clima.buscar_ciudad.AutoComplete;
import com.eldavio.dyfex.clima.json.AsyncTaskPost;
import com.eldavio.dyfex.clima.json.InspectorWS;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClimaInfo extends Activity
	implements AsyncTaskPost.onPostExecuteListener{
	public final static String WU_API_KEY = "YOUR_WU_API_KEY"; 
	/**
	 * Shared location string, starting as "autoip". It is overwritten by the launching intent's
	 * "latlon" extra or by a city picked in AutoComplete, and MapaSatelite reads it to build its
	 * satellite image URL.
	 */
	public static String LOCALIZACION = "autoip";
	public static String LAT_CULIACAN = "24.8049172";
	/**
	 * Same value as the "%" marker that onActivityResult looks for in the returned "lat" extra;
	 * that method compares against the literal rather than this field.
	 */
	public static String LAT_CULIACAN_AUX = "%";
	public static String LON_CULIACAN = "-107.4233141";
	
	private JSONObject oJson;
	/**
	 * Kept from the last parsed response so cambiaInfoPrincipal can redraw the place, condition
	 * and temperature without another request.
	 */
	private JSONObject location;
	private JSONObject current_observation;
	
	/**
	 * True only after onPostExecute has read every field without an exception; until then
	 * cambiaInfoPrincipal does nothing.
	 */
	private boolean cargado;
	/**
	 * Chooses the panel the next cambiaInfoPrincipal call shows: 2 switches to humidity, wind,
	 * precipitation and UV, and 1 switches back to place and temperature. It starts at 2 because
	 * the first load shows place and temperature.
	 */
	private int infoEstado;
	private TextView tv_climaActual;
	private ImageView imv_clima;
	private TextView tv_grados;
	private TextView tv_ciudad;
	private TextView tv_diaGrados;
	private TextView tv_diaMsj;
	private TextView tv_tempMax;
	private TextView tv_tempMin;
	/**
	 * Six slots match the six hourly entries read in onPostExecute; the seven-slot arrays below
	 * hold the days after today.
	 */
	private TextView[] tv_hoyHora = new TextView[6];
	private TextView[] tv_humedadHora = new TextView[6];
	private TextView[] tv_tempHora = new TextView[6];
	private TextView[] tv_dia = new TextView[7];
	private TextView[] tv_diaTempMax = new TextView[7];
	private TextView[] tv_diaTempMin = new TextView[7];
	private ImageView[] imv_hora = new ImageView[6];
	private ImageView[] imv_dia = new ImageView[7];
	/**
	 * Formatted details built in onPostExecute and shown only on the alternate panel of
	 * cambiaInfoPrincipal.
	 */
	private String viento_info;
	private String humedad;
	private String precipitacion_info;
	private String uv;
	/**
	 * Compared with the strings "°C" and "°F"; any other value leaves every temperature view
	 * unset.
	 */
	private String gradosConfi;
	private Button btn_mapa;
	private Button btn_cambiaInfo;
	private ProgressBar pb_carga;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clima_info);
		
		// Datos que son pasados por el intento de la clase anterior.
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			String latlon = extras.getString("latlon");
			// Stored in the shared static field, which MapaSatelite reads when it builds its image
			// URL.
			LOCALIZACION = latlon;
		}
		
		// Reset on each creation so the panel toggle stays inert until this instance's own
		// response has been parsed.
		cargado = false;
		infoEstado = 2;
		btn_mapa = (Button) findViewById(R.id.btn_mapa);
		pb_carga = (ProgressBar) findViewById(R.id.pb_carga);
		tv_ciudad = (TextView) findViewById(R.id.tv_ciudad);
		tv_grados = (TextView) findViewById(R.id.tv_grados);
		tv_climaActual = (TextView) findViewById(R.id.tv_climaActual);
		imv_clima = (ImageView) findViewById(R.id.imv_clima);
		tv_diaGrados = (TextView) findViewById(R.id.tv_diaGrados);
		tv_diaMsj = (TextView) findViewById(R.id.tv_diaMsj);
		tv_tempMax = (TextView) findViewById(R.id.tv_diaTempMax);
		tv_tempMin = (TextView) findViewById(R.id.tv_diaTempMin);
		
		// Tamaño del array igual a las horas del pronostico del dia
		tv_hoyHora[0] = (TextView) findViewById(R.id.tv_hoyHora1);
		tv_hoyHora[1] = (TextView) findViewById(R.id.tv_hoyHora2);
		tv_hoyHora[2] = (TextView) findViewById(R.id.tv_hoyHora3);
		tv_hoyHora[3] = (TextView) findViewById(R.id.tv_hoyHora4);
		tv_hoyHora[4] = (TextView) findViewById(R.id.tv_hoyHora5);
		tv_hoyHora[5] = (TextView) findViewById(R.id.tv_hoyHora6);
		
		tv_humedadHora[0] = (TextView) findViewById(R.id.tv_humedadHora1);
		tv_humedadHora[1] = (TextView) findViewById(R.id.tv_humedadHora2);
		tv_humedadHora[2] = (TextView) findViewById(R.id.tv_humedadHora3);
		tv_humedadHora[3] = (TextView) findViewById(R.id.tv_humedadHora4);
		tv_humedadHora[4] = (TextView) findViewById(R.id.tv_humedadHora5);
		tv_humedadHora[5] = (TextView) findViewById(R.id.tv_humedadHora6);
		
		tv_tempHora[0] = (TextView) findViewById(R.id.tv_tempHora1);
		tv_tempHora[1] = (TextView) findViewById(R.id.tv_tempHora2);
		tv_tempHora[2] = (TextView) findViewById(R.id.tv_tempHora3);
		tv_tempHora[3] = (TextView) findViewById(R.id.tv_tempHora4);
		tv_tempHora[4] = (TextView) findViewById(R.id.tv_tempHora5);
		tv_tempHora[5] = (TextView) findViewById(R.id.tv_tempHora6);
		
		imv_hora[0] = (ImageView) findViewById(R.id.imv_hora1);
		imv_hora[1] = (ImageView) findViewById(R.id.imv_hora2);
		imv_hora[2] = (ImageView) findViewById(R.id.imv_hora3);
		imv_hora[3] = (ImageView) findViewById(R.id.imv_hora4);
		imv_hora[4] = (ImageView) findViewById(R.id.imv_hora5);
		imv_hora[5] = (ImageView) findViewById(R.id.imv_hora6);
		
		// Tamaño del array igual a los dias de pronóstico
		tv_dia[0] = (TextView) findViewById(R.id.tv_dia1);
		tv_dia[1] = (TextView) findViewById(R.id.tv_dia2);
		tv_dia[2] = (TextView) findViewById(R.id.tv_dia3);
		tv_dia[3] = (TextView) findViewById(R.id.tv_dia4);
		tv_dia[4] = (TextView) findViewById(R.id.tv_dia5);
		tv_dia[5] = (TextView) findViewById(R.id.tv_dia6);
		tv_dia[6] = (TextView) findViewById(R.id.tv_dia7);
		
		tv_diaTempMin[0] = (TextView) findViewById(R.id.tv_dia1_tempMin);
		tv_diaTempMin[1] = (TextView) findViewById(R.id.tv_dia2_tempMin);
		tv_diaTempMin[2] = (TextView) findViewById(R.id.tv_dia3_tempMin);
		tv_diaTempMin[3] = (TextView) findViewById(R.id.tv_dia4_tempMin);
		tv_diaTempMin[4] = (TextView) findViewById(R.id.tv_dia5_tempMin);
		tv_diaTempMin[5] = (TextView) findViewById(R.id.tv_dia6_tempMin);
		tv_diaTempMin[6] = (TextView) findViewById(R.id.tv_dia7_tempMin);
		
		tv_diaTempMax[0] = (TextView) findViewById(R.id.tv_dia1_tempMax);
		tv_diaTempMax[1] = (TextView) findViewById(R.id.tv_dia2_tempMax);
		tv_diaTempMax[2] = (TextView) findViewById(R.id.tv_dia3_tempMax);
		tv_diaTempMax[3] = (TextView) findViewById(R.id.tv_dia4_tempMax);
		tv_diaTempMax[4] = (TextView) findViewById(R.id.tv_dia5_tempMax);
		tv_diaTempMax[5] = (TextView) findViewById(R.id.tv_dia6_tempMax);
		tv_diaTempMax[6] = (TextView) findViewById(R.id.tv_dia7_tempMax);
		
		imv_dia[0] = (ImageView) findViewById(R.id.imv_dia1);
		imv_dia[1] = (ImageView) findViewById(R.id.imv_dia2);
		imv_dia[2] = (ImageView) findViewById(R.id.imv_dia3);
		imv_dia[3] = (ImageView) findViewById(R.id.imv_dia4);
		imv_dia[4] = (ImageView) findViewById(R.id.imv_dia5);
		imv_dia[5] = (ImageView) findViewById(R.id.imv_dia6);
		imv_dia[6] = (ImageView) findViewById(R.id.imv_dia7);
		
		// Configurar grados: checo si ya hay
		// una configuración guardada o no
		gradosConfi = Archivos.leerDatosMI(this, Archivos.GRADOS);
		// An empty read means no unit has been saved yet, so the first entry of R.array.grados
		// becomes the default. It is also written back, so later launches read it.
		if(gradosConfi.equals(""))
		{
			String[] gradosOpciones = getResources().getStringArray(R.array.grados);
			gradosConfi = gradosOpciones[0];
			Archivos.guardarDatosMI(this, Archivos.GRADOS, gradosConfi);
		}
		
		// Llamada asíncrona al Web Service 
		// para sacar información del clima.
		pb_carga.setVisibility(View.VISIBLE);
		String auxLatLon = generarJson();
		// Passing this activity as the listener routes the reply to onPostExecute.
		InspectorWS.obtenInfoClima(getApplicationContext(), auxLatLon, this);
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Opens AutoComplete with request code 1234; onActivityResult checks the same code, so both
	 * must change together.
	 */
	public void otraCiudad(View v)
	{
		Intent i = new Intent(this, AutoComplete.class);
		startActivityForResult(i, 1234);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        // Se comprueba si es el RequestCode que espero
		if (requestCode == 1234) 
		{
        	if(resultCode == Activity.RESULT_OK) // O si todo salio bien
        	{            		
        		String lat = data.getStringExtra("lat");
            	String lon = data.getStringExtra("lon");
            	// A "%" latitude means the longitude extra already holds a whole location string,
            	// and it is used as it is. Otherwise the pair is joined, so lat "24.8" and lon
            	// "-107.4" give "24.8,-107.4".
            	if(lat.equals("%"))
            	{
            		LOCALIZACION = lon;
            	} 
            	else 
            	{
            		LOCALIZACION = lat + "," + lon;
            	}
        		// Ejecutamos el segundo hilo de ejecución.
				pb_carga.setVisibility(View.VISIBLE);
				// This request sends the shared location, and its reply again lands in
				// onPostExecute, which replaces all displayed data.
				InspectorWS.obtenInfoClima(getApplicationContext(), LOCALIZACION, this);
        	}
        }
	}
	
	/**
	 * Opens the satellite map, which takes its location from the shared LOCALIZACION and not from
	 * intent extras.
	 */
	public void mostrarMapa(View v)
	{
		Intent i = new Intent(this, MapaSatelite.class);
		startActivity(i);
	}
	
	/**
	 * Switches the three header views between two panels, driven by infoEstado. After a load
	 * (state 2), a tap shows humidity, wind with precipitation, and UV, then sets 1. The next tap
	 * redraws city, condition and temperatures from the stored JSON and sets 2.
	 */
	public void cambiaInfoPrincipal(View v)
	{
		if(cargado)
		{
			// Info sobre humedad y vientos.
			if(infoEstado == 2)
			{
				tv_ciudad.setText(
						getString(R.string.clima_humedad) + " " + humedad);
				
				tv_climaActual.setText(
						getString(R.string.clima_viento) + " " +
						viento_info +
						"\n" +
						getString(R.string.clima_prec) + " " +
						precipitacion_info);
				
				tv_grados.setText("UV: " + uv);
				infoEstado = 1;
			} 
			// Info sobre el lugar y los grados.
			else if(infoEstado == 1)
			{
				// A JSON read failure is only logged, and infoEstado still returns to 2, so the
				// next tap shows the alternate panel again.
				try 
				{
					tv_ciudad.setText(location.getString("full"));
					tv_climaActual.setText(clima(current_observation.getString("weather")));
					// The chosen unit is shown first: "°C" gives text like "25°C / 77°F", and "°F"
					// gives "77°F / 25°C".
					if(gradosConfi.equals("\u00b0C"))
					{
						tv_grados.setText(current_observation.getInt("temp_c") + "\u00B0C / " +
								current_observation.getInt("temp_f") + "\u00B0F");
					} else if(gradosConfi.equals("\u00b0F")) {
						tv_grados.setText(current_observation.getInt("temp_f") + "\u00B0F / " +
								current_observation.getInt("temp_c") + "\u00B0C");
					}
				} 
				catch (Exception e)
				{
					Log.e("cambiaInfoPrincipal", e.getMessage());
				}
				infoEstado = 2;
			}
		}
	}
	
	public String generarJson()
	{
		String todoJunto = "";
		return todoJunto;
	}
	
	/**
	 * Looks the key up in two parallel resource arrays: the index where abrev matches in
	 * R.array.viento_dir selects the text at that index in R.array.viento_dir_trad. No match
	 * returns an empty string. dia and clima use the same pattern, so each key array must line up
	 * entry for entry with its translation array.
	 */
	private String vientoDir(String abrev)
	{
		String abrevDir = "";
		String[] viento = getResources().getStringArray(R.array.viento_dir);
		String[] vientoNombre = getResources().getStringArray(R.array.viento_dir_trad);
		for(int i=0; i<viento.length ; i++)
		{ 
			if(abrev.equals(viento[i])) 
			{
				abrevDir = vientoNombre[i]; 
				break;
			}
		}
		return abrevDir;
	}
	
	/**
	 * Maps a weekday name from the response to its display text through R.array.dia_key and
	 * R.array.dia_trad; it returns an empty string when the name is not listed.
	 */
	private String dia(String abrev)
	{
		String abrevDia = "";
		String[] dias = getResources().getStringArray(R.array.dia_key);
		String[] diasNombre = getResources().getStringArray(R.array.dia_trad);
		for(int i=0; i<dias.length ; i++)
		{ 
			if(abrev.equals(dias[i])) 
			{
				abrevDia = diasNombre[i]; 
				break;
			}
		}
		return abrevDia;
	}
	
	/**
	 * Maps a condition string from the response through R.array.clima_key and R.array.clima_trad;
	 * an unknown condition yields an empty string, which leaves the view blank.
	 */
	private String clima(String climaKey)
	{
		String climaX = "";
		String[] climaK = getResources().getStringArray(R.array.clima_key);
		String[] climaT = getResources().getStringArray(R.array.clima_trad);
		for(int i=0; i<climaK.length ; i++)
		{ 
			if(climaKey.equals(climaK[i])) 
			{
				climaX = climaT[i]; 
				break;
			}
		}
		return climaX;
	}
	
	/**
	 * Callback for the InspectorWS request. It reads current_observation, forecast and
	 * hourly_forecast, then fills the header, the six hourly slots and the daily rows, and finally
	 * shows the map button and sets cargado. Any exception, from malformed JSON or a missing key,
	 * stops parsing at that point, leaving views already set as they are and cargado unchanged.
	 */
	@Override
	public void onPostExecute(String result, Boolean captoError) 
	{
		pb_carga.setVisibility(View.GONE);
		JSONArray hourly;
		JSONObject forecast;
		JSONObject simpleForecast;
		JSONArray forecastday;
		try 
		{
			oJson = new JSONObject(result);
			current_observation = oJson.getJSONObject("current_observation");
			forecast = oJson.getJSONObject("forecast");
			hourly = oJson.getJSONArray("hourly_forecast");
				
			location = current_observation.getJSONObject("display_location");
			tv_ciudad.setText(location.getString("full")); 
			tv_climaActual.setText(clima(current_observation.getString("weather")));
			if(gradosConfi.equals("\u00b0C"))
			{
				tv_grados.setText(
						current_observation.getInt("temp_c") + "\u00B0C / " +
						current_observation.getInt("temp_f") + "\u00B0F");
			} 
			else if(gradosConfi.equals("\u00b0F")) 
			{
				tv_grados.setText(
						current_observation.getInt("temp_f") + "\u00B0F / " +
						current_observation.getInt("temp_c") + "\u00B0C");
			}
			
			// Stored together with the wind, precipitation and UV strings below for the alternate
			// panel of cambiaInfoPrincipal.
			humedad = current_observation.getString("relative_humidity");
			
			@SuppressWarnings("unused")
			String viento_info_st = current_observation.getString("wind_string");
			String viento_dir = current_observation.getString("wind_dir");
			@SuppressWarnings("unused")
			int viento_mph = current_observation.getInt("wind_mph");
			int viento_kph = current_observation.getInt("wind_kph");
			
			String viento_dir_trad = vientoDir(viento_dir);
			
			// Only the kph speed goes into the text. The direction abbreviation is translated
			// through vientoDir and comes out empty when it is not listed.
			viento_info = 
				getString(R.string.clima_viento_en) + " " + 
				viento_dir_trad + " " +
				getString(R.string.clima_viento_a) + " " +
				viento_kph + " kph";
			
			precipitacion_info = 
				current_observation.getString("precip_today_metric") + " mm";
			
			String icono = current_observation.getString("icon");
			@SuppressWarnings("unused")
			String icono_url = current_observation.getString("icon_url");
			// The image address is the icon name plus ".gif"; the gallery drawable is the default
			// shown while loading or if the download fails.
			UrlImageViewHelper.setUrlDrawable(
					imv_clima, 
					"http://icons.wxug.com/i/c/k/" + icono + ".gif", 
					android.R.drawable.ic_menu_gallery);
			uv = current_observation.getString("UV");
			
			String[] horaAmpm = new String[6];
			int[] horaHora = new int[6];
			String[] horaIcono = new String[6];
			String[] horaIconoUr = new String[6];
			// Needs at least six hourly entries; a shorter array throws and ends parsing here.
			for(int i=0 ; i<6 ; i++)
			{   
				JSONObject hora = hourly.getJSONObject(i);
				
				horaAmpm[i] = hora.getJSONObject("FCTTIME").getString("ampm");
				// Converts the 24-hour hour to 12-hour form: "15" with "PM" shows "3PM". 12 is not
				// above 12 and stays 12; 0 becomes 12 ("12AM").
				horaHora[i] = Integer.parseInt(hora.getJSONObject("FCTTIME").getString("hour"));
				if(horaHora[i] > 12) 
				{ 
					horaHora[i] -= 12;
				}
				else if(horaHora[i] == 0) horaHora[i] = 12;
				tv_hoyHora[i].setText(horaHora[i] + horaAmpm[i]);
				
				if(gradosConfi.equals("\u00b0C"))
				{
					tv_tempHora[i].setText(
							hora.getJSONObject("temp").getString("metric") + "\u00B0C");
				} else if(gradosConfi.equals("\u00b0F")) 
				{
					tv_tempHora[i].setText(
							hora.getJSONObject("temp").getString("english") + "\u00B0F");
				}
				
				tv_humedadHora[i].setText(hora.getString("humidity") + "%");
				
				horaIcono[i] = hora.getString("icon");
				horaIconoUr[i] = hora.getString("icon_url");
				UrlImageViewHelper.setUrlDrawable(
					imv_hora[i], 
					"http://icons.wxug.com/i/c/k/" + horaIcono[i] + ".gif", 
					android.R.drawable.ic_menu_gallery);
			}
			
			/* Informacion de los dias siguientes de pronostico */
			
			simpleForecast = forecast.getJSONObject("simpleforecast");
			forecastday = simpleForecast.getJSONArray("forecastday"); 
			
			String[] diaIcono = new String[7];
			String[] diaIconoUrl = new String[7];
			// Reads eight days: index 0 fills today's header views, and indices 1 to 7 fill the
			// row slots at i-1. The response therefore needs at least eight forecastday entries.
			for(int i=0 ; i<=7 ; i++)
			{
				JSONObject dia = forecastday.getJSONObject(i);
				
				if(i==0) // Caso del primero 
				{
					tv_diaGrados.setText(dia(dia.getJSONObject("date").getString("weekday")));
					tv_diaMsj.setText(getString(R.string.clima_msj));
					if(gradosConfi.equals("\u00b0C"))
					{
						tv_tempMax.setText(
								dia.getJSONObject("high").getString("celsius") + "\u00B0C");
						tv_tempMin.setText(
								dia.getJSONObject("low").getString("celsius") + "\u00B0C");
					} 
					else if(gradosConfi.equals("\u00b0F")) 
					{
						tv_tempMax.setText(
								dia.getJSONObject("high").getString("fahrenheit") + "\u00B0F");
						tv_tempMin.setText(
								dia.getJSONObject("low").getString("fahrenheit") + "\u00B0F");
					}
				} 
				else // Aqui es a partir del segundo al ultimo dia.
				{
					diaIcono[i-1] = dia.getString("icon");
					diaIconoUrl[i-1] = dia.getString("icon_url");
					// Pongo el dia a partir del siguiente.
					tv_dia[i-1].setText(dia(dia.getJSONObject("date").getString("weekday")));
					if(gradosConfi.equals("\u00b0C"))
					{
						tv_diaTempMax[i-1].setText(
								dia.getJSONObject("high").getString("celsius") + "\u00B0C");
						tv_diaTempMin[i-1].setText(
								dia.getJSONObject("low").getString("celsius") + "\u00B0C");
					} 
					else if(gradosConfi.equals("\u00b0F")) 
					{
						tv_diaTempMax[i-1].setText(
								dia.getJSONObject("high").getString("fahrenheit") + "\u00B0F");
						tv_diaTempMin[i-1].setText(
								dia.getJSONObject("low").getString("fahrenheit") + "\u00B0F");
					}
					UrlImageViewHelper.setUrlDrawable(
						imv_dia[i-1], 
						"http://icons.wxug.com/i/c/k/" + diaIcono[i-1] + ".gif", 
						android.R.drawable.ic_menu_gallery);
				}
			}
			// Reached only when every field above was read, so the map button and the panel toggle
			// become available together.
			btn_mapa.setVisibility(View.VISIBLE);
			cargado = true;
		} 
		catch (Exception e) 
		{
		}
	}
	
	
	/**
	 * Closes the screen with RESULT_OK and an empty intent, the same result the back key sets.
	 */
	public void tachita(View v)
	{
		Intent retorno = new Intent();
		setResult(RESULT_OK, retorno);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode)
		{
    		// Sets the result before super handles the key, so the caller receives RESULT_OK with
    		// no extras when the user goes back.
    		case KeyEvent.KEYCODE_BACK:
	    		Intent retorno = new Intent();
	    		setResult(RESULT_OK, retorno);
	    		break;
    	}
    return super.onKeyDown(keyCode, event);
}
}
