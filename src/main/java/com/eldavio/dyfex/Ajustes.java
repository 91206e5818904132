/*
 * Settings screen that loads the signed-in user's profile, saved regions and favourite products
 * from the server, lets the user edit them, and posts them back. onCreate starts Cambio2, whose
 * reply fills the profile fields and the country spinner; choosing a country runs Pais to fetch
 * its states, and a timer keeps running CambiaEst until the saved state can be selected. The first
 * opening of the products section runs CambioFav, which fills the 8×3 country/kind/product
 * spinners and starts one Tipos request per stored favourite; contador counts finished replies
 * against total, and only when they match are the spinners enabled and the favourites selected.
 * Every list array keeps a placeholder at index 0, so a spinner position indexes its parallel id
 * or key array directly. Saving runs ActualizaFav and, on success, stores the language and degree
 * choices and restarts Inicio.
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
 * Listens for selections on its own spinners; onItemSelected tells them apart by comparing the
 * parent with each spinner field.
 */
public class Ajustes extends Activity implements AdapterView.OnItemSelectedListener{

	/**
	 * Read from the stored Usuario record in onCreate and sent as the email parameter of every
	 * request; being static, it keeps any earlier value if that read throws.
	 */
	public static String emailStr;
	
	/**
	 * Counts language selections in cambiarIdioma, up to 2.
	 */
	private int peticionIdioma=1;
	/**
	 * Two-letter language code taken from the language spinner. Tipos sends it upper-cased, and a
	 * successful save stores it lower-cased. It holds "f" until a language selection is handled.
	 */
	private String idi="f";
	private String[] str_idioma;
	private Spinner idioma;
	private Spinner grados;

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
	private String grower="";
	private String buyer="";
	private String suppler="";
	private String saler="";
	private String other="";

	/**
	 * Set once CambiaEst has searched a loaded state list for the saved state; the next timer tick
	 * then stops tEst.
	 */
	private boolean cargaEstado;
	
	private Spinner pais;
	private Spinner estado;
	private Spinner tipoDeCliente;
	private String[] str_tipoDeCliente;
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
	
	/**
	 * Six region slots, parallel by index: button, name, latitude, longitude. "f" in the text
	 * arrays marks a slot not picked in this session, and ActualizaFav sends it as is.
	 */
	private  Button[] regiones=new Button[6];
	private  String[] regNom=new String[6];
	private  String[] regLat=new String[6];
	private  String[] regLon=new String[6];
	
	/**
	 * One row per favourite product, with columns for country, kind and product; row i pairs with
	 * productos[i], keyProductos[i] and both initial-position arrays.
	 */
	private Spinner[][] categoria=new Spinner[8][3];
	/**
	 * Filled by agregaCategoria. str_kind holds the names shown and str_kindKey the keys at the
	 * same indexes, so a kind spinner position picks its key directly.
	 */
	private String[] str_paisProd={" "};
	private String[] str_kind={" "};
	private String[] str_kindKey={" "};
	/**
	 * Product names (nom) and keys (key) for each row at matching indexes, rebuilt by
	 * agregaProductos for the row whose product spinner asked.
	 */
	private String2Array[] productos=new String2Array[8];
	/**
	 * Key of the product chosen in each row; it stays "f" until the user picks one and is sent as
	 * key1..key8.
	 */
	private String[] keyProductos=new String[8];
	
	/**
	 * Positions to restore in each row's kind and product spinners once every favourite's list has
	 * loaded; -1 means there is nothing to restore in that row.
	 */
	private int[] posInicialesKinds=new int[8];
	private int[] posInicialesProductos=new int[8];	
	
	/**
	 * Favourite product keys from the server, compared with each row's product list to find
	 * posInicialesProductos.
	 */
	private String[] productoskeyIniciales = new String[8];
	private int siguiente=0;
	/**
	 * Zero until the products section is first opened; the favourites are fetched only on that
	 * opening.
	 */
	private long tiempoEspera=0;
	/**
	 * t bumps contador once after loading; tEst drives CambiaEst. Both are cancelled in onDestroy.
	 */
	private Timer t;
	private Timer tEst;
	/**
	 * total is the number of favourite product lists awaited and contador the number of replies so
	 * far. contador stays at or below total while loading; seleccionaFavoritos later lifts it
	 * above total, and only then do kind selections fetch products.
	 */
	int total=8;
	int contador=0;
	/**
	 * True only while a save is in flight or after one succeeded; finaliza and onDestroy store and
	 * apply the language only then.
	 */
	private boolean guardarCambios=false;
	/**
	 * Set once the favourites reply has been handled; validar checks product choices only after
	 * that.
	 */
	private boolean guardarProductos=false;
	
	private ProgressBar cargando;
	private ProgressBar cargando2;
	/**
	 * False from the first opening of the products section until every awaited list has arrived,
	 * which blocks toggling that section in the meantime.
	 */
	private boolean seccionProductos=true;
	
	/**
	 * Spinner dialog shown while ActualizaFav runs; dismissed on failure or in finaliza.
	 */
	ProgressDialog pDialog;
	
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ajustes);
		
		// cargaEstado and seccionProductos are reset so the state lookup and the products toggle
		// start fresh for this instance.
		cargaEstado=false;

		seccionProductos=true;
		t = new Timer();
		tEst = new Timer();
		
		idioma=(Spinner) findViewById(R.id.spinnerIdioma);
    	str_idioma=getResources().getStringArray(R.array.idiomas);
    	
    	idioma.setAdapter(new WrapAdapter(this,str_idioma));
    	idioma.setOnItemSelectedListener(this);
    	
    	grados=(Spinner) findViewById(R.id.spinnerGradosAjustes);
    	
  	
    	tipoDeCliente=(Spinner)findViewById(R.id.spinnerTipoCliente);
    	pais=(Spinner)findViewById(R.id.spinnerPais);
    	estado=(Spinner)findViewById(R.id.spinnerEstado);
    	
    	str_tipoDeCliente=getResources().getStringArray(R.array.tipo_cliente);
    	
    	tipoDeCliente.setAdapter(new WrapAdapter(this,str_tipoDeCliente));
    	estado.setAdapter(new WrapAdapter(this,str_estado));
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
    	categoria[0][0]=(Spinner) findViewById(R.id.spinnerCategoria_1_1);
    	categoria[0][1]=(Spinner) findViewById(R.id.spinnerCategoria_1_2);
    	categoria[0][2]=(Spinner) findViewById(R.id.spinnerCategoria_1_3);
    	categoria[1][0]=(Spinner) findViewById(R.id.spinnerCategoria_2_1);
    	categoria[1][1]=(Spinner) findViewById(R.id.spinnerCategoria_2_2);
    	categoria[1][2]=(Spinner) findViewById(R.id.spinnerCategoria_2_3);
    	categoria[2][0]=(Spinner) findViewById(R.id.spinnerCategoria_3_1);
    	categoria[2][1]=(Spinner) findViewById(R.id.spinnerCategoria_3_2);
    	categoria[2][2]=(Spinner) findViewById(R.id.spinnerCategoria_3_3);
    	categoria[3][0]=(Spinner) findViewById(R.id.spinnerCategoria_4_1);
    	categoria[3][1]=(Spinner) findViewById(R.id.spinnerCategoria_4_2);
    	categoria[3][2]=(Spinner) findViewById(R.id.spinnerCategoria_4_3);
    	categoria[4][0]=(Spinner) findViewById(R.id.spinnerCategoria_5_1);
    	categoria[4][1]=(Spinner) findViewById(R.id.spinnerCategoria_5_2);
    	categoria[4][2]=(Spinner) findViewById(R.id.spinnerCategoria_5_3);
    	categoria[5][0]=(Spinner) findViewById(R.id.spinnerCategoria_6_1);
    	categoria[5][1]=(Spinner) findViewById(R.id.spinnerCategoria_6_2);
    	categoria[5][2]=(Spinner) findViewById(R.id.spinnerCategoria_6_3);
    	categoria[6][0]=(Spinner) findViewById(R.id.spinnerCategoria_7_1);
    	categoria[6][1]=(Spinner) findViewById(R.id.spinnerCategoria_7_2);
    	categoria[6][2]=(Spinner) findViewById(R.id.spinnerCategoria_7_3);
    	categoria[7][0]=(Spinner) findViewById(R.id.spinnerCategoria_8_1);
    	categoria[7][1]=(Spinner) findViewById(R.id.spinnerCategoria_8_2);
    	categoria[7][2]=(Spinner) findViewById(R.id.spinnerCategoria_8_3);
    	
	 	// The product spinners stay disabled until abreSeccionProductos runs, so they can't be
	 	// changed while the favourites are still loading.
	 	for(int i=0;i<categoria.length;i++){
	 		for(int j=0;j<categoria[0].length;j++){
	 			categoria[i][j].setEnabled(false);
	 		}
    	}	
	 	
	 	regiones[0]=(Button) findViewById(R.id.btn_region_1);
	 	regiones[1]=(Button) findViewById(R.id.btn_region_2);
	 	regiones[2]=(Button) findViewById(R.id.btn_region_3);
	 	regiones[3]=(Button) findViewById(R.id.btn_region_4);
	 	regiones[4]=(Button) findViewById(R.id.btn_region_5);
	 	regiones[5]=(Button) findViewById(R.id.btn_region_6);
     
      // Each row needs its own String2Array before agregaProductos assigns its nom and key arrays.
      for(int i=0;i<productos.length;i++){      	
      	productos[i]=new String2Array();
      }
      
      cargando=(ProgressBar)findViewById(R.id.ajustes_progressBar);
	  cargando2=(ProgressBar)findViewById(R.id.ajustes_progressBar2);
	    	 
	  // -1 in both arrays means no saved position; seleccionaFavoritos skips those rows.
	  for(int i=0;i<posInicialesKinds.length;i++){
	    posInicialesKinds[i]=-1;
	    posInicialesProductos[i]=-1;
	  }
	  
	  // With no connection, nothing is requested: only the dialog shows and both progress bars are
	  // hidden.
	  if(DatosServidor.verificaConexion(getApplicationContext())){
		  
		//Se obtiene el email 
    	  Usuario registro1;
		  // A failed read of the stored user is ignored, and emailStr keeps whatever it held
		  // before.
		  try {
			  registro1 = Usuario.consultar(getApplicationContext());
	    	  emailStr=registro1.getEmail(); 
		  }catch (Exception e) 
    	  {}
    	  
    	  // Stays null if the stored regions can't be read; the loop below then leaves every
    	  // button's text as it is.
    	  Vector<String> consultaReg=null;
    	    try
    	    {
    	    	consultaReg=Regiones.consultar(getApplicationContext());
    	    }
    	    catch (Exception e) 
    	    {}
    	  
    	  for(int i=0;i<regiones.length;i++){
    		  // a region not stored on the device keeps the button's own text
    		  if(consultaReg!=null && i<consultaReg.size()){
    			  regiones[i].setText(consultaReg.get(i));
    			  System.out.println(consultaReg.get(i));
    		  }
    		  // The name and coordinate arrays are reset to "f" even when a button shows a stored
    		  // region, so regions not picked again are sent as "f" on save.
    		  regNom[i]="f";
    		  regLat[i]="f";
    		  regLon[i]="f";
    	  }
    		  
    	  
    	  cargando2.setVisibility(View.GONE);
    	  
    	  for(int i=0;i<keyProductos.length;i++){
    		  keyProductos[i]="f";
    	  }
    	  
    	  // The stored degree text is compared with each option. With no match, position 0 is
    	  // kept; a stored value equal to the third option selects position 2.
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
    	  
    	  // The profile reply goes to cargarCambio2, which also starts the country and state
    	  // loading.
    	  Cambio2 sw=new Cambio2(DatosServidor.URL + DatosServidor.CAMBIO_2);
    	  sw.execute(emailStr);
		  
	  }else{
		  dialogo(getString(R.string.dialogo_internet_no_disponible), getString(R.string.dialogo_verificar_conexion), getString(R.string.dialogo_aceptar));
		  cargando2.setVisibility(View.GONE);
		  cargando.setVisibility(View.GONE);
	  }
	    	 
      
	}
	
	
	/**
	 * Toggles a section between shown and gone. The button's right-hand arrow points up while the
	 * section is shown and down while it is hidden.
	 */
	public void cambiaVisibilidad(LinearLayout layout,Button btn){
		
		if(layout.getVisibility() ==View.GONE){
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
		LinearLayout layout=(LinearLayout) findViewById(R.id.layout_idioma);
		
		cambiaVisibilidad(layout,btn);
	}
	/**
	 * The click is ignored while seccionProductos is false, that is, from the first opening until
	 * all favourite lists have arrived.
	 */
	public void seccionProductos(View v){
		if(seccionProductos){
			
			Button btn=(Button)v;
			LinearLayout layout=(LinearLayout) findViewById(R.id.layout_productos);
			cambiaVisibilidad(layout,btn);
			// tiempoEspera is set on the first opening, so the favourites are fetched only once
			// per screen.
			if(tiempoEspera==0){
				seccionProductos=false;
				tiempoEspera=System.currentTimeMillis();
				CambioFav sw=new CambioFav(DatosServidor.URL + DatosServidor.CAMBIO_FAV);
	        	// Runs on the thread pool rather than the serial executor used by execute, so it
	        	// doesn't wait behind tasks started with execute.
	        	sw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, emailStr);
			}
		}
	}
	
	public void seccionRegiones(View v){
		Button btn=(Button)v;
		LinearLayout layout=(LinearLayout) findViewById(R.id.layout_regiones);
		cambiaVisibilidad(layout,btn);
	}
	
	public void seccionContacto(View v){
		
		
		Button btn=(Button)v;
		LinearLayout layout=(LinearLayout) findViewById(R.id.layout_contacto);
		cambiaVisibilidad(layout,btn);
	}
	
	public void seccionEmpresa(View v){
		Button btn=(Button)v;
		LinearLayout layout=(LinearLayout) findViewById(R.id.layout_empresa);
		cambiaVisibilidad(layout,btn);
	}
	
	
	
	/**
	 * Checks run in order: connection, then a chosen country, then validar. Only when all pass is
	 * the save posted, with the progress dialog open.
	 */
	public void guardarCambios(View v){
		if(!DatosServidor.verificaConexion(getApplicationContext())){
			 dialogo(getString(R.string.dialogo_internet_no_disponible), getString(R.string.dialogo_verificar_conexion), getString(R.string.dialogo_aceptar));  
		}else if(pais.getSelectedItemPosition()==0){
			dialogo(getString(R.string.dialogo_verificar_datos), getString(R.string.dialogo_pais), getString(R.string.dialogo_aceptar));
		}else if(!validar()){
			dialogo(getString(R.string.dialogo_verificar_datos), getString(R.string.dialogo_productos), getString(R.string.dialogo_aceptar),false);
		}else{
			
			pDialog = new ProgressDialog(this);            
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setTitle(getString(R.string.dialogo_guardando));
			pDialog.setMessage(getString(R.string.dialogo_actualizando));
			pDialog.setCancelable(true);
			pDialog.show();
			// Marks the save as started; ActualizaFav clears it again if the request fails.
			guardarCambios=true;
			ActualizaFav sw=new ActualizaFav(DatosServidor.URL + DatosServidor.CAMBIO_FAV);
			sw.execute(emailStr);
		}
	}
	
	/**
	 * Runs only after a successful save. It stores the language if a save was made and always
	 * stores the degree choice, then closes the dialog, closes Inicio, finishes this screen and
	 * starts Inicio again.
	 */
	private void finaliza(){
		if(guardarCambios){
			Archivos.guardarDatosMI(this, Archivos.IDIOMA, idi.toLowerCase());
		}
		Archivos.guardarDatosMI(this, Archivos.GRADOS, grados.getSelectedItem().toString());
		pDialog.dismiss();
		Inicio.cierraInicio();
		finish();
		startActivity(new Intent(this, Inicio.class));
	}
	
	
	/**
	 * Once the favourites are loaded, rows 0 to 4 each need a product other than the placeholder
	 * whose second character has a code of at most 96. For example, "Apple" fails because 'p' is
	 * 112, while "APPLE" passes because 'P' is 80. Before loading, it always returns true.
	 */
	public boolean validar(){
		boolean resultado=true;
		if(guardarProductos){
			for(int i=0;i<5;i++){
				String producto=(String)categoria[i][2].getSelectedItem();
				// The position test comes first, so charAt(1) is never called on the one-character
				// placeholder.
				if(categoria[i][2].getSelectedItemPosition()==0 || producto.charAt(1)>96){
					resultado=false;
					break;
				}			
			}
		}
		return resultado;
	}
	
	/**
	 * Variant whose OK button also finishes the screen when cerrar is true.
	 */
	public void dialogo(String titulo, String mensaje, String btnPositivo,final boolean cerrar) {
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
		})
		.show();
	}
	
	/**
	 * Variant whose OK button only closes the dialog.
	 */
	public void dialogo(String titulo,String mensaje,String btnPositivo){
        new AlertDialog.Builder(this)
            .setTitle(titulo)
            .setMessage(mensaje)
            .setPositiveButton(btnPositivo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {}
            })
            .show();    
    }
	
	
	/**
	 * Acts only once contador has reached total, that is, when every favourite's product list has
	 * arrived. It then restores the saved kind and product positions and hides the progress bar.
	 */
	public void seleccionaFavoritos(){
		if(contador>=total){
			for(int i=0;i<posInicialesKinds.length;i++){
				if(posInicialesKinds[i]!=-1){
					categoria[i][1].setSelection(posInicialesKinds[i]);
				}
			}
			for(int i=0;i<posInicialesProductos.length;i++){
				if(posInicialesProductos[i]!=-1){
					categoria[i][2].setSelection(posInicialesProductos[i]);
				}
			}
			
			cargando.setVisibility(View.GONE);
			// contador stays equal to total for 500 ms, so kind selections arriving in that window
			// return early in onItemSelected instead of requesting products again. The timer's one
			// tick then lifts contador above total.
			t=null;
			t = new Timer();
			t.scheduleAtFixedRate(new TimerTask() {
	             @Override
	             public void run() {
	            	 tareaDelTimer();
	             }
	         }, 500, 1);
		}
	}
	/**
	 * Runs on the timer thread. Cancelling on the first run makes the 1 ms period a one-shot.
	 */
	private void tareaDelTimer(){
		contador++;
		t.cancel();
		t.purge();
	}
	
	/**
	 * The request code is the index of the tapped region button, which onActivityResult uses to
	 * find the slot to fill.
	 */
	public void seleccionaRegion(View v){
		for(int i=0;i<regiones.length;i++){
			if(regiones[i].getId()==v.getId()){
				Intent intent = new Intent(this,  AutoComplete.class);
			    startActivityForResult(intent, i);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    for(int i=0;i<regiones.length;i++){
	    	if (requestCode == i && resultCode == Activity.RESULT_OK) {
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
	 * Both branches set idi to the first two characters of the selected item; for example, an item
	 * beginning "en" gives "en". peticionIdioma only counts the first two calls.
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
		}
			
		
		else{
			// the states of a country chosen before are no longer wanted
			if(parent.equals(pais) && peticionEstados!=null) peticionEstados.cancel(true);
			// The state adapter and both state arrays are reset before the request, because
			// leeEstados appends to str_estado and str_idestado. The country position indexes
			// str_idpais, since both arrays were built in step.
			if(parent.equals(pais) && !(pais.getSelectedItemPosition()==0)){
				 if(!DatosServidor.verificaConexion(getApplicationContext())){
					 dialogo(getString(R.string.dialogo_internet_no_disponible), getString(R.string.dialogo_verificar_conexion), getString(R.string.dialogo_aceptar));
				 }else{
					 estado.setAdapter(new WrapAdapter(this,new String[]{" "}));
					 str_estado =new String[]{" "};
					 str_idestado=new String[]{" "};
					 
					 peticionEstados=new Pais(DatosServidor.URL + DatosServidor.PAIS);
					 peticionEstados.execute("estados",str_idpais[pos]);
				 }
			}if(parent.equals(pais) && (pais.getSelectedItemPosition()==0)){
				estado.setAdapter(new WrapAdapter(this,new String[]{" "}));
				 str_estado =new String[]{" "};
				 str_idestado=new String[]{" "};
			}if(parent.equals(estado)){
				if(estado.getSelectedItemPosition()==0)
					etCiudad.setEnabled(false);
				else
					etCiudad.setEnabled(true);
				// The city text is kept through the first four state selections, which include
				// those made while the saved profile loads; from the fifth on, each state change
				// clears it.
				if(citycon>3)
					etCiudad.setText("");
				citycon++;
				
			}
			
			// The loop stops early only through the return below; in every other case it checks
			// all rows, and only the row whose spinner is the parent reacts.
			for(int i=0;i<categoria.length;i++){
				// A real country gives the row's kind spinner the full kind list; the placeholder
				// empties both kind and product spinners.
				if(parent.equals(categoria[i][0]) && !(categoria[i][0].getSelectedItemPosition()==0)){
					categoria[i][1].setAdapter(new WrapAdapter(this,str_kind));			
				}
				
				if(parent.equals(categoria[i][0]) && (categoria[i][0].getSelectedItemPosition()==0)){
					categoria[i][1].setAdapter(new WrapAdapter(this,new String[]{" "}));
					categoria[i][2].setAdapter(new WrapAdapter(this,new String[]{" "}));
				}
				
				
				// For a real kind, its products are fetched with the row's country and kind keys.
				// The spinner positions index str_paisProd and str_kindKey directly, thanks to the
				// shared placeholder at index 0.
				if(parent.equals(categoria[i][1]) && !(categoria[i][1].getSelectedItemPosition()==0)){
					if(!DatosServidor.verificaConexion(getApplicationContext())){
						 dialogo(getString(R.string.dialogo_internet_no_disponible), getString(R.string.dialogo_verificar_conexion), getString(R.string.dialogo_aceptar));
					} else{
						System.out.println("total="+total+"    contador="+contador);
						// While favourites are loading, contador is at most total. The return ends
						// onItemSelected, so selections made by code during loading never start a
						// product request.
						if(contador<=total){
							return;
						}
						Tipos sw=new Tipos(pos,categoria[i][2],categoria[i][1],DatosServidor.URL + DatosServidor.TIPOS);
						sw.execute(str_paisProd[categoria[i][0].getSelectedItemPosition()],str_kindKey[categoria[i][1].getSelectedItemPosition()]);	
					}
				}
				
				if(parent.equals(categoria[i][1]) && (categoria[i][1].getSelectedItemPosition()==0)){
					categoria[i][2].setAdapter(new WrapAdapter(this,new String[]{" "}));
				}
				
				// Records the chosen product's key for the save; productos[i].key holds it at the
				// same index as the name shown.
				if(parent.equals(categoria[i][2]) && !(categoria[i][2].getSelectedItemPosition()==0)){
					keyProductos[i]=productos[i].key[categoria[i][2].getSelectedItemPosition()];
				}
			}
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	/**
	 * Selects the first item equal to buscado, starting after the placeholder at position 0. The
	 * loop has no bound of its own: it ends on a match or on the first exception, which is how
	 * running off the end of the list stops it. With no match, the selection is unchanged.
	 */
	private void buscarSeleccionar(String buscado,Spinner pos){
		for(int con=1;con>-1;con++){
			try{
				String item=(String)pos.getItemAtPosition(con);
				if(item.equals(buscado)){
					pos.setSelection(con);
					break;
				}
			}catch(Exception e){
				break;
			}
		}
	}
	
	/**
	 * Looks up buscado in item from index 1 and stores its index in pos[sig]. Running past the end
	 * throws and ends the search, leaving pos[sig] unchanged. For example, kind "B" in {"
	 * ","A","B"} sets pos[sig] to 2.
	 */
	private int[] buscarSeleccionar(String buscado,String[] item,Spinner spr,int sig,int[] pos){
		for(int con=1;con>-1;con++){
			try{
				if(item[con].equals(buscado)){
					pos[sig]=con;
					break;
				}
			}catch(Exception e){
				break;
			}
		}
		return pos;
	}
	
	
	/**
	 * Reads the favourites in the "selectprice" object, keyed "1", "2", and so on. For each one,
	 * it selects the country, notes the kind position and the product key to restore, and starts a
	 * Tipos request marked 999999. The first missing key or field, or a ninth entry overflowing
	 * productoskeyIniciales, ends the loop; total then becomes the number of requests started. If
	 * the reply can't be parsed at all, total becomes 0.
	 */
	public void seleccionaFavoritos(String jsonResp){
		try 
    	{
            JSONObject json=new JSONObject(jsonResp); 
            JSONObject selectprice=json.getJSONObject("selectprice");
            int con=0;
            String pais;
            String kind;
            for(con=0;con>-1;con++)
            {
            	try{
            		JSONObject select=selectprice.getJSONObject(String.valueOf(con+1));
                	pais=select.getString("pais");
                	kind=select.getString("kind");
                	productoskeyIniciales[con]=select.getString("key");
                	buscarSeleccionar(pais,categoria[con][0]);
                	posInicialesKinds=buscarSeleccionar(kind,str_kindKey,categoria[con][1],con,posInicialesKinds);
                	// The 999999 marker makes the reply count towards contador and then call
                	// seleccionaFavoritos().
                	Tipos sw=new Tipos(999999,categoria[con][2],categoria[con][1],DatosServidor.URL + DatosServidor.TIPOS);
					sw.execute(pais,kind);
            	}
            	catch(Exception e){
            		// con equals the number of Tipos requests started, since starting the request
            		// is the last step of each pass.
            		total=con;
            		break;
            	}
            }
    	}
    	catch (Exception e) 
    	{ total=0; }
		// With no favourites (or none read) no product list is awaited: the section opens at once.
		if(total==0){
			abreSeccionProductos();
			seleccionaFavoritos();
		}
	}

	//todas las listas de productos esperadas llegaron: la seccion se abre y los spinners se habilitan
	private void abreSeccionProductos(){
		// Setting seccionProductos lets the section button toggle again.
		seccionProductos=true;
		for(int x=0;x<categoria.length;x++)
			for(int y=0;y<categoria[0].length;y++)
				categoria[x][y].setEnabled(true);
	}
	
	
	/**
	 * Rebuilds the country and kind lists from the reply: the "pais" array, then objects keyed
	 * "0", "1", and so on, each with a name and a kind key, until a key is missing. An unreadable
	 * reply leaves only the placeholders.
	 */
	public void agregaCategoria(String jsonResp){
		str_paisProd =new String[]{" "};
		str_kind =new String[]{" "};
		str_kindKey=new String[]{" "};
		int con;
		String kind;
		String name;
		//spinner 1 y spinner 2
		try 
    	{
            JSONObject json=new JSONObject(jsonResp); 
            JSONArray paisjson = json.getJSONArray("pais");
            for(int i=0;i<paisjson.length();i++){
            	str_paisProd=addString(str_paisProd, paisjson.getString(i));
            }
            // The loop ends only through the exception raised by the first missing key, which the
            // catch below swallows.
            for(con=0;con>-1;con++)
            {
            	JSONObject pos=json.getJSONObject(String.valueOf(con));
            	name=pos.getString("name");
            	kind=pos.getString("kind");
            	str_kind=addString(str_kind, name);
            	str_kindKey=addString(str_kindKey, kind);
            }
            
    	}
    	catch (Exception e) 
    	{}

		// All three columns first get the country list; the kind and product columns are replaced
		// when a country or kind is chosen. Listeners are attached here, so the category spinners
		// raise no selection events before the favourites reply.
		for(int i=0;i<categoria.length;i++){
			for(int j=0;j<categoria[0].length;j++){
				categoria[i][j].setAdapter(new WrapAdapter(this, str_paisProd));
				categoria[i][j].setOnItemSelectedListener(this); 
			}
		}

	}
	/**
	 * Fills the product list of the row whose product spinner has the same id as spr; row 0 is
	 * used if none matches. sprPadre isn't read here.
	 */
	public void agregaProductos(String jsonResp,Spinner spr, Spinner sprPadre){
		///spinner 3
		int posicion=0;
		for(int i=0;i<categoria.length;i++){
			if(spr.getId()==categoria[i][2].getId()){
				posicion=i;
				break;
			}
		}
		String key;
		String name;
		
		// Each call starts the row's lists from the placeholder, so a new kind replaces, rather
		// than adds to, the earlier products.
		productos[posicion].nom=new String[]{" "};
		productos[posicion].key=new String[]{" "};
		
		try 
    	{	
			JSONArray productosJson=new JSONArray(jsonResp);
			for(int i=0;i<productosJson.length();i++){
				JSONObject pos=productosJson.getJSONObject(i);
				name=pos.getString("name");
				productos[posicion].nom=addString(productos[posicion].nom, name);
				key=pos.getString("key");
				productos[posicion].key=addString(productos[posicion].key, key);
				
				// key[i+1] is the entry just added, offset by the placeholder. A product matching
				// the row's favourite key gets its spinner position recorded; for example, a match
				// on the third item stores 3.
				if(productos[posicion].key[i+1].equals(productoskeyIniciales[posicion])){
					posInicialesProductos[posicion]=i+1;
				}
				
				
			}
        }
		catch (Exception e) 
      	{}
		// Set after a failed reply too, so the spinner never shows more products than there are keys.
		spr.setAdapter(new WrapAdapter(this, productos[posicion].nom));
		
	}
	
	
	/**
	 * Returns a new array one longer than str, with texto at the end; str itself is unchanged. For
	 * example, {" "} plus "Mexico" gives {" ","Mexico"}.
	 */
	public String[] addString(String[] str,String texto){
		 String[] aux=str;
	     String[] ss=new String[str.length+1];

	     for(int i=0;i<aux.length;i++)
	     {
	         ss[i]=aux[i];
	     }

	     ss[aux.length]=texto;
	     return ss; 
	}
	
	/**
	 * Country and state names with their ids at matching indexes; index 0 is the placeholder in
	 * each.
	 */
	private String[] str_pais={" "};
	private String[] str_estado ={" "};
	private String[] str_idpais={" "};
	private String[] str_idestado={" "};
	
	
	/**
	 * Adds four fixed countries with their ids to the existing arrays, then selects the one named
	 * in the saved profile. That selection fires onItemSelected, which requests its states.
	 */
	public void leePaises(){
		
		str_pais=addString(str_pais,"Canada");
		str_idpais=addString(str_idpais,"23424775");
		
		str_pais=addString(str_pais,"Mexico");
		str_idpais=addString(str_idpais,"23424900");
		
		str_pais=addString(str_pais,"USA");
		str_idpais=addString(str_idpais,"56558700");
		
		str_pais=addString(str_pais,getString(R.string.registro_otro));
		str_idpais=addString(str_idpais, "00000000");
		
		pais.setAdapter(new WrapAdapter(this,str_pais));
		
		/*Cargar Pais*/
		if(paisSw.equals("Canada"))
			pais.setSelection(1);
		else if(paisSw.equals("Mexico"))
			pais.setSelection(2);
		else if (paisSw.equals("USA"))
			pais.setSelection(3);
		else if(paisSw.equals(getString(R.string.registro_otro)))
			pais.setSelection(4);
       
	}
	
	/**
	 * Appends each state's name and id from the reply to the arrays reset when the country was
	 * chosen. If parsing fails partway, the states read so far are still shown.
	 */
	public void leeEstados(String json){
		try
    	{
    		JSONArray listMuni=new JSONArray(json);
    		for(int i=0; i<listMuni.length(); i++)
    		{
    			JSONObject pos=listMuni.getJSONObject(i);
    			
    			str_estado=addString(str_estado, pos.getString("nombre"));
        		str_idestado=addString(str_idestado, pos.getString("idestado"));
    		}
    	}
    	catch(Exception e)
    	{}
		estado.setAdapter(new WrapAdapter(this,str_estado));
		
	
	}

	/**
	 * Country name from the saved profile, compared with the fixed names in leePaises.
	 */
	private String paisSw="";
	
  	/**
  	 * If parsing fails, the fields keep the values they had before; est stays "", which makes
  	 * CambiaEst stop at once. Filling the form, loading countries and starting the state timer
  	 * happen whether or not parsing succeeded.
  	 */
  	public void cargarCambio2(String strJson){
  		JSONObject json;
		try {
			json = new JSONObject(strJson);
			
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
			
		} catch (Exception e) {
			
		}
		
		//usuario username 
		etUsername.setText(username);
		//nombre first
		etNombre.setText(first);
		//apellido last
		etApellido.setText(last);
		//empresa empresa
		etEmpresa.setText(empresa);
		//ciudad city
		etCiudad.setText(city);
		//calle calle
		etCalle.setText(calle);
		//num num
		etCalleNo.setText(num);
		//colonia colonia
		etColonia.setText(colonia);
		//codigop cp
		etCp.setText(cp);
		//telefono tel
		etTelefono.setText(tel);
		
		// The first flag equal to "1" wins, checked in the order grower, buyer, suppler, saler,
		// other. Positions follow the same mapping ActualizaFav uses: grower 0, suppler 1, buyer
		// 2, saler 3, other 4. For example, buyer "1" selects position 2.
		if(grower.equals("1"))
			tipoDeCliente.setSelection(0);
		else if(buyer.equals("1"))
			tipoDeCliente.setSelection(2);
		else if(suppler.equals("1"))
			tipoDeCliente.setSelection(1);
		else if(saler.equals("1"))
			tipoDeCliente.setSelection(3);
		else if(other.equals("1"))
			tipoDeCliente.setSelection(4);
		
		/*Cargando paises*/
		leePaises();
		  
  		// Ticks every millisecond after a 500 ms delay until CambiaEst cancels the timer.
  		tEst=null;
        tEst = new Timer();
        tEst.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
   		 	tareaDelTimerEst();
       		}
        }, 500, 1);
		    	
     }
  
  	//Intenta seleccionar el estado guardado hasta que la lista de estados esté cargada
  	private void tareaDelTimerEst(){
  		// The timer thread hands each tick to an AsyncTask, because onPostExecute runs on the UI
  		// thread, where the spinner can be changed.
  		CambiaEst ce =new CambiaEst();
  		ce.execute();
  	}
  	
  	@Override
  	public void onDestroy(){
  		super.onDestroy();
  		t.cancel();
  		t.purge();
  		tEst.cancel();
  		tEst.purge();
  		// Applies the saved language to the app's default locale and resources only after a
  		// successful save.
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
    * Does no background work; its onPostExecute carries each tick of tEst to the UI thread.
    */
   public class CambiaEst extends AsyncTask<String, Integer, Boolean> {
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean resul = true;
			return resul;
		}
		
		protected void onPostExecute(Boolean result) {
			// Stops the timer when there is no saved state or the lookup is done. A list of length
			// 1 holds only the placeholder, so the states haven't arrived yet and the next tick
			// tries again.
			if(est.equals("") || cargaEstado){
				tEst.cancel();
				tEst.purge();
			}else{
				if(str_estado.length!=1){
					for(int i=1;i<str_estado.length;i++){
						if(str_estado[i].equals(est)){
							estado.setSelection(i);
							etCiudad.setText(city);
							break;
						}
					}
					// Set even when no state matches, so a list that has loaded is searched only
					// once.
					cargaEstado=true;
					
				}
			}
       }
	}
   
      
	/**
	 * Posts the email to fetch the user's profile. The reply is handed to cargarCambio2 even when
	 * the request fails, in which case it is empty.
	 */
	public class Cambio2 extends AsyncTask<String, Integer, Boolean> 
	{
		private String jsonResp = "";
		private String URL;
		
		public Cambio2(String url)
		{
			URL = url;
		}
		
		
		@Override
		protected Boolean doInBackground(String... params) 
		{
			boolean resul = true;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL);
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			

			parametros.add(new BasicNameValuePair("email", params[0]));


			try {
				post.setEntity(new UrlEncodedFormEntity(parametros));
				HttpResponse resp = httpClient.execute(post);
				String respStr = EntityUtils.toString(resp.getEntity());
				this.jsonResp = respStr;
				
				
		    } catch(Exception ex) {
		    	Log.e("ServicioRest","Error!", ex);
		    	resul = false;
		    }
			
			return resul;
		}
		
		protected void onPostExecute(Boolean result) 
		{
			Log.e("JSONCambio2", this.jsonResp);
			
			cargarCambio2(this.jsonResp);
	        
        }
	}
	
		
	
	/**
	 * Posts every editable setting: email, eight product keys, six regions, contact fields, client
	 * type flags, language code and metodo "actualizar".
	 */
	public class ActualizaFav extends AsyncTask<String, Integer, Boolean> 
	{
		private String jsonResp = "";
		private String URL;
		
		public ActualizaFav(String url)
		{
			URL = url;
		}
		
		
		@Override
		protected Boolean doInBackground(String... params) 
		{
			boolean resul = true;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL);
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			

			parametros.add(new BasicNameValuePair("email", params[0]));

			
			// Rows without a chosen product send "f" as their key.
			for(int i=0;i<keyProductos.length;i++){
				parametros.add(new BasicNameValuePair("key"+(i+1), keyProductos[i]));
			}
			for(int i=0;i<regNom.length;i++){
				parametros.add(new BasicNameValuePair("regnom"+(i+1),regNom[i]));
				parametros.add(new BasicNameValuePair("reglat"+(i+1),regLat[i]));
				parametros.add(new BasicNameValuePair("reglon"+(i+1),regLon[i]));	
			}
			parametros.add(new BasicNameValuePair("username",etUsername.getText().toString()));
			parametros.add(new BasicNameValuePair("first",etNombre.getText().toString()));
			parametros.add(new BasicNameValuePair("last",etApellido.getText().toString()));
			parametros.add(new BasicNameValuePair("company",etEmpresa.getText().toString()));
			parametros.add(new BasicNameValuePair("country",pais.getSelectedItem().toString()));
			parametros.add(new BasicNameValuePair("state",estado.getSelectedItem().toString()));
			parametros.add(new BasicNameValuePair("city",etCiudad.getText().toString()));
			parametros.add(new BasicNameValuePair("calle",etCalle.getText().toString()));
			parametros.add(new BasicNameValuePair("num",etCalleNo.getText().toString()));
			parametros.add(new BasicNameValuePair("colonia",etColonia.getText().toString()));
			parametros.add(new BasicNameValuePair("cp",etCp.getText().toString()));
			parametros.add(new BasicNameValuePair("tel",etTelefono.getText().toString()));
			
			// Exactly one flag becomes "1", selected by the client type position, with the same
			// mapping cargarCambio2 reads back.
			grower="0";
       		buyer="0";
       		suppler="0";
       		saler="0";
       		other="0";
       		
       		if(tipoDeCliente.getSelectedItemPosition()==0)
       			grower="1";
       		if(tipoDeCliente.getSelectedItemPosition()==2)
       			buyer="1";
       		if(tipoDeCliente.getSelectedItemPosition()==1)
       			suppler="1";
       		if(tipoDeCliente.getSelectedItemPosition()==3)
       			saler="1";
       		if(tipoDeCliente.getSelectedItemPosition()==4)
       			other="1";
       		
       		
			parametros.add(new BasicNameValuePair("grower",grower));
			parametros.add(new BasicNameValuePair("buyer",buyer));
			parametros.add(new BasicNameValuePair("suppler",suppler));
			parametros.add(new BasicNameValuePair("saler",saler));
			parametros.add(new BasicNameValuePair("other",other));
			
    			// Sends the first two characters of the selected language item, unchanged in case.
    			String id=((String)Ajustes.this.idioma.getSelectedItem()).substring(0, 2);
    			parametros.add(new BasicNameValuePair("lan", id));
			  
			parametros.add(new BasicNameValuePair("metodo", "actualizar"));
			
			try {
				post.setEntity(new UrlEncodedFormEntity(parametros));
				HttpResponse resp = httpClient.execute(post);
				String respStr = EntityUtils.toString(resp.getEntity());
				this.jsonResp = respStr;
				System.out.println(respStr);
				
		    } catch(Exception ex) {
		    	Log.e("ServicioRest","Error!", ex);
		    	resul = false;
		    }
			
			return resul;
		}
		
		protected void onPostExecute(Boolean result) 
		{
			Log.e("JSONActualizaFav", this.jsonResp);
			// nothing is saved or restarted unless the server got the changes
			if(!result){
				guardarCambios=false;
				pDialog.dismiss();
				dialogo(getString(R.string.dialogo_internet_no_disponible), getString(R.string.dialogo_verificar_conexion), getString(R.string.dialogo_aceptar));
				return;
			}
			finaliza();
	        
        }
	}
	
	/**
	 * Asks for the user's favourites with metodo "pedir". A failed request leaves an empty reply,
	 * which leaves only placeholder lists and sets total to 0, so the section opens with nothing
	 * selected.
	 */
	public class CambioFav extends AsyncTask<String, Integer, Boolean> 
	{
		private String jsonResp = "";
		private String URL;
		
		public CambioFav(String url)
		{
			URL = url;
		}
		
		
		@Override
		protected Boolean doInBackground(String... params) 
		{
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
				this.jsonResp = respStr;
				
		    } catch(Exception ex) {
		    	Log.e("ServicioRest","Error!", ex);
		    	resul = false;
		    }
			
			return resul;
		}
		
		/**
		 * agregaCategoria must run first, because seleccionaFavoritos looks up kinds in the
		 * str_kindKey it builds.
		 */
		protected void onPostExecute(Boolean result) 
		{
			Log.e("JSONCambioFav", this.jsonResp);
			agregaCategoria(this.jsonResp);
			seleccionaFavoritos(this.jsonResp);
			guardarProductos=true;
			
		}
	}
	/**
	 * pos -1 requests the kind list; any other pos requests products for the given country and
	 * kind. 999999 marks a favourite being restored, and a real spinner position marks a user's
	 * choice.
	 */
	public class Tipos extends AsyncTask<String, Integer, Boolean> 
	{
		private String jsonResp = "";
		private int pos=-1;
		private String kind="";
		private String pais="";
		private String URL;
		private Spinner spr;
		private Spinner sprPadre;
		
		
		public Tipos(String url)
		{
			URL = url;
		}
		
		public Tipos(int pos,Spinner spr,Spinner sprPadre,String url)
		{
			URL = url;
			this.pos=pos;
			this.spr=spr;
			this.sprPadre=sprPadre;
		}
		
		@Override
		protected Boolean doInBackground(String... params) 
		{
			boolean resul = true;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL);
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			
			// Only product requests send pais and kind; every request sends the language
			// upper-cased.
			if(pos>-1){

				parametros.add(new BasicNameValuePair("pais",params[0]));
				parametros.add(new BasicNameValuePair("kind",params[1]));
				pais=params[0];
				kind=params[1];
			}
			
			parametros.add(new BasicNameValuePair("lan", Ajustes.this.idi.toUpperCase()));
			
			try {
				post.setEntity(new UrlEncodedFormEntity(parametros));
				HttpResponse resp = httpClient.execute(post);
				String respStr = EntityUtils.toString(resp.getEntity());
				this.jsonResp = respStr;
				
		    } catch(Exception ex) {
		    	Log.e("ServicioRest","Error!", ex);
		    	resul = false;
		    }
			
			return resul;
		}
		
		protected void onPostExecute(Boolean result) 
		{
			// Every product reply raises contador. The reply that makes contador equal total,
			// whether it belongs to a favourite or, with total 0, to the first user choice,
			// enables the category spinners.
			if(pos==-1){
				Log.e("JSONTipos", this.jsonResp);
				agregaCategoria(this.jsonResp);
			}else{
				Log.e("JSONProductos", this.jsonResp);
				contador++;
				agregaProductos(this.jsonResp, spr, sprPadre);
				System.out.println("total="+total+"    contador="+contador);
				if(contador==total){
						abreSeccionProductos();
				}
				
			}
			// After a favourite's list arrives, this tries to restore all selections; it acts only
			// once the last awaited reply is in.
			if(pos==999999){
				System.out.println("SELECCIONA FAVORITO");
				seleccionaFavoritos();
			}
		}
	}
	
	/**
	 * Counts state selections, so onItemSelected clears the city only from the fifth selection on.
	 */
	int citycon = 0;
	/**
	 * The current state request, kept so choosing another country can cancel it before its reply
	 * is applied.
	 */
	private Pais peticionEstados;
	/**
	 * Posts a country id ("estados") or a state id ("municipios"), passed as the second parameter.
	 */
	public class Pais extends AsyncTask<String, Integer, Boolean> 
	{
		private String jsonResp = "";
		private String busqueda = "";
		private String URL;
		
		public Pais(String url)
		{
			URL = url;
		}
		
		@Override
		protected Boolean doInBackground(String... params) 
		{
			boolean resul = true;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL);
			busqueda = params[0];
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			if(params[0].equals("estados")){
				parametros.add(new BasicNameValuePair("idpais", params[1]));
			}if(params[0].equals("municipios")){
				parametros.add(new BasicNameValuePair("idestado", params[1]));
			}
		
			try {
				post.setEntity(new UrlEncodedFormEntity(parametros));
				HttpResponse resp = httpClient.execute(post);
				String respStr = EntityUtils.toString(resp.getEntity());
				this.jsonResp = respStr;
		    } catch(Exception ex) {
		    	Log.e("ServicioRest","Error!", ex);
		    	resul = false;
		    }
			
			return resul;
		}
		
		protected void onPostExecute(Boolean result) 
		{
			// A states reply is appended to the state list through leeEstados.
			if(busqueda.equals("estados")){
				
				Log.e("JSONEstados", this.jsonResp);
				leeEstados(jsonResp);
			}
			
        }
	}
}
