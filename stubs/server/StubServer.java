// StubServer: a stand-in, for tests, for every server the app syrivio.izmir talks to. It was
// written from the app's callers, not from the real services:
//  - the app data service (Service.aspx, Settings.ashx, Tanitim.ashx on www.transit-data.example,
//    www.transit-service.example, transit-service.example, www.ferry-times.example,
//    www.transit-app.example): MainActivity, MetroActivity, OtobusActivity, BaykusActivity,
//    VapurActivity, IzbanActivity, OtogarFirmalarActivity, OtogarKacKmActivity, map/NearbyStopsTask,
//    map/KentkartDealersTask, AboutActivity, TanitimActivity and the *Store / *Db classes;
//  - the bus company's route files (www.eshot.gov.tr/otobusHareket/...): GuzergahActivity;
//  - the card company (https://m.kentkart.com/new/services/): DurakSonucActivity, KentkartActivity;
//  - the pharmacists' chamber (www.izmireczaciodasi.org.tr/NobetciEczane.asp): EczaneActivity.
// Run from the project root with `java stubs/server/StubServer.java [keystore]` (JDK 17, no
// dependencies); stubs/run.sh does that. HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 with
// stubs/target/stub.p12 (password stubpass). The small data set is in the tables below, and every
// answer is computed from it and the request's parameters.
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class StubServer {
    static final ZoneId TZ = ZoneId.of("Europe/Istanbul");
    static final char[] PASS = "stubpass".toCharArray();

    // ------------------------------------------------------------------ data
    record Stop(int id, String name, double lat, double lng) {}
    static final List<Stop> STOPS = List.of(
        new Stop(10001, "Konak", 38.4189, 27.1287), new Stop(10002, "Çankaya", 38.4232, 27.1370),
        new Stop(10003, "Montrö", 38.4299, 27.1429), new Stop(10004, "Alsancak Gar", 38.4393, 27.1480),
        new Stop(10005, "Halkapınar", 38.4347, 27.1683), new Stop(10006, "Bayraklı", 38.4627, 27.1642),
        new Stop(10007, "Karşıyaka İskele", 38.4549, 27.1200), new Stop(10008, "Bostanlı İskele", 38.4557, 27.0972),
        new Stop(10009, "Üçkuyular", 38.4052, 27.0699), new Stop(10010, "Balçova", 38.3893, 27.0466),
        new Stop(10011, "Narlıdere", 38.3934, 27.0003), new Stop(10012, "Göztepe", 38.3995, 27.0832),
        new Stop(10013, "Bornova Metro", 38.4581, 27.2111), new Stop(10014, "Ege Üniversitesi", 38.4563, 27.2270),
        new Stop(10015, "Şirinyer", 38.3933, 27.1450), new Stop(10016, "Gaziemir", 38.3264, 27.1400),
        new Stop(10017, "Havalimanı", 38.2920, 27.1490), new Stop(10018, "Çiğli", 38.4919, 27.0630),
        new Stop(10019, "Adatepe", 38.3835, 27.1755));

    /** A bus line: stops in the gidis direction, trip minutes, service window and headways for days 1, 6, 7 (0 = none). */
    record Line(String no, String name, String from, String to, int[] stops, int trip, String first, String last, int[] hw) {}
    static final List<Line> LINES = List.of(
        new Line("5", "NARLIDERE - KONAK", "NARLIDERE", "KONAK", new int[]{10011, 10010, 10009, 10012, 10001}, 45, "06:00", "23:00", new int[]{20, 30, 40}),
        new Line("121", "BOSTANLI - BORNOVA", "BOSTANLI", "BORNOVA", new int[]{10008, 10007, 10006, 10013}, 35, "06:00", "22:00", new int[]{20, 30, 0}),
        new Line("169", "KARŞIYAKA - KONAK", "KARŞIYAKA", "KONAK", new int[]{10007, 10006, 10005, 10004, 10003, 10002, 10001}, 40, "06:00", "23:30", new int[]{15, 20, 30}),
        new Line("202", "HAVALİMANI - KONAK", "HAVALİMANI", "KONAK", new int[]{10017, 10016, 10015, 10001}, 50, "05:30", "23:30", new int[]{30, 30, 45}),
        new Line("302", "EGE ÜNİVERSİTESİ - KONAK", "EGE ÜNİVERSİTESİ", "KONAK", new int[]{10014, 10013, 10005, 10002, 10001}, 40, "06:30", "23:00", new int[]{12, 20, 30}),
        new Line("910", "GAZİEMİR - KONAK", "GAZİEMİR", "KONAK", new int[]{10016, 10015, 10001}, 35, "00:30", "04:30", new int[]{60, 60, 60}),
        new Line("920", "ÇİĞLİ - KONAK", "ÇİĞLİ", "KONAK", new int[]{10018, 10008, 10007, 10006, 10001}, 40, "00:30", "04:30", new int[]{60, 60, 60}),
        new Line("930", "BORNOVA - KONAK", "BORNOVA", "KONAK", new int[]{10013, 10005, 10002, 10001}, 30, "00:30", "04:30", new int[]{30, 30, 60}),
        new Line("940", "BUCA - KONAK", "BUCA", "KONAK", new int[]{10019, 10015, 10001}, 30, "00:30", "04:30", new int[]{60, 60, 60}),
        new Line("950", "NARLIDERE - KONAK", "NARLIDERE", "KONAK", new int[]{10011, 10010, 10009, 10012, 10001}, 40, "00:30", "04:30", new int[]{60, 60, 60}));
    static final int[] BUS_DAYS = {1, 6, 7};

    /** Metro frequency table: day (1 weekday, 6 Saturday, 7 Sunday), period, headway. */
    static final String[][] METRO = {
        {"1", "06:00 - 07:00", "10 dk"}, {"1", "07:00 - 10:00", "4 dk"}, {"1", "10:00 - 16:00", "6 dk"},
        {"1", "16:00 - 20:00", "4 dk"}, {"1", "20:00 - 00:20", "10 dk"},
        {"6", "06:00 - 10:00", "8 dk"}, {"6", "10:00 - 20:00", "6 dk"}, {"6", "20:00 - 00:20", "10 dk"},
        {"7", "06:00 - 12:00", "12 dk"}, {"7", "12:00 - 22:00", "8 dk"}, {"7", "22:00 - 00:20", "15 dk"}};

    /** Ferry route: stops with minutes from its first pier, service days (1 weekday, 2 Sat, 3 Sun, 4 holiday), first/last departure, headway. */
    record Ferry(String name, int[] piers, int[] mins, Set<Integer> days, String first, String last, int hw, String note1, String note2) {}
    static final List<Ferry> FERRIES = List.of(
        new Ferry("Konak - Karşıyaka", new int[]{1, 2}, new int[]{0, 20}, Set.of(1, 2, 3), "07:00", "23:00", 60, "", ""),
        new Ferry("Üçkuyular - Göztepe - Konak - Karşıyaka", new int[]{7, 6, 1, 2}, new int[]{0, 10, 25, 45}, Set.of(1, 3), "07:15", "21:15", 120, "Göztepe ve Konak'a uğrar", ""),
        new Ferry("Konak - Karşıyaka - Bostanlı", new int[]{1, 2, 3}, new int[]{0, 20, 35}, Set.of(3), "10:30", "18:30", 120, "Yalnız pazar günleri", "Bostanlı'ya devam eder"),
        new Ferry("Karşıyaka - Konak", new int[]{2, 1}, new int[]{0, 20}, Set.of(1, 2, 3, 4), "07:30", "23:30", 60, "", "Bayram günleri de çalışır"),
        new Ferry("Bostanlı - Karşıyaka - Konak - Göztepe - Üçkuyular", new int[]{3, 2, 1, 6, 7}, new int[]{0, 15, 35, 50, 60}, Set.of(1, 2), "07:00", "20:00", 90, "", ""),
        new Ferry("Pasaport - Karşıyaka", new int[]{4, 2}, new int[]{0, 20}, Set.of(1, 2), "07:10", "21:10", 60, "", ""),
        new Ferry("Karşıyaka - Pasaport", new int[]{2, 4}, new int[]{0, 20}, Set.of(1, 2), "07:40", "21:40", 60, "", ""),
        new Ferry("Bayraklı - Alsancak - Konak", new int[]{8, 5, 1}, new int[]{0, 10, 25}, Set.of(1, 2, 3), "07:20", "20:20", 60, "", ""),
        new Ferry("Konak - Alsancak - Bayraklı", new int[]{1, 5, 8}, new int[]{0, 15, 25}, Set.of(1, 2, 3), "07:50", "20:50", 60, "", ""));

    /** İzban stations in line order (Aliağa to Cumaovası) with minutes from Aliağa; ids as in IzbanActivity. */
    static final int[][] IZBAN = {
        {1, 0}, {2, 6}, {3, 14}, {4, 24}, {5, 30}, {6, 33}, {7, 38}, {8, 41}, {9, 44}, {10, 48}, {11, 50},
        {13, 52}, {14, 54}, {15, 56}, {16, 58}, {17, 60}, {18, 63}, {19, 66}, {20, 69}, {21, 72}, {34, 76},
        {35, 79}, {23, 81}, {24, 85}, {25, 87}, {26, 90}, {27, 92}, {28, 95}, {29, 98}, {30, 101}, {31, 104}, {32, 110}};
    static final String IZBAN_FIRST = "05:30", IZBAN_LAST = "23:00";
    static final int IZBAN_HW = 30;

    static final String[][] COMPANIES = {   // name, phone 1, phone 2, web
        {"Kamil Koç", "0232 472 00 01", "0232 472 00 02", "www.kamilkoc.com.tr"},
        {"Metro Turizm", "0232 472 00 11", "0232 472 00 12", "www.metroturizm.com.tr"},
        {"Pamukkale Turizm", "0232 472 00 21", "0232 472 00 22", "www.pamukkaleturizm.com.tr"},
        {"Ulusoy", "0232 472 00 31", "0232 472 00 32", "www.ulusoy.com.tr"},
        {"Varan", "0232 472 00 41", "0232 472 00 42", "www.varan.com.tr"}};
    static final Object[][] DISTANCES = {   // place, km (fare is computed from km)
        {"ANKARA", 579}, {"İSTANBUL", 565}, {"ANTALYA", 443}, {"BURSA", 331}, {"ÇANAKKALE", 325},
        {"DENİZLİ", 224}, {"MUĞLA", 220}, {"AYDIN", 125}, {"MANİSA", 37}};

    record Dealer(String name, String address, String phone, double lat, double lng) {}
    static final List<Dealer> DEALERS = List.of(
        new Dealer("Konak Kentkart Dolum Merkezi", "Konak Meydanı No:1 Konak", "0232 555 01 01", 38.4185, 27.1280),
        new Dealer("Çankaya Büfe", "Fevzipaşa Bulvarı No:12 Çankaya", "0232 555 01 02", 38.4236, 27.1381),
        new Dealer("Alsancak Gazete Bayii", "Kıbrıs Şehitleri Caddesi No:40 Alsancak", "0232 555 01 03", 38.4367, 27.1436),
        new Dealer("Karşıyaka İskele Büfe", "İskele Meydanı Karşıyaka", "0232 555 01 04", 38.4552, 27.1195),
        new Dealer("Bostanlı Market", "Cemal Gürsel Caddesi No:300 Bostanlı", "0232 555 01 05", 38.4575, 27.0950),
        new Dealer("Bornova Metro Büfe", "Ankara Caddesi Bornova", "0232 555 01 06", 38.4580, 27.2105),
        new Dealer("Göztepe Tekel Bayii", "Mithatpaşa Caddesi No:900 Göztepe", "0232 555 01 07", 38.3998, 27.0850),
        new Dealer("Buca Kentkart Noktası", "Adatepe Mahallesi Buca", "0232 555 01 08", 38.3840, 27.1760));

    /** Card: 11-digit number, queries allowed per day, usage history (type "0" use / "1" top-up, date, amount). */
    record Card(String no, int dailyLimit, String[][] usage) {}
    static final List<Card> CARDS = List.of(
        new Card("40127350981", 50, new String[][]{{"1", "01.03.2024 08:05", "50.00"}, {"0", "01.03.2024 08:20", "2.60"},
            {"0", "01.03.2024 18:10", "2.60"}, {"0", "02.03.2024 08:15", "2.60"}}),
        new Card("40189911236", 50, new String[][]{}),
        new Card("40100000031", 2, new String[][]{{"1", "05.03.2024 12:00", "20.00"}, {"0", "05.03.2024 12:30", "2.60"}}));
    static final Map<String, Integer> QUERIES = new ConcurrentHashMap<>();

    record Pharmacy(String region, String name, String manager, String address, String phone) {}
    static final List<Pharmacy> PHARMACIES = List.of(
        new Pharmacy("KONAK", "Kemeraltı Eczanesi", "Ecz. Ayşe Yılmaz", "Anafartalar Cad. No:100 Konak", "4410101"),
        new Pharmacy("KONAK", "Güzelyalı Eczanesi", "Ecz. Mehmet Şahin", "Mithatpaşa Cad. No:1200 Güzelyalı", "2460202"),
        new Pharmacy("ALSANCAK", "Kordon Eczanesi", "Ecz. Zeynep Doğan", "Atatürk Cad. No:200 Alsancak", "4630303"),
        new Pharmacy("KARŞIYAKA", "Çarşı Eczanesi", "Ecz. Ali Öztürk", "Kemalpaşa Cad. No:30 Karşıyaka", "3640404"),
        new Pharmacy("KARŞIYAKA", "Bostanlı Eczanesi", "Ecz. Fatma Çelik", "Cemal Gürsel Cad. No:400 Bostanlı", "3360505"),
        new Pharmacy("BORNOVA", "Ege Eczanesi", "Ecz. Hüseyin Aydın", "Kazımdirik Mah. 372 Sok. No:5 Bornova", "3420606"),
        new Pharmacy("BORNOVA", "Küçükpark Eczanesi", "Ecz. Elif Kaya", "Mustafa Kemal Cad. No:50 Bornova", ""),
        new Pharmacy("BUCA", "Şirinyer Eczanesi", "Ecz. Mustafa Arslan", "Menderes Cad. No:150 Şirinyer", "4870808"),
        new Pharmacy("BUCA", "Adatepe Eczanesi", "Ecz. Emine Koç", "Adatepe Mah. Dokuz Eylül Cad. No:7 Buca", "4540909"),
        new Pharmacy("ÇİĞLİ", "Çiğli Eczanesi", "Ecz. İbrahim Kurt", "Anadolu Cad. No:700 Çiğli", "3861010"),
        new Pharmacy("GAZİEMİR", "Gaziemir Eczanesi", "Ecz. Gülşen Öz", "Akçay Cad. No:60 Gaziemir", "2521111"),
        new Pharmacy("BALÇOVA", "Balçova Eczanesi", "Ecz. Ömer Işık", "Mithatpaşa Cad. No:50 Balçova", "2591212"));

    static final Map<String, String> SETTINGS = Map.of("about",
        "İzmir Ulaşım; otobüs, metro, vapur ve İzban saatlerini, nöbetçi eczaneleri ve Kentkart bakiyenizi tek yerde gösterir. "
        + "Bilgiler ilgili kurumların sunucularından alınır.");
    static final Map<String, String> INTRO = Map.of("title", "İzmir Ulaşım'a hoş geldiniz",
        "desc", "Otobüs hatlarını, vapur ve İzban seferlerini, en yakın durakları ve Kentkart bayilerini haritada görün.",
        "urltext", "Daha fazla bilgi", "url", "www.transit-app.example");

    // ------------------------------------------------------------------ server
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String ksPath = args.length > 0 ? args[0] : "stubs/target/stub.p12";
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ksPath)) { ks.load(in, PASS); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", ex -> serve(ex, false));
        https.createContext("/", ex -> serve(ex, true));
        http.setExecutor(Executors.newCachedThreadPool());
        https.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { http.stop(0); https.stop(0); }));
        System.out.println("STUB READY http://127.0.0.1:80 https://127.0.0.1:443");
    }

    record Reply(int code, String type, byte[] body) {}
    static final String XML = "text/xml; charset=utf-8", JSON = "application/json; charset=utf-8";

    static void serve(HttpExchange ex, boolean tls) {
        Reply r;
        try {
            String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("").replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            boolean local = host.equals("127.0.0.1") || host.equals("localhost") || host.isEmpty();
            boolean app = local || host.endsWith(".example");
            if (tls) {
                r = (local || host.equals("m.kentkart.com")) && path.equals("/new/services/") && method.equals("POST")
                    ? kentkart(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))) : notFound();
            } else if (app && path.equalsIgnoreCase("/Service.aspx")) {
                r = method.equals("POST") ? service(q) : notAllowed();
            } else if (app && path.equalsIgnoreCase("/Settings.ashx")) {
                r = method.equals("POST") ? settings(q) : notAllowed();
            } else if (app && path.equalsIgnoreCase("/Tanitim.ashx")) {
                r = method.equals("POST") || method.equals("GET") ? intro(q) : notAllowed();
            } else if ((local || host.equals("www.eshot.gov.tr")) && path.startsWith("/otobusHareket/")) {
                r = method.equals("GET") ? routeFile(path) : notAllowed();
            } else if ((local || host.equals("www.izmireczaciodasi.org.tr")) && path.equalsIgnoreCase("/NobetciEczane.asp")) {
                r = method.equals("POST") ? pharmacies(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))) : notAllowed();
            } else {
                r = notFound();
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            ex.getResponseBody().write(r.body);
        } catch (IOException ignored) {
        } finally {
            ex.close();
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + r.code);
    }

    static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                  i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static Reply notFound() { return text(404, "<results status=\"error\"><msg>Bulunamadı</msg></results>"); }
    static Reply notAllowed() { return text(405, "<results status=\"error\"><msg>Yöntem desteklenmiyor</msg></results>"); }
    static Reply text(int code, String xml) { return new Reply(code, XML, xml.getBytes(StandardCharsets.UTF_8)); }
    static Reply ok(CharSequence records) { return text(200, "<results status=\"ok\">" + records + "</results>"); }
    static Reply error(String msg) { return text(200, "<results status=\"error\"><msg>" + esc(msg) + "</msg></results>"); }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    static String el(String name, Object value) { return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">"; }

    // ------------------------------------------------------------------ Service.aspx
    static Reply service(Map<String, String> q) {
        String arac = q.getOrDefault("arac", ""), tip = q.getOrDefault("tip", "");
        return switch (arac + "/" + tip) {
            case "metro/hepsi" -> metro();
            case "otobus/hatlar" -> busLines();
            case "otobus/saatler" -> busTimes(q.getOrDefault("hatNo", ""));
            case "vapur/hepsi" -> ferries(q.get("kalkis"), q.get("varis"));
            case "izban/hepsi" -> izban(q.get("kalkis"), q.get("varis"));
            case "otogar_firma/hepsi" -> ok(Arrays.stream(COMPANIES).map(c -> "<F>" + el("FA", c[0]) + el("T1", c[1]) + el("T2", c[2]) + el("W", c[3]) + "</F>").collect(Collectors.joining()));
            case "otogar_km/hepsi" -> ok(Arrays.stream(DISTANCES).map(d -> "<Y>" + el("Yer", d[0]) + el("U", d[1]) + el("F", fare((Integer) d[1])) + "</Y>").collect(Collectors.joining()));
            case "durak/enyakin" -> nearbyStops(q.get("lat"), q.get("lng"));
            case "kentkart/gps", "kentkart/sel" -> nearbyDealers(q.get("lat"), q.get("lng"));
            default -> error("Bilinmeyen istek");
        };
    }

    /** Bus station fare from distance: 20 TL plus 0.90 TL a km, rounded to 5 TL. */
    static int fare(int km) { return (int) Math.round((20 + km * 0.9) / 5) * 5; }

    static Reply metro() {
        return ok(Arrays.stream(METRO).map(m -> "<saatler>" + el("Gun", m[0]) + el("Saat", m[1]) + el("Siklik", m[2]) + "</saatler>").collect(Collectors.joining()));
    }

    static Stop stop(int id) { return STOPS.stream().filter(s -> s.id == id).findFirst().orElse(null); }
    static String route(Line l) { return Arrays.stream(l.stops).mapToObj(id -> stop(id).name).collect(Collectors.joining(" - ")); }
    static Line line(String no) { return LINES.stream().filter(l -> l.no.equals(no)).findFirst().orElse(null); }
    static List<Line> linesAt(int stopId) { return LINES.stream().filter(l -> IntStream.of(l.stops).anyMatch(s -> s == stopId)).toList(); }

    static Reply busLines() {
        return ok(LINES.stream().map(l -> "<hat>" + el("N", l.no) + el("A", l.name) + el("K", l.from) + el("V", l.to) + el("G", route(l)) + "</hat>").collect(Collectors.joining()));
    }

    static int min(String hhmm) { return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3)); }
    static String hhmm(int m) { m = Math.floorMod(m, 1440); return String.format("%02d:%02d", m / 60, m % 60); }
    static List<Integer> departures(String first, String last, int hw) {
        List<Integer> d = new ArrayList<>();
        for (int m = min(first); hw > 0 && m <= min(last); m += hw) d.add(m);
        return d;
    }
    /** Departures of a line on a day (1, 6, 7) from K (gidis) or V (donus); V leaves a trip plus 10 minutes after K. */
    static List<Integer> busDepartures(Line l, int day, boolean back) {
        int hw = l.hw[day == 1 ? 0 : day == 6 ? 1 : 2];
        return departures(l.first, l.last, hw).stream().map(m -> back ? m + l.trip + 10 : m).toList();
    }

    static Reply busTimes(String no) {
        Line l = line(no);
        if (l == null) return error("Hat bulunamadı");
        StringBuilder sb = new StringBuilder();
        for (int day : BUS_DAYS) {
            List<Integer> k = busDepartures(l, day, false), v = busDepartures(l, day, true);
            for (int i = 0; i < k.size(); i++) sb.append("<saat>").append(el("G", day)).append(el("K", hhmm(k.get(i)))).append(el("V", hhmm(v.get(i)))).append("</saat>");
        }
        return sb.length() == 0 ? error("Sefer bulunamadı") : ok(sb);
    }

    static int indexOf(int[] a, int v) { for (int i = 0; i < a.length; i++) if (a[i] == v) return i; return -1; }
    static Integer intOrNull(String s) { try { return Integer.valueOf(s.trim()); } catch (Exception e) { return null; } }

    static Reply ferries(String from, String to) {
        Integer a = intOrNull(from), b = intOrNull(to);
        if (a == null || b == null || a < 1 || a > 8 || b < 1 || b > 8 || a.equals(b)) return error("Geçersiz iskele");
        StringBuilder sb = new StringBuilder();
        for (Ferry f : FERRIES) {
            int i = indexOf(f.piers, a), j = indexOf(f.piers, b);
            if (i < 0 || j <= i) continue;
            for (int day = 1; day <= 4; day++) {
                if (!f.days.contains(day)) continue;
                int shift = day >= 3 ? 60 : 0;   // Sundays and holidays start an hour later
                sb.append("<hat>").append(el("DurakKalkis", a)).append(el("DurakVaris", b)).append(el("Gun", day))
                  .append(el("Guzergah", f.name)).append(el("Aciklama1", f.note1)).append(el("Aciklama2", f.note2)).append("<Saatler>");
                for (int d : departures(f.first, f.last, f.hw)) {
                    if (d + shift > min(f.last)) break;
                    sb.append("<Sefer>").append(el("K", hhmm(d + shift + f.mins[i]))).append(el("V", hhmm(d + shift + f.mins[j]))).append("</Sefer>");
                }
                sb.append("</Saatler></hat>");
            }
        }
        return sb.length() == 0 ? error("Sefer bulunamadı") : ok(sb);
    }

    static Reply izban(String from, String to) {
        Integer a = intOrNull(from), b = intOrNull(to);
        int[] sa = Arrays.stream(IZBAN).filter(s -> a != null && s[0] == a).findFirst().orElse(null);
        int[] sb = Arrays.stream(IZBAN).filter(s -> b != null && s[0] == b).findFirst().orElse(null);
        if (sa == null || sb == null || sa == sb) return error("Geçersiz istasyon");
        int end = IZBAN[IZBAN.length - 1][1];
        boolean south = sa[1] < sb[1];   // southbound trains leave Aliağa, northbound ones Cumaovası
        int oa = south ? sa[1] : end - sa[1], ob = south ? sb[1] : end - sb[1];
        return ok(departures(IZBAN_FIRST, IZBAN_LAST, IZBAN_HW).stream()
            .map(d -> "<S>" + el("K", hhmm(d + oa)) + el("V", hhmm(d + ob)) + "</S>").collect(Collectors.joining()));
    }

    static Double coord(String s) { try { return Double.valueOf(s.trim().replace(',', '.')); } catch (Exception e) { return null; } }
    static String comma(double d) { return String.format(Locale.ROOT, "%.6f", d).replace('.', ','); }
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.toRadians(lat2 - lat1), l = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(p / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(l / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
    static final int NEAREST = 5;
    static final double RADIUS_KM = 20;

    static Reply nearbyStops(String lat, String lng) {
        Double y = coord(lat), x = coord(lng);
        if (y == null || x == null) return error("Konum hatalı");
        String s = STOPS.stream().filter(p -> km(y, x, p.lat, p.lng) <= RADIUS_KM)
            .sorted(Comparator.comparingDouble(p -> km(y, x, p.lat, p.lng))).limit(NEAREST)
            .map(p -> "<D aciklama=\"" + esc("<b>" + p.name + "</b>" + linesAt(p.id).stream().map(l -> "XXX" + l.no + " " + l.name).collect(Collectors.joining())) + "\">"
                + el("lat", comma(p.lat)) + el("lng", comma(p.lng)) + "</D>").collect(Collectors.joining());
        return s.isEmpty() ? error("Yakında durak bulunamadı") : ok(s);
    }

    static Reply nearbyDealers(String lat, String lng) {
        Double y = coord(lat), x = coord(lng);
        if (y == null || x == null) return error("Konum hatalı");
        String s = DEALERS.stream().filter(d -> km(y, x, d.lat, d.lng) <= RADIUS_KM)
            .sorted(Comparator.comparingDouble(d -> km(y, x, d.lat, d.lng))).limit(NEAREST)
            .map(d -> "<K>" + el("lat", comma(d.lat)) + el("lng", comma(d.lng)) + el("Ad", d.name) + el("Adres", d.address) + el("Telefon", d.phone) + "</K>")
            .collect(Collectors.joining());
        return s.isEmpty() ? error("Yakında bayi bulunamadı") : ok(s);   // no '&' anywhere: the caller turns each into '-'
    }

    // ------------------------------------------------------------------ Settings.ashx, Tanitim.ashx
    static Reply settings(Map<String, String> q) {
        String v = "ayar".equals(q.get("type")) ? SETTINGS.get(q.getOrDefault("name", "")) : null;
        return v == null ? error("Ayar bulunamadı") : ok(el("Value", v));
    }

    static Reply intro(Map<String, String> q) throws IOException {
        String type = q.getOrDefault("type", "");
        if (type.equals("desc")) return ok(Stream.of("title", "desc", "urltext", "url").map(k -> el(k, INTRO.get(k))).collect(Collectors.joining()));
        if (!type.equals("header")) return error("Bilinmeyen tür");
        Integer dpi = intOrNull(q.getOrDefault("dpi", ""));
        int d = dpi == null || dpi <= 0 ? 160 : Math.min(dpi, 640);
        int w = 320 * d / 160, h = 120 * d / 160;   // 320x120 at mdpi, scaled by the screen dpi
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        var g = img.createGraphics();
        g.setColor(new Color(0x00, 0x39, 0xDD));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ------------------------------------------------------------------ eshot route files
    static Reply routeFile(String path) {
        var m = java.util.regex.Pattern.compile("/otobusHareket/(hatlar|yollar)/([^/]+)_(gidis|donus)\\.xml").matcher(path);
        Line l = m.matches() ? line(m.group(2)) : null;
        if (l == null) return notFound();
        List<Stop> seq = Arrays.stream(l.stops).mapToObj(StubServer::stop).collect(Collectors.toCollection(ArrayList::new));
        if (m.group(3).equals("donus")) Collections.reverse(seq);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><markers>");
        if (m.group(1).equals("hatlar")) {
            for (Stop s : seq) sb.append("<marker lat=\"").append(s.lat).append("\" lng=\"").append(s.lng).append("\" inf=\"")
                .append(esc("<b>" + s.name + "</b>" + linesAt(s.id).stream().map(x -> "</br>" + x.no + " " + x.name).collect(Collectors.joining()))).append("\"/>");
        } else {
            // Road points: the stops plus three points between each pair.
            for (int i = 0; i < seq.size(); i++) for (int k = 0; k < (i == seq.size() - 1 ? 1 : 4); k++) {
                Stop a = seq.get(i), b = seq.get(Math.min(i + 1, seq.size() - 1));
                double t = k / 4.0, la = a.lat + (b.lat - a.lat) * t, ln = a.lng + (b.lng - a.lng) * t;
                sb.append(String.format(Locale.ROOT, "<marker lat=\"%.6f\" lng=\"%.6f\"/>", la, ln));
            }
        }
        return text(200, sb.append("</markers>").toString());
    }

    // ------------------------------------------------------------------ m.kentkart.com
    static Reply kentkart(Map<String, String> f) {
        String cmd = f.getOrDefault("cmd", "");
        if (cmd.equals("getClosestBusList")) return json(closestBuses(f.getOrDefault("busStopId", "")));
        if (cmd.equals("getBalance")) return json(balance(f.getOrDefault("alias", "")));
        return new Reply(400, JSON, "{\"result\":{\"code\":\"99\"}}".getBytes(StandardCharsets.UTF_8));
    }
    static Reply json(String s) { return new Reply(200, JSON, s.getBytes(StandardCharsets.UTF_8)); }
    static String js(Object v) {
        if (v instanceof Number) return v.toString();
        return "\"" + String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
    static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) sb.append(i == 0 ? "" : ",").append(js(kv[i])).append(':').append(kv[i + 1] instanceof Raw r ? r.s : js(kv[i + 1]));
        return sb.append('}').toString();
    }
    record Raw(String s) {}
    static Raw arr(Stream<String> items) { return new Raw("[" + items.collect(Collectors.joining(",")) + "]"); }

    /** Buses arriving at the stop in the next 90 minutes (per line and direction, the next one), from the timetables and the clock. */
    static String closestBuses(String id) {
        Integer n = intOrNull(id);
        Stop s = n == null ? null : stop(n);
        Object shownId = n == null ? id : n;
        if (s == null) return obj("stopInfo", new Raw(obj("busStopid", shownId, "busStopName", "")), "busList", arr(Stream.empty()), "routeList", arr(Stream.empty()));
        ZonedDateTime now = ZonedDateTime.now(TZ);
        int nowM = now.getHour() * 60 + now.getMinute();
        int day = now.getDayOfWeek() == DayOfWeek.SATURDAY ? 6 : now.getDayOfWeek() == DayOfWeek.SUNDAY ? 7 : 1;
        record Bus(Line l, String towards, int time, int stops) {}
        List<Bus> buses = new ArrayList<>();
        for (Line l : linesAt(s.id)) for (boolean back : new boolean[]{false, true}) {
            int idx = indexOf(l.stops, s.id), count = l.stops.length;
            if (back) idx = count - 1 - idx;
            int per = l.trip / (count - 1);
            for (int dep : busDepartures(l, day, back)) {
                int at = dep + idx * per;
                if (at < nowM || at - nowM > 90) continue;
                int passed = dep <= nowM ? (nowM - dep) / per : 0;
                buses.add(new Bus(l, back ? l.from : l.to, at - nowM, Math.max(0, idx - passed)));
                break;
            }
        }
        buses.sort(Comparator.comparingInt(Bus::time));
        return obj("stopInfo", new Raw(obj("busStopid", s.id, "busStopName", s.name)),
            "busList", arr(buses.stream().map(b -> obj("displayRouteCode", b.l.no, "displayName", b.towards, "timeDiff", b.time, "stopDiff", b.stops))),
            "routeList", arr(linesAt(s.id).stream().map(l -> obj("displayRouteCode", l.no, "name", l.name))));
    }

    static String balance(String alias) {
        Card c = CARDS.stream().filter(x -> x.no.equals(alias)).findFirst().orElse(null);
        if (c == null) return obj("result", new Raw(obj("code", "24")));
        int used = QUERIES.merge(c.no + "@" + LocalDate.now(TZ), 1, Integer::sum);
        if (used > c.dailyLimit) return obj("result", new Raw(obj("code", "31")));
        double bal = 0;
        for (String[] u : c.usage) bal += (u[0].equals("1") ? 1 : -1) * Double.parseDouble(u[2]);
        return obj("result", new Raw(obj("code", "0")), "cardlist", arr(Stream.of(obj("alias", c.no,
            "balance", String.format(Locale.ROOT, "%.2f", bal),
            "usage", arr(Arrays.stream(c.usage).map(u -> obj("type", u[0], "date", u[1], "amt", u[2])))))));
    }

    // ------------------------------------------------------------------ pharmacists' chamber
    static final DateTimeFormatter TR_DATE = DateTimeFormatter.ofPattern("dd.MM.uuuu").withResolverStyle(ResolverStyle.STRICT);

    /** Pharmacies on duty: 3 to 5 of the list (by day number modulo 3), starting at a rotation of 5 a day. */
    static List<Pharmacy> onDuty(LocalDate d) {
        long day = d.toEpochDay();
        int n = 3 + (int) Math.floorMod(day, 3L), start = (int) Math.floorMod(day * 5, (long) PHARMACIES.size());
        return IntStream.range(0, n).mapToObj(i -> PHARMACIES.get((start + i) % PHARMACIES.size())).toList();
    }

    static Reply pharmacies(Map<String, String> f) {
        LocalDate d;
        try { d = LocalDate.parse(f.getOrDefault("tarih", ""), TR_DATE); }
        catch (DateTimeParseException e) { return new Reply(400, "text/plain; charset=utf-8", "Tarih hatalı".getBytes(StandardCharsets.UTF_8)); }
        List<Pharmacy> list = onDuty(d);
        StringBuilder sb = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-9\">"
            + "<title>Nöbetçi Eczaneler</title></head><body>"
            + "<table border=\"0\" id=\"table1\" width=\"100%\"><tr><td>" + d.format(TR_DATE) + " tarihli nöbetçi eczaneler</td></tr></table>");
        for (Pharmacy p : list) sb.append("<table border=\"0\" id=\"table1\" width=\"100%\"><tr>")
            .append("<td style=\"height: 21px;color:red;font-weight:bold;\" colspan=\"5\">").append(p.region).append("</td></tr><tr>")
            .append("<td width=\"25%\"><b>").append(p.name).append("</b></td><td width=\"20%\">").append(p.manager)
            .append("</td><td width=\"40%\">").append(p.address).append("</td><td width=\"15%\">").append(p.phone).append("</td></tr></table>");
        sb.append("<table border=\"0\" id=\"table1\" width=\"100%\"><tr><td>Toplam ").append(list.size()).append(" eczane</td></tr></table></body></html>");
        return new Reply(200, "text/html; charset=iso-8859-9", sb.toString().getBytes(Charset.forName("ISO-8859-9")));
    }
}
