/*
 * Holds a fixed form of 44 field names with a parallel array of values, filled with defaults when
 * built.
 */
package com.eldavio.dyfex.bd;

public class NuevoRegistro {

    /**
     * Index i of nombres names the value at index i of valores, so the two must stay in step;
     * slots given no default below stay null.
     */
    public String nombres[] = new String[44];
    public String valores[] = new String[44];

    public NuevoRegistro(){
        nombres[0] = "username";
        nombres[1] = "email";
        nombres[2] = "password";
        nombres[3] = "first";
        nombres[4] = "last";
        nombres[5] = "grower";
        nombres[6] = "supplier";
        nombres[7] = "buyer";
        nombres[8] = "saler";
        nombres[9] = "other";
        nombres[10] = "company";
        nombres[11] = "country";
        nombres[12] = "state";
        nombres[13] = "city";
        nombres[14] = "calle";
        nombres[15] = "num";
        nombres[16] = "colonia";
        nombres[17] = "cp";
        // The three groups of six, 18 to 23, 24 to 29 and 30 to 35, line up by offset: slot 18
        // goes with 24 and 30, slot 19 with 25 and 31.
        nombres[18] = "regnom1";
        nombres[19] = "regnom2";
        nombres[20] = "regnom3";
        nombres[21] = "regnom4";
        nombres[22] = "regnom5";
        nombres[23] = "regnom6";
        nombres[24] = "reglat1";
        nombres[25] = "reglat2";
        nombres[26] = "reglat3";
        nombres[27] = "reglat4";
        nombres[28] = "reglat5";
        nombres[29] = "reglat6";
        nombres[30] = "reglon1";
        nombres[31] = "reglon2";
        nombres[32] = "reglon3";
        nombres[33] = "reglon4";
        nombres[34] = "reglon5";
        nombres[35] = "reglon6";
        // Only five price slots exist, 36 to 40, against six in each group above.
        nombres[36] = "price1";
        nombres[37] = "price2";
        nombres[38] = "price3";
        nombres[39] = "price4";
        nombres[40] = "price5";

        nombres[41] = "tel";
        nombres[42] = "lan";
        nombres[43] = "clave1";

        // The five flags from grower to other start as the text 0.
        valores[5] = "0";
        valores[6] = "0";
        valores[7] = "0";
        valores[8] = "0";
        valores[9] = "0";

        // Example of the offset rule: Culiacan, Mexico at 18 pairs with 24.760000 at 24 and
        // -107.470001 at 30.
        valores[18] = "Culiacan, Mexico";
        valores[19] = "Montreal, Canada";
        valores[20] = "Guadalajara, Mexico";
        valores[21] = "California City, California";
        valores[22] = "Florida City, Florida";
        valores[23] = "Toronto, Canada";

        valores[24] = "24.760000";
        valores[25] = "45.470001";
        valores[26] = "20.719999";
        valores[27] = "35.145767";
        valores[28] = "25.437719";
        valores[29] = "43.630001";

        valores[30] = "-107.470001";
        valores[31] = "-73.750000";
        valores[32] = "-103.379997";
        valores[33] = "-118.010292";
        valores[34] = "-80.481483";
        valores[35] = "-79.400002";

        valores[36] = "MELC-MTL";
        valores[37] = "ART-MTL";
        valores[38] = "BROG-MTL";
        valores[39] = "LETR-MTL";
        valores[40] = "ONISW-MTL";

    }
}
