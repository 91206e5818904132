/*
 * Runs the first registration screen: it gathers account, contact, client-type, language, location
 * and region data, checks it and hands it to Registro_parte2. Choosing a language saves its code,
 * changes the app locale and restarts the screen. Choosing a country starts a Pais background POST
 * whose JSON reply fills the state spinner, and choosing a state enables the city field. Each
 * region button opens AutoComplete and stores the returned name and coordinates by button index.
 * siguiente and completarDespues run the same checks in order (country, required fields, matching
 * passwords), then copy everything into the static registro before starting the next screen.
 */
package com.eldavio.dyfex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.eldavio.dyfex.bd.NuevoRegistro;
import com.eldavio.dyfex.clima.buscar_ciudad.AutoComplete;
import com.eldavio.dyfex.extras.WrapAdapter;
import com.eldavio.dyfex.serviciosweb.DatosServidor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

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

public class Registro_parte1  extends Activity implements AdapterView.OnItemSelectedListener{
	/**
	 * The first two characters of each str_idioma entry are used as the language code, both when
	 * restoring the selection and in cambiarIdioma.
	 */
	private String[] str_idioma,str_tipoDeCliente;
	private Spinner tipoDeCliente,idioma,grados,pais,estado;
	private EditText etCiudad;
	/**
	 * Set in onCreate to the newest instance, so the static finalizar can close it from outside.
	 */
	private static Activity activity;
	
	/**
	 * Language code from the last idioma selection; asignaDatos writes it to slot 42.
	 */
	private String id = "";
	
	/**
	 * Each list starts with one " " entry at position 0, which stands for nothing chosen; the
	 * position-0 checks in onItemSelected and validarSpinners rely on it. str_idpais runs parallel
	 * to str_pais and str_idestado to str_estado.
	 */
	private String[] str_pais = new String[]{" "};
	private String[] str_estado = new String[]{" "};
	private String[] str_idpais = new String[]{" "};
	private String[] str_idestado = new String[]{" "};
	
	/**
	 * Indexes 7 and 8 are the two password fields and 9 is the email; validarCampos checks only 7
	 * to 9.
	 */
	private EditText campos[] = new EditText[11];
	private EditText et_password, et_repitePass, et_username;
	/**
	 * Button index i is also the request code sent to AutoComplete and the slot in regNom, regLat
	 * and regLon; a null regNom entry means that region was never picked.
	 */
	private Button regiones[] = new Button[6];
	private String regNom[] = new String[6], regLat[] = new String[6], regLon[] = new String[6]; 
	
	/**
	 * Static, so the collected values outlive this instance, including the restart done by
	 * cambiarIdioma.
	 */
	public static NuevoRegistro registro = new NuevoRegistro();
	private int peticionIdioma = 1;
	private Pais peticionEstados;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_registro_1);
		activity = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		tipoDeCliente = (Spinner)findViewById(R.id.spinnerTipoCliente);
		idioma = (Spinner)findViewById(R.id.spinnerIdioma);
		grados = (Spinner)findViewById(R.id.spinnerGrados);
		
		pais = (Spinner)findViewById(R.id.spinnerPais);
		estado = (Spinner)findViewById(R.id.spinnerEstado);
		etCiudad = (EditText)findViewById(R.id.et_municipio);
		
		str_tipoDeCliente = getResources().getStringArray(R.array.tipo_cliente);
		tipoDeCliente.setAdapter(new WrapAdapter(this, str_tipoDeCliente));
		
		str_idioma = getResources().getStringArray(R.array.idiomas);	
		idioma.setAdapter(new WrapAdapter(this, str_idioma));
		// The screen restarted by cambiarIdioma shows the language that was chosen.
		String idiomaGuardado = Archivos.leerDatosMI(this, Archivos.IDIOMA);
		for(int i = 0; i < str_idioma.length; i++)
			if(str_idioma[i].substring(0, 2).equalsIgnoreCase(idiomaGuardado)) idioma.setSelection(i);
		
		// Fills the fixed country list; the state spinner holds only the placeholder until a
		// country is chosen.
		leePaises();
		estado.setAdapter(new WrapAdapter(this, str_estado));
		
		pais.setOnItemSelectedListener(this);
		estado.setOnItemSelectedListener(this);
		idioma.setOnItemSelectedListener(this);
		
		campos[0] = (EditText) findViewById(R.id.et_nombres);
		campos[1] = (EditText) findViewById(R.id.et_apellido);
		campos[2] = (EditText) findViewById(R.id.et_calle);
		campos[3] = (EditText) findViewById(R.id.et_calleNo);
		campos[4] = (EditText) findViewById(R.id.et_colonia);
		campos[5] = (EditText) findViewById(R.id.et_cp);
		campos[6] = (EditText) findViewById(R.id.et_telefono);
		campos[7] = et_password = (EditText) findViewById(R.id.et_password);
		campos[8] = et_repitePass = (EditText) findViewById(R.id.et_repitePassword);
		campos[9] = (EditText) findViewById(R.id.et_email);
		campos[10] = (EditText) findViewById(R.id.et_empresa);
		et_username = (EditText)findViewById(R.id.et_username);
		
		regiones[0] = (Button)findViewById(R.id.btn_region_1);
		regiones[1] = (Button)findViewById(R.id.btn_region_2);
		regiones[2] = (Button)findViewById(R.id.btn_region_3);
		regiones[3] = (Button)findViewById(R.id.btn_region_4);
		regiones[4] = (Button)findViewById(R.id.btn_region_5);
		regiones[5] = (Button)findViewById(R.id.btn_region_6);
		// The city stays disabled until a state other than the placeholder is selected.
		etCiudad.setEnabled(false);
	}
	
	/**
	 * The spinner fires a selection once when it is first laid out. That first call only records
	 * the code, and later calls save it and restart the screen. The new instance starts again at
	 * 1 with the saved language selected, so its own first event records that language and does
	 * not restart it once more.
	 */
	public void cambiarIdioma(){
		if(peticionIdioma < 2){
			id = ((String)idioma.getSelectedItem()).substring(0, 2);
			peticionIdioma++;
		}else{
			id = ((String)idioma.getSelectedItem()).substring(0, 2);	
			Archivos.guardarDatosMI(this, Archivos.IDIOMA, id.toLowerCase());
			Locale locale = new Locale(id.toLowerCase());
			   Locale.setDefault(locale);
			   Configuration config = new Configuration();
			   config.locale = locale;
			   getApplicationContext().getResources().updateConfiguration(config, null);
			   
			finish();
			startActivity(new Intent(this, Registro_parte1.class));
		}
	}
	
	/**
	 * Copies the form into fixed slots of registro.valores: 5 to 9 client-type flags, 18 to 23
	 * region names, 24 to 29 latitudes, 30 to 35 longitudes. Country and state are stored as their
	 * displayed names, not their ids.
	 */
	private void asignaDatos(){
		registro.valores[0] = et_username.getText().toString();
		registro.valores[1] = campos[9].getText().toString();	//EMAIL
		registro.valores[2] = campos[7].getText().toString();	//PASS
		registro.valores[3] = campos[0].getText().toString();	//NOMBRES
		registro.valores[4] = campos[1].getText().toString(); 	//APELLIDO
		registro.valores[10] = campos[10].getText().toString(); 	//EMPRESA
		registro.valores[11] = (String)pais.getSelectedItem();		//PAIS
		registro.valores[12] = (String)estado.getSelectedItem();	//ESTADO
		registro.valores[13] = etCiudad.getText().toString();		//CIUDAD
		registro.valores[14] = campos[2].getText().toString(); 	//CALLE
		registro.valores[15] = campos[3].getText().toString(); 	//CALLE_NO
		registro.valores[16] = campos[4].getText().toString(); 	//COLONIA
		registro.valores[17] = campos[5].getText().toString(); 	//CP
		// The client type becomes a "1" flag at slot position+5. Position 0 maps to slot 5, so
		// more than five client types would reach slot 10 and overwrite EMPRESA. The flag of a
		// type chosen before going back is cleared first.
		Arrays.fill(registro.valores, 5, 10, "0");
		registro.valores[tipoDeCliente.getSelectedItemPosition()+5] = "1"; 	//TIPO DE CLIENTE
		
		// Only picked regions are written, so an unpicked slot keeps what registro already held.
		// Example: if only the third button was picked, i is 2 and slots 20, 26 and 32 are set.
		for(int i = 0; i < regNom.length; i++){
			if(regNom[i] != null){
				registro.valores[i+18] = regNom[i];	//REGION
				registro.valores[i+24] = regLat[i];	//LATITUD
				registro.valores[i+30] = regLon[i];	//LONGITUD
			}
		}
		registro.valores[41] = campos[6].getText().toString();	//TELEFONO
		registro.valores[42] = id;	//IDIOMA
		registro.valores[43] = "";	//COMENTARIO
	}
	
	/**
	 * The button's index becomes the request code, e.g. btn_region_3 opens AutoComplete with code
	 * 2, which onActivityResult uses to find the slot.
	 */
	public void seleccionaRegion(View v){
		for(int i = 0; i < regiones.length; i++){
			if(regiones[i].getId() == v.getId()){
				startActivityForResult(new Intent(this, AutoComplete.class), i);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with a code from 0 to 5 is used; a cancelled pick leaves the slot and
		// button unchanged. The "1" tag is what validarRegiones tests to tell a picked region from
		// one still tagged "0".
		for(int i = 0; i < regiones.length; i++){
			if(requestCode == i && resultCode == Activity.RESULT_OK){
				regNom[i] = data.getStringExtra("nom");
				regLat[i] = data.getStringExtra("lat");
				regLon[i] = data.getStringExtra("lon");
				regiones[i].setText(regNom[i]);
				regiones[i].setTag("1");
				regiones[i].setTextColor(Color.BLACK);
			}
		}
	}
	
	/**
	 * Same checks and hand-off as siguiente, but sends despues=1 and uses no slide animation. Only
	 * the first failing check shows its dialog.
	 */
	public void completarDespues(View v){
		if(validarSpinners()){
			if(!validarCampos()){
				dialogo(getString(R.string.dialogo_verificar_datos), getString(R.string.dialogo_existen_campos_vacios)
					, getString(R.string.dialogo_aceptar));
			}else{
				if(!validarCamposPassword()){
					dialogo(getString(R.string.dialogo_verificar_contras), getString(R.string.dialogo_contras_diferentes)
							, getString(R.string.dialogo_aceptar));
				}else{
					asignaDatos();
					Archivos.guardarDatosMI(this, Archivos.GRADOS, grados.getSelectedItem().toString());
					Intent i = new Intent(this, Registro_parte2.class);
					i.putExtra("tipoDeCliente", tipoDeCliente.getSelectedItemPosition());
					i.putExtra("despues", 1);
					startActivity(i);
				}
			}
		}
	}
	
	/**
	 * Closes this screen and returns to the one that opened it.
	 */
	public void conCuenta(View v){
		finish();
	}
	
	/**
	 * Country is checked first, then the required fields, then that the passwords match; the
	 * grados choice is saved before the next screen starts.
	 */
	public void siguiente(View v){		
		if(validarSpinners()){
			if(!validarCampos()){
				dialogo(getString(R.string.dialogo_verificar_datos), getString(R.string.dialogo_existen_campos_vacios)
					, getString(R.string.dialogo_aceptar));
			}else{
				if(!validarCamposPassword()){
					dialogo(getString(R.string.dialogo_verificar_contras), getString(R.string.dialogo_contras_diferentes)
							, getString(R.string.dialogo_aceptar));
				}else{
					asignaDatos();
					Archivos.guardarDatosMI(this, Archivos.GRADOS, grados.getSelectedItem().toString());
					Intent i = new Intent(this, Registro_parte2.class);
					i.putExtra("tipoDeCliente", tipoDeCliente.getSelectedItemPosition());
					i.putExtra("despues", 0);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> padre, View v, int i, long id) {
		if(padre.equals(idioma)){
			cambiarIdioma();
		}else{
			// The state list is reset before the request because leeEstados appends to str_estado.
			// Without the reset, states from the previous country would stay in the list. i
			// indexes str_idpais because it runs parallel to str_pais. The states of a country
			// chosen before are no longer wanted, so their request is cancelled.
			if(padre.equals(pais) && peticionEstados != null) peticionEstados.cancel(true);
			if(padre.equals(pais) && pais.getSelectedItemPosition() != 0){
				estado.setAdapter(new WrapAdapter(this, new String[]{" "}));
				str_estado = new String[]{" "};
				str_idestado = new String[]{" "};
				
				peticionEstados = new Pais(DatosServidor.URL + DatosServidor.PAIS);
				// "estados" makes doInBackground send the id as idpais. Example: after
				// leePaises(), position 2 is Mexico and str_idpais[2] is "23424900".
				peticionEstados.execute("estados", str_idpais[i]);
			}
			
			// Choosing the placeholder country clears the states without sending any request.
			if(padre.equals(pais) && pais.getSelectedItemPosition() == 0){
				estado.setAdapter(new WrapAdapter(this, new String[]{" "}));
				str_estado = new String[]{" "};
				str_idestado = new String[]{" "};
			}
			
			// Any state change clears the typed city; the placeholder state also disables the
			// field again.
			if(padre.equals(estado)){
				if(estado.getSelectedItemPosition() == 0){
					etCiudad.setEnabled(false);
				}else{
					etCiudad.setEnabled(true);
				}
				etCiudad.setText("");
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	/**
	 * Every empty field among the two passwords and the email gets an error, not just the first
	 * one, and the other fields may stay empty.
	 */
	public boolean validarCampos(){
		boolean flag = true;
		for(int i = 7; i <= 9; i++){
			if(campos[i].getText().length() < 1){
				flag = false;
				campos[i].setError(getString(R.string.dialogo_campo_vacio));
			}
		}
		return flag;
	}
	
	/**
	 * Only the country is required here, and the method shows its own dialog, so the callers add
	 * none for this case.
	 */
	public boolean validarSpinners(){
		boolean flag = true;
		
		if(pais.getSelectedItemPosition() == 0){
			flag = false;
			dialogo(getString(R.string.dialogo_verificar_datos), getString(R.string.dialogo_pais)
					, getString(R.string.dialogo_aceptar));
		}
		
		return flag;
	}
	
	/**
	 * The comparison is exact and case-sensitive; the error is shown on the repeat field.
	 */
	public boolean validarCamposPassword(){
		boolean flag = false;
		String pass1 = et_password.getText().toString();
		String pass2 = et_repitePass.getText().toString();
		
		if(pass1.equals(pass2)){
			flag = true;
		}else{
			et_repitePass.setError(getString(R.string.dialogo_campo_contra));
		}
		
		return flag;
	}
	
	/**
	 * Marks in red every region whose tag is still "0", and returns false if any is.
	 */
	public boolean validarRegiones(){
		boolean flag = true;
		for(int i = 0; i < regiones.length; i++){
			if(regiones[i].getTag().toString().equals("0")){
				flag = false;
				regiones[i].setTextColor(Color.RED);
			}
		}
		
		return flag;
	}
	
	/**
	 * One-button dialog whose button only closes it.
	 */
	public void dialogo(String titulo, String mensaje, String btnPositivo) {
        new AlertDialog.Builder(this)
        .setTitle(titulo)
        .setMessage(mensaje)
        .setPositiveButton(btnPositivo, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Si da click para continuar
                }
            }).show();
    }
	
	/**
	 * Returns a new array one element longer and leaves str unchanged, e.g. {" "} plus "Canada"
	 * gives {" ", "Canada"}. Callers must assign the result back.
	 */
	public String[] addString(String[] str, String texto){
		String aux[] = str;
		String ss[] = new String[str.length+1];
		for(int i = 0; i < aux.length; i++){
			ss[i] = aux[i];
		}
		ss[aux.length] = texto;
		
		return ss;
	}
	
	/**
	 * Appends the three fixed countries and then each JSON entry to the current arrays. A parse
	 * failure keeps whatever was added before it, and the spinner is refreshed either way; unlike
	 * leePaises() it adds no "other" entry.
	 */
	public void leePaises(String json){
		try{
			str_pais = addString(str_pais, "Canada");
			str_idpais = addString(str_idpais, "23424775");
			str_pais = addString(str_pais, "Mexico");
			str_idpais = addString(str_idpais, "23424900");
			str_pais = addString(str_pais, "USA");
			str_idpais = addString(str_idpais, "56558700");
			JSONArray array = new JSONArray(json);
			for(int i = 0; i < array.length(); i++){
				JSONObject pos = array.getJSONObject(i);
				str_pais = addString(str_pais, pos.getString("nombre"));
				str_idpais = addString(str_idpais, pos.getString("idpais"));
			}
		}catch(Exception ex){
			
		}
		pais.setAdapter(new WrapAdapter(this, str_pais));
	}
	
	/**
	 * Gives positions 1 to 4, the last being the localized "other" choice with its own id.
	 */
	public void leePaises(){
		str_pais = addString(str_pais, "Canada");
		str_idpais = addString(str_idpais, "23424775");
		str_pais = addString(str_pais, "Mexico");
		str_idpais = addString(str_idpais, "23424900");
		str_pais = addString(str_pais, "USA");
		str_idpais = addString(str_idpais, "56558700");
		str_pais = addString(str_pais, getString(R.string.registro_otro));
		str_idpais = addString(str_idpais, "00000000");
		pais.setAdapter(new WrapAdapter(this, str_pais));
	}
	
	/**
	 * Appends to the lists reset in onItemSelected. If the reply is empty or not a JSON array,
	 * only the placeholder remains.
	 */
	public void leeEstados(String json){
		try{
			JSONArray array = new JSONArray(json);
			for(int i = 0; i < array.length(); i++){
				JSONObject pos = array.getJSONObject(i);
				str_estado = addString(str_estado, pos.getString("nombre"));
				str_idestado = addString(str_idestado, pos.getString("idestado"));
			}
		}catch(Exception ex){
			
		}
		estado.setAdapter(new WrapAdapter(this, str_estado));
	}
	
	/**
	 * params[0] names the lookup and params[1] carries its id. doInBackground posts a form off the
	 * UI thread, and onPostExecute hands the reply to the matching parser on the UI thread.
	 */
	public class Pais extends AsyncTask<String, Integer, Boolean>{
		private String jsonResp = "", URL, busqueda = "";
		
		public Pais(String url){
			URL = url;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean resul = true;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL);
			busqueda = params[0];
			
			List<NameValuePair> paramss = new ArrayList<NameValuePair>();
			
			// "estados" sends idpais and "municipios" sends idestado; any other kind posts an
			// empty form.
			if(params[0].equals("estados"))
				paramss.add(new BasicNameValuePair("idpais", params[1]));
			if(params[0].equals("municipios"))
				paramss.add(new BasicNameValuePair("idestado", params[1]));

			try {
				post.setEntity(new UrlEncodedFormEntity(paramss));
				HttpResponse resp = httpClient.execute(post);
				String respStr = EntityUtils.toString(resp.getEntity());
				jsonResp = respStr;
			} catch (Exception ex) {
				Log.e("ServicioRest","Error!", ex);
				resul = false;
			}
			
			return resul;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(busqueda.equals("pais")){
				Log.e("JSONPaises", jsonResp);
				leePaises(jsonResp);
			}
			
			if(busqueda.equals("estados")){
				Log.e("JSONEstados", jsonResp);
				leeEstados(jsonResp);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int codigoTecla, KeyEvent evento) {
		super.onKeyDown(codigoTecla, evento);
		boolean procesada = true;
		switch (codigoTecla) {
			case KeyEvent.KEYCODE_BACK:
				finish();
			break;

			default:
				procesada = false;
				break;
		}
	    return procesada;
	}
	
	/**
	 * Closes the instance stored by the latest onCreate.
	 */
	public static void finalizar(){
		activity.finish();
	}
}
