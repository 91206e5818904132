/*
 * Runs the home screen: a fixed menu, the user's regions, a price chart and a news list. onCreate
 * starts three Peticion form POSTs in parallel on the thread pool, and each one's onPostExecute
 * picks cargaRegiones, cargaGrafica or cargaNoticias by the URL suffix, on the main thread and in
 * whatever order replies arrive. A region tap opens ClimaInfo with the "lat,lon" stored at the
 * same index by cargaRegiones. The alerts item returns a state and link through onActivityResult,
 * which fetches the link with AsyncTaskPost; this class's onPostExecute then shows the alerts in a
 * dialog. The static fields are shared with other screens: emailStr holds the user, imagenZoom
 * holds the chart snapshot, and activity lets cierraInicio finish this screen.
 */
package com.eldavio.dyfex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eldavio.dyfex.alertas_climaticas.AdaptadorAlerta;
import com.eldavio.dyfex.alertas_climaticas.ItemAlerta;
import com.eldavio.dyfex.bd.Regiones;
import com.eldavio.dyfex.bd.Usuario;
import com.eldavio.dyfex.clima.ClimaInfo;
import com.eldavio.dyfex.clima.json.AsyncTaskPost;
import com.eldavio.dyfex.extras.AdaptadorMenuPrincipal;
import com.eldavio.dyfex.extras.AlertaEstados;
import com.eldavio.dyfex.extras.ItemMenuPrincipal;
import com.eldavio.dyfex.noticias.AdaptadorNoticia;
import com.eldavio.dyfex.noticias.ItemNoticia;
import com.eldavio.dyfex.serviciosweb.DatosServidor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

//pantalla de inicio: menu, regiones del usuario, grafica de precios y noticias
public class Inicio extends Activity implements AsyncTaskPost.onPostExecuteListener {

	/**
	 * Snapshot of the chart, drawn at its current size when it is tapped and stored just before
	 * ImagenZoom starts.
	 */
	public static Bitmap imagenZoom;
	/**
	 * Email of the stored user. It is sent as the "email" form value of two requests and used to
	 * delete the user on exit. Being static, it keeps its earlier value if the lookup in onCreate
	 * fails.
	 */
	public static String emailStr;
	/**
	 * The most recently created Inicio, which cierraInicio finishes.
	 */
	private static Activity activity;
	private static final int ALERTAS = 1;

	private ListView listaRegiones;
	private ListView listaNoticias;
	private LinearLayout layoutGrafica;
	/**
	 * Parallel to the rows of listaRegiones: index i holds "lat,lon" for the region named in row
	 * i. It stays empty until cargaRegiones replaces it.
	 */
	private String[] latlon = new String[0];
	/**
	 * Kept from onActivityResult until the alerts reply arrives, where it becomes the dialog
	 * title.
	 */
	private String estadoAlerta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_inicio);
		// Set before anything else so that cierraInicio can reach this screen once it exists.
		activity = this;

		// Any failure, including a missing stored user whose null result makes getEmail throw, is
		// swallowed.
		try {
			emailStr = Usuario.consultar(getApplicationContext()).getEmail();
		} catch (Exception ex) {
		}

		// Item order must match the cases in opcionMenu. Position 0 is a header row (cabecera 1,
		// icon 0) with no case, so tapping it does nothing.
		ArrayList<ItemMenuPrincipal> items = new ArrayList<ItemMenuPrincipal>();
		items.add(new ItemMenuPrincipal(getString(R.string.app_name), 0, 1));
		items.add(new ItemMenuPrincipal(getString(R.string.menu_clima), android.R.drawable.ic_menu_compass, 0));
		items.add(new ItemMenuPrincipal(getString(R.string.menu_alertas), android.R.drawable.ic_dialog_alert, 0));
		items.add(new ItemMenuPrincipal(getString(R.string.menu_ajustes), android.R.drawable.ic_menu_preferences, 0));
		items.add(new ItemMenuPrincipal(getString(R.string.menu_suscripcion), android.R.drawable.ic_menu_agenda, 0));
		items.add(new ItemMenuPrincipal(getString(R.string.menu_tutorial), android.R.drawable.ic_menu_help, 0));
		items.add(new ItemMenuPrincipal(getString(R.string.menu_salir), android.R.drawable.ic_menu_close_clear_cancel, 0));
		ListView menu = (ListView) findViewById(R.id.listaMenu);
		menu.setAdapter(new AdaptadorMenuPrincipal(this, items));
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> padre, View v, int pos, long id) {
				opcionMenu(pos);
			}
		});

		listaRegiones = (ListView) findViewById(R.id.listaRegiones);
		listaRegiones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> padre, View v, int pos, long id) {
				Intent i = new Intent(Inicio.this, ClimaInfo.class);
				// pos indexes latlon, which cargaRegiones fills in the same order as the adapter's
				// names.
				i.putExtra("latlon", latlon[pos]);
				startActivity(i);
			}
		});
		listaNoticias = (ListView) findViewById(R.id.listaNoticias);
		layoutGrafica = (LinearLayout) findViewById(R.id.layoutGrafica);

		// THREAD_POOL_EXECUTOR lets the three requests run at once rather than one after another.
		// The news request sends the saved language, upper-cased, as "lan" instead of the email.
		new Peticion(DatosServidor.URL + DatosServidor.HOME_CAJA_DINAMICA)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "email", emailStr);
		new Peticion(DatosServidor.URL + DatosServidor.GRAFICA)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "email", emailStr);
		new Peticion(DatosServidor.URL + DatosServidor.NOTICIAS).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				"lan", Archivos.leerDatosMI(this, Archivos.IDIOMA).toUpperCase());
	}

	/**
	 * Maps a menu position to a screen. Any position without a case, such as the header at 0, is
	 * ignored.
	 */
	private void opcionMenu(int pos) {
		switch (pos) {
		case 1:
			startActivity(new Intent(this, ClimaInfo.class));
			break;
		case 2:
			// The result comes back to onActivityResult under request code ALERTAS.
			startActivityForResult(new Intent(this, AlertaEstados.class), ALERTAS);
			break;
		case 3:
			startActivity(new Intent(this, Ajustes.class));
			break;
		case 4:
			Intent i = new Intent(this, MenuSuscripcion.class);
			i.putExtra("opcion", "inicio");
			startActivity(i);
			break;
		case 5:
			startActivity(new Intent(this, Tutorial.class));
			break;
		case 6:
			// Exit deletes the stored user, opens Login and finishes this screen so Back does not
			// return to it.
			Usuario.eliminar(getApplicationContext(), emailStr);
			startActivity(new Intent(this, Login.class));
			finish();
			break;
		}
	}

	//las regiones del usuario reemplazan a las guardadas
	public void cargaRegiones(String json) {
		// Expects an array of objects with "nombre", "lat" and "lon". For example,
		// [{"nombre":"A","lat":"24.7","lon":"-107.4"}] gives row "A" and latlon[0] =
		// "24.7,-107.4". If parsing fails partway, the table has already been cleared and the
		// adapter is not set.
		try {
			JSONArray array = new JSONArray(json);
			String[] nombres = new String[array.length()];
			latlon = new String[array.length()];
			// Clearing first leaves the Regiones table holding exactly the regions of this reply.
			Regiones.eliminarTodo(getApplicationContext());
			for (int i = 0; i < array.length(); i++) {
				JSONObject pos = array.getJSONObject(i);
				nombres[i] = pos.getString("nombre");
				latlon[i] = pos.getString("lat") + "," + pos.getString("lon");
				Regiones.insertar(getApplicationContext(), nombres[i]);
			}
			listaRegiones.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nombres));
		} catch (Exception ex) {
			Log.e("Regiones", "Error!", ex);
		}
	}

	//grafica con los precios del primer producto favorito
	public void cargaGrafica(String json) {
		try {
			// Expects "precios", "fechaIni", "fechaFin" and "nombre". limy is the largest price,
			// starting from 0: precios [3.5, 7, 5] gives 3 points and limy 7.
			JSONObject obj = new JSONObject(json);
			JSONArray precios = obj.getJSONArray("precios");
			float[] puntos = new float[precios.length()];
			float limy = 0;
			for (int i = 0; i < puntos.length; i++) {
				puntos[i] = (float) precios.getDouble(i);
				limy = Math.max(limy, puntos[i]);
			}
			final Grafica grafica = new Grafica(this, "", "$", puntos.length, limy, puntos,
					true, true, false, true, false, "grande", obj.getString("fechaIni"), obj.getString("fechaFin"),
					obj.getString("nombre"));
			grafica.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imagenZoom = Bitmap.createBitmap(grafica.getWidth(), grafica.getHeight(), Bitmap.Config.ARGB_8888);
					grafica.draw(new Canvas(imagenZoom));
					startActivity(new Intent(Inicio.this, ImagenZoom.class));
				}
			});
			// addView appends, so each call adds one more chart to layoutGrafica.
			layoutGrafica.addView(grafica, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		} catch (Exception ex) {
			Log.e("Grafica", "Error!", ex);
		}
	}

	/**
	 * The adapter is set even after a parse error, holding the items read before the failure, or
	 * none.
	 */
	public void cargaNoticias(String json) {
		ArrayList<ItemNoticia> noticias = new ArrayList<ItemNoticia>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject pos = array.getJSONObject(i);
				noticias.add(new ItemNoticia(pos.getString("titulo"), pos.getString("subtitulo"),
						pos.getString("fecha"), pos.getString("img")));
			}
		} catch (Exception ex) {
			Log.e("Noticias", "Error!", ex);
		}
		listaNoticias.setAdapter(new AdaptadorNoticia(this, noticias));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from AlertaEstados is handled. Its "estado" extra titles the dialog and
		// its "link" extra is the address fetched.
		if (requestCode == ALERTAS && resultCode == Activity.RESULT_OK) {
			estadoAlerta = data.getStringExtra("estado");
			// The AsyncTaskPost constructor ignores both of its arguments. The reply reaches
			// onPostExecute below through the listener.
			AsyncTaskPost alertas = new AsyncTaskPost(this, "");
			alertas.setPostExecuteListener(this);
			alertas.execute(data.getStringExtra("link"));
		}
	}

	//llegan las alertas del estado elegido
	@Override
	public void onPostExecute(String content, Boolean error) {
		// Reads description and message from each entry of "alerts". The error flag is not read:
		// on failure the content is "", parsing throws, and the placeholder row is shown instead.
		ArrayList<ItemAlerta> items = new ArrayList<ItemAlerta>();
		try {
			JSONArray alertas = new JSONObject(content).getJSONArray("alerts");
			for (int i = 0; i < alertas.length(); i++) {
				JSONObject pos = alertas.getJSONObject(i);
				items.add(new ItemAlerta(pos.getString("description"), pos.getString("message")));
			}
		} catch (Exception ex) {
			Log.e("Alertas", "Error!", ex);
		}
		// A dialog always appears, with a single "no alerts" row when nothing was parsed.
		if (items.isEmpty())
			items.add(new ItemAlerta(getString(R.string.dialogo_sin_alertas), ""));
		new AlertDialog.Builder(this)
				.setTitle(estadoAlerta)
				.setAdapter(new AdaptadorAlerta(this, items), null)
				.setPositiveButton(getString(R.string.dialogo_aceptar), null)
				.show();
	}

	public static void cierraInicio() {
		activity.finish();
	}

	/**
	 * Sends one form field, named by params[0] with value params[1], and keeps the response body
	 * in jsonResp. The Boolean result is not used by onPostExecute, so a failed request passes ""
	 * to the loader, whose parse error is logged.
	 */
	public class Peticion extends AsyncTask<String, Integer, Boolean> {
		private String URL;
		private String jsonResp = "";

		public Peticion(String url) {
			URL = url;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean resul = true;

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL);

			List<NameValuePair> paramss = new ArrayList<NameValuePair>();
			paramss.add(new BasicNameValuePair(params[0], params[1]));

			try {
				post.setEntity(new UrlEncodedFormEntity(paramss));
				HttpResponse resp = httpClient.execute(post);
				jsonResp = EntityUtils.toString(resp.getEntity());
			} catch (Exception ex) {
				Log.e("ServicioRest", "Error!", ex);
				resul = false;
			}

			return resul;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.e("JSONInicio", URL + " " + jsonResp);
			// The suffix chooses the loader. Any URL that is neither the regions nor the chart URL
			// is treated as news.
			if (URL.endsWith(DatosServidor.HOME_CAJA_DINAMICA))
				cargaRegiones(jsonResp);
			else if (URL.endsWith(DatosServidor.GRAFICA))
				cargaGrafica(jsonResp);
			else
				cargaNoticias(jsonResp);
		}
	}
}
