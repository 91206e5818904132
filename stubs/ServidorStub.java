/*
 * Stand-in for the app's PHP server (Servidores_AMAPP/*.php) and for the public weather service,
 * for tests and the start only: a small HTTP server on 127.0.0.1 that does the real work from its
 * input and from stubs/datos.json. The app reaches the PHP scripts through DatosServidor.URL and
 * the weather service through the JVM's http.proxyHost/http.proxyPort, which point here.
 * Billing is not rebuilt: the subscription scripts charge nothing and answer unpaid; only test
 * code may mark an email as paid (marcarPagado).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServidorStub {
    public static final String RUTA = "/Servidores_AMAPP/";
    /** The scripts answer after a network's delay: the app's screens expect their layout to run first. */
    private static final int LATENCIA_MS = 800;

    private final HttpServer servidor;
    private final JSONObject datos;
    /** Registered users by email: the profile under the names cambio2.php answers with. */
    private final Map<String, Map<String, String>> usuarios = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, List<String>> favoritos = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, String[][]> regiones = Collections.synchronizedMap(new HashMap<>());
    private final Set<String> pagados = Collections.synchronizedSet(new HashSet<>());

    public ServidorStub() throws Exception {
        datos = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "datos.json")), StandardCharsets.UTF_8));
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", this::atender);
        servidor.setExecutor(Executors.newCachedThreadPool());
        servidor.start();
    }

    public int getPuerto() {
        return servidor.getAddress().getPort();
    }

    /** DatosServidor.URL for this server. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPuerto() + RUTA;
    }

    /** Points the app at this server: the app's scripts by the returned URL, the weather by proxy. */
    public String apuntarJvm() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPuerto()));
        return getUrl();
    }

    public void detener() {
        servidor.stop(0);
    }

    /** Test hook: nobody is paid unless a test says so. */
    public void marcarPagado(String email) {
        pagados.add(email);
    }

    public Map<String, String> perfil(String email) {
        return usuarios.get(email);
    }

    public List<String> favoritosDe(String email) {
        return favoritos.get(email);
    }

    private void atender(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null || host.equals("127.0.0.1") || host.equals("localhost")) {
                String ruta = uri.getPath();
                if (ruta.startsWith(RUTA + "img/")) {
                    responder(ex, 200, "image/png", png(64, 64, 0x4CAF50));
                } else {
                    Thread.sleep(LATENCIA_MS);
                    String script = ruta.substring(ruta.lastIndexOf('/') + 1);
                    Map<String, String> p = formulario(ex);
                    p.putAll(consulta(uri.getRawQuery()));
                    texto(ex, script(script, p));
                }
            } else {
                clima(ex, host, uri);
            }
        } catch (Exception e) {
            texto(ex, 500, "error: " + e);
        }
    }

    // ------------------------------------------------------------------ app server scripts

    private String script(String nombre, Map<String, String> p) throws Exception {
        String email = p.getOrDefault("email", "");
        Map<String, String> u = usuarios.get(email);
        switch (nombre) {
            case "register7.php":
                return registrar(p);
            case "logpago.php":
                if (u == null || !u.get("clave").equals(p.get("password"))) return "OFF";
                return pagados.contains(email) ? "ON" : "NP";
            case "lan.php":
                return u == null ? "" : u.get("lan").toUpperCase();
            case "TermsS.php": {
                String lan = p.getOrDefault("L", "").replace("L:", "");
                JSONObject t = datos.getJSONObject("terminos");
                return t.optString(lan, t.getString("ES"));
            }
            case "country.php": {
                JSONArray e = datos.getJSONObject("estados").optJSONArray(p.getOrDefault("idpais", ""));
                return e == null ? "[]" : e.toString();
            }
            case "kind.php":
                return p.containsKey("pais") ? productos(p.get("pais"), p.get("kind")).toString()
                        : catalogo(p.get("lan")).toString();
            case "cambio2.php":
                return u == null ? "{}" : new JSONObject(u).toString();
            case "CambioFav.php":
                if (u == null) return "false";
                if ("pedir".equals(p.get("metodo"))) return favoritos(email, u.get("lan")).toString();
                actualizar(email, u, p);
                return "true";
            case "validaPago.php":
                return pago(pagados.contains(email) ? "ON" : "OFF", "", "");
            case "NuevaSusPagos.php":
            case "ActSusPagos.php":
                return pago("OFF", "Declined", "3001");
            case "CanSusPagos.php":
                if (pagados.remove(email)) return pago("ON", "", "");
                return pago("OFF", "No active subscription", "");
            case "HomeCajaDinamica2.php":
                return regionesDe(email).toString();
            case "PetDatGraficas.php":
                return grafica(email).toString();
            case "News.php":
                return noticias(p.getOrDefault("lan", "ES")).toString();
            default:
                return "";
        }
    }

    private String registrar(Map<String, String> p) throws Exception {
        String email = p.getOrDefault("email", "");
        if (email.isEmpty() || usuarios.containsKey(email)) return "false";
        Map<String, String> u = new LinkedHashMap<>();
        String[][] nombres = {{"username", "username"}, {"est", "state"}, {"pais", "country"}, {"city", "city"},
                {"calle", "calle"}, {"num", "num"}, {"colonia", "colonia"}, {"cp", "cp"}, {"clave", "password"},
                {"tel", "tel"}, {"first", "first"}, {"last", "last"}, {"empresa", "company"}, {"grower", "grower"},
                {"buyer", "buyer"}, {"suppler", "supplier"}, {"saler", "saler"}, {"other", "other"}, {"lan", "lan"}};
        for (String[] n : nombres) u.put(n[0], p.getOrDefault(n[1], ""));
        usuarios.put(email, u);
        List<String> fav = new ArrayList<>();
        for (int i = 1; i <= 5; i++) fav.add(p.getOrDefault("price" + i, ""));
        favoritos.put(email, fav);
        String[][] reg = new String[6][];
        for (int i = 1; i <= 6; i++)
            reg[i - 1] = new String[]{p.get("regnom" + i), p.get("reglat" + i), p.get("reglon" + i)};
        regiones.put(email, reg);
        return "true";
    }

    private void actualizar(String email, Map<String, String> u, Map<String, String> p) throws Exception {
        String[][] nombres = {{"username", "username"}, {"first", "first"}, {"last", "last"}, {"empresa", "company"},
                {"pais", "country"}, {"est", "state"}, {"city", "city"}, {"calle", "calle"}, {"num", "num"},
                {"colonia", "colonia"}, {"cp", "cp"}, {"tel", "tel"}, {"grower", "grower"}, {"buyer", "buyer"},
                {"suppler", "suppler"}, {"saler", "saler"}, {"other", "other"}, {"lan", "lan"}};
        for (String[] n : nombres)
            if (p.containsKey(n[1])) u.put(n[0], p.get(n[1]));
        List<String> fav = favoritos.get(email);
        for (int i = 1; i <= 8; i++) {
            String key = p.get("key" + i);
            if (key == null || key.equals("f")) continue;
            while (fav.size() < i) fav.add("");
            fav.set(i - 1, key);
        }
        String[][] reg = regiones.get(email);
        for (int i = 1; i <= 6; i++) {
            String nom = p.get("regnom" + i);
            if (nom != null && !nom.equals("f"))
                reg[i - 1] = new String[]{nom, p.get("reglat" + i), p.get("reglon" + i)};
        }
    }

    private static String pago(String resp, String error, String codigo) throws Exception {
        return new JSONObject().put("Resp", resp).put("Error", error).put("Codigo", codigo).toString();
    }

    private List<String> paises() throws Exception {
        List<String> paises = new ArrayList<>();
        JSONArray prod = datos.getJSONArray("productos");
        for (int i = 0; i < prod.length(); i++) {
            String pais = prod.getJSONObject(i).getString("pais");
            if (!paises.contains(pais)) paises.add(pais);
        }
        return paises;
    }

    private String lengua(String lan) {
        return "EN".equalsIgnoreCase(lan) ? "EN" : "ES";
    }

    private JSONObject catalogo(String lan) throws Exception {
        JSONArray kinds = datos.getJSONArray("kinds");
        JSONArray nombres = new JSONArray(), claves = new JSONArray();
        for (int i = 0; i < kinds.length(); i++) {
            nombres.put(kinds.getJSONObject(i).getString(lengua(lan)));
            claves.put(kinds.getJSONObject(i).getString("kind"));
        }
        return new JSONObject().put("pais", new JSONArray(paises())).put("name", nombres).put("kind", claves);
    }

    private JSONArray productos(String pais, String kind) throws Exception {
        JSONArray res = new JSONArray(), prod = datos.getJSONArray("productos");
        for (int i = 0; i < prod.length(); i++) {
            JSONObject p = prod.getJSONObject(i);
            if (p.getString("pais").equals(pais) && p.getString("kind").equals(kind))
                res.put(new JSONObject().put("name", p.getString("name")).put("key", p.getString("key")));
        }
        return res;
    }

    private JSONObject producto(String key) throws Exception {
        JSONArray prod = datos.getJSONArray("productos");
        for (int i = 0; i < prod.length(); i++)
            if (prod.getJSONObject(i).getString("key").equals(key)) return prod.getJSONObject(i);
        return null;
    }

    private JSONObject favoritos(String email, String lan) throws Exception {
        JSONObject res = new JSONObject().put("pais", new JSONArray(paises()));
        JSONArray kinds = datos.getJSONArray("kinds");
        for (int i = 0; i < kinds.length(); i++)
            res.put(String.valueOf(i), new JSONObject().put("name", kinds.getJSONObject(i).getString(lengua(lan)))
                    .put("kind", kinds.getJSONObject(i).getString("kind")));
        JSONObject select = new JSONObject();
        int n = 0;
        for (String key : favoritos.get(email)) {
            JSONObject p = producto(key);
            if (p != null)
                select.put(String.valueOf(++n), new JSONObject().put("pais", p.getString("pais"))
                        .put("kind", p.getString("kind")).put("key", key));
        }
        return res.put("selectprice", select);
    }

    private JSONArray regionesDe(String email) throws Exception {
        JSONArray res = new JSONArray();
        String[][] reg = regiones.get(email);
        if (reg != null)
            for (String[] r : reg)
                res.put(new JSONObject().put("nombre", r[0]).put("lat", r[1]).put("lon", r[2]));
        return res;
    }

    private JSONObject grafica(String email) throws Exception {
        List<String> fav = favoritos.get(email);
        JSONObject p = fav == null || fav.isEmpty() ? null : producto(fav.get(0));
        if (p == null) return new JSONObject();
        JSONArray precios = p.getJSONArray("precios"), valores = new JSONArray();
        for (int i = 0; i < precios.length(); i++) valores.put(precios.getJSONArray(i).getDouble(1));
        return new JSONObject().put("nombre", p.getString("name"))
                .put("fechaIni", precios.getJSONArray(0).getString(0))
                .put("fechaFin", precios.getJSONArray(precios.length() - 1).getString(0))
                .put("precios", valores);
    }

    private JSONArray noticias(String lan) throws Exception {
        JSONArray res = new JSONArray(), lista = datos.getJSONObject("noticias").getJSONArray(lengua(lan));
        for (int i = 0; i < lista.length(); i++) {
            JSONObject n = new JSONObject(lista.getJSONObject(i).toString());
            res.put(n.put("img", getUrl() + "img/" + n.getString("img")));
        }
        return res;
    }

    // ------------------------------------------------------------------ weather service (proxy)

    private void clima(HttpExchange ex, String host, URI uri) throws Exception {
        String ruta = uri.getPath();
        Map<String, String> q = consulta(uri.getRawQuery());
        if (host.startsWith("autocomplete.")) {
            texto(ex, ciudades(q.getOrDefault("query", "")).toString());
        } else if (host.startsWith("icons.")) {
            responder(ex, 200, "image/png", png(50, 50, 0xFFC107));
        } else if (ruta.contains("/satellite/q/")) {
            int frame = Integer.parseInt(q.getOrDefault("frame", "0"));
            int gris = 40 + frame * 25;
            responder(ex, 200, "image/png", png(Integer.parseInt(q.get("width")), Integer.parseInt(q.get("height")),
                    (gris << 16) | (gris << 8) | (gris + 60)));
        } else if (ruta.contains("/alerts/q/")) {
            String estado = lugar(ruta);
            JSONArray a = datos.getJSONObject("alertas").optJSONArray(estado);
            texto(ex, new JSONObject().put("alerts", a == null ? new JSONArray() : a).toString());
        } else if (ruta.contains("/q/")) {
            JSONObject ciudad = buscarCiudad(lugar(ruta));
            if (ciudad == null) texto(ex, 404, "{\"response\":{\"error\":\"querynotfound\"}}");
            else texto(ex, pronostico(ciudad).toString());
        } else {
            texto(ex, 404, "");
        }
    }

    private static String lugar(String ruta) {
        String l = ruta.substring(ruta.indexOf("/q/") + 3);
        return l.substring(0, l.lastIndexOf('.'));
    }

    private JSONArray listaCiudades() throws Exception {
        return datos.getJSONArray("ciudades");
    }

    private JSONObject ciudades(String texto) throws Exception {
        String t = texto.toLowerCase(Locale.ROOT);
        JSONArray res = new JSONArray(), c = listaCiudades();
        for (int i = 0; i < c.length(); i++) {
            JSONObject ci = c.getJSONObject(i);
            if (ci.getString("name").toLowerCase(Locale.ROOT).startsWith(t))
                res.put(new JSONObject().put("name", ci.getString("name")).put("type", "city")
                        .put("lat", String.valueOf(ci.getDouble("lat"))).put("lon", String.valueOf(ci.getDouble("lon"))));
        }
        return new JSONObject().put("RESULTS", res);
    }

    /** "lat,lon" gives the nearest city, "autoip" the first, anything else a name. */
    private JSONObject buscarCiudad(String lugar) throws Exception {
        JSONArray c = listaCiudades();
        if (lugar.equals("autoip")) return c.getJSONObject(0);
        String[] partes = lugar.split(",");
        try {
            double lat = Double.parseDouble(partes[0]), lon = Double.parseDouble(partes[1]);
            JSONObject mejor = null;
            double menor = Double.MAX_VALUE;
            for (int i = 0; i < c.length(); i++) {
                JSONObject ci = c.getJSONObject(i);
                double d = Math.pow(ci.getDouble("lat") - lat, 2) + Math.pow(ci.getDouble("lon") - lon, 2);
                if (d < menor) {
                    menor = d;
                    mejor = ci;
                }
            }
            return mejor;
        } catch (RuntimeException noEsCoordenada) {
            for (int i = 0; i < c.length(); i++)
                if (c.getJSONObject(i).getString("name").toLowerCase(Locale.ROOT).startsWith(lugar.toLowerCase(Locale.ROOT)))
                    return c.getJSONObject(i);
            return null;
        }
    }

    private static long fahrenheit(double c) {
        return Math.round(c * 9 / 5 + 32);
    }

    private static String icono(String icono) {
        // Icon requests come back to clima through the proxy and get a plain PNG despite the .gif
        // name here, whereas a real icon host serves the named GIF.
        return "http://icons.wxug.com/i/c/k/" + icono + ".gif";
    }

    private JSONObject pronostico(JSONObject c) throws Exception {
        int tc = c.getInt("temp_c"), kph = c.getInt("viento_kph");
        long mph = Math.round(kph / 1.609);
        String icono = c.getString("icono");
        JSONObject actual = new JSONObject()
                .put("display_location", new JSONObject().put("full", c.getString("name")))
                .put("weather", c.getString("clima")).put("temp_c", tc).put("temp_f", fahrenheit(tc))
                .put("relative_humidity", c.getInt("humedad") + "%")
                .put("wind_string", "From the " + c.getString("viento_dir") + " at " + mph + " MPH")
                .put("wind_dir", c.getString("viento_dir")).put("wind_mph", mph).put("wind_kph", kph)
                .put("precip_today_metric", c.getString("clima").equals("Rain") ? "4" : "0")
                .put("icon", icono).put("icon_url", icono(icono)).put("UV", String.valueOf(Math.max(0, tc / 4)));
        JSONArray horas = new JSONArray();
        int hora = LocalTime.now().getHour();
        for (int i = 1; i <= 12; i++) {
            // The hourly forecast is derived from the current temperature by the JVM's own clock:
            // each of the next 12 hours is 2 degrees warmer from 10 to 17 and 2 cooler otherwise.
            // For example, 20 °C at 9:00 gives 22 for hour 10 and 18 for hour 18.
            int h = (hora + i) % 24, t = tc + (h >= 10 && h <= 17 ? 2 : -2);
            horas.put(new JSONObject()
                    .put("FCTTIME", new JSONObject().put("hour", String.valueOf(h)).put("ampm", h < 12 ? "AM" : "PM"))
                    .put("temp", new JSONObject().put("metric", String.valueOf(t)).put("english", String.valueOf(fahrenheit(t))))
                    .put("humidity", String.valueOf(c.getInt("humedad"))).put("icon", icono).put("icon_url", icono(icono)));
        }
        JSONArray dias = new JSONArray();
        LocalDate hoy = LocalDate.now();
        for (int i = 0; i < 10; i++) {
            // The ten days repeat a fixed pattern around the current temperature. For example, 20
            // °C gives highs 23, 24, 25, 23… and lows 15, 14, 15, 14…
            int alta = tc + 3 + i % 3, baja = tc - 5 - i % 2;
            dias.put(new JSONObject()
                    .put("date", new JSONObject().put("weekday", hoy.plusDays(i).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH)))
                    .put("high", new JSONObject().put("celsius", String.valueOf(alta)).put("fahrenheit", String.valueOf(fahrenheit(alta))))
                    .put("low", new JSONObject().put("celsius", String.valueOf(baja)).put("fahrenheit", String.valueOf(fahrenheit(baja))))
                    .put("icon", icono).put("icon_url", icono(icono)));
        }
        return new JSONObject().put("current_observation", actual).put("hourly_forecast", horas)
                .put("forecast", new JSONObject().put("simpleforecast", new JSONObject().put("forecastday", dias)));
    }

    // ------------------------------------------------------------------ HTTP helpers

    private static Map<String, String> formulario(HttpExchange ex) throws IOException {
        byte[] cuerpo = ex.getRequestBody().readAllBytes();
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        String charset = tipo != null && tipo.toLowerCase(Locale.ROOT).contains("utf-8") ? "UTF-8" : "ISO-8859-1";
        return decodificar(new String(cuerpo, StandardCharsets.ISO_8859_1), charset);
    }

    private static Map<String, String> consulta(String raw) {
        return raw == null ? new HashMap<>() : decodificar(raw, "UTF-8");
    }

    private static Map<String, String> decodificar(String texto, String charset) {
        Map<String, String> res = new HashMap<>();
        for (String par : texto.split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            try {
                res.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), charset),
                        i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), charset));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return res;
    }

    private static void texto(HttpExchange ex, String cuerpo) throws IOException {
        texto(ex, 200, cuerpo);
    }

    private static void texto(HttpExchange ex, int codigo, String cuerpo) throws IOException {
        responder(ex, codigo, "text/html; charset=UTF-8", cuerpo.getBytes(StandardCharsets.UTF_8));
    }

    private static void responder(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(cuerpo);
        }
    }

    /** A plain PNG of one colour (the weather service's imagery is not rebuilt). */
    static byte[] png(int ancho, int alto, int rgb) {
        ByteArrayOutputStream crudo = new ByteArrayOutputStream();
        for (int y = 0; y < alto; y++) {
            crudo.write(0);
            for (int x = 0; x < ancho; x++) {
                crudo.write(rgb >> 16 & 0xFF);
                crudo.write(rgb >> 8 & 0xFF);
                crudo.write(rgb & 0xFF);
            }
        }
        Deflater d = new Deflater();
        d.setInput(crudo.toByteArray());
        d.finish();
        ByteArrayOutputStream comprimido = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) comprimido.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = new byte[13];
        escribirEntero(ihdr, 0, ancho);
        escribirEntero(ihdr, 4, alto);
        ihdr[8] = 8;
        ihdr[9] = 2;
        trozo(png, "IHDR", ihdr);
        trozo(png, "IDAT", comprimido.toByteArray());
        trozo(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void escribirEntero(byte[] b, int pos, int v) {
        b[pos] = (byte) (v >>> 24);
        b[pos + 1] = (byte) (v >>> 16);
        b[pos + 2] = (byte) (v >>> 8);
        b[pos + 3] = (byte) v;
    }

    private static void trozo(ByteArrayOutputStream out, String tipo, byte[] datos) {
        byte[] n = new byte[4];
        escribirEntero(n, 0, datos.length);
        out.writeBytes(n);
        byte[] t = tipo.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(datos);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(datos);
        escribirEntero(n, 0, (int) crc.getValue());
        out.writeBytes(n);
    }
}
