/*
 * Checks the export and card-editing features, which appear only when the "export" and "actions"
 * context attributes exist. licence() puts them in before a test, and noLicence removes them after
 * each test so that they never reach later tests sharing the same server. Export and edit URLs use
 * the keys that key() finds in those maps, so links are built exactly as the pages render them.
 */
package ru.ixsabex.cabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.DecimalFormat;

import org.junit.After;
import org.junit.Test;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import ru.ixsabex.cabinet.data.Tranzaction;

/** Export and card edit actions, which a licensed start of Init opens. */
public class LicensedTest extends WebApp {

    /**
     * The server and its context are static and shared, so any attribute left here would license
     * every test that runs next.
     */
    @After
    public void noLicence() {
        app.getServletContext().removeAttribute("export");
        app.getServletContext().removeAttribute("actions");
    }

    /**
     * Logs on as organisation 1 and posts period 3, the current month, which leaves that statement
     * in the session for the export that follows.
     */
    String statement() throws Exception {
        logOn("7701000001", "123456", "org", "on");
        return post("viewStat", "period", "3", "start", "2026-01-01T00:00", "end", "2099-01-01T00:00").body();
    }

    /**
     * Looks up the key that licence() stored for the export name. role=partner is sent with every
     * export built here.
     */
    String export(String type) {
        return "export?type=" + key("export", type) + "&role=partner";
    }

    @Test
    public void withoutLicenceNoExportOrActionLinks() throws Exception {
        assertFalse(statement().contains("export?"));
        String card = get("viewInfo?cardID=10").body();
        contains(card, "<h1>Карта водителя</h1>");
        assertFalse(card.contains("edit?"));
    }

    @Test
    public void printPageOfStatement() throws Exception {
        licence();
        // The link appears HTML-escaped in the page, so the expected text replaces & with &amp;.
        contains(statement(), "<a href=\"" + export("printer").replace("&", "&amp;") + "\">Печать</a>");
        contains(get(export("printer")).body(), "<h1>ООО Ромашка</h1>", "<h2>Журнал операций за месяц",
                "Всего операций: 1", "<td>Карта водителя</td><td>А123ВС77</td>");
    }

    @Test
    public void csvOfStatementWithTotals() throws Exception {
        licence();
        sale(10, 1, "current_timestamp", 2.5, 100);
        // Only the page is needed here. Requesting it stores the statement that the CSV export
        // then writes out.
        statement();
        HttpResponse<byte[]> csv = bytes(export("CSV"));
        assertTrue(csv.headers().firstValue("Content-Disposition").get().startsWith("attachment;filename=statement "));
        // The export is decoded with the platform charset, and the totals below use the
        // default-locale DecimalFormat, so the test matches whatever separators the export writes.
        String[] lines = new String(csv.body(), Charset.defaultCharset()).split("\n");
        assertTrue(lines[0], lines[0].startsWith("Журнал операций за месяц"));
        assertEquals(Tranzaction.getFieldName(), lines[2]);
        // Six lines: the title, a second line, the field names, the baseline sale, the sale of
        // 2.5, and the totals line. The totals are 20 + 2.5 = 22.5 for quantity and 1000.5 + 100 =
        // 1100.5 for amount.
        assertEquals(6, lines.length);
        assertTrue(lines[3], lines[3].contains(";Продажа;АИ-95;"));
        DecimalFormat format = new DecimalFormat("#0.00");
        assertEquals(";;Итого:;" + format.format(22.5) + ";" + format.format(1100.5), lines[5]);
    }

    @Test
    public void pdfOfStatementWithCyrillicText() throws Exception {
        licence();
        statement();
        HttpResponse<byte[]> pdf = bytes(export("PDF"));
        assertTrue(pdf.headers().firstValue("Content-Disposition").get().endsWith(".pdf"));
        PdfReader reader = new PdfReader(pdf.body());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        contains(text, "Личный кабинет", "ООО Ромашка", "Журнал операций за месяц", "Продажа", "АИ-95", "Итого");
        // ISO-8859-1 maps each byte to one character, so the ASCII font name embedded in the PDF
        // can be found in the raw bytes.
        assertTrue(new String(pdf.body(), "ISO-8859-1").contains("LiberationSans"));
    }

    @Test
    public void frozenFundsExport() throws Exception {
        licence();
        logOn("7701000001", "123456", "org", "on");
        contains(get("viewFrozen").body(), export("CSV").replace("&", "&amp;"));
        String[] lines = new String(bytes(export("CSV")).body(), Charset.defaultCharset()).split("\n");
        assertEquals("Заблокированные средства", lines[0]);
        DecimalFormat format = new DecimalFormat("#0.00");
        assertEquals(";;Итого:;" + format.format(15) + ";" + format.format(0), lines[4]);
        contains(get(export("printer")).body(), "<h2>Заблокированные средства</h2>", "<td>15.00</td>");
    }

    @Test
    public void exportErrorsKeepTheirMessages() throws Exception {
        licence();
        logOn("7701000001", "123456", "org", "on");
        // No statement or frozen page has been opened in this session, so the CSV export has
        // nothing to write. XLS is not one of the stored keys, so no format is found for it.
        contains(get(export("CSV")).body(), "Не удалось сформировать страницу. Попробуйте повторить запрос.");
        contains(get("export?type=XLS").body(), "Не задан формат.");
        get("viewFrozen");
        // This export omits role=partner, so it fails as a document, and no attachment header is
        // sent.
        HttpResponse<String> pdf = get("export?type=" + key("export", "PDF"));
        contains(pdf.body(), "Не удалось сформировать документ. Попробуйте еще раз.");
        assertFalse(pdf.headers().firstValue("Content-Disposition").isPresent());
    }

    String cardPage() throws Exception {
        licence();
        logOn("7701000001", "123456", "org", "on");
        return get("viewInfo?cardID=10").body();
    }

    /**
     * Returns card 10's limit type, limit, period and start for one wallet, joined by spaces. For
     * wallet 1 the fixture gives "0 100.00 1 0". rs.next() assumes the row exists.
     */
    static String limitType(int amountID) throws Exception {
        try (Connection con = db(); ResultSet rs = con.createStatement().executeQuery("select \"LimitTypeID\", \"Limit\", "
                + "\"Period\", \"StartPeriod\" from \"dcLimitRestrictions\" where \"CardID\" = 10 and \"AmountID\" = " + amountID)) {
            rs.next();
            return rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4);
        }
    }

    @Test
    public void disableAndEnableWallet() throws Exception {
        String page = cardPage();
        String disable = key("actions", "disableAmount");
        contains(page, "<a href=\"edit?actionID=" + disable + "&amp;amount=2\">Отключить</a>");
        contains(get("edit?actionID=" + disable + "&amount=2").body(), "Отключить кошелек ДТ карты Карта водителя",
                "name=\"amountID\" value=\"2\"");
        HttpResponse<String> setting = post("edit", "actionID", disable, "card", "10", "amountID", "2");
        assertEquals("/viewSetting", setting.uri().getPath());
        contains(setting.body(), "<td>ДТ</td><td>Отключен</td>");
        // Disabling sets limit type 4 and leaves the limit, period and start as they were.
        // Enabling below restores type 0.
        assertEquals("4 50.00 1 0", limitType(2));

        String enable = key("actions", "enableAmount");
        contains(get("edit?actionID=" + enable + "&amount=2").body(), "Включить кошелек ДТ");
        contains(post("edit", "actionID", enable, "card", "10", "amountID", "2").body(), "<td>ДТ</td><td>Суточный</td>");
        assertEquals("0 50.00 1 0", limitType(2));
    }

    @Test
    public void editWalletLimit() throws Exception {
        cardPage();
        String edit = key("actions", "editAmount");
        contains(get("edit?actionID=" + edit + "&amount=1").body(), "Изменить лимит кошелька АИ-95", "name=\"size\"");
        HttpResponse<String> page = post("edit", "actionID", edit, "card", "10", "amountID", "1", "limitType", "4",
                "size", "300", "period", "7", "startPeriod", "2");
        assertEquals("cardID=10", page.uri().getQuery());
        // The remaining limit shown is 280, that is the new 300 less the baseline sale of 20.
        contains(page.body(), "<td>АИ-95</td><td>Отключен</td><td>300.00</td><td>7</td>", "<td>2</td><td>280.00</td>");
        assertEquals("4 300.00 7 2", limitType(1));
    }

    @Test
    public void renameCardAndRemark() throws Exception {
        String card = cardPage();
        String editCard = key("actions", "editCard");
        contains(card, "<a href=\"edit?actionID=" + editCard + "\">");
        contains(get("edit?actionID=" + editCard).body(), "value=\"Карта водителя\"", "value=\"примечание\"");
        String page = post("edit", "actionID", editCard, "card", "10", "cardName", "Новая", "remark", "Грузовик").body();
        contains(page, "<h1>Новая</h1>", "примечание: Грузовик");
    }

    @Test
    public void unknownActionAndCardHolderAreSentBack() throws Exception {
        cardPage();
        // After an unknown action, an organisation with a card opened goes back to viewInfo.
        assertEquals("/viewInfo", get("edit?actionID=nosuch").uri().getPath());
        get("viewInfo?cardID=10");
        assertEquals("/viewInfo", post("edit", "actionID", "nosuch", "card", "10").uri().getPath());

        newSession();
        logOn(CARD_CODE, "4321");
        // A card holder is refused editing, and limitType then confirms that wallet 1 is
        // unchanged.
        HttpResponse<String> page = get("edit?actionID=" + key("actions", "disableAmount") + "&amount=1");
        assertEquals("/viewInfo", page.uri().getPath());
        assertEquals("0 100.00 1 0", limitType(1));

        newSession();
        logOn("7701000001", "123456", "org", "on");
        // An organisation with no card opened in a new session is sent to the card list instead.
        assertEquals("/viewCards", get("edit?actionID=" + key("actions", "disableAmount") + "&amount=1").uri().getPath());
    }
}
