/*
 * Draws a price-over-time chart as a custom view: the constructor stores the values, axis titles,
 * date range and which layers to paint, and each onDraw recomputes the layout from the canvas size
 * and then paints in a fixed order. The draw steps share state through fields: dibujaLimites sets
 * the origin and the last tick positions (origenx, origeny, finx, finy), dibujaPuntos derives the
 * point spacing nx and ny from them, and dibujaTextos reuses nx to place the end date, so the
 * calls must stay in that order. Touch handling only records whether a finger is down.
 */
package com.eldavio.dyfex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

public class Grafica extends View {

	//variables
	public String touchTexto = "0000/00/00";
	public String touchValor = "$0.00";
	/**
	 * Size key chosen by the caller; onDraw compares it with four fixed strings to scale the
	 * usable height, and any other value keeps the full canvas height.
	 */
	public String tamCaja;
	public String textoX, textoY, fechaIni, fechaFin;
	public int ancho, alto, tam;
	/**
	 * Layout values in pixels, rewritten on every draw: the origin, the tick spacing along each
	 * axis, the tick half-length, and the per-point spacing nx and ny.
	 */
	public float origenx, finx, finy, seccionx, secciony, rayitas, origeny, nx,
			ny;
	public int limx;
	/**
	 * Value that maps to the tenth, topmost Y tick; the Y labels are tenths of it.
	 */
	public float limy;
	public float[] puntos;
	public boolean gPuntos, gTrazo, gLineas, gRelleno, gLineasHorizontales;

	public Canvas canvas = null;
	public String nomProduct = "";
	public boolean touch;

	public Grafica(Context context, String txtX, String txtY, int limx,
			float limy, float[] puntos, boolean puntosng, boolean trazo,
			boolean lineas, boolean lleno, boolean HorizontalLines,
			String tamannio, String fechaini, String fechafin, String nomProd) {
		super(context);
		this.limx = limx;
		this.limy = limy;
		this.puntos = puntos;
		// tam is both the number of points and, once it exceeds ten, the number of X ticks.
		tam = puntos.length;
		gPuntos = puntosng;
		gTrazo = trazo;
		gLineas = lineas;
		gRelleno = lleno;
		gLineasHorizontales = HorizontalLines;
		tamCaja = tamannio;
		textoX = txtX;
		textoY = txtY;
		fechaIni = fechaini;
		fechaFin = fechafin;
		touch = false;

		// solo se usa la primera linea del nombre del producto
		int separacion = nomProd.indexOf("\n");
		if (separacion != -1) {
			nomProduct = nomProd.substring(0, separacion);
		} else {
			nomProduct = nomProd;
		}
	}
	
	//dibuja la grafica cuando vienen datos historicos
	@Override
	public void onDraw(Canvas canvas) {
		this.canvas = canvas;
		canvas.drawRGB(255, 255, 255);
		ancho = canvas.getWidth();
		alto = canvas.getHeight();
		// calculo el alto a utilizar dependiendo del tamaño del recuadro de la
		// grafica
		if (tamCaja.equals("grande")) {
			// The four size keys keep 85%, 21%, 74% or 19% of the canvas height, and the whole
			// chart is laid out inside that top fraction.
			alto = (int) (alto * 0.85);
		} else if (tamCaja.equals("mediano")) {
			alto = (int) (alto * 0.21);
		} else if (tamCaja.equals("grandeSS")) {
			alto = (int) (alto * 0.74);
		} else if (tamCaja.equals("medianoSS")) {
			alto = (int) (alto * 0.19);
		}
		// si hay mas de diez puntos reviso la formula de abajo para decidir una
		// mejor rejilla.
		float divx = 0.08f;
		// calculo el tamaño de mis puntos en la grafica
		if (tam > 10) {
			// For more than ten points divx becomes tam / (tam² × 1.25) = 0.8 / tam, so the ticks
			// still span 80% of the width; for 20 points divx = 20 / 500 = 0.04, which times 20
			// equals 10 × 0.08.
			divx = (float) (Math.pow(tam, 2) * 2 * 0.625);
			divx = tam / divx;
		}

		seccionx = ancho * divx;
		secciony = alto * 0.08f;
		// Tick marks stick out one eighth of a Y section on each side of the axis.
		rayitas = secciony / 8f;

		dibujaLimites(canvas);
		dibujaPuntos(canvas);
		dibujaTextos(canvas);
		dibujaTextosTouch(canvas);
	}

	// marca los limites de la grafica
	public void dibujaLimites(Canvas canvas) {
		Paint pincel = new Paint();
		pincel.setStrokeWidth(2);
		pincel.setARGB(255, 0, 0, 0);

		// The origin sits at 17% of the width and 90% of the height; the vertical axis runs up to
		// 5% of the height and the horizontal one to 5.9 × 17%, about the full width.
		origenx = ancho * 0.17f;
		origeny = alto * 0.9f;
		float origeny2 = (alto * 0.1f) - ((alto * 0.1f) / 2);
		canvas.drawLine(origenx, origeny2, origenx, origeny, pincel);// eje V
		canvas.drawLine(origenx, origeny, (5.9f * origenx), origeny, pincel);// eje
																				// h

		int maximo = tam;
		// At least ten X ticks are drawn so that short series keep the same grid; finx is left at
		// the last tick, which dibujaPuntos relies on.
		if (maximo < 10)
			maximo = 10;

		// dibuja el eje X del cuadrado
		for (int i = 1; i <= maximo; i++) {
			finx = origenx + seccionx * i;

			// The first tick is purple and tick number tam is orange, matching the colours of the
			// start and end date labels in dibujaTextos; the pen goes back to thin black after
			// either one.
			if (i == 1) {
				pincel.setStrokeWidth(6);
				pincel.setARGB(255, 200, 0, 200);// morado
			}
			if (i == tam) {
				pincel.setStrokeWidth(6);
				pincel.setARGB(255, 200, 100, 50);// anaranjado
			}
			canvas.drawLine(finx, origeny - rayitas, finx, origeny + rayitas,
					pincel);

			if (i == 1 || i == tam) {
				pincel.setStrokeWidth(2);
				pincel.setARGB(255, 0, 0, 0);
			}
			
			// The Y axis always gets ten ticks, so finy ends at origeny − 10 × secciony, which is
			// 10% of the height.
			if (i<=10){
				// dibuja las rayitas del eje Y del cuadro
				finy = (origeny - secciony * i);
				canvas.drawLine(origenx - rayitas, finy, origenx + rayitas, finy, pincel);
			}
		}
	}

	// dibuja solo los puntos
	public void dibujaPuntos(Canvas canvas) {

		// Points are drawn only when a real start date was given; with the placeholder date nx
		// keeps its previous value, and dibujaTextos then uses that value.
		if (!fechaIni.equals("00-00-0000")) {
			// aqui se pintan los puntos
			Paint pincel = new Paint();
			pincel.setARGB(255, 0, 0, 0);
			float primerx = (origenx + seccionx);

			// Separacion entre cada punto en el eje X
			nx = ((finx - origenx) / 10);

			// Both branches give nx = seccionx, since finx − origenx is either ten sections or tam
			// sections, so point i sits on tick i + 1.
			if (tam > 10)
				nx = ((finx - origenx) / tam);

			// Separacion entre cada punto en el eje y
			ny = ((origeny - finy) / limy);

			// Screen coordinates of each point. ny maps limy to the top tick: with a height of
			// 1000 and limy 50, ny = 800 / 50 = 16, so a value of 25 lands at y = 900 − 400 = 500.
			float nuevox[] = new float[tam];
			float nuevoy[] = new float[tam];

			// los puntos
			pincel.setStyle(Paint.Style.FILL);
			for (int i = 0; i < tam; i++) {
				nuevox[i] = origenx + (nx * (i + 1));
				nuevoy[i] = origeny - (puntos[i] * ny);

				if (gPuntos) {
					canvas.drawCircle(nuevox[i], nuevoy[i], ancho * 0.008f,
							pincel);
				}
			}

			// el trazo
			pincel.setStrokeWidth(ancho * 0.004f);
			// Only consecutive points are joined, so a single point draws no segment.
			if (gTrazo) {
				for (int i = 0; i < nuevox.length - 1; i++) {

					canvas.drawLine(nuevox[i], nuevoy[i], nuevox[i + 1],
							nuevoy[i + 1], pincel);
				}
			}

			pincel.setStrokeWidth(1);
			// Lineas verticales
			if (gLineas) {
				for (int i = 0; i < nuevox.length; i++) {
					canvas.drawLine(nuevox[i], nuevoy[i], nuevox[i], origeny,
							pincel);
				}
			}

			// relleno
			if (gRelleno) {
				// The closed shape starts on the baseline under the first point, runs through
				// every point and drops back under the last one, and is filled with black at alpha
				// 50.
				Path relleno = new Path();

				relleno.moveTo(nuevox[0], origeny);
				for (int i = 0; i < nuevox.length; i++) {
					relleno.lineTo(nuevox[i], nuevoy[i]);
				}
				relleno.lineTo(nuevox[nuevox.length - 1], origeny);
				pincel.setARGB(50, 0, 0, 0);

				canvas.drawPath(relleno, pincel);
			}

			pincel.setStrokeWidth(1);
			pincel.setARGB(255, 0, 0, 255);
			// lineas horizontales
			if (gLineasHorizontales) {
				// Each horizontal line runs left from a point to the Y axis, so its height can be
				// read against the scale.
				for (int i = 0; i < nuevox.length; i++) {
					canvas.drawLine(nuevox[i], nuevoy[i], origenx, nuevoy[i],
							pincel);
				}
			}
		}
	}

	// este es el metodo que e encargo de delinear los textos
	public void dibujaTextos(Canvas canvas) {
		Paint pincel = new Paint();
		pincel.setStrokeWidth(1);
		pincel.setStyle(Paint.Style.FILL);
		// The label size scales with the usable height, and tamLetra serves as a rough
		// per-character width for estimating text lengths.
		float tamtext = (float) (alto * 0.025);
		pincel.setTextSize(tamtext);

		float tamLetra = tamtext / 2;
		pincel.setARGB(255, 200, 0, 200);// morado
		canvas.drawText("" + fechaIni.replace('-', '/'), origenx, origeny
				+ (float) (tamtext * 1.7), pincel);
		pincel.setARGB(255, 200, 100, 50);// anaranjado
		float xini = origenx + (fechaIni.length() * tamLetra);
		float xfin = origenx + ((nx * tam) - (fechaFin.length() * tamLetra));
		// xini is the estimated right end of the start date, and xfin is the left end of the end
		// date when it is right-aligned to the last point. If the two would overlap, the end date
		// is moved right of the last point by half of xini.
		if (xfin <= xini) {
			canvas.drawText("" + fechaFin.replace('-', '/'), origenx + (nx * tam) + (xini / 2), origeny
					+ (float) (tamtext * 1.7), pincel);
		} else {
			canvas.drawText("" + fechaFin.replace('-', '/'), origenx + ((nx * tam) - (fechaFin.length() * tamLetra)), origeny
					+ (float) (tamtext * 1.7), pincel);
		}
		
		
		// ->texto eje Y
		pincel.setARGB(255, 0, 0, 0);

		// de aqui se agarra la longitud maxima de la escala del eje y.
		int numero = 10;
		// Ten Y labels, one per tick, show tenths of limy with a dollar sign. Each is centred on
		// half of origenx using an estimated character width of tamtext / 1.6; escala.length() / 2
		// is integer division.
		for (int i = numero; i > 0; i--) {
			String escala = "$" + String.valueOf((limy / numero) * i);
			float distanciay = origenx / 2;
			canvas.drawText(escala, distanciay
					- (((float) (tamtext / 1.6)) * (escala.length() / 2)),
					(origeny - ((secciony * i) - tamtext / 3)), pincel);
		}
		
		// The axis titles use larger bold text: the X title sits near the bottom of the usable
		// height and the Y title above the vertical axis.
		Typeface tf = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		pincel.setTypeface(tf);
		// ->eje X
		tamtext = (float) (alto * 0.04);
		pincel.setTextSize(tamtext);
		canvas.drawText(textoX, (ancho / 2) - (textoX.length() / 6 * tamtext), alto - (tamtext / 2), pincel);
		// ->eje Y
		canvas.drawText(textoY, origenx - (((float) (tamtext / 1.6)) * (textoY.length() / 2)), tamtext, pincel);
	}

	// dibuja el nombre del producto dentro de un recuadro
	public void dibujaTextosTouch(Canvas canvas) {
		float divisionAncho = 2.25f;
		Paint pincel = new Paint();
		pincel.setStrokeWidth(4);
		pincel.setStyle(Paint.Style.FILL);

		float tamtext = (float) (alto * 0.03);
		float tamLetra = tamtext / 2;

		// The box and the name are positioned from the length of touchTexto, not from the name,
		// while the box width grows with the length of nomProduct plus 6.5 character widths.
		float xTexto = (ancho / divisionAncho) - ((touchTexto.length() / 2) * tamLetra);
		RectF rectangulo = new RectF(xTexto - tamtext, (alto / 24),
				xTexto - tamtext
						+ (tamLetra * (nomProduct.length() + 6.5f)), (alto / 24)
						+ (tamtext * 2));
		pincel.setARGB(255, 51, 51, 51);
		canvas.drawRoundRect(rectangulo, tamLetra, tamLetra, pincel);

		pincel.setARGB(255, 255, 246, 0);
		pincel.setTextSize(tamtext);
		// The text's left edge is recomputed and cast to int. Its baseline at one twelfth of the
		// height falls inside the box, which starts at alto / 24 and is two text heights tall.
		xTexto = (int) ((ancho / 2.25) - ((touchTexto.length() / 2) * tamLetra));
		canvas.drawText(nomProduct, xTexto, (alto / 12), pincel);
	}

	public String getTamCaja() {
		return tamCaja;
	}

	public void setTamCaja(String tamCaja) {
		this.tamCaja = tamCaja;
	}

	public boolean isgPuntos() {
		return gPuntos;
	}

	public void setgPuntos(boolean gPuntos) {
		this.gPuntos = gPuntos;
	}

	public boolean isgTrazo() {
		return gTrazo;
	}

	public void setgTrazo(boolean gTrazo) {
		this.gTrazo = gTrazo;
	}

	public boolean isgLineas() {
		return gLineas;
	}

	public void setgLineas(boolean gLineas) {
		this.gLineas = gLineas;
	}

	public boolean isgRelleno() {
		return gRelleno;
	}

	public void setgRelleno(boolean gRelleno) {
		this.gRelleno = gRelleno;
	}

	public boolean isgLineasHorizontales() {
		return gLineasHorizontales;
	}

	public void setgLineasHorizontales(boolean gLineasHorizontales) {
		this.gLineasHorizontales = gLineasHorizontales;
	}

	// datos para capturar las coordenadas del touch event
	private float mX = 0, mY = 0;

	/**
	 * Records the x position and keeps touch true from press to release; returning true keeps the
	 * view receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		mX = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch = true;
			break;
		case MotionEvent.ACTION_UP:
			touch = false;
		}

		return true;
	}

	// ////// metodos para hacer pruebas /////////////
	public void ejemploGraficos1(Canvas canvas) {
		// Sample drawing that sizes itself with ancho and alto from the last onDraw, so its shapes
		// are placed correctly only after a draw has run.
		canvas.drawRGB(255, 255, 255);

		Paint pincel = new Paint();
		pincel.setStrokeWidth(4);
		pincel.setARGB(255, 255, 0, 0);
		// ------>>>Parte 1<<<----------
		canvas.drawLine(0, 0, ancho / 2, alto / 2, pincel);

		// ------>>>Parte 2<<<----------
		pincel.setARGB(255, 0, 200, 0);
		pincel.setStyle(Paint.Style.STROKE);
		canvas.drawRect(10, 60, ancho - 10, 90, pincel);

		// ------>>>Parte 3<<<--------
		pincel.setARGB(255, 0, 0, 255);
		pincel.setStrokeWidth(1);
		pincel.setStyle(Paint.Style.FILL);
		// Ten concentric circles with radii from 0 to 135 and alpha falling from 155 to 20.
		for (int i = 0; i < 10; i++) {
			pincel.setARGB(155 - (i * 15), 0, 0, 255);
			canvas.drawCircle(ancho / 2, alto / 2, i * 15, pincel);
		}

		// ------>>>>Parte 4<-------
		pincel.setStyle(Paint.Style.STROKE);
		pincel.setARGB(255, 255, 0, 255);
		RectF rectangulo1 = new RectF(0, 0, ancho, alto - 10);
		canvas.drawOval(rectangulo1, pincel);

		// ------>>>>Parte 5<------
		pincel.setStyle(Paint.Style.FILL);
		pincel.setARGB(255, 255, 0, 0);
		pincel.setTextSize(30);

		pincel.setTypeface(Typeface.SERIF);
		canvas.drawText("Hola Mundo! (SERIF)", 0, 170, pincel);

		pincel.setTypeface(Typeface.SANS_SERIF);
		canvas.drawText("Hola Mundo! (SANS SERIF)", 0, 240, pincel);

		pincel.setTypeface(Typeface.MONOSPACE);
		canvas.drawText("Hola Mundo! (MONOSPACE)", 0, 310, pincel);

		Typeface tf;
		tf = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
		pincel.setTypeface(tf);
		canvas.drawText("Hola Mundo! (SERIF ITALIC)", 0, 380, pincel);

		tf = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
		pincel.setTypeface(tf);
		canvas.drawText("Hola Mundo! (SERIF ITALIC BOLD)", 0, 450, pincel);
	}
}
