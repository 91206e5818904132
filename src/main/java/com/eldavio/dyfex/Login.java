/*
 * Logs the user in against the server and then opens the main screen. A previously stored Usuario
 * triggers an automatic login behind a splash overlay; without one, the Tutorial may be shown and
 * the user types credentials. Conectar posts the email and password. On "ON" it chains into Lan,
 * which fetches the account language; Lan's completion stores that language, saves the credentials
 * through guardaEmail and moves to Inicio. emailStr and passwordStr are shared by these steps, so
 * they must be set before Conectar starts.
 */
package com.eldavio.dyfex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.eldavio.dyfex.bd.Usuario;
import com.eldavio.dyfex.serviciosweb.DatosServidor;

import java.util.ArrayList;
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

public class Login extends Activity {

    /**
     * Credentials of the current attempt, filled either by reiniciaSesion from the stored user or
     * by entrar(View) from the fields; later read by Conectar's completion and by guardaEmail.
     */
    private String emailStr = "";
    private String passwordStr = "";
    private EditText email;
    private EditText password;
    ProgressDialog pDialog;

    private ImageView imgSplash, imgLogoSplash;
    private ProgressBar pbSplash;
    private Animation animAparece, animDesaparece;
    /**
     * Static reference to the most recently created Login, overwritten in each onCreate; finalizar
     * uses it so other screens can close this one.
     */
    private static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the saved locale already
        // applied.
        verificaIdioma();
        setContentView(R.layout.act_login);

        this.activity = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        imgSplash         = (ImageView)   findViewById(R.id.img_splash);
        imgLogoSplash     = (ImageView)   findViewById(R.id.img_logo_splash);
        pbSplash          = (ProgressBar) findViewById(R.id.pb_splash);
        animAparece       = AnimationUtils.loadAnimation(this, R.anim.aparece);
        animDesaparece    = AnimationUtils.loadAnimation(this, R.anim.desaparece);
        email             = (EditText)    findViewById(R.id.et_email);
        password          = (EditText)    findViewById(R.id.et_password);

        // When the activity is started without extras, bundle is null and getInt throws; the catch
        // leaves tutorial at 0.
        Bundle bundle = getIntent().getExtras();
        int tutorial = 0;
        try{
            tutorial = bundle.getInt("tutorial");
        }catch(Exception ex){

        }

        // Without a connection only the dialog appears; neither the automatic login nor the
        // tutorial starts.
        if(!DatosServidor.verificaConexion(getApplicationContext())){
            dialogo(getString(R.string.dialogo_internet_no_disponible),
                    getString(R.string.dialogo_verificar_conexion),
                    getString(R.string.dialogo_aceptar));
        }else{

            // A stored user means an earlier login succeeded: its credentials are put back in the
            // fields and sent again while the splash covers the form.
            if(reiniciaSesion()){//verifica sesion activa
                email.setText(emailStr);
                password.setText(passwordStr);
                splashScreen(1);

                Login.Conectar sw = new Login.Conectar(DatosServidor.URL + DatosServidor.CONECTAR);
                sw.execute(emailStr, passwordStr);

            }else if(tutorial == 0){

                // Reached only when there is no stored session and the "tutorial" extra is absent
                // or 0; Login stays underneath the Tutorial screen.
                Intent intent = new Intent(this, Tutorial.class);
                intent.putExtra("login", 1);
                startActivity(intent);

            }
        }


    }

    /**
     * 0 hides the splash views with the animDesaparece animation and 1 shows them with
     * animAparece; any other value changes nothing.
     */
    private void splashScreen(int visibilidad){
        switch (visibilidad){
            case 0:
                imgSplash.setVisibility(View.GONE);
                imgSplash.startAnimation(animDesaparece);
                imgLogoSplash.setVisibility(View.GONE);
                imgLogoSplash.startAnimation(animDesaparece);
                pbSplash.setVisibility(View.GONE);
                pbSplash.startAnimation(animDesaparece);
                break;
            case 1:
                imgSplash.setVisibility(View.VISIBLE);
                imgSplash.startAnimation(animAparece);
                imgLogoSplash.setVisibility(View.VISIBLE);
                imgLogoSplash.startAnimation(animAparece);
                pbSplash.setVisibility(View.VISIBLE);
                pbSplash.startAnimation(animAparece);
                break;
        }
    }

    /**
     * Applies the stored language code to the app resources only when it is longer than one
     * character, so an unset value keeps the device locale.
     */
    private void verificaIdioma(){
        String idioma = Archivos.leerDatosMI(this, Archivos.IDIOMA);

        if(idioma.length()>1) {
            Locale nuevaloc = new Locale(idioma);
            Locale.setDefault(nuevaloc);
            Configuration config = new Configuration();
            config.locale = nuevaloc;
            getApplicationContext().getResources().updateConfiguration(config, null);
        }
    }

    public void registrar(View v){
        startActivity(new Intent(this, Registro_parte1.class));
    }

    /**
     * Persists the credentials first so the next onCreate's reiniciaSesion finds them, then
     * finishes so Back does not return to the login form.
     */
    public void entrar(){
        guardaEmail();
        startActivity(new Intent(this, Inicio.class));
        finish();
    }

    public void recuperarPassword(View v){
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.servidor-app.example/Servidores/OlvPass.php"));
        startActivity(intent);
    }

    public void entrar(View v){
        if(!DatosServidor.verificaConexion(getApplicationContext())){
            dialogo(getString(R.string.dialogo_internet_no_disponible),
                    getString(R.string.dialogo_verificar_conexion),
                    getString(R.string.dialogo_aceptar));
        }else {
            // validarCampos checks both fields before returning, so an empty email and an empty
            // password are both flagged at once.
            if (validarCampos()) {
                splashScreen(1);
                // Copied into the shared fields before the task starts, because Conectar's
                // completion passes emailStr on to Lan.
                emailStr = email.getText().toString();
                passwordStr = password.getText().toString();

                Login.Conectar sw = new Login.Conectar(DatosServidor.URL + DatosServidor.CONECTAR);
                sw.execute(emailStr, passwordStr);
            } else {
                dialogo(getString(R.string.dialogo_verificar_datos),
                        getString(R.string.dialogo_verificar_email_password),
                        getString(R.string.dialogo_aceptar));
            }
        }
    }

    public void datosIncorrectos(){
        dialogo(getString(R.string.dialogo_datos_incorrectos),
                getString(R.string.dialogo_verificar_datos),
                getString(R.string.dialogo_aceptar));
        // Hiding the splash returns the form to the user so they can correct the data and retry.
        splashScreen(0);
    }

    public void dialogoConectando(){
        pDialog = new ProgressDialog(this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setTitle(getString(R.string.dialogo_conectando));
        pDialog.setMessage(getString(R.string.dialogo_procesando));
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * Checks only for non-empty text; for example a single space passes and is sent to the server
     * as is.
     */
    public boolean validarCampos(){
        boolean res = true;

        if(email.getText().length() < 1) {
            res = false;
            email.setError(getString(R.string.dialogo_campo_vacio));
        }

        if(password.getText().length() < 1) {
            res = false;
            password.setError(getString(R.string.dialogo_campo_vacio));
        }

        return res;
    }

    /**
     * Stores the user with an update when a stored record exists and an insert otherwise;
     * exceptions are only printed, so after a failure the older record, if any, stays in place.
     */
    public void guardaEmail(){
        Usuario usuario = new Usuario(emailStr, passwordStr);
        try {
            Usuario aux = Usuario.consultar(getApplicationContext());
            if(aux!=null){
                aux.actualizar(getApplicationContext(), usuario);
            }else{
                Usuario.insertar(getApplicationContext(), usuario);
            }
        }catch(Exception ex){
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Returns true only when a stored Usuario exists, copying its email and password into the
     * shared fields; any exception counts as no session.
     */
    public boolean reiniciaSesion(){
        try{
            Usuario aux = Usuario.consultar(getApplicationContext());
            if(aux != null){
                emailStr = aux.getEmail();
                passwordStr = aux.getPassword();
                return true;
            }
        }catch(Exception ex){
            System.out.println(ex.getMessage());
        }
        return false;
    }


    /**
     * Posts the email (params[0]) and password (params[1]) as form fields and keeps the raw
     * response text for onPostExecute.
     */
    public class Conectar extends AsyncTask<String, Integer, Boolean> {

        /**
         * Stays null when the request throws, which onPostExecute treats like wrong credentials.
         */
        private String jsonResp;

        private String URL = "";

        public Conectar(String url){
            URL = url;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean resul = true;

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(URL);

            List<NameValuePair> paramss = new ArrayList<NameValuePair>();
            paramss.add(new BasicNameValuePair("email", params[0]));
            paramss.add(new BasicNameValuePair("password", params[1]));

            try {
                post.setEntity(new UrlEncodedFormEntity(paramss));
                HttpResponse resp = httpClient.execute(post);
                String respStr = EntityUtils.toString(resp.getEntity());
                Log.e("RESULTADO", respStr);
                jsonResp = respStr;

                // Only the exact text "ON" counts as success here; onPostExecute compares jsonResp
                // itself to tell "NP" apart from other answers.
                if(!respStr.equals("ON")){

                    resul = false;
                }
            } catch (Exception ex) {
                Log.e("ServicioRest", "Error!", ex);
                resul = false;
            }

            return resul;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Three outcomes: "ON" starts the language lookup, "NP" opens the subscription prompt,
            // and any other body or no body shows the incorrect-data dialog. The comparison is
            // exact, so for example "ON " with a trailing space ends in datosIncorrectos.
            if(jsonResp != null) {
                if (jsonResp.equals("ON")) {
                    Login.Lan sw = new Login.Lan(DatosServidor.URL + DatosServidor.IDIOMA);
                    sw.execute(emailStr);

                }
                else if(jsonResp.equals("NP")){
                    sinAcceso();
                }else {
                   datosIncorrectos();
                }
            }else{
                datosIncorrectos();
            }
        }
    }

    /**
     * Posts the email to the language endpoint; whatever body comes back is treated as a language
     * code, and the login continues whether or not the request succeeded.
     */
    public class Lan extends AsyncTask<String, Integer, Boolean> {
        /**
         * Left null when the request throws, which verificaIdioma(String) handles by keeping the
         * stored language.
         */
        String respStr;
        private String URL = "";

        public Lan(String url){
            URL = url;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean resul = true;

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(URL);

            List<NameValuePair> paramss = new ArrayList<NameValuePair>();
            paramss.add(new BasicNameValuePair("email", params[0]));

            try {
                post.setEntity(new UrlEncodedFormEntity(paramss));
                HttpResponse resp = httpClient.execute(post);
                respStr = EntityUtils.toString(resp.getEntity());
                Log.e("IDIOMA", respStr);

                // onPostExecute works from respStr, not from this flag.
                if(!respStr.equals("ON")){

                    resul = false;
                }
            } catch (Exception ex) {
                Log.e("ServicioRest", "Error!", ex);
                resul = false;
            }

            return resul;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Stores the language, hides the splash and then calls entrar. The new code is read by
            // verificaIdioma() in a later onCreate, since this screen's resources were configured
            // earlier.
            verificaIdioma(respStr);
            splashScreen(0);
            entrar();
        }
    }

    /**
     * Compares the stored code in upper case with lan as received and writes lan in lower case
     * when they differ. For example, stored "es" and server "ES" are equal, so nothing is written;
     * server "EN" stores "en".
     */
    private void verificaIdioma(String lan){
        String idioma = Archivos.leerDatosMI(this, Archivos.IDIOMA);

        // No language received (e.g. request failed): keep the stored one
        if(lan != null && !idioma.toUpperCase().equals(lan))
            Archivos.guardarDatosMI(this, Archivos.IDIOMA, lan.toLowerCase());
    }

    /**
     * The dialogo variants only display information; their buttons just dismiss the dialog.
     */
    public void dialogo(String titulo, String btnPositivo){
        new AlertDialog.Builder(this)
                .setTitle(titulo)
                .setPositiveButton(btnPositivo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    public void dialogo(String titulo, String mensaje, String btnPositivo){
        new AlertDialog.Builder(this)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setPositiveButton(btnPositivo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    public void dialogo(String titulo, String mensaje, String btnPositivo, String btnNegativo){
        new AlertDialog.Builder(this)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setPositiveButton(btnPositivo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(btnNegativo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Closes the Login whose onCreate ran last; it depends on activity having been set there.
     */
    public static void finalizar(){
        activity.finish();
    }

    /*--------------------Suscribirse---------------------------*/
    public void sinAcceso(){
        // Shown when the server answers "NP"; the user can open the subscription options or
        // dismiss the prompt.
        dialogo2(getString(R.string.dialogo_acceso_denegado),
                getString(R.string.dialogo_acceso_msg),
                getString(R.string.dialogo_acceso_abrir),
                getString(R.string.dialogo_ok));
    }

    /**
     * Positive opens the subscription menu and negative hides the splash; both also dismiss the
     * dialog.
     */
    public void dialogo2(String titulo, String mensaje, String btnPositivo, String btnNegativo){
        new AlertDialog.Builder(this)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setPositiveButton(btnPositivo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        abrirOpcionesSuscripcion();
                    }
                })
                .setNegativeButton(btnNegativo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        splashScreen(0);
                    }
                })
                .show();
    }

    private void abrirOpcionesSuscripcion(){
        Intent i = new Intent(this,MenuSuscripcion.class);
        // The "login" value makes MenuSuscripcion tag the screens it opens as coming from the
        // login flow.
        i.putExtra("opcion","login");
        startActivity(i);

        // The splash is hidden so the form is usable again when the user comes back.
        splashScreen(0);
    }

    private void salirApp(){
        finish();
    }
}
