/*
 * Holds the server base address and the script name used for each web request, plus a check for
 * whether the device currently has a connected network. The fields are public, static and not
 * final, so any code can read them or reassign them at runtime.
 */
package com.eldavio.dyfex.serviciosweb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DatosServidor {
	/**
	 * Ends with a slash, so script names below can be appended to it directly.
	 */
	public static String URL="https://servidor.example/Servidores_AMAPP/";
	public static String CONECTAR="logpago.php";
	public static String HOME_PRECIOS="HomePrecios3.php";
	public static String HOME_CAJA_DINAMICA="HomeCajaDinamica2.php";
	public static String REGISTRAR="register7.php";
	public static String GRAFICA="PetDatGraficas.php";
	public static String PAIS="country.php";
	public static String TIPOS="kind.php";
	public static String CAMBIO_FAV="CambioFav.php";
	public static String CAMBIO_2="cambio2.php";
	public static String NOTICIAS="News.php";
	public static String ARTICULO="Art.php";
	public static String NOTICIAS_TEMA="subnews.php";
	public static String IDIOMA="lan.php";

	public static String SUSCRIPCION_NUEVA="NuevaSusPagos.php";
	public static String SUSCRIPCION_ACTUALIZAR="ActSusPagos.php";
	public static String SUSCRIPCION_CANCELAR="CanSusPagos.php";
	public static String CAMBIAR_GRADOS="grados.php";
	public static String TIENE_SUSCRIPCION="validaPago.php";
	public static String TERMINOS="TermsS.php";


	
	/**
	 * True only when an active network exists and reports connected; with no active network,
	 * getActiveNetworkInfo gives null and the result is false. This reflects local connectivity,
	 * not whether the server answers, and reading it needs the ACCESS_NETWORK_STATE permission.
	 */
	public static boolean verificaConexion(Context ctx){
		boolean bConectado=false;
		ConnectivityManager connec=(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo red=connec.getActiveNetworkInfo();
		if(red!=null&&red.isConnected()) {
			bConectado=true;
		}
		
		return bConectado;
	}
}
