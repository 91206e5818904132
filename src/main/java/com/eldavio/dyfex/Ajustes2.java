/*
 * Shows and saves the user's settings: language, degrees unit, profile and address, client type,
 * six regions and up to eight favourite products. When a connection is available, onCreate reads
 * the stored email and regions, and the Cambio2 request then fetches the profile; its reply fills
 * the fields, picks the country, and starts a timer that applies the saved state once the Pais
 * request has filled the state list. Opening the products section the first time runs CambioFav,
 * whose reply fills the pais and kind lists and starts one Tipos request per favourite. contador
 * and total count those replies, and only when all have arrived are the spinners enabled and the
 * saved kind and product positions applied. Saving validates the input, sends everything through
 * ActualizaFav, and on success stores the language and degrees locally and restarts Inicio.
 */
package com.eldavio.dyfex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.eldavio.dyfex.bd.Regiones;
import com.eldavio.dyfex.bd.Usuario;
import com.eldavio.dyfex.clima.buscar_ciudad.AutoComplete;
import com.eldavio.dyfex.extras.String2Array;
import com.eldavio.dyfex.extras.WrapAdapter;
import com.eldavio.dyfex.serviciosweb.DatosServidor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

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

/**
 * A single onItemSelected serves the language, country and state spinners and all 24 category
 * spinners; it tells them apart by comparing the parent view.
 */
public class Ajustes2 extends Activity implements AdapterView.OnItemSelectedListener{
	/**
	 * Set once CambiaEst has looked for the saved state in a loaded state list; from then on, the
	 * next timer tick stops tEst.
	 */
	private boolean cargaEstado;
	/**
	 * Gates seccionProductos: false while the favourites and their product lists are loading.
	 */
	private boolean seccionProductos=true;
	private Spinner idioma;
	private Spinner grados;
	private Spinner tipoDeCliente;
	private Spinner pais;
	private Spinner estado;
	/**
	 * Fires once, 500 ms after the last product list arrives, to push contador past total.
	 */
	private Timer t;
	/**
	 * Polls every millisecond after 500 ms, through CambiaEst, until the saved state has been
	 * applied or there is none.
	 */
	private Timer tEst;
	/**
	 * Only counts up to 2; both branches of cambiarIdioma set idi in the same way.
	 */
	private int peticionIdioma=1;
	/**
	 * The first two characters of the selected language name. It is sent upper-cased as "lan" by
	 * Tipos, and lower-cased when saved and used as the Locale.
	 */
	private String idi="f";
	/**
	 * Region slots 0 to 5. Each index is also the request code for AutoComplete and the suffix
	 * minus one of regnom/reglat/reglon in ActualizaFav.
	 */
	private Button[] regiones=new Button[6];
	private String [] str_idioma;
	private String [] str_tipoDeCliente;
	private ProgressBar cargando;
	private ProgressBar cargando2;
	/**
	 * "f" in regNom, regLat and regLon means no place was picked for that slot in this session;
	 * the "f" is sent as is.
	 */
	private String[] regNom=new String[6];
	private String[] regLat=new String[6];
	private String[] regLon=new String[6];
	/**
	 * Eight favourite rows of three columns: 0 picks a pais from str_paisProd, 1 a kind from
	 * str_kind, 2 a product from productos[row].nom.
	 */
	private Spinner[][] categoria=new Spinner[8][3];
	/**
	 * str_paisProd, str_kind and str_kindKey all start with the " " placeholder, so a spinner
	 * position equals the array index, and str_kind[n] and str_kindKey[n] describe the same kind.
	 */
	private String[] str_paisProd={" "};
	private String[] str_kind={" "};
	private String[] str_kindKey={" "};
	/**
	 * Per row, nom and key are parallel arrays that both start with " ", filled by
	 * agregaProductos.
	 */
	private String2Array[] productos=new String2Array[8];
	/**
	 * Key of the product chosen in each row; it stays "f" until one is picked and is sent as
	 * key1..key8.
	 */
	private String[] keyProductos=new String[8];
	/**
	 * posInicialesKinds and posInicialesProductos hold the saved favourite's index in each row, or
	 * -1 if the row has no favourite or no match; seleccionaFavoritos applies them.
	 */
	private int[] posInicialesKinds=new int[8];
	private int[] posInicialesProductos=new int[8];
	/**
	 * Product key of each saved favourite, matched against each product list as it arrives.
	 */
	private String[] productoskeyIniciales=new String[8];
	private int siguiente=0;
	/**
	 * Only a marker: a non-zero value means the favourites request has already been started.
	 */
	private long tiempoEspera=0;
	/**
	 * total is the number of favourites read from the CambioFav reply, at most 8. contador counts
	 * the product replies; it passes total only through the timer in seleccionaFavoritos, and from
	 * then on kind changes request products.
	 */
	int total=8;
	int contador=0;
	/**
	 * Static, so it is shared by every instance; it is read once in onCreate and sent by every
	 * request.
	 */
	public static String emailStr;
	private EditText etUsername;
	private EditText etNombre;
	private EditText etApellido;
	private EditText etEmpresa;
	private EditText etCiudad;
	private EditText etCalle;
	private EditText etCalleNo;
	private EditText etColonia;
	private EditText etCp;
	private EditText etTelefono;
	private String username;
	// compared once the profile arrives: empty, not null, when it could not be read
	private String est="";
	private String city;
	private String calle;
	private String num;
	private String colonia;
	private String cp;
	private String clave;
	private String tel;
	private String first;
	private String last;
	private String empresa;
	/**
	 * Initialised to "" so the equals checks in cargarCambio2 still work when the profile reply
	 * fails before these keys are read.
	 */
	private String grower="";
	private String buyer="";
	private String suppler="";
	private String saler="";
	private String other="";
	/**
	 * Set just before ActualizaFav runs; it makes finaliza and onDestroy store and apply the
	 * chosen language.
	 */
	private boolean guardarCambios=false;
	/**
	 * Set once the favourites reply has been handled; validar only checks products after that.
	 */
	private boolean guardarProductos=false;
	/**
	 * str_pais and str_idpais are parallel, with " " at index 0; leePaises fills positions 1 to 4.
	 */
	private String[] str_pais={" "};
	private String[] str_estado={" "};
	private String[] str_idpais={" "};
	private String[] str_idestado={" "};
	/**
	 * Country name from the profile, used by leePaises to preselect the country.
	 */
	private String paisSw="";
	ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ajustes);   
        
        // Reset so that the saved state from the profile is applied once again for this instance.
        cargaEstado=false;
        
        seccionProductos=true;
        
        t=new Timer();
        tEst=new Timer();
        
        idioma=(Spinner)findViewById(R.id.spinnerIdioma);
        str_idioma=getResources().getStringArray(R.array.idiomas);
        idioma.setAdapter(new WrapAdapter(this, str_idioma));
        idioma.setOnItemSelectedListener(this);
        
        grados=(Spinner)findViewById(R.id.spinnerGradosAjustes);
        
        tipoDeCliente=(Spinner)findViewById(R.id.spinnerTipoCliente);
        pais=(Spinner)findViewById(R.id.spinnerPais);
        estado=(Spinner)findViewById(R.id.spinnerEstado);
        str_tipoDeCliente=getResources().getStringArray(R.array.tipo_cliente);
        tipoDeCliente.setAdapter(new WrapAdapter(this, str_tipoDeCliente));
        estado.setAdapter(new WrapAdapter(this, str_estado));
        
        pais.setOnItemSelectedListener(this);
        estado.setOnItemSelectedListener(this);
        
        etUsername=(EditText)findViewById(R.id.et_username);
        etNombre=(EditText)findViewById(R.id.et_nombres);
        etApellido=(EditText)findViewById(R.id.et_apellido);
        etEmpresa=(EditText)findViewById(R.id.et_empresa);
        etCiudad=(EditText)findViewById(R.id.et_municipio);
        etCalle=(EditText)findViewById(R.id.et_calle);
        etCalleNo=(EditText)findViewById(R.id.et_calleNo);
        etColonia=(EditText)findViewById(R.id.et_colonia);
        etCp=(EditText)findViewById(R.id.et_cp);
        etTelefono=(EditText)findViewById(R.id.et_telefono);		       	
        		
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
				
		categoria[5][0]=(Spinner)findViewById(R.id.spinnerCategoria_6_1);
		categoria[5][1]=(Spinner)findViewById(R.id.spinnerCategoria_6_2);
		categoria[5][2]=(Spinner)findViewById(R.id.spinnerCategoria_6_3);
		
		categoria[6][0]=(Spinner)findViewById(R.id.spinnerCategoria_7_1);
		categoria[6][1]=(Spinner)findViewById(R.id.spinnerCategoria_7_2);
		categoria[6][2]=(Spinner)findViewById(R.id.spinnerCategoria_7_3);
		
		categoria[7][0]=(Spinner)findViewById(R.id.spinnerCategoria_8_1);
		categoria[7][1]=(Spinner)findViewById(R.id.spinnerCategoria_8_2);
		categoria[7][2]=(Spinner)findViewById(R.id.spinnerCategoria_8_3);
		
		// The categories stay disabled until abreSeccionProductos runs, after every favourite's
		// product list has arrived.
		for(int i=0;i<categoria.length;i++){
			for(int j=0;j<categoria[0].length;j++){
				categoria[i][j].setEnabled(false);
			}
		}
        
        regiones[0]=(Button)findViewById(R.id.btn_region_1);
        regiones[1]=(Button)findViewById(R.id.btn_region_2);
        regiones[2]=(Button)findViewById(R.id.btn_region_3);
        regiones[3]=(Button)findViewById(R.id.btn_region_4);
        regiones[4]=(Button)findViewById(R.id.btn_region_5);
        regiones[5]=(Button)findViewById(R.id.btn_region_6);
        
        // Without a connection nothing is loaded; only the dialog is shown, and the section
        // buttons still work.
        if(DatosServidor.verificaConexion(getApplicationContext())){
        	for(int i=0;i<productos.length;i++){
        		productos[i]=new String2Array();
        	}
        	
        	cargando=(ProgressBar)findViewById(R.id.ajustes_progressBar);
        	cargando2=(ProgressBar)findViewById(R.id.ajustes_progressBar2);
        	
        	// -1 marks a row with no saved favourite, which seleccionaFavoritos then leaves
        	// untouched.
        	for(int i=0;i<posInicialesKinds.length;i++){
        		posInicialesKinds[i]=-1;
        		posInicialesProductos[i]=-1;
        	}
        	
        	// If no user can be read, emailStr keeps its previous static value and is sent as
        	// that.
        	try{
				emailStr=Usuario.consultar(getApplicationContext()).getEmail();
        	}catch(Exception e){}
			
			Vector<String> consultaReg=null;
			try{
				consultaReg=Regiones.consultar(getApplicationContext());
			}catch(Exception e){}
			
			for(int i=0;i<regiones.length;i++){
				// a region not stored on the device keeps the button's own text
				if(consultaReg!=null && i<consultaReg.size()){
					regiones[i].setText(consultaReg.get(i));
					System.out.println(consultaReg.get(i));
				}
				regNom[i]="f";
				regLat[i]="f";
				regLon[i]="f";
			}
			
			cargando2.setVisibility(View.GONE);
			
			for(int i=0;i<keyProductos.length;i++){
				keyProductos[i]="f";
			}
			
			// If the stored degrees value matches none of the options, position 0 is selected.
			String gradosConfi=Archivos.leerDatosMI(this, Archivos.GRADOS);
	        String[] gradosOpciones=getResources().getStringArray(R.array.grados);
	        int posGrados=0;
	        for(int i=0;i<gradosOpciones.length;i++){
	        	if(gradosConfi.equals(gradosOpciones[i])){
	        		posGrados=i;
	        		break;
	        	}
	        }
	        grados.setSelection(posGrados);
	          
	        // The profile reply drives the rest of the loading: cargarCambio2 fills the form and
	        // starts the country and state selection.
	        Cambio2 sw = new Cambio2(DatosServidor.URL+DatosServidor.CAMBIO_2);
			sw.execute(new String[]{emailStr});
			
        }else{
        	dialogo(getString(R.string.dialogo_internet_no_disponible),getString(R.string.dialogo_verificar_conexion),getString(R.string.dialogo_aceptar));
        }
        
	}
	
	/**
	 * Flips the layout between GONE and VISIBLE and puts the matching up or down arrow on the
	 * right of the button.
	 */
	public void cambiaVisibilidad(LinearLayout layout,Button btn){
		if(layout.getVisibility()==View.GONE){
			layout.setVisibility(View.VISIBLE);
			Drawable img = getResources().getDrawable(android.R.drawable.arrow_up_float);
			btn.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
		}else{
			layout.setVisibility(View.GONE);
			Drawable img = getResources().getDrawable(android.R.drawable.arrow_down_float);
			btn.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
		}
	}
	
	public void seccionIdioma(View v){
		Button btn=(Button)v;
		LinearLayout layout=(LinearLayout)findViewById(R.id.layout_idioma);		
		cambiaVisibilidad(layout,btn);
	}
	
	/**
	 * The favourites request starts only on the first opening, because tiempoEspera stays non-zero
	 * afterwards. seccionProductos stays false, so the section cannot be toggled, until the Tipos
	 * request for the last favourite sets it back to true, or seleccionaFavoritos finds none.
	 */
	public void seccionProductos(View v){
		if(seccionProductos){
			Button btn=(Button)v;
			LinearLayout layout=(LinearLayout)findViewById(R.id.layout_productos);
			
			cambiaVisibilidad(layout,btn);
			
			if(tiempoEspera==0){
				seccionProductos=false;
				tiempoEspera=System.currentTimeMillis();
				CambioFav sw=new CambioFav(DatosServidor.URL+DatosServidor.CAMBIO_FAV);
				
				// Uses the thread pool instead of the default serial executor behind execute(), so
				// this request is not queued behind the other tasks.
				sw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{emailStr});
			}
		}
		
	}
	
	public void seccionRegiones(View v){
		Button btn=(Button)v;
		LinearLayout layout=(LinearLayout)findViewById(R.id.layout_regiones);		
		cambiaVisibilidad(layout,btn);
	}
	
	public void seccionContacto(View v){
		Button btn=(Button)v;
		LinearLayout layout=(LinearLayout)findViewById(R.id.layout_contacto);		
		cambiaVisibilidad(layout,btn);
	}
	
	public void seccionEmpresa(View v){
		Button btn=(Button)v;
		LinearLayout layout=(LinearLayout)findViewById(R.id.layout_empresa);		
		cambiaVisibilidad(layout,btn);
	}
	
	/**
	 * Checks run in order: connection, then a country other than the " " placeholder, then the
	 * product rows. Only when all pass does the save start.
	 */
	public void guardarCambios(View v){
		if(!DatosServidor.verificaConexion(getApplicationContext())){
			dialogo(getString(R.string.dialogo_internet_no_disponible),getString(R.string.dialogo_verificar_conexion),getString(R.string.dialogo_aceptar));
		}else if(pais.getSelectedItemPosition()==0){
			dialogo(getString(R.string.dialogo_verificar_datos),getString(R.string.dialogo_pais),getString(R.string.dialogo_aceptar));
		}else if(!this.validar()){
			dialogo(getString(R.string.dialogo_verificar_datos),getString(R.string.dialogo_productos),getString(R.string.dialogo_aceptar),false);
		}else{
			pDialog = new ProgressDialog(this);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        pDialog.setTitle(getString(R.string.dialogo_guardando));
	        pDialog.setMessage(getString(R.string.dialogo_actualizando));
	        pDialog.setCancelable(true);
	        pDialog.show();
			
	        // Set before the request so a successful finaliza saves the language; ActualizaFav
	        // clears it again if the request fails.
	        guardarCambios=true;
	        
			ActualizaFav sw=new ActualizaFav(DatosServidor.URL+DatosServidor.CAMBIO_FAV);
			sw.execute(new String[]{emailStr});
		}
	}
	
	/**
	 * Saves the language only for a completed save, always saves the degrees choice, then closes
	 * this screen and Inicio and starts a new Inicio so the settings take effect.
	 */
	private void finaliza(){
		if(guardarCambios){
			Archivos.guardarDatosMI(this, Archivos.IDIOMA, idi.toLowerCase());
		}
		Archivos.guardarDatosMI(this, Archivos.GRADOS, grados.getSelectedItem().toString());
		
		pDialog.dismiss();
		
		Inicio.cierraInicio();
		
		finish();
		
		startActivity(new Intent(this,Inicio.class));
	}
	
	/**
	 * Passes without checks until the favourites have loaded, because the product spinners hold
	 * nothing before that.
	 */
	public boolean validar(){
		boolean validado=true;
		if(guardarProductos){
			// Only rows 0 to 4 are required; rows 5 to 7 may stay empty.
			for(int i=0;i<5;i++){
				String producto=(String)categoria[i][2].getSelectedItem();
				
				// A row fails on the placeholder at position 0, or when the second character of
				// the product name sorts after the backtick, which covers every lowercase ASCII
				// letter. For example "AB" passes ('B' is 66) and "Ab" fails ('b' is 98).
				if(categoria[i][2].getSelectedItemPosition()==0 || producto.charAt(1)>'`'){
					return false;
				}
			}
		}
		return validado;
	}
	
	/**
	 * When cerrar is true, pressing the button also finishes the activity; the three-argument form
	 * below only closes the dialog.
	 */
	public void dialogo(String titulo,String mensaje,String btnPositivo, final boolean cerrar){
		new AlertDialog.Builder(this)
        .setTitle(titulo)
        .setMessage(mensaje)
		.setPositiveButton(btnPositivo, new DialogInterface.OnClickListener() {		                	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(cerrar){
					finish();
				}
			}		                	
		}).show();
	}
	public void dialogo(String titulo,String mensaje,String btnPositivo){
		new AlertDialog.Builder(this)
        .setTitle(titulo)
        .setMessage(mensaje)
		.setPositiveButton(btnPositivo, new DialogInterface.OnClickListener() {		                	
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}		                	
		}).show();
	}
	
	/**
	 * Does its work only once contador has reached total, that is, after the last favourite's
	 * product list has arrived; earlier calls do nothing.
	 */
	public void seleccionaFavoritos(){
		if(contador>=total){
			for(int i=0;i<posInicialesKinds.length;i++){
				if(posInicialesKinds[i]!=-1){
					// These setSelection calls fire onItemSelected for the kind spinners. While
					// contador is still not above total, those events return early, so they cannot
					// start new product requests that would replace the lists just loaded.
					categoria[i][1].setSelection(posInicialesKinds[i]);
				}
			}
			
			for(int i=0;i<posInicialesProductos.length;i++){
				if(posInicialesProductos[i]!=-1){
					categoria[i][2].setSelection(posInicialesProductos[i]);
				}
			}
			
			cargando.setVisibility(View.GONE);
			
			t=null;
			t=new Timer();
	        // Runs once: tareaDelTimer cancels the timer on its first run, 500 ms from now.
	        // Example with total 3: the third reply leaves contador at 3, and the timer raises it
	        // to 4, after which a kind change requests products.
	        t.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					tareaDelTimer();
				}
			}, 500, 1);
		}
	}
	
	/**
	 * Runs on the timer thread; cancelling inside the task stops any further runs.
	 */
	private void tareaDelTimer(){
		contador++;
		t.cancel();
		t.purge();
	}
	
	public void seleccionaRegion(View v){
		for(int i=0;i<regiones.length;i++){
			if(regiones[i].getId()==v.getId()){
				// The region index is the request code, so onActivityResult knows which button to
				// update.
				startActivityForResult(new Intent(this,AutoComplete.class), i);
			}
		}
	}
	
	/**
	 * Only a RESULT_OK answer for codes 0 to 5 changes anything. The extras "nom", "lat" and "lon"
	 * replace the "f" markers, and the button turns light grey with tag "1".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		for(int i=0;i<regiones.length;i++){
			if(requestCode==i && resultCode==RESULT_OK){
				regNom[i]=data.getStringExtra("nom");
				regLat[i]=data.getStringExtra("lat");
				regLon[i]=data.getStringExtra("lon");
				
				regiones[i].setText(regNom[i]);
				regiones[i].setTag("1");
				regiones[i].setTextColor(Color.LTGRAY);
				
			}
		}
	}
	
	/**
	 * Both branches give the same result, e.g. "English" gives "En"; peticionIdioma only counts
	 * the first call.
	 */
	public void cambiarIdioma(){
		if(peticionIdioma<2){
			idi=((String)idioma.getSelectedItem()).substring(0, 2);
			peticionIdioma++;
		}else{				
			idi=((String)idioma.getSelectedItem()).substring(0, 2);				
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
		
		if(parent.equals(idioma)){
			cambiarIdioma();
		}else{
			
			if(parent.equals(pais)){
				// The states are reset to " " before the new country's list is requested, so a
				// state index from the previous country is never paired with the new one.
				// str_idpais[pos] is the id parallel to the selected name. A request for the
				// states of a country chosen before is cancelled.
				if(peticionEstados!=null) peticionEstados.cancel(true);
				if(pais.getSelectedItemPosition()!=0){
					estado.setAdapter(new WrapAdapter(this, new String[]{" "}));
					str_estado=new String[]{" "};
					str_idestado=new String[]{" "};
					peticionEstados=new Pais(DatosServidor.URL+DatosServidor.PAIS);
					peticionEstados.execute(new String[]{"estados",str_idpais[pos]});				
				}
			}
			if(parent.equals(pais) && pais.getSelectedItemPosition()==0){
				estado.setAdapter(new WrapAdapter(this, new String[]{" "}));
				str_estado=new String[]{" "};
				str_idestado=new String[]{" "};
			}
			
			if(parent.equals(estado)){
				if(estado.getSelectedItemPosition()==0){
					etCiudad.setEnabled(false);
				}else{
					etCiudad.setEnabled(true);
				}
				// The first four state selections keep the city text; from the fifth on, every
				// state selection clears it.
				if(citycon>3){					
					etCiudad.setText("");
				}
				citycon++;
			}
			
			for(int i=0;i<categoria.length;i++){
				
				// A non-placeholder pais gives the kind spinner the full str_kind list; the
				// placeholder empties both kind and product.
				if(parent.equals(categoria[i][0]) && categoria[i][0].getSelectedItemPosition()!=0){
					categoria[i][1].setAdapter(new WrapAdapter(this, str_kind));
				}
				
				if(parent.equals(categoria[i][0]) && categoria[i][0].getSelectedItemPosition()==0){
					categoria[i][1].setAdapter(new WrapAdapter(this, new String[]{" "}));
					categoria[i][2].setAdapter(new WrapAdapter(this, new String[]{" "}));
				}
				
				if(parent.equals(categoria[i][1]) && categoria[i][1].getSelectedItemPosition()!=0){					
					System.out.println("total="+total+"    contador="+contador);
					// Products are only requested once the initial favourites have finished loading
					if(contador<=total){						
						return;
					}					
					// pos is the selected kind position and never -1 here, so the reply counts
					// toward contador but is not treated as a favourite (999999).
					Tipos sw=new Tipos(pos,categoria[i][2],categoria[i][1],DatosServidor.URL+DatosServidor.TIPOS);
					// Both values are looked up in the lists parallel to the spinners, giving the
					// pais text and the kind key rather than the shown name.
					sw.execute(new String[]{str_paisProd[categoria[i][0].getSelectedItemPosition()],
							str_kindKey[categoria[i][1].getSelectedItemPosition()]});
				}
				
				if(parent.equals(categoria[i][1]) && categoria[i][1].getSelectedItemPosition()==0){
					categoria[i][2].setAdapter(new WrapAdapter(this, new String[]{" "}));
				}
				
				if(parent.equals(categoria[i][2]) && categoria[i][2].getSelectedItemPosition()!=0){
					// productos[i].key is parallel to the names shown in the spinner, so the same
					// position gives the chosen product's key.
					keyProductos[i]=productos[i].key[categoria[i][2].getSelectedItemPosition()];
				}
			}
			
			
		}
		
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {		
	}
	
	/**
	 * Linear search by text from position 1, skipping the placeholder; it selects the first match.
	 * It stops when reading past the last item throws, leaving the selection unchanged if nothing
	 * matches.
	 */
	private void buscarSeleccionar(String buscado,Spinner spinner){
		int con=1;
		while(con>-1){
			
			try{
				String item=(String) spinner.getItemAtPosition(con);
				if(item.equals(buscado)){
					spinner.setSelection(con);
					con=-100;
				}else{
					con++;
				}
			}catch(Exception e){
				con=-100;
			}
		}		
	}
	
	/**
	 * Same search over the array. The matching index is stored in pos[posSpinner] and the same
	 * array is returned; without a match the entry keeps its value, normally -1.
	 */
	private int[] buscarSeleccionar(String buscado,String[] item,Spinner spinner,int posSpinner,int[] pos){
		int con=1;
		while(con>-1){
			
			try{
				
				if(item[con].equals(buscado)){
					pos[posSpinner]=con;
					con=-100;
				}else{
					con++;
				}
			}catch(Exception e){
				con=-100;
			}
		}
		return pos;
	}
	
	/**
	 * Reads selectprice entries "1", "2", ... in turn. For each, it selects the pais, records the
	 * kind index, and starts a Tipos request marked 999999 with the saved pais and kind.
	 */
	public void seleccionaFavoritos(String jsonResp){
		try{
			JSONObject json=new JSONObject(jsonResp);
			JSONObject selectprice=json.getJSONObject("selectprice");
						
			int con=0;
			while(con>-1){
				try{
					// The loop ends at the first missing or incomplete entry, or when con reaches
					// 8 and productoskeyIniciales overflows; total becomes con. With entries "1"
					// to "3", three requests start and total is 3.
					JSONObject select=selectprice.getJSONObject(String.valueOf(con+1));
					String pais=select.getString("pais");
					String kind=select.getString("kind");
					productoskeyIniciales[con]=select.getString("key");
				
					buscarSeleccionar(pais, categoria[con][0]);
					// The kind index is looked up in str_kindKey, so agregaCategoria must have run
					// first; CambioFav calls it just before.
					posInicialesKinds=buscarSeleccionar(kind, str_kindKey, categoria[con][1], con, posInicialesKinds);
					
					Tipos sw=new Tipos(999999,categoria[con][2],categoria[con][1],DatosServidor.URL+DatosServidor.TIPOS);					
					sw.execute(new String[]{pais,kind});
					
					con++;
					
				}catch(Exception e){
					total=con;
					con=-100;
				}
			}
		
		}catch (Exception e) {total=0;}
		// With no favourites (or none read) no product list is awaited: the section opens at once.
		if(total==0){
			abreSeccionProductos();
			seleccionaFavoritos();
		}
	}

	//todas las listas de productos esperadas llegaron: la seccion se abre y los spinners se habilitan
	private void abreSeccionProductos(){
		seccionProductos=true;
		for(int x=0;x<categoria.length;x++)
			for(int y=0;y<categoria[0].length;y++)
				categoria[x][y].setEnabled(true);
	}
	
	/**
	 * Rebuilds the pais list from the "pais" array, skipping empty strings, and the kind lists
	 * from objects "0", "1", ... until one is missing. All three columns start with the pais list;
	 * the kind column gets str_kind later, when a pais is picked.
	 */
	public void agregaCategoria(String jsonResp){
		str_paisProd=new String[]{" "};
		str_kind=new String[]{" "};
		str_kindKey=new String[]{" "};
		
		JSONObject json;
		try {
			json = new JSONObject(jsonResp);
			JSONArray pais=json.getJSONArray("pais");
			
			for(int i=0;i<pais.length();i++){
				if(!pais.getString(i).equals("")){
					str_paisProd=addString(str_paisProd, pais.getString(i));
				}
			}
			
			int con=0;
			while(con>-1){
				try{
					JSONObject pos=json.getJSONObject(String.valueOf(con));
					str_kind=addString(str_kind, pos.getString("name"));
					str_kindKey=addString(str_kindKey, pos.getString("kind"));
					con++;
				}catch(Exception e){
					con=-100;
				}
			}
			
		} catch (Exception e) {}
		
		for(int i=0;i<categoria.length;i++){
			for(int j=0;j<categoria[0].length;j++){
				// Every category spinner is reset here. Their listener is attached only now, so no
				// category event is handled before this reply.
				categoria[i][j].setAdapter(new WrapAdapter(this, str_paisProd));
				categoria[i][j].setOnItemSelectedListener(this);
			}
		}
	}
	
	/**
	 * Finds the row whose product spinner is spr, rebuilds that row's names and keys from a JSON
	 * array of name/key objects, and notes which index holds the row's saved favourite key.
	 */
	public void agregaProductos(String jsonResp,Spinner spr,Spinner sprPadre){
		int posicion=0;
		try{
			for(int i=0;i<categoria.length;i++){
				if(spr.getId()==categoria[i][2].getId()){
					posicion=i;
					i=categoria.length;
				}
			}
			
			// The lists are reset before parsing, so a reply that arrives later replaces earlier
			// products rather than adding to them.
			productos[posicion].nom=new String[]{" "};
			productos[posicion].key=new String[]{" "};

			JSONArray productosJson=new JSONArray(jsonResp);
			
			for(int i=0;i<productosJson.length();i++){
				JSONObject pos=productosJson.getJSONObject(i);
				productos[posicion].nom=addString(productos[posicion].nom, pos.getString("name"));
				productos[posicion].key=addString(productos[posicion].key, pos.getString("key"));
				
				String kk=pos.getString("key");

				kk=productoskeyIniciales[posicion];
				
				// i+1 because index 0 is the placeholder. With the saved key as the third product,
				// posInicialesProductos for the row becomes 3.
				if(productos[posicion].key[i+1].equals(productoskeyIniciales[posicion])){
					posInicialesProductos[posicion]=i+1;
				}				
				
			}			
		}catch(Exception e){}
		// Set after a failed reply too, so the spinner never shows more products than there are keys.
		spr.setAdapter(new WrapAdapter(this, productos[posicion].nom));
	}
	
	/**
	 * Returns a new array one element longer with texto at the end; callers must assign the
	 * result, because the array passed in is not changed.
	 */
	public String[] addString(String[] str,String texto){
		String[] aux=str;
    		
    	str=new String[str.length+1];
    	
    	for(int i=0;i<aux.length;i++){
    		str[i]=aux[i];
    	}
    	str[aux.length]=texto;

		return str;
	}
	
	/**
	 * Appends the four fixed countries after the placeholder, so they take positions 1 to 4. The
	 * selection made here fires onItemSelected, which starts the Pais request for the states of
	 * the chosen country.
	 */
	public void leePaises(){
		str_pais=addString(str_pais, "Canada");
		str_idpais=addString(str_idpais, "23424775");
		str_pais=addString(str_pais, "Mexico");
		str_idpais=addString(str_idpais, "23424900");
		str_pais=addString(str_pais, "USA");
		str_idpais=addString(str_idpais, "56558700");
		str_pais=addString(str_pais, getString(R.string.registro_otro));
		str_idpais=addString(str_idpais, "00000000");
		pais.setAdapter(new WrapAdapter(this, str_pais));
		
		 
		// If paisSw matches none of the names, the placeholder stays selected, and guardarCambios
		// asks for a country.
		if(paisSw.equals("Canada")){
			pais.setSelection(1);
		}else if(paisSw.equals("Mexico")){
			pais.setSelection(2);
		}else if(paisSw.equals("USA")){
			pais.setSelection(3);
		}else if(paisSw.equals(getString(R.string.registro_otro))){
			pais.setSelection(4);
		}
		
	}
	
	/**
	 * Appends each "nombre" and its "idestado" to the lists that onItemSelected reset to the
	 * placeholder, so indices stay parallel. If the reply fails, only " " is shown.
	 */
	public void leeEstados(String json){
		try{
			JSONArray array=new JSONArray(json);
			for(int i=0;i<array.length();i++){
				JSONObject pos=array.getJSONObject(i);
				str_estado=this.addString(str_estado,pos.getString("nombre"));
				str_idestado=this.addString(str_idestado,pos.getString("idestado"));				
			}			
		}catch(Exception e){}		
		estado.setAdapter(new WrapAdapter(this, str_estado));
	}
	
	/**
	 * Keys are read in order; a failure keeps the values read so far, and the rest keep their
	 * previous values, null for the fields with no initial value.
	 */
	public void cargarCambio2(String strJson){
		try{
			JSONObject json=new JSONObject(strJson);
			username=json.getString("username");
			est=json.getString("est");
			paisSw=json.getString("pais");
			city=json.getString("city");
			calle=json.getString("calle");
			num=json.getString("num");
			colonia=json.getString("colonia");
			cp=json.getString("cp");
			clave=json.getString("clave");
			tel=json.getString("tel");
			
			first=json.getString("first");
			last=json.getString("last");
			empresa=json.getString("empresa");
			grower=json.getString("grower");
			buyer=json.getString("buyer");
			suppler=json.getString("suppler");
			saler=json.getString("saler");
			other=json.getString("other");
		}catch(Exception e){}
		
		etUsername.setText(username);
	    etNombre.setText(first);
	    etApellido.setText(last);
	    etEmpresa.setText(empresa);
	    etCiudad.setText(city);
	    etCalle.setText(calle);
	    etCalleNo.setText(num);
	    etColonia.setText(colonia);
	    etCp.setText(cp);		
	    etTelefono.setText(tel);
	    
	    // Client type positions are 0 grower, 1 suppler, 2 buyer, 3 saler, 4 other. ActualizaFav
	    // maps them back the same way, so both places must change together. If several flags are
	    // "1", the first in this order wins.
	    if(grower.equals("1")){
	    	tipoDeCliente.setSelection(0);;
	    }else if(buyer.equals("1")){
	    	tipoDeCliente.setSelection(2);
	    }else if(suppler.equals("1")){
	    	tipoDeCliente.setSelection(1);
	    }else if(saler.equals("1")){
	    	tipoDeCliente.setSelection(3);
	    }else if(other.equals("1")){
	    	tipoDeCliente.setSelection(4);
	    }
	    
	    // The state cannot be picked yet, because its list arrives later through Pais; the tEst
	    // timer below waits for it.
	    leePaises();
		    
		tEst=null;
		tEst=new Timer();
        // Each tick starts a CambiaEst whose onPostExecute runs on the UI thread. Either the state
        // is applied and cargaEstado is set, or the timer is cancelled.
        tEst.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				tareaDelTimerEst();
			}
		}, 500, 1);
	}
	
	/**
	 * The task does no background work; it only moves the state check onto the UI thread.
	 */
	private void tareaDelTimerEst(){
		CambiaEst ce=new CambiaEst();
		ce.execute();
	}
	
	/**
	 * Both timers are cancelled so no tick touches views after the activity is gone.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		t.cancel();
		t.purge();
		
		tEst.cancel();
		tEst.purge();
		
		// Sets the default Locale and the application's resource configuration to the chosen
		// language, so screens created after this one use it.
		if(guardarCambios){
			Archivos.guardarDatosMI(this, Archivos.IDIOMA, idi.toLowerCase());
			
			Locale locale = new Locale(idi.toLowerCase());
		    Locale.setDefault(locale);
		    Configuration config = new Configuration();
		    config.locale = locale;
		    getApplicationContext().getResources().updateConfiguration(config, null);
		}
	}
	/**
	 * Posts the email and hands the raw reply to cargarCambio2. On a failure the reply is "",
	 * which cargarCambio2 handles like a reply with no fields.
	 */
	public class Cambio2 extends AsyncTask<String, Integer, Boolean> {
		private String jsonResp="";
		private String URL;
		
		public Cambio2(String url){
			this.URL=url;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean resul = true;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL);
			
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			parametros.add(new BasicNameValuePair("email", params[0]));
			
			try {
				post.setEntity(new UrlEncodedFormEntity(parametros));
				HttpResponse resp = httpClient.execute(post);
				String respStr = EntityUtils.toString(resp.getEntity());
				jsonResp=respStr;
				
			} catch (Exception ex) {
				Log.e("ServicioRest","Error!", ex);
				resul = false;
			}
			return resul;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			Log.e("JSONCambio2",jsonResp);
			
			cargarCambio2(jsonResp);			
		}
	}
	/**
	 * Posts the email with metodo "pedir" and gets a single reply that carries the pais and kind
	 * lists and the saved favourites.
	 */
	public class CambioFav extends AsyncTask<String, Integer, Boolean> {
		private String jsonResp="";
		private String URL;
		
		public CambioFav(String url){
			this.URL=url;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean resul = true;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL);
			
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			parametros.add(new BasicNameValuePair("email", params[0]));
			parametros.add(new BasicNameValuePair("metodo", "pedir"));
			
			try {
				post.setEntity(new UrlEncodedFormEntity(parametros));
				HttpResponse resp = httpClient.execute(post);
				String respStr = EntityUtils.toString(resp.getEntity());
				jsonResp=respStr;
							
			} catch (Exception ex) {
				Log.e("ServicioRest","Error!", ex);
				resul = false;
			}
			return resul;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			Log.e("JSONCambioFav",jsonResp);
			// agregaCategoria must run before seleccionaFavoritos, which looks up kind keys and
			// pais names in the lists it builds.
			agregaCategoria(jsonResp);
			seleccionaFavoritos(jsonResp);
			
			guardarProductos=true;
		}
	}
	/**
	 * Fetches the product list for one pais and kind. pos -1 sends only the language and treats
	 * the reply as categories; any other pos counts a product reply, and 999999 marks a saved
	 * favourite.
	 */
	public class Tipos extends AsyncTask<String, Integer, Boolean> {
		private String jsonResp="";
		private String URL;
		private int pos=-1;
		private String kind="";
		private String pais="";
		private Spinner spr;
		private Spinner sprPadre;
		
		/**
		 * spinnerPadre is the row's kind spinner and is passed on to agregaProductos.
		 */
		public Tipos(int pos,Spinner spinner,Spinner spinnerPadre,String url){
			this.URL=url;
			this.pos=pos;
			this.spr=spinner;
			this.sprPadre=spinnerPadre;
		}
		/**
		 * Leaves pos at -1, so only "lan" is sent and onPostExecute treats the reply as category
		 * lists.
		 */
		public Tipos(String url){
			this.URL=url;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean resul = true;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL);
			
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			if(pos>-1){				
				parametros.add(new BasicNameValuePair("pais", params[0]));
				parametros.add(new BasicNameValuePair("kind", params[1]));
				pais=params[0];
				kind=params[1];
			}
			// Uses idi as it is when the task runs, upper-cased.
			parametros.add(new BasicNameValuePair("lan",idi.toUpperCase()));
			
			try {
				post.setEntity(new UrlEncodedFormEntity(parametros));
				HttpResponse resp = httpClient.execute(post);
				String respStr = EntityUtils.toString(resp.getEntity());
				jsonResp=respStr;
				
			} catch (Exception ex) {
				Log.e("ServicioRest","Error!", ex);
				resul = false;
			}
			return resul;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(pos==-1){
				Log.e("JSONTipos",jsonResp);
				agregaCategoria(jsonResp);
				
			}else{
				Log.e("JSONProductos",jsonResp);
				// When contador reaches total, the last awaited list has arrived and the section
				// opens; later requests push contador past total, so this equality cannot hold
				// again.
				contador++;
				agregaProductos(jsonResp, spr,sprPadre);
				System.out.println("total="+total+"    contador="+contador);
				if(contador==total){					
					abreSeccionProductos();
				}
			}
			
			// Every favourite reply tries seleccionaFavoritos, but only the one that brings
			// contador to total gets past its check.
			if(pos==999999){
				System.out.println("SELECCIONA FAVORITO");				
				seleccionaFavoritos();
			}
			
		}
	}
	/**
	 * Posts every form value with metodo "actualizar". The result decides between finaliza and an
	 * error dialog.
	 */
	public class ActualizaFav extends AsyncTask<String, Integer, Boolean> {
		private String jsonResp="";
		private String URL;
		
		public ActualizaFav(String url){
			this.URL=url;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean resul = true;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL);
			
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			parametros.add(new BasicNameValuePair("email", params[0]));
			// Rows with no chosen product send their "f" marker.
			for(int i=0;i<keyProductos.length;i++){
				parametros.add(new BasicNameValuePair("key"+(i+1), keyProductos[i]));
			}
			// Regions not picked in this session send "f" for name, latitude and longitude.
			for(int i=0;i<regNom.length;i++){
				parametros.add(new BasicNameValuePair("regnom"+(i+1), regNom[i]));
				parametros.add(new BasicNameValuePair("reglat"+(i+1), regLat[i]));
				parametros.add(new BasicNameValuePair("reglon"+(i+1), regLon[i]));
			}
			
			parametros.add(new BasicNameValuePair("username", etUsername.getText().toString()));
			parametros.add(new BasicNameValuePair("first", etNombre.getText().toString()));
			parametros.add(new BasicNameValuePair("last", etApellido.getText().toString()));
			parametros.add(new BasicNameValuePair("company", etEmpresa.getText().toString()));
			
			// Sends the shown country and state names, not the ids from str_idpais or
			// str_idestado.
			parametros.add(new BasicNameValuePair("country", pais.getSelectedItem().toString()));  		
			parametros.add(new BasicNameValuePair("state", estado.getSelectedItem().toString()));	
			parametros.add(new BasicNameValuePair("city", etCiudad.getText().toString()));
			parametros.add(new BasicNameValuePair("calle",etCalle.getText().toString()));
			parametros.add(new BasicNameValuePair("num", etCalleNo.getText().toString()));
			parametros.add(new BasicNameValuePair("colonia", etColonia.getText().toString()));
			parametros.add(new BasicNameValuePair("cp",etCp.getText().toString()));
			parametros.add(new BasicNameValuePair("tel", etTelefono.getText().toString()));
			
			// Inverse of the mapping in cargarCambio2(): exactly one flag is "1" for positions 0
			// to 4. For example, position 2 sends buyer=1 and the rest 0.
			grower="0";
			buyer="0";
			suppler="0";
			saler="0";
			other="0";
			if(tipoDeCliente.getSelectedItemPosition()==0){
				grower="1";
			}
			if(tipoDeCliente.getSelectedItemPosition()==2){
				buyer="1";
			}
			if(tipoDeCliente.getSelectedItemPosition()==1){
				suppler="1";
			}
			if(tipoDeCliente.getSelectedItemPosition()==3){
				saler="1";
			}
			if(tipoDeCliente.getSelectedItemPosition()==4){
				other="1";
			}		
			
			parametros.add(new BasicNameValuePair("grower", grower));
			parametros.add(new BasicNameValuePair("buyer", buyer));
			parametros.add(new BasicNameValuePair("suppler", suppler));
			parametros.add(new BasicNameValuePair("saler", saler));
			parametros.add(new BasicNameValuePair("other", other));
			
			// The same two-character prefix as idi, but read from the spinner at send time and not
			// case-changed.
			String id=((String)idioma.getSelectedItem()).substring(0, 2);
			parametros.add(new BasicNameValuePair("lan", id));
			
			parametros.add(new BasicNameValuePair("metodo", "actualizar"));
			
			try {
				post.setEntity(new UrlEncodedFormEntity(parametros));
				HttpResponse resp = httpClient.execute(post);
				String respStr = EntityUtils.toString(resp.getEntity());
				jsonResp=respStr;
				
				System.out.println(respStr);
				
			} catch (Exception ex) {
				Log.e("ServicioRest","Error!", ex);
				resul = false;
			}
			return resul;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			Log.e("JSONActualizaFav",jsonResp);
			
			// Nothing is saved or restarted unless the server got the changes.
			if(!result){
				guardarCambios=false;
				pDialog.dismiss();
				dialogo(getString(R.string.dialogo_internet_no_disponible),getString(R.string.dialogo_verificar_conexion),getString(R.string.dialogo_aceptar));
				return;
			}
			finaliza();	
		}
	}
	/**
	 * The first parameter selects the query: "estados" sends idpais and "municipios" sends
	 * idestado. Only a states reply is handled in onPostExecute.
	 */
	public class Pais extends AsyncTask<String, Integer, Boolean> {
		private String jsonResp="";
		private String busqueda="";
		private String URL;
		
		public Pais(String url){
			this.URL=url;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean resul = true;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL);
			
			busqueda=params[0];
			
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();			
			if(params[0].equals("estados")){
				parametros.add(new BasicNameValuePair("idpais", params[1]));
			}
			if(params[0].equals("municipios")){
				parametros.add(new BasicNameValuePair("idestado", params[1]));
			}		
			
			try {
				post.setEntity(new UrlEncodedFormEntity(parametros));
				HttpResponse resp = httpClient.execute(post);
				String respStr = EntityUtils.toString(resp.getEntity());
				jsonResp=respStr;
				
			} catch (Exception ex) {
				Log.e("ServicioRest","Error!", ex);
				resul = false;
			}
			return resul;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Replies for any other query are ignored.
			if(busqueda.equals("estados")){
				Log.e("JSONEstados",jsonResp);
				leeEstados(jsonResp);
			}
		}
	}
	/**
	 * Counts state selection events for the city-clearing rule in onItemSelected.
	 */
	int citycon=0;
	/**
	 * The states request in flight, kept so that picking another country can cancel it.
	 */
	private Pais peticionEstados;
	/**
	 * Started by each tEst tick. It selects the profile's state once the state list holds more
	 * than the placeholder, and stops the timer on the tick after that, or at once if there is no
	 * saved state.
	 */
	public class CambiaEst extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean resul = true;
			return resul;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(!est.equals("") && !cargaEstado){				
				// A length of 1 means the list still holds only " ", so the next tick checks
				// again.
				if(str_estado.length!=1){
					for(int i=1;i<str_estado.length;i++){
						if(str_estado[i].equals(est)){
							estado.setSelection(i);
							// The city is set again because the state selection can reach the rule
							// in onItemSelected that clears it.
							etCiudad.setText(city);
							i=str_estado.length;
						}
					}
					// Set even if no state name matches, so an unknown saved state does not keep
					// the timer polling.
					cargaEstado=true;
				}
			}else{
				tEst.cancel();
				tEst.purge();
			}
		}
	}
}
