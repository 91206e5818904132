/*
 * Collects payment-card and billing details in an Android activity and sends them to the server to
 * create or update a subscription. Once connectivity is confirmed, onCreate prefills fields from
 * the stored user and intent extras, starts a timer that reruns the OpenPay card checks every
 * second, and fetches terms and conditions to show in an accept/decline dialog. The subscribe
 * button goes through a fixed series of gates (connection, card state, spinners, empty fields)
 * before NuevaSuscripcion posts the form. The server's JSON reply decides between a success toast
 * or an error toast. After that reply, the login flag decides whether to restart at Login.
 */
package com.eldavio.dyfex.suscripcion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eldavio.dyfex.Archivos;
import com.eldavio.dyfex.Login;
import com.eldavio.dyfex.MenuSuscripcion;
import com.eldavio.dyfex.R;
import com.eldavio.dyfex.bd.Usuario;
import com.eldavio.dyfex.extras.WrapAdapter;
import com.eldavio.dyfex.serviciosweb.DatosServidor;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mx.openpay.android.validation.CardValidator;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Suscribirse extends ActionBarActivity {
	/**
	 * Holds this activity so the inner AsyncTask classes can build dialogs, toasts and intents and
	 * call finish through it.
	 */
	private Activity activity;
	private Spinner spnr_tipoTarjeta, spnr_mes, spnr_anio, spnr_pais;
	/**
	 * str_pais and str_paisCodigo are parallel arrays: the country spinner's selected index is
	 * used directly as an index into str_paisCodigo when posting.
	 */
	private String[] str_tipoTarjeta, str_pais = { " " },
			str_paisCodigo = { " " };
	private EditText et_nombreTitular, et_tarjetaNo, et_cvv, et_email,
			et_calle, et_calleNo, et_colonia, et_telefono, et_cp, et_estado,
			et_ciudad;
	/**
	 * Same eleven fields in a fixed order; validarCampos requires every one to be non-empty, so a
	 * field added to the form must also be placed here to be checked.
	 */
	private EditText[] campos = new EditText[11];
	private TextView tv_estadoTarjeta, tv_aviso;
	private Button btn_suscribirse, btn_despues;
	/**
	 * estadoTarjeta is rewritten by each timer tick in validaTarjeta and read by suscribirse.
	 * login is set only from the opcion2 extra and makes reiniciar return to Login after a server
	 * reply.
	 */
	private boolean estadoTarjeta, login;
	private ProgressDialog pDialog;
	/**
	 * opcion selects both the screen's wording ("actualizar" or "registro") and which server URL
	 * suscribirse posts to.
	 */
	private String opcion, emailStr;
	private static ActionBar actionBar;
	/**
	 * Kept in a field so onDestroy can cancel it; without that, validation ticks would keep firing
	 * after the activity is gone.
	 */
	private Timer t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_suscribirse);

		activity = this;

		spnr_tipoTarjeta = (Spinner) findViewById(R.id.spnr_tipo);
		str_tipoTarjeta = getResources().getStringArray(R.array.tipo_tarjetas);
		spnr_tipoTarjeta.setAdapter(new WrapAdapter(this, str_tipoTarjeta));

		str_pais = getResources().getStringArray(R.array.paises);
		str_paisCodigo = getResources().getStringArray(R.array.paisesCodigo);
		spnr_pais = (Spinner) findViewById(R.id.spinnerPais);
		spnr_pais.setAdapter(new WrapAdapter(this, str_pais));

		spnr_mes = (Spinner) findViewById(R.id.spnr_mes);
		spnr_anio = (Spinner) findViewById(R.id.spnr_anio);

		campos[0] = et_nombreTitular = (EditText) findViewById(R.id.et_nombreTitular);
		campos[1] = et_tarjetaNo = (EditText) findViewById(R.id.et_tarjetaNo);
		campos[2] = et_cvv = (EditText) findViewById(R.id.et_cvv);
		campos[3] = et_email = (EditText) findViewById(R.id.et_email);
		campos[4] = et_telefono = (EditText) findViewById(R.id.et_telefono);
		campos[5] = et_estado = (EditText) findViewById(R.id.et_estado);
		campos[6] = et_ciudad = (EditText) findViewById(R.id.et_municipio);
		campos[7] = et_calle = (EditText) findViewById(R.id.et_calle);
		campos[8] = et_calleNo = (EditText) findViewById(R.id.et_calleNo);
		campos[9] = et_colonia = (EditText) findViewById(R.id.et_colonia);
		campos[10] = et_cp = (EditText) findViewById(R.id.et_cp);

		tv_estadoTarjeta = (TextView) findViewById(R.id.tv_estadoTarjeta);

		btn_suscribirse = (Button) findViewById(R.id.btn_suscribirse);
		btn_despues = (Button) findViewById(R.id.btn_despues);

		tv_aviso = (TextView) findViewById(R.id.tv_avisoAct);

		estadoTarjeta = false;

		// Without a connection only the dialog is shown: no timer, no prefill and no terms request
		// are started, and opcion stays null.
		if (!DatosServidor.verificaConexion(getApplicationContext())) {
			dialogo(getString(R.string.dialogo_internet_no_disponible),
					getString(R.string.dialogo_verificar_conexion),
					getString(R.string.dialogo_aceptar));
		} else {
			try {
				emailStr = Usuario.consultar(getApplicationContext()).getEmail();
			} catch (Exception e) {
			}

			et_email.setText(emailStr);
			et_email.setEnabled(false);

			// Revalida la tarjeta periodicamente
			t = new Timer();
			// First check after 500 ms, then every 1000 ms; each tick starts a fresh
			// ValidarTarjeta, since an AsyncTask instance can run only once.
			t.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					ValidarTarjeta validarTarjeta = new ValidarTarjeta();
					validarTarjeta.execute();
				}
			}, 500, 1000);

			Bundle extras = getIntent().getExtras();

			opcion = extras.getString("opcion");

			if (opcion.equals("actualizar")) {
				actionBar = getSupportActionBar();
				actionBar.setTitle(getString(R.string.sus_actualizar));
				btn_suscribirse.setText(getString(R.string.sus_actualizar));

				tv_aviso.setVisibility(View.VISIBLE);
			}

			if (opcion.equals("registro")) {
				btn_despues.setVisibility(View.VISIBLE);

				String nombre = extras.getString("nombre");
				String apellido = extras.getString("apellido");

				String nombreTitular = nombre + " " + apellido;
				// The joined string always contains the separating space, so "Al Bo" (5 chars)
				// fills the holder field, while "A B" (3 chars) leaves it empty.
				if (nombreTitular.length() > 4) {
					et_nombreTitular.setText(nombreTitular);
				}
				et_telefono.setText(extras.getString("telefono"));
				et_calle.setText(extras.getString("calle"));
				et_calleNo.setText(extras.getString("calleNo"));
				et_colonia.setText(extras.getString("colonia"));
				et_cp.setText(extras.getString("cp"));
			}
	
			login = false;
			// When opcion2 is absent, Bundle.getString returns null and equals throws; the catch
			// swallows that, leaving login false.
			try{
				if (extras.getString("opcion2").equals("login")) {
					login = true;
				}
			}catch(Exception e){}
	
			// The reply is shown in a two-button dialog whose decline button finishes this
			// activity.
			Terminos terms = new Terminos(DatosServidor.URL + DatosServidor.TERMINOS);
			terms.execute();
		}
	}

	/**
	 * Click handler; gates run in order and stop at the first failure. validarSpinners shows its
	 * own dialog, so its failing branch needs none here.
	 */
	public void suscribirse(View v) {
		if (!DatosServidor.verificaConexion(getApplicationContext())) {
			dialogo(getString(R.string.dialogo_internet_no_disponible),
					getString(R.string.dialogo_verificar_conexion),
					getString(R.string.dialogo_aceptar));
		} else {
			if (!estadoTarjeta) {
				dialogo(getString(R.string.dialogo_verificar_datos),
						getString(R.string.tarjeta_invalida),
						getString(R.string.dialogo_aceptar));
			} else if (validarSpinners()) {

				if (!validarCampos()) {
					dialogo(getString(R.string.dialogo_verificar_datos),
							getString(R.string.dialogo_existen_campos_vacios),
							getString(R.string.dialogo_aceptar));
				} else {
					// Both paths send the same form through NuevaSuscripcion and differ only in
					// the endpoint.
					if (opcion.equals("actualizar")) {
						NuevaSuscripcion actualizar = new NuevaSuscripcion(
								DatosServidor.URL
										+ DatosServidor.SUSCRIPCION_ACTUALIZAR);
						actualizar.execute();
					} else {
						NuevaSuscripcion nueva = new NuevaSuscripcion(
								DatosServidor.URL
										+ DatosServidor.SUSCRIPCION_NUEVA);
						nueva.execute();
					}
				}
			}
		}
	}

	public void registrarDespues(View v) {
		finish();
	}

	/**
	 * Runs every tick, so error marks reappear while a field stays invalid. All three text checks
	 * run even after one fails, so every bad field gets its error. The CVV check also takes the
	 * card number.
	 */
	public void validaTarjeta() {
		boolean isValid = true;

		// Validate Card Holder Name
		String holderName = et_nombreTitular.getText().toString();
		if (!CardValidator.validateHolderName(holderName)) {
			et_nombreTitular.setError(getString(R.string.invalid_holder_name));
			isValid = false;
		}

		// Validate Card Number
		String cardNumber = et_tarjetaNo.getText().toString();
		if (!CardValidator.validateNumber(cardNumber)) {
			et_tarjetaNo.setError(getString(R.string.invalid_card_number));
			isValid = false;
		}

		// Validate CVV
		String cvv = et_cvv.getText().toString();
		if (!CardValidator.validateCVV(cvv, cardNumber)) {
			et_cvv.setError(getString(R.string.invalid_cvv));
			isValid = false;
		}

		// Validar Expiracion

		if (spnr_mes.getSelectedItemPosition() > 0 && spnr_anio.getSelectedItemPosition() > 0) {
			int mes = Integer.parseInt(((String) spnr_mes.getSelectedItem()));
			int anio = Integer.parseInt(((String) spnr_anio.getSelectedItem()));

			if (!CardValidator.validateExpiryDate(mes, anio)) {
				isValid = false;
			}
		} else {
			isValid = false;
		}

		// Establece texto y color del estado
		if (isValid) {
			tv_estadoTarjeta.setText(getString(R.string.tarjeta_valida));
			tv_estadoTarjeta.setTextColor(Color.GREEN);
			estadoTarjeta = true;
		} else {
			tv_estadoTarjeta.setText(getString(R.string.tarjeta_invalida));
			tv_estadoTarjeta.setTextColor(Color.RED);
			estadoTarjeta = false;
		}
	}

	/**
	 * Does not stop at the first empty field, so every empty one is marked in a single pass.
	 */
	public boolean validarCampos() {
		boolean res = true;

		for (int i = 0; i < campos.length; i++) {
			if (campos[i].getText().length() < 1) {
				res = false;
				campos[i].setError(getString(R.string.dialogo_campo_vacio));
			}
		}

		return res;
	}

	/**
	 * Position 0 of each spinner counts as "nothing chosen". Only the first unset spinner is
	 * reported: month, then year, then country.
	 */
	public boolean validarSpinners() {
		boolean valido;

		if (spnr_mes.getSelectedItemPosition() == 0) {
			valido = false;
			dialogo(getString(R.string.dialogo_verificar_datos),
					getString(R.string.dialogo_mes),
					getString(R.string.dialogo_aceptar));
		} else if (spnr_anio.getSelectedItemPosition() == 0) {
			valido = false;
			dialogo(getString(R.string.dialogo_verificar_datos),
					getString(R.string.dialogo_anio),
					getString(R.string.dialogo_aceptar));
		} else if (spnr_pais.getSelectedItemPosition() == 0) {
			valido = false;
			dialogo(getString(R.string.dialogo_verificar_datos),
					getString(R.string.dialogo_pais),
					getString(R.string.dialogo_aceptar));
		} else {
			valido = true;
		}

		return valido;
	}

	/**
	 * The positive button only closes the dialog; the user stays on the form.
	 */
	public void dialogo(String titulo, String mensaje, String btnPositivo) {
		new AlertDialog.Builder(this)
				.setTitle(titulo)
				.setMessage(mensaje)
				.setPositiveButton(btnPositivo,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	/**
	 * Returns a new array one longer with texto appended; e.g. {"a","b"} plus "c" gives
	 * {"a","b","c"}, and an empty array gives {texto}. The argument array itself is left
	 * unchanged.
	 */
	public String[] addString(String[] str, String texto) {
		String[] aux = str;
		str = new String[aux.length + 1];

		for (int i = 0; i < aux.length; i++) {
			str[i] = aux[i];
		}

		str[aux.length] = texto;

		return str;
	}

	/**
	 * Runs after every server reply, success or not. When the screen was opened from login, it
	 * closes Login, starts a new Login and finishes this activity.
	 */
	private void reiniciar() {

		if (login){
			Login.finalizar();
			startActivity(new Intent(activity,Login.class));
			finish();
		}

	}

	/**
	 * Listed codes map to localized strings; 2002 maps to the already_exists text. Any other code,
	 * including the 0 that optInt yields when Codigo is absent, falls back to the server's own
	 * error text.
	 */
	private String msgError(int codigo, String error) {
		String msg = "";

		switch (codigo) {
		case 2002:
			msg = getString(R.string.already_exists);
			break;

		// Denied by bank
		case 3001:
			msg = getString(R.string.declined);
			break;

		// Expired
		case 3002:
			msg = getString(R.string.expired);
			break;

		// Insufficient funds
		case 3003:
			msg = getString(R.string.insufficient_funds);
			break;

		// Stolen card
		case 3004:
			msg = getString(R.string.stolen_card);
			break;

		// Suspected of fraud
		case 3005:
			msg = getString(R.string.suspected_fraud);
			break;

		default:
			msg = error;
			break;
		}

		return msg;
	}

	/**
	 * The background step does nothing; the real work is done in onPostExecute through
	 * validaTarjeta, which touches the views.
	 */
	public class ValidarTarjeta extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			validaTarjeta();
		}

	}

	/**
	 * Sends the form as URL-encoded POST fields to the URL given at construction and reads the
	 * JSON reply. jsonResp stays "" if the request fails.
	 */
	public class NuevaSuscripcion extends AsyncTask<String, Integer, Boolean> {
		private String jsonResp = "";
		private String URL;

		public NuevaSuscripcion(String url) {
			this.URL = url;
		}

		protected Boolean doInBackground(String... params) {
			boolean resul = true;

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL);

			List<NameValuePair> paramss = new ArrayList<NameValuePair>();

			paramss.add(new BasicNameValuePair("email",
					(et_email.getText().toString())));

			// The holder name is split into name and last_name by counting spaces, including
			// leading or trailing ones.
			String nombreTitular = et_nombreTitular.getText().toString();
			String nombre = "";
			String apellido = "";

			int nEspacios = 0;
			for (int i = 0; i < nombreTitular.length(); i++) {
				if (nombreTitular.charAt(i) == ' ') {
					nEspacios++;
				}
			}

			// No space sends both parts empty. One or two spaces split at the first space, e.g.
			// "Ana Ruiz Diaz" gives name "Ana", last_name "Ruiz Diaz". Three or more split at the
			// second space, e.g. "Ana Sofia Ruiz Diaz" gives "Ana Sofia" and "Ruiz Diaz".
			switch (nEspacios) {
			case 0:
				break;

			case 1:
				int pos1 = nombreTitular.indexOf(' ');

				nombre = nombreTitular.substring(0, pos1);
				apellido = nombreTitular.substring(pos1 + 1,
						nombreTitular.length());
				break;

			case 2:
				pos1 = nombreTitular.indexOf(' ');
				nombre = nombreTitular.substring(0, pos1);
				apellido = nombreTitular.substring(pos1 + 1,
						nombreTitular.length());
				break;

			default:
				int pos2 = nombreTitular.indexOf(' ',
						nombreTitular.indexOf(' ') + 1);
				nombre = nombreTitular.substring(0, pos2);
				apellido = nombreTitular.substring(pos2 + 1,
						nombreTitular.length());

				break;
			}

			paramss.add(new BasicNameValuePair("name", nombre));
			paramss.add(new BasicNameValuePair("last_name", apellido));
			paramss.add(new BasicNameValuePair("phone_number", (et_telefono
					.getText().toString())));
			// Street, number and neighborhood are joined into one line, e.g. "Reforma", "12",
			// "Centro" gives "Reforma #12 Centro"; line2 and line3 are sent empty.
			String direccion = et_calle.getText().toString() + " #"
					+ et_calleNo.getText().toString() + " "
					+ et_colonia.getText().toString();
			paramss.add(new BasicNameValuePair("line1", direccion));
			paramss.add(new BasicNameValuePair("line2", ""));
			paramss.add(new BasicNameValuePair("line3", ""));
			paramss.add(new BasicNameValuePair("state", (et_estado.getText()
					.toString())));
			paramss.add(new BasicNameValuePair("city", (et_ciudad.getText()
					.toString())));
			paramss.add(new BasicNameValuePair("postal_code", (et_cp.getText()
					.toString())));
			int pais = spnr_pais.getSelectedItemPosition();
			// Relies on validarSpinners having rejected index 0 and on paisesCodigo being at least
			// as long as paises.
			paramss.add(new BasicNameValuePair("country_code", str_paisCodigo[pais]));
			paramss.add(new BasicNameValuePair("cvv2", (et_cvv.getText()
					.toString())));
			paramss.add(new BasicNameValuePair("month", (spnr_mes
					.getSelectedItem().toString())));
			paramss.add(new BasicNameValuePair("year", (spnr_anio
					.getSelectedItem().toString())));
			paramss.add(new BasicNameValuePair("cnum", (et_tarjetaNo.getText()
					.toString())));

			try {
				post.setEntity(new UrlEncodedFormEntity(paramss));

				// EJECUTAR SERVICIO DE WEB
				HttpResponse resp = httpClient.execute(post);
				String respStr = EntityUtils.toString(resp.getEntity());
				jsonResp = respStr;

			} catch (Exception ex) {
				Log.e("ServicioRest", "Error!", ex);
				resul = false;
			}

			return resul;
		}

		/**
		 * The dialog cannot be cancelled, which blocks repeat taps until onPostExecute dismisses
		 * it in its finally block.
		 */
		protected void onPreExecute() {
			pDialog = new ProgressDialog(activity);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			if (opcion.equals("actualizar"))
				pDialog.setTitle(getString(R.string.dialogo_actualizando_suscripcion));
			else
				pDialog.setTitle(getString(R.string.dialogo_nueva_suscripcion));
			pDialog.setMessage(getString(R.string.dialogo_procesando));
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected void onPostExecute(Boolean result) {
			Log.e("JSONSuscripcionNueva", jsonResp);

			try {
				JSONObject json = new JSONObject(jsonResp);

				String res = json.getString("Resp");
				// Error and Codigo may be missing; a missing or non-numeric Codigo reads as 0, so
				// msgError shows the server's Error text.
				String error = json.optString("Error");
				int codigo = json.optInt("Codigo");

				// "ON" finishes this screen and the subscription menu. "OFF" shows the mapped
				// error. Any other Resp value shows nothing, though the dialog is still dismissed
				// and reiniciar still runs.
				if (res.equals("ON")) {

					if (opcion.equals("actualizar"))
						Toast.makeText(activity,
								activity.getString(R.string.sus_actualizada),
								Toast.LENGTH_LONG).show();
					else
						Toast.makeText(activity,
								activity.getString(R.string.sus_exito),
								Toast.LENGTH_LONG).show();

					activity.finish();
					MenuSuscripcion.finalizar();
				} else if (res.equals("OFF")) {
					Toast.makeText(
							activity,
							"ERROR: " + msgError(codigo, error),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// No readable reply (e.g. the request failed): the subscription was not confirmed.
				Toast.makeText(activity, "ERROR: " + getString(R.string.dialogo_verificar_conexion),
						Toast.LENGTH_LONG).show();
			} finally {
				// Done in finally so the spinner closes and the login redirect happens even when
				// the reply cannot be parsed.
				pDialog.dismiss();
				reiniciar();
			}
		}
	}
	
	/**
	 * Requests the terms text in the stored language and shows it. The reply is taken as plain
	 * text, not JSON.
	 */
	public class Terminos extends AsyncTask<String, Integer, Boolean> {
		private String URL,respStr;

		public Terminos(String url) {
			this.URL = url;
		}

		protected Boolean doInBackground(String... params) {
			boolean resul = true;

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL);

			List<NameValuePair> paramss = new ArrayList<NameValuePair>();
			String idioma = Archivos.leerDatosMI(activity, Archivos.IDIOMA).toUpperCase();
			// The value is prefixed and upper-cased, e.g. a stored "es" is sent as L=L:ES.
			paramss.add(new BasicNameValuePair("L","L:"+idioma));

			try {
				post.setEntity(new UrlEncodedFormEntity(paramss));
				// EJECUTAR SERVICIO DE WEB
				HttpResponse resp = httpClient.execute(post);
				respStr = EntityUtils.toString(resp.getEntity());

			} catch (Exception ex) {
				Log.e("ServicioRest", "Error!", ex);
				resul = false;
			}

			return resul;
		}

		protected void onPostExecute(Boolean result) {
			// respStr stays null when the request failed, and a null message can't be logged.
			Log.e("TERMINOS Y CONDICIONES", String.valueOf(respStr));
			// Shown whatever the outcome of the request; declining finishes the activity,
			// accepting only closes the dialog.
			dialogo(activity.getString(R.string.dialogo_terminos), respStr, activity.getString(R.string.dialogo_aceptar),activity.getString(R.string.dialogo_declinar));
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// t is null when onCreate found no connection, since the timer is only created on the
		// connected path.
		if (t != null) {
			t.cancel();
			t.purge();
		}
	}

	/**
	 * Only the negative button has an effect: it finishes the activity, so declining the terms
	 * leaves the subscription screen.
	 */
	public void dialogo(String titulo, String mensaje, String btnPositivo, String btnNegativo) {
		new AlertDialog.Builder(this)
				.setTitle(titulo)
				.setMessage(mensaje)
				.setPositiveButton(btnPositivo,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setNegativeButton(btnNegativo,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
	}

}
