/*
 * A single Jetty server runs the web application from src/main/webapp over the Firebird test
 * database. It is started at most once per JVM, by the first call to start(), and all tests share
 * it. Before each test, newSession gives a fresh client and cookie jar, and rows() restores the
 * same database rows and clears lockouts. Tests then call get, post, logOn and contains against
 * base, which start() sets once the port is known.
 */
package ru.ixsabex.cabinet;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Before;

import ru.ixsabex.cabinet.func.Secure;
import sms.SmsService;

/**
 * The application as it is joined (web.xml, Init, filters, JSP) in Jetty on a free local port, over the
 * Firebird test database named by db.name, with the SMS stand-in on another port. Each test starts
 * from the same rows.
 */
public abstract class WebApp {

    /**
     * A 26-character code whose last 10 digits are 2018915346, which LogOnTest reaches through
     * TopDon number 305419896.
     */
    static final String CARD_CODE = "1234567890-123452018915346";
    /**
     * A strong static reference keeps the named logger and the handler added in start() from being
     * discarded, since LogManager holds loggers only weakly.
     */
    static final Logger INIT_LOG = Logger.getLogger(Init.class.getName());
    static final List<String> initLog = new ArrayList<>();
    static Server server;
    static WebAppContext app;
    static Path smsLog;
    static String base;

    HttpClient http;
    CookieManager cookies;

    /** A browser with no cookies yet */
    @Before
    public void newSession() {
        // A new CookieManager means no session cookie, so the next request starts a new session.
        cookies = new CookieManager();
        // Redirects are followed, so a response's uri() is the page that was finally reached.
        http = HttpClient.newBuilder().cookieHandler(cookies).followRedirects(HttpClient.Redirect.NORMAL).build();
    }

    static synchronized void start() throws Exception {
        // Returns early once the server exists, so only the first test in the JVM pays for
        // start-up. The method is synchronized so that two callers cannot both start it.
        if (server != null) {
            return;
        }
        smsLog = Files.createTempFile("sms", ".log");
        // Port 0 lets the SMS service pick a free port. The sms.url property is pointed at that
        // port before the web application starts.
        System.setProperty("sms.url", "http://localhost:" + SmsService.start(0, smsLog).getAddress().getPort() + "/");
        // Copies each message logged by Init into initLog, which StartTest searches.
        INIT_LOG.addHandler(new Handler() {
            public void publish(LogRecord record) {
                initLog.add(record.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        });
        // Port 0 makes Jetty choose a free port, which is read back from the connector once the
        // server has started.
        server = new Server(0);
        app = new WebAppContext("src/main/webapp", "/");
        // Parent-first loading makes the web application use the test's own classes. Because of
        // that, casts to AttempAccess and the reflective call on Init refer to the classes that
        // the application uses.
        app.setParentLoaderPriority(true);
        // Only the JSP and JSTL/taglib jars on the container class path are scanned, so their tag
        // libraries are found.
        app.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
                ".*/apache-jsp-[^/]*\\.jar$|.*/[^/]*jstl[^/]*\\.jar$|.*/[^/]*taglibs[^/]*\\.jar$");
        // Adds the JNDI (plus) and annotation configurations to the standard web.xml processing.
        app.setConfigurationClasses(new String[] {
                "org.eclipse.jetty.webapp.WebInfConfiguration", "org.eclipse.jetty.webapp.WebXmlConfiguration",
                "org.eclipse.jetty.webapp.MetaInfConfiguration", "org.eclipse.jetty.webapp.FragmentConfiguration",
                "org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration",
                "org.eclipse.jetty.annotations.AnnotationConfiguration",
                "org.eclipse.jetty.webapp.JettyWebXmlConfiguration" });
        server.setHandler(app);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
    }

    /**
     * The host, database path, user and password come from system properties, with the defaults
     * shown here.
     */
    static Connection db() throws Exception {
        return DriverManager.getConnection("jdbc:firebird://" + System.getProperty("db.host", "localhost") + ":3050/"
                + System.getProperty("db.name", "/var/lib/firebird/3.0/data/cabinet.fdb") + "?charSet=UTF-8",
                System.getProperty("db.user", "cabinet"), System.getProperty("db.password", "cabinet"));
    }

    static void sql(String sql, Object... params) throws Exception {
        // Opens one connection per statement, and parameters are bound by position starting at 1.
        try (Connection con = db(); PreparedStatement st = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                st.setObject(i + 1, params[i]);
            }
            st.executeUpdate();
        }
    }

    /**
     * Produces the same value that the application stores as WebPsw, for example the hash of
     * "7701000001:123456".
     */
    static String hash(String login, String pass) throws Exception {
        return Secure.getHash(Secure.getSourceHash(login, pass));
    }

    /** Organisation 1 with card 10 (limits, a sale, frozen funds); organisation 2 with card 12. */
    @Before
    public void rows() throws Exception {
        start();
        ((Map<?, ?>) app.getServletContext().getAttribute("blockedAccounts")).clear();
        // Rows that refer to cards and partners are deleted before the cards, partners and lookup
        // tables themselves.
        for (String table : new String[] { "rgFrozenAmountRests", "rgAmountRests", "dcCreditRestrictions",
                "dcLimitRestrictions", "dcCards", "dcPartners", "dcPartnersGrps", "dcAmounts", "sysLimitTypes",
                "sysCreditTypes", "sysDocTypes" }) {
            sql("delete from \"" + table + "\"");
        }
        sql("insert into \"dcPartnersGrps\" values (1, 'Транспорт')");
        sql("insert into \"dcPartners\" (\"PartnerID\", \"PartnersGrpID\", \"Name\", \"Inn\", \"PhoneNumber\", \"Rem\", "
                + "\"WebPsw\") values (1, 1, 'ООО Ромашка', '7701000001', '84950000001', 'клиент', ?)",
                hash("7701000001", "123456"));
        sql("insert into \"dcPartners\" (\"PartnerID\", \"Name\", \"Inn\", \"WebPsw\") values (2, 'ООО Другая', "
                + "'7702000002', ?)", hash("7702000002", "654321"));
        sql("insert into \"dcCards\" (\"CardID\", \"PartnerID\", \"Name\", \"Code\", \"CarNumber\", \"PhoneNumber\", \"Rem\", "
                + "\"WebPsw\") values (10, 1, 'Карта водителя', ?, 'А123ВС77', '89160000010', 'примечание', ?)",
                CARD_CODE, hash(CARD_CODE, "4321"));
        sql("insert into \"dcCards\" (\"CardID\", \"PartnerID\", \"Name\", \"Code\", \"PhoneNumber\", \"WebPsw\") "
                + "values (12, 2, 'Чужая карта', '0000000012', '89160000012', ?)", hash("0000000012", "1111"));
        sql("insert into \"dcAmounts\" values (1, 'АИ-95')");
        sql("insert into \"dcAmounts\" values (2, 'ДТ')");
        sql("insert into \"sysLimitTypes\" values (0, 'Суточный')");
        sql("insert into \"sysLimitTypes\" values (4, 'Отключен')");
        sql("insert into \"sysCreditTypes\" values (1, 'Кредит')");
        sql("insert into \"sysDocTypes\" values (1, 'Продажа')");
        sql("insert into \"sysDocTypes\" values (8, 'Служебный')");
        // Card 10 gets a daily limit of 100 on wallet 1 and 50 on wallet 2, with period 1 and
        // start 0. Organisation 1 gets a credit of 1000.
        sql("insert into \"dcLimitRestrictions\" values (10, 1, 0, 100, 1, 0)");
        sql("insert into \"dcLimitRestrictions\" values (10, 2, 0, 50, 1, 0)");
        sql("insert into \"dcCreditRestrictions\" values (1, 1, 1, 1000, 30, 50.5, 1)");
        // This baseline sale of 20 and the frozen 15 below are the figures that the tests subtract
        // from or total.
        sale(10, 1, "current_timestamp", 20, 1000.5);
        sql("insert into \"rgFrozenAmountRests\" values (10, 1, 1, current_timestamp, 15, 'AZS1', null)");
    }

    static void sale(int cardID, int partnerID, String time, double quantity, double amount) throws Exception {
        // The time is pasted into the SQL as text so callers can pass expressions such as
        // dateadd(...) or quoted literals. The other values are bound as parameters.
        sql("insert into \"rgAmountRests\" values (?, ?, 1, 1, " + time + ", ?, ?, 'AZS1', 'Z1')",
                cardID, partnerID, quantity, amount);
    }

    /** Sets "export" and "actions" in the context as a licensed start of Init does, through its convertArrayToMap. */
    static void licence() throws Exception {
        // The method is private, so it is opened by reflection. Each name list becomes a map whose
        // values hold the name at index 0.
        Method convert = Init.class.getDeclaredMethod("convertArrayToMap", String[].class, Map.class);
        convert.setAccessible(true);
        for (String[] names : new String[][] { { "export", "PDF", "CSV", "printer" },
                { "actions", "enableAmount", "editAmount", "disableAmount", "editCard" } }) {
            app.getServletContext().setAttribute(names[0], convert.invoke(new Init(),
                    Arrays.copyOfRange(names, 1, names.length), new HashMap<String, Object[]>()));
        }
    }

    static String key(String attribute, String name) {
        @SuppressWarnings("unchecked")
        Map<String, Object[]> map = (Map<String, Object[]>) app.getServletContext().getAttribute(attribute);
        // Returns the key whose value starts with the given name. If the name is missing, get()
        // throws NoSuchElementException.
        return map.entrySet().stream().filter(e -> e.getValue()[0].equals(name)).findFirst().get().getKey();
    }

    HttpResponse<String> get(String path) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(base + path)).build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    HttpResponse<byte[]> bytes(String path) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /** POST of a form: name, value, name, value... */
    HttpResponse<String> post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // Only the values are URL-encoded, and names are used as given. An odd number of arguments
        // runs past the end of the array.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        return http.send(HttpRequest.newBuilder(URI.create(base + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    String logOn(String login, String pass, String... more) throws Exception {
        // The extra arguments are further name/value pairs, such as "org", "on" or "type",
        // "phone", that select the kind of login.
        String[] form = new String[4 + more.length];
        form[0] = "login";
        form[1] = login;
        form[2] = "pass";
        form[3] = pass;
        System.arraycopy(more, 0, form, 4, more.length);
        return post("logOn", form).body();
    }

    static void contains(String page, String... texts) {
        for (String text : texts) {
            // The failure message includes the whole page, so a missing text can be seen in
            // context.
            assertTrue("no \"" + text + "\" in:\n" + page, page.contains(text));
        }
    }
}
