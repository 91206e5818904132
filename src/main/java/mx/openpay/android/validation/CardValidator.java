package mx.openpay.android.validation;

import java.util.Calendar;

/**
 * Stand-in for CardValidator of Openpay's Android SDK, which is served only from JitPack and can't
 * be had here: the card rules Suscribirse calls, holder name, number (Luhn), CVV and expiry.
 */
public class CardValidator {

	//solo letras y espacios, con al menos una letra
	public static boolean validateHolderName(String nombre) {
		if (nombre == null || nombre.trim().isEmpty()) {
			return false;
		}
		for (char c : nombre.toCharArray()) {
			if (!Character.isLetter(c) && c != ' ') {
				return false;
			}
		}
		return true;
	}

	//solo digitos, de 13 a 19, y el digito verificador de Luhn correcto
	public static boolean validateNumber(String numero) {
		if (numero == null || !numero.matches("[0-9]{13,19}")) {
			return false;
		}
		int suma = 0;
		boolean doble = false;
		for (int i = numero.length() - 1; i >= 0; i--) {
			int d = numero.charAt(i) - '0';
			if (doble) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			suma += d;
			doble = !doble;
		}
		return suma % 10 == 0;
	}

	//American Express (34, 37) lleva 4 digitos; las demas, 3
	public static boolean validateCVV(String cvv, String numero) {
		if (cvv == null) {
			return false;
		}
		boolean amex = numero != null && (numero.startsWith("34") || numero.startsWith("37"));
		return cvv.matches(amex ? "[0-9]{4}" : "[0-9]{3}");
	}

	//mes de 1 a 12, y no anterior al mes en curso
	public static boolean validateExpiryDate(int mes, int anio) {
		if (mes < 1 || mes > 12) {
			return false;
		}
		Calendar hoy = Calendar.getInstance();
		int anioActual = hoy.get(Calendar.YEAR);
		int mesActual = hoy.get(Calendar.MONTH) + 1;
		return anio > anioActual || (anio == anioActual && mes >= mesActual);
	}
}
