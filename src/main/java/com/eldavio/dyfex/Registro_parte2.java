/*
 * Second registration step: it takes the NuevoRegistro built by Registro_parte1 and, for clients
 * other than type 2, lets the user pick one product in each of five rows of three cascading
 * spinners. Tipos has two uses. Without a position it fetches the country and kind lists. With a
 * position it fetches one row's products. Its onPostExecute passes the JSON to agregaCategoria or
 * agregaProductos on the UI thread. Registrar posts every registration field, and only a reply
 * body of exactly "true" leads on to Inicio and Suscribirse.
 */
package com.eldavio.dyfex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.eldavio.dyfex.bd.NuevoRegistro;
import com.eldavio.dyfex.bd.Usuario;
import com.eldavio.dyfex.extras.String2Array;
import com.eldavio.dyfex.extras.WrapAdapter;
import com.eldavio.dyfex.serviciosweb.DatosServidor;
import com.eldavio.dyfex.suscripcion.Suscribirse;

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

public class Registro_parte2 extends Activity implements AdapterView.OnItemSelectedListener{
	
	private NuevoRegistro datos;
	/**
	 * Five rows of three spinners: column 0 lists str_pais, column 1 lists str_kind, and column 2
	 * lists that row's productos names. These stay null when tipoDeCliente is 2.
	 */
	private Spinner [][] categoria=new Spinner [5][3];
	public int tipoDeCliente;
	private int completarDespues;
	/**
	 * Index 0 of each list is a " " placeholder, so a spinner position indexes the matching entry
	 * directly. str_kind and str_kindKey are filled in step: display names and keys.
	 */
	private String [] str_pais= new String [] {" "};
	private String [] str_kind= new String [] {" "};
	private String [] str_kindKey= new String [] {" "};
	/**
	 * Per-row product names (nom) and keys (key), rebuilt by agregaProductos whenever that row's
	 * kind is chosen.
	 */
	private String2Array [] productos=new String2Array[5];
	/**
	 * Chosen product key per row, copied into datos.valores before registering.
	 */
	private String [] keyProductos=new String[5];
	ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		datos=	Registro_parte1.registro;
		tipoDeCliente=extras.getInt("tipoDeCliente");		
		// A value of 1 skips loading the lists and registers at once with the default product
		// keys.
		completarDespues=extras.getInt("despues");
		
		if(tipoDeCliente==2)
		{
			setContentView(R.layout.act_registro_2_2);
		}
		else
		{
			setContentView(R.layout.act_registro_2_1);
			
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			categoria[0][0]=(Spinner)findViewById(R.id.spinnerCategoria_1_1);
			categoria[0][1]=(Spinner)findViewById(R.id.spinnerCategoria_1_2);
			categoria[0][2]=(Spinner)findViewById(R.id.spinnerCategoria_1_3);
			categoria[1][0]=(Spinner)findViewById(R.id.spinnerCategoria_2_1);
			categoria[1][1]=(Spinner)findViewById(R.id.spinnerCategoria_2_2);
			categoria[1][2]=(Spinner)findViewById(R.id.spinnerCategoria_2_3);
			categoria[2][0]=(Spinner)findViewById(R.id.spinnerCategoria_3_1);
			categoria[2][1]=(Spinner)findViewById(R.id.spinnerCategoria_3_2);
			categoria[2][2]=(Spinner)findViewById(R.id.spinnerCategoria_3_3);
			categoria[3][0]=(Spinner)findViewById(R.id.spinnerCategoria_4_1);
			categoria[3][1]=(Spinner)findViewById(R.id.spinnerCategoria_4_2);
			categoria[3][2]=(Spinner)findViewById(R.id.spinnerCategoria_4_3);
			categoria[4][0]=(Spinner)findViewById(R.id.spinnerCategoria_5_1);
			categoria[4][1]=(Spinner)findViewById(R.id.spinnerCategoria_5_2);
			categoria[4][2]=(Spinner)findViewById(R.id.spinnerCategoria_5_3);
			for(int i=0; i<productos.length;i++)
				productos[i]=new String2Array();
			// Defaults are set before any request, so a row the user never touches still sends a
			// key.
			asignaDatosDefault();
			
			if(completarDespues!=1)
			{
				// The one-argument constructor leaves pos at -1, so the reply goes to
				// agregaCategoria.
				Tipos tarea= new Tipos(DatosServidor.URL+DatosServidor.TIPOS);
				tarea.execute();
			}
			else
			{
				asignarDatos();
				Registrar tarea= new Registrar(DatosServidor.URL+DatosServidor.REGISTRAR);
				tarea.execute();
			}
		}
	}

	private void asignarDatos() {
		// The dialog is dismissed later by Registrar's onPostExecute or by abreInicio.
		pDialog= new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setTitle(getString(R.string.dialogo_conectando));
		pDialog.setMessage(getString(R.string.dialogo_procesando));
		pDialog.setCancelable(true);
		pDialog.show();
		
		// Row i goes to valores[i+36], so the five keys fill slots 36 to 40. For tipoDeCliente 2
		// no defaults are assigned, so these slots receive null.
		for(int i=0;i<keyProductos.length;i++)
			datos.valores[i+36]=keyProductos[i];
	}
	

	/**
	 * Button handler; both client types run the same steps.
	 */
	public void finalizar(View v)
	{
		if(tipoDeCliente==2)
		{
			asignarDatos();
			Registrar tarea= new Registrar(DatosServidor.URL+DatosServidor.REGISTRAR);
			tarea.execute();
		}
		else
		{
			asignarDatos();
			Registrar tarea= new Registrar(DatosServidor.URL+DatosServidor.REGISTRAR);
			tarea.execute();
		}
	}
	
	/**
	 * Called only after a "true" reply. It closes the earlier login and registration screens,
	 * starts Inicio, and then starts Suscribirse, which opens on top of it.
	 */
	public void abreInicio()
	{
		pDialog.dismiss();
		Toast.makeText(this, getString(R.string.registro_finalizado), Toast.LENGTH_SHORT).show();
		Login.finalizar();
		Registro_parte1.finalizar();
		Intent intent= new Intent(this,Inicio.class);
		startActivity(intent);
		finish();
		suscribirse();
	}
	
	/**
	 * Stops at the first row whose product spinner is still on the placeholder, or whose selected
	 * text has a second character with a code above 96. Lowercase letters start at 97, so "Ab"
	 * fails.
	 */
	public boolean validar()
	{
		boolean resultado=true;
		
		for(int i=0;i<categoria.length;i++)
		{
			String texto=(String) categoria[i][2].getSelectedItem();
			if(categoria[i][2].getSelectedItemPosition()==0||texto.charAt(1)>96)
			{
				resultado=false;
				break;
			}
		}
		
		return resultado;
	}
	
	public void dialogo(String Titulo,String Mensaje, String Aceptar,final boolean cerrar)
	{
		new AlertDialog.Builder(this)
		.setTitle(Titulo)
		.setMessage(Mensaje)
		.setPositiveButton(Aceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (cerrar)
					finish();
			}
		}).show();
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		// Back finishes with a slide-right animation and returns true. Other keys return false,
		// whatever super returned.
		super.onKeyDown(keycode, e);
		boolean control =true;
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			control = false;
			break;
		}
		return control;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		for(int i=0;i<categoria.length;i++)
		{
			// Picking a country loads the kinds into column 1. Returning column 0 to the
			// placeholder blanks both dependent spinners.
			if(parent.equals(categoria[i][0])&&categoria[i][0].getSelectedItemPosition()!=0)
				categoria[i][1].setAdapter(new WrapAdapter(this, str_kind));
			
			if(parent.equals(categoria[i][0])&&categoria[i][0].getSelectedItemPosition()==0)
			{
				categoria[i][1].setAdapter(new WrapAdapter(this, new String [] {" "}));
				categoria[i][2].setAdapter(new WrapAdapter(this, new String [] {" "}));
			}
			
			if(parent.equals(categoria[i][1])&&categoria[i][1].getSelectedItemPosition()!=0)
			{
				// pos receives the kind position, which is non-zero here, so Tipos takes the
				// product branch. The country and kind keys are read at the two spinners' current
				// positions.
				Tipos tarea= new Tipos(position,categoria[i][2],categoria[i][1],DatosServidor.URL+DatosServidor.TIPOS);
				tarea.execute(this.str_pais[categoria[i][0].getSelectedItemPosition()],this.str_kindKey[categoria[i][1].getSelectedItemPosition()]);
			}
			
			if(parent.equals(categoria[i][1])&&categoria[i][1].getSelectedItemPosition()==0)
			{
				categoria[i][2].setAdapter(new WrapAdapter(this, new String [] {" "}));
			}
			
			if(parent.equals(categoria[i][2])&&categoria[i][2].getSelectedItemPosition()!=0)
			{
				// The key index equals the spinner position because nom and key are built in step.
				keyProductos[i]=productos[i].key[categoria[i][2].getSelectedItemPosition()];
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {	
	}
	
	private void asignaDatosDefault()
	{
		// Fallback keys for rows the user leaves unchanged.
		keyProductos[0]="PEPPEPPERS,BELLTGREexl11ck119bushcartexlg-NYC";
		keyProductos[1]="ORAORANEAR113710cc710bushcart113s-LA";
		keyProductos[2]="AvocadosOrganic-UnspecifiedCtn16-TO";
		keyProductos[3]="ApplesOrganic-McintoshCtn12x3Lbs-TO";
		keyProductos[4]="CORCORN-SWWHI4-4wircawirecrat4-412dz-ATL";
	}
	
	public class Registrar extends AsyncTask<String,Integer,Boolean> 
	{
		private String URL="";
		private String jsonResp="";

		public Registrar(String URL)
		{
			this.URL=URL;
		}

		protected Boolean doInBackground(String... params) 
		{
			boolean resul = true;

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL);
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			
			// Every name/value pair of the registration is sent, including the product keys in
			// slots 36 to 40.
			for(int i=0;i<datos.nombres.length;i++)
			{
				parametros.add(new BasicNameValuePair (datos.nombres[i],datos.valores[i]));
			}

			String respStr = "";

			try {
				post.setEntity(new UrlEncodedFormEntity(parametros));
				HttpResponse resp = httpClient.execute(post);
				respStr = EntityUtils.toString(resp.getEntity());
				// If the request throws, jsonResp stays empty, and onPostExecute then reports
				// failure.
				jsonResp=respStr;

			} catch (Exception ex) {
				Log.e("ServicioRest","Error!", ex);
				resul = false;
			}

			return resul;
		}

		protected void onPostExecute(Boolean result) 
		{
			Log.e("JSONRegistro",jsonResp);
			// Success depends only on the body equalling "true". Anything else, including a
			// network error, shows the error dialog, whose button closes this activity.
			if(jsonResp.equals("true"))
			{
				guardaEmail();
				abreInicio();
			}
			else
			{
				pDialog.dismiss();
				dialogo(getString(R.string.dialogo_error), getString(R.string.dialogo_error_registrar), getString(R.string.dialogo_aceptar),true);
			}
		}   
	}
	
	public void agregaCategoria(String jsonResp)
	{
		// Reset first, so a repeated call does not append to the old lists.
		str_pais=new String[]{" "};
		str_kind=new String [] {" "};
		str_kindKey= new String [] {" "};
		
		try
		{
			JSONObject json = new JSONObject(jsonResp);
			// The reply needs three arrays. "name" and "kind" are read at the same index, so
			// "kind" must be at least as long as "name". A parse error keeps whatever was appended
			// up to that point.
			JSONArray JSONPais=json.getJSONArray("pais"), JSONKind=json.getJSONArray("name"), JSONKindKey=json.getJSONArray("kind");
			int i;
			
			for(i=0;i<JSONKind.length();i++)
			{
				str_kind=addString(str_kind,JSONKind.getString(i));
				str_kindKey=addString(str_kindKey,JSONKindKey.getString(i));
			}
			
			for(i=0;i<JSONPais.length();i++)
			{
				str_pais=addString(str_pais,JSONPais.getString(i));
			}
		}catch(Exception ex){}
		
		for(int i=0;i<categoria.length;i++)
			for(int j=0;j<categoria[0].length;j++)
			{
				// All fifteen spinners start with the country list, and columns 1 and 2 are
				// replaced as the user picks. Selection events reach this listener only after the
				// categories have arrived.
				categoria[i][j].setAdapter(new WrapAdapter(this, str_pais));
				categoria[i][j].setOnItemSelectedListener(this);
			}
	}
	
	public void agregaProductos(String jsonResp,Spinner spr, Spinner sprPadre)
	{
		int posicion=0;
		
		try
		{
			// Finds the row by view id; posicion stays 0 if nothing matches.
			for(int i=0;i<categoria.length;i++)
				if(spr.getId()==categoria[i][2].getId())
				{
					posicion=i;
					break;
				}
		}catch(Exception ex){return;}
		
		productos[posicion].nom=new String[]{" "};
		productos[posicion].key=new String[]{" "};
		
		try
		{
			// Expects a JSON array of objects, each with "name" and "key".
			JSONArray productos=new JSONArray(jsonResp);
			JSONObject objeto=null;
			
			for(int i=0;i<productos.length();i++)
			{
				objeto=productos.getJSONObject(i);
				this.productos[posicion].nom=addString(this.productos[posicion].nom,objeto.getString("name"));
				this.productos[posicion].key=addString(this.productos[posicion].key,objeto.getString("key"));
			}
		}catch(Exception ex){}
		// Set after a failed reply too, so the spinner never shows more products than there are keys.
		spr.setAdapter(new WrapAdapter(this, this.productos[posicion].nom));
	}
	
	/**
	 * Returns a new array one longer with Str appended, leaving str untouched. For example, {" "}
	 * plus "X" gives {" ","X"}.
	 */
	public String[] addString(String [] str,String Str)
	{
		String [] aux=str;
		String [] resultado= new String[str.length+1];
		int i=0;
		
		for(;i<aux.length;i++)
			resultado[i]=aux[i];
		
		resultado[i]=Str;
		
		return resultado;
	}
	
	public void guardaEmail()
	{
		// The stored user is built from valores[1] and valores[2].
		Usuario usuario = new Usuario(datos.valores[1],datos.valores[2]);
		Usuario aux=null;
		try
		{
			aux= Usuario.consultar(getApplicationContext());
			// Updates only when a stored user has a different email and inserts when none is
			// stored. If the email is the same, nothing is written. Exceptions are only printed.
			if(aux != null&&!usuario.getEmail().equals(aux.getEmail()))
				aux.actualizar(getApplicationContext(), usuario);
			else if(aux==null)
				Usuario.insertar(getApplicationContext(), usuario);
		}catch(Exception e)
		{
			System.out.println(e.getMessage()); 
		}
	}
	
	public class Tipos extends AsyncTask<String,Integer,Boolean> 
	{
		private String URL="";
		private String jsonResp="";
		private Spinner spr,sprPadre;
		/**
		 * A value of -1 marks the category request; any other value marks a product request for
		 * spr.
		 */
		private int pos=-1;

		public Tipos(int pos,Spinner spr,Spinner sprPadre,String URL)
		{
			this.URL=URL;
			this.pos=pos;
			this.spr=spr;
			this.sprPadre=sprPadre;
		}
		
		public Tipos(String URL)
		{
			this.URL=URL;
		}

		protected Boolean doInBackground(String... params) 
		{
			boolean resul = true;

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL);
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			
			// Country and kind keys are sent only for product requests.
			if(pos>-1)
			{
				parametros.add(new BasicNameValuePair ("pais",params[0]));
				parametros.add(new BasicNameValuePair ("kind",params[1]));
			}
			
			// The upper-cased language from valores[42] is sent with both kinds of request.
			parametros.add(new BasicNameValuePair ("lan",datos.valores[42].toUpperCase()));

			String respStr = "";

			try {
				post.setEntity(new UrlEncodedFormEntity(parametros));
				HttpResponse resp = httpClient.execute(post);
				respStr = EntityUtils.toString(resp.getEntity());
				jsonResp=respStr;

			} catch (Exception ex) {
				Log.e("ServicioRest","Error!", ex);
				resul = false;
			}

			return resul;
		}

		protected void onPostExecute(Boolean result) 
		{
			// Both branches run even when doInBackground failed, and then get an empty string to
			// parse.
			if(pos==-1)
			{
				Log.e("JSONTipos",jsonResp);
				agregaCategoria(jsonResp);
			}
			else
			{
				Log.e("JSONProductos",jsonResp);
				agregaProductos(jsonResp,spr,sprPadre);
			}	
		}   
	}
	
	public void suscribirse()
	{
		// The "opcion" value "registro" and the address, name and phone fields from datos are
		// passed as extras.
		Intent intent = new Intent(this, Suscribirse.class);
		intent.putExtra("opcion", "registro");
		intent.putExtra("nombre", datos.valores[3]);
		intent.putExtra("apellido", datos.valores[4]);
		intent.putExtra("telefono", datos.valores[41]);
		intent.putExtra("pais", datos.valores[11]);
		intent.putExtra("estado", datos.valores[12]);
		intent.putExtra("ciudad", datos.valores[13]);
		intent.putExtra("calle", datos.valores[14]);
		intent.putExtra("calleNo", datos.valores[15]);
		intent.putExtra("colonia", datos.valores[16]);
		intent.putExtra("cp", datos.valores[17]);
		startActivity(intent);
		finish();
	}
}
