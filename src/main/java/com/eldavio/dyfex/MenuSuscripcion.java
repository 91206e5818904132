/*
 * Shows subscription actions for the stored user's email. TieneSus asks the server whether that
 * email is subscribed and, depending on the JSON "Resp", shows either the subscribe button or the
 * update and cancel buttons. Subscribe and update open Suscribirse in the matching mode and close
 * this screen. Cancel asks for confirmation, shows a blocking progress dialog and runs
 * CancelarSuscripcion. That task toasts the result and dismisses the dialog it expects
 * dialogoCancelarSuscripcion to have created.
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
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.eldavio.dyfex.bd.Usuario;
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
import org.json.JSONObject;

public class MenuSuscripcion extends Activity {

    /**
     * Which of these buttons is visible is decided by TieneSus's response.
     */
    private Button btn_suscribirse, btn_actualizar, btn_cancelar;
    private ProgressDialog pDialog;
    private String emailStr;
    /**
     * Static latest instance, used by finalizar and by CancelarSuscripcion for toasts and for
     * finishing.
     */
    private static Activity activity;
    /**
     * True when the screen was opened with opcion "login"; it is forwarded to Suscribirse as
     * opcion2.
     */
    private boolean login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_menu_suscripcion);

        btn_suscribirse = (Button)findViewById(R.id.btn_suscribirse);
        btn_actualizar = (Button)findViewById(R.id.btn_actualizar);
        btn_cancelar = (Button)findViewById(R.id.btn_cancelar);

        activity = this;

        if(!DatosServidor.verificaConexion(getApplicationContext())){
            dialogo(getString(R.string.dialogo_internet_no_disponible),
                    getString(R.string.dialogo_verificar_conexion),
                    getString(R.string.dialogo_aceptar));
        }else {
            // With no stored user, the lookup or getEmail throws and the exception is swallowed,
            // so emailStr stays null and is sent as is.
            try {
                emailStr = Usuario.consultar(getApplicationContext()).getEmail();
            } catch (Exception ex) {

            }
            TieneSus sw = new TieneSus(DatosServidor.URL + DatosServidor.TIENE_SUSCRIPCION);
            // executeOnExecutor with the thread pool lets this request run alongside other
            // AsyncTasks instead of waiting in the default serial queue.
            sw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, emailStr);

            login = false;
            // The caller must pass an "opcion" extra; any value other than "login" leaves login
            // false.
            String opcion = getIntent().getExtras().getString("opcion");
            if(opcion.equals("login"))
                login = true;
        }
    }

    /**
     * Opens Suscribirse for a new subscription; finishing here means Back does not return to this
     * menu.
     */
    public void suscribirse(View v){
        Intent i = new Intent(this,Suscribirse.class);
        i.putExtra("opcion","nuevo");
        if(login)
            i.putExtra("opcion2","login");
        startActivity(i);
        finish();
    }

    /**
     * Same flow as suscribirse, but with mode "actualizar" for an existing subscription.
     */
    public void actualizar(View v){
        Intent i = new Intent(this,Suscribirse.class);
        i.putExtra("opcion","actualizar");
        if(login)
            i.putExtra("opcion2","login");
        startActivity(i);
        finish();
    }

    /**
     * The confirmation's positive button starts the cancellation and the negative one just closes
     * it.
     */
    public void cancelar(View v){
        dialogo(getString(R.string.dialogo_cancelar_suscripcion),
                getString(R.string.dialogo_aceptar),
                getString(R.string.dialogo_cancelar));
    }

    public static void finalizar(){
        activity.finish();
    }

    //-------------------------Para la cancelación de Suscripcion------------------------

    public class TieneSus extends AsyncTask<String, Integer, Boolean> {

        /**
         * Starts empty, so a failed request makes the JSON parse in onPostExecute throw; that is
         * caught and the buttons keep their layout visibility.
         */
        private String jsonResp = "";
        private String URL = "";

        public TieneSus(String url){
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
                String respStr = EntityUtils.toString(resp.getEntity());

                jsonResp = respStr;
            } catch (Exception ex) {
                Log.e("ServicioRest", "Error!", ex);
                resul = false;
            }

            return resul;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.e("RESPTieneSus.php", jsonResp);
            try{
                JSONObject json = new JSONObject(jsonResp);
                // getString throws when a key is missing, so a response without "Error" or
                // "Codigo" is handled like an unparsable one and leaves the buttons unchanged,
                // even when Resp is "ON".
                String res = json.getString("Resp");
                json.getString("Error");
                json.getString("Codigo");

                // "ON" means a subscription exists, so update and cancel are offered; any other
                // Resp offers only subscribe.
                if(res.equals("ON")){
                    btn_suscribirse.setVisibility(View.GONE);
                    btn_actualizar.setVisibility(View.VISIBLE);
                    btn_cancelar.setVisibility(View.VISIBLE);

                }else{
                    btn_suscribirse.setVisibility(View.VISIBLE);
                    btn_actualizar.setVisibility(View.GONE);
                    btn_cancelar.setVisibility(View.GONE);
                }
            }catch(Exception ex) {
            }

        }
    }

    /**
     * Ignores execute's arguments and sends Inicio.emailStr, a static field of Inicio, rather than
     * this activity's emailStr.
     */
    public class CancelarSuscripcion extends AsyncTask<String, Integer, Boolean> {

        private String jsonResp = "";
        private String URL = "";

        public CancelarSuscripcion(String url){
            URL = url;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean resul = true;

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(URL);

            List<NameValuePair> paramss = new ArrayList<NameValuePair>();
            paramss.add(new BasicNameValuePair("email", Inicio.emailStr));

            try {
                post.setEntity(new UrlEncodedFormEntity(paramss));
                HttpResponse resp = httpClient.execute(post);
                String respStr = EntityUtils.toString(resp.getEntity());

                jsonResp = respStr;
            } catch (Exception ex) {
                Log.e("ServicioRest", "Error!", ex);
                resul = false;
            }

            return resul;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.e("JSONSuscripcionCancelada", jsonResp);
            try{
                JSONObject json = new JSONObject(jsonResp);
                String res = json.getString("Resp");
                String error = json.getString("Error");
                json.getString("Codigo");

                // "ON" toasts confirmation and closes the menu, "OFF" shows the server's Error
                // text, and any other Resp shows nothing.
                if(res.equals("ON")){
                    Toast.makeText(activity, activity.getString(R.string.sus_cancelada),Toast.LENGTH_LONG).show();
                    activity.finish();
                }else if(res.equals("OFF")) {
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                }
            }catch(Exception ex) {
            }finally {
                // Runs in every case, including a parse failure, so the non-cancelable progress
                // dialog is always closed.
                pDialog.dismiss();
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    public void dialogoCancelarSuscripcion(){
        // Made non-cancelable so the user cannot act until CancelarSuscripcion's onPostExecute
        // dismisses it; it must exist before the task starts.
        pDialog = new ProgressDialog(this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setTitle(getString(R.string.dialogo_cancelando_suscripcion));
        pDialog.setMessage(getString(R.string.dialogo_procesando));
        pDialog.setCancelable(false);
        pDialog.show();

        CancelarSuscripcion cancelar =  new CancelarSuscripcion(DatosServidor.URL + DatosServidor.SUSCRIPCION_CANCELAR);
        cancelar.execute();
    }

    /**
     * The positive button starts the cancellation through dialogoCancelarSuscripcion and the
     * negative button only closes the dialog.
     */
    public void dialogo(String titulo, String btnPositivo, String btnNegativo){
        new AlertDialog.Builder(this)
                .setTitle(titulo)
                .setPositiveButton(btnPositivo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogoCancelarSuscripcion();
                    }
                })
                .setNegativeButton(btnNegativo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
}
