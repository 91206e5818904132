package mx.lorneno.android.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class CardValidatorTest {

    @Test
    public void titular() {
        assertTrue(CardValidator.validateHolderName("Ana María López"));
        assertFalse(CardValidator.validateHolderName("Ana 2"));
        assertFalse(CardValidator.validateHolderName("  "));
    }

    @Test
    public void numeroConLuhn() {
        assertTrue(CardValidator.validateNumber("4111111111111111"));
        assertTrue(CardValidator.validateNumber("378282246310005"));
        assertFalse(CardValidator.validateNumber("4111111111111112"));
        assertFalse(CardValidator.validateNumber("4111 1111 1111 1111"));
        assertFalse(CardValidator.validateNumber("411111111111"));
    }

    @Test
    public void cvvSegunLaMarca() {
        assertTrue(CardValidator.validateCVV("1234", "378282246310005"));
        assertFalse(CardValidator.validateCVV("123", "378282246310005"));
        assertTrue(CardValidator.validateCVV("123", "4111111111111111"));
        assertFalse(CardValidator.validateCVV("1234", "4111111111111111"));
    }

    @Test
    public void vencimiento() {
        Calendar hoy = Calendar.getInstance();
        int anio = hoy.get(Calendar.YEAR), mes = hoy.get(Calendar.MONTH) + 1;
        assertTrue(CardValidator.validateExpiryDate(mes, anio));
        assertFalse(CardValidator.validateExpiryDate(12, anio - 1));
        assertFalse(CardValidator.validateExpiryDate(13, anio + 1));
        if (mes > 1) assertFalse(CardValidator.validateExpiryDate(mes - 1, anio));
    }
}
