/*
 * Account pages, run over HTTP against the fixture rows of WebApp. Each test adds sales or other
 * rows through sql and sale, logs on as the card holder or the organisation, and checks the
 * rendered HTML for limits, credits, operation lists, frozen funds, statements and settings. The
 * expected figures follow from the fixture's baseline sale of 20 plus what each test adds.
 */
package ru.ixsabex.cabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class AccountTest extends WebApp {

    /**
     * Counts sale rows by splitting on the station cell, because every row inserted through sale
     * carries 'AZS1'. n rows give n+1 pieces.
     */
    static int rows(String page) {
        return page.split("<td>AZS1</td>").length - 1;
    }

    @Test
    public void cardAccountShowsDataLimitsAndLast10() throws Exception {
        // With these 11 sales and the baseline sale there are 12 operations, so showing exactly 10
        // proves that the card list is capped.
        for (int i = 0; i < 11; i++) {
            sale(10, 1, "dateadd(-" + (i + 1) + " minute to current_timestamp)", 1, 10);
        }
        String page = logOn(CARD_CODE, "4321");
        // the limit less what the card spent: 100 - 20 - 11 x 1
        contains(page, "код " + CARD_CODE, "номер ТС: А123ВС77", "<td>АИ-95</td><td>Суточный</td><td>100.00</td>",
                "<td>69.00</td>", "<td>ДТ</td>", "Последние операции (10)", "<td>1000.50</td>");
        assertEquals(10, rows(page));
    }

    @Test
    public void organisationAccountShowsCreditsAndLast25() throws Exception {
        // With these 25 sales and the baseline there are 26 operations, so the organisation list
        // is capped at 25.
        for (int i = 0; i < 25; i++) {
            sale(10, 1, "dateadd(-" + (i + 1) + " minute to current_timestamp)", 2, 10);
        }
        // Adds a row of document type 8, quantity 1. It lowers the remaining credit by 1, yet it
        // must not appear in the list, as the assertFalse below checks.
        sql("insert into \"rgAmountRests\" values (10, 1, 1, 8, current_timestamp, 1, 1, 'AZS1', 'S')");
        String page = logOn("7701000001", "123456", "org", "on");
        // the credit less what the organisation spent: 1000 - 20 - 25 x 2 - 1
        contains(page, "<td>Кредит</td><td>1000.00</td><td>30</td>", "<td>50.50</td><td>да</td><td>929.00</td>",
                "Последние операции (25)", "<td>Карта водителя</td><td>А123ВС77</td>");
        assertFalse(page.contains("Служебный"));
    }

    @Test
    public void organisationOpensOnlyItsOwnCards() throws Exception {
        // Card 10 belongs to organisation 1, which logs on here. Card 12 belongs to organisation
        // 2, so asking for it falls back to the organisation's own page.
        logOn("7701000001", "123456", "org", "on");
        contains(get("viewInfo?cardID=10").body(), "<h1>Карта водителя</h1>", "viewSetting?cardID=10");
        String other = get("viewInfo?cardID=12").body();
        contains(other, "<h1>ООО Ромашка</h1>");
        assertFalse(other.contains("Чужая карта"));
        // with the organisation shown again, the card's views show the organisation
        for (String view : new String[] { "viewFrozen", "viewStat", "viewSetting" }) {
            contains(get(view + "?cardID=10").body(), "<h1>ООО Ромашка</h1>");
        }
    }

    @Test
    public void cardListOfOrganisation() throws Exception {
        // Card 13 is disabled and must be listed with the blocked mark. Card 14 has an empty code
        // and must be left out of the list.
        sql("insert into \"dcCards\" (\"CardID\", \"PartnerID\", \"Name\", \"Code\", \"Enabled\") values (13, 1, 'Запасная', '0000000013', 0)");
        sql("insert into \"dcCards\" (\"CardID\", \"PartnerID\", \"Name\", \"Code\") values (14, 1, 'Без кода', '')");
        logOn("7701000001", "123456", "org", "on");
        String page = get("viewCards").body();
        contains(page, "<a href=\"viewInfo?cardID=10\">Карта водителя - А123ВС77</a>",
                "<a href=\"viewInfo?cardID=13\">Запасная</a> (блокирована)");
        assertFalse(page.contains("Без кода"));
    }

    @Test
    public void cardHolderHasNoCardList() throws Exception {
        logOn("0000000012", "1111");
        HttpResponse<String> page = get("viewCards");
        // The client follows redirects, so the final path shows that a card holder asking for the
        // list is sent to its own card.
        assertTrue(page.uri().getPath().equals("/viewInfo"));
        contains(page.body(), "<h1>Чужая карта</h1>");
    }

    @Test
    public void frozenFundsOfCardOrganisationAndSelectedCard() throws Exception {
        // Card 12's row belongs to the holder. Card 10's second row has its last column set, and
        // it is never counted: the organisation sees one row of 15, not 15 and 9.
        sql("insert into \"rgFrozenAmountRests\" values (12, 2, 1, current_timestamp, 7, 'AZS2', null)");
        sql("insert into \"rgFrozenAmountRests\" values (10, 1, 1, current_timestamp, 9, 'AZS1', current_timestamp)");
        logOn("0000000012", "1111");
        contains(get("viewFrozen").body(), "Заблокированные средства (1)", "<td>7.00</td>");

        newSession();
        logOn("7701000001", "123456", "org", "on");
        contains(get("viewFrozen").body(), "Заблокированные средства (1)", "<td>15.00</td>", "<td>Карта водителя</td>");
        get("viewInfo?cardID=10");
        // The card opened just above through viewInfo is the one shown, and its table has no card
        // column. The later request without cardID shows the organisation again.
        String card = get("viewFrozen?cardID=10").body();
        contains(card, "<h1>Карта водителя</h1>", "<td>15.00</td>");
        assertFalse(card.contains("<th>Карта</th>"));
        contains(get("viewFrozen").body(), "<h1>ООО Ромашка</h1>", "<td>Карта водителя</td>");
    }

    @Test
    public void statementForPeriods() throws Exception {
        // The 40-days-old sale falls outside the day, week and month. The baseline sale of 20 and
        // the sales of 4 and 5 are put on fixed past dates, so each period below finds only the
        // sale of 6 made now.
        sale(10, 1, "dateadd(-40 day to current_timestamp)", 3, 30);
        sql("update \"rgAmountRests\" set \"Date\" = '2026-01-10 12:00:00' where \"Quantity\" = 20");
        sale(10, 1, "'2026-01-10 10:00:00'", 4, 40);
        sale(10, 1, "'2026-01-20 10:00:00'", 5, 50);
        logOn(CARD_CODE, "4321");
        sale(10, 1, "current_timestamp", 6, 60);
        LocalDate today = LocalDate.now();
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        String[] titles = { "за день (" + today.format(format) + ")",
                "за неделю (c " + today.with(DayOfWeek.MONDAY).format(format) + ")",
                "за месяц (с " + today.withDayOfMonth(1).format(format) + ")" };
        // Periods 1, 2 and 3 are day, week and month, with titles starting today, on the Monday of
        // this week and on the first of the month. The posted start and end are ignored for these
        // periods.
        for (int period = 1; period <= 3; period++) {
            String page = post("viewStat", "period", "" + period, "start", "2026-01-01T00:00", "end", "2099-01-01T00:00").body();
            contains(page, titles[period - 1], "Всего операций: 1", "<td>6.00</td>");
        }
        // the start is left out, the end is in
        String page = post("viewStat", "period", "0", "start", "2026-01-10T10:00", "end", "2026-01-20T10:00").body();
        // Between the two bounds, the sale of 4 at the start time is excluded. The baseline sale
        // of 20, two hours later, and the sale of 5 at the end time are included.
        contains(page, "за период (с 2026-01-10 10:00:00 по 2026-01-20 10:00:00)", "Всего операций: 2", "<td>20.00</td>",
                "<td>5.00</td>", "value=\"2026-01-10T10:00\"");
        // a date the database can't read finds nothing
        page = post("viewStat", "period", "0", "start", "2026-13-01T00:00", "end", "2026-12-31T00:00").body();
        contains(page, "за период (с 2026-13-01 00:00:00", "Всего операций: </p>");
    }

    @Test
    public void statementPagesBy30() throws Exception {
        // These 29 sales and the baseline sale make exactly 30, so everything fits on one page and
        // no link to page 2 appears.
        for (int i = 0; i < 29; i++) {
            sale(10, 1, "dateadd(-" + (i + 1) + " second to current_timestamp)", 1, 1);
        }
        logOn("7701000001", "123456", "org", "on");
        String only = post("viewStat", "period", "1", "start", "2026-01-01T00:00", "end", "2099-01-01T00:00").body();
        contains(only, "Всего операций: 30");
        assertEquals(30, rows(only));
        assertFalse(only.contains("viewStat?page=2"));
        for (int i = 29; i < 34; i++) {
            sale(10, 1, "dateadd(-" + (i + 1) + " second to current_timestamp)", 1, 1);
        }
        String first = post("viewStat", "period", "1", "start", "2026-01-01T00:00", "end", "2099-01-01T00:00").body();
        // With 35 operations, page 1 holds the 30 newest rows, which include the baseline sale of
        // 20 made at the current time.
        contains(first, "Всего операций: 35", "<a href=\"viewStat?page=1\" class=\"active\">1</a>",
                "<a href=\"viewStat?page=2\" >2</a>", "<td>20.00</td>");
        assertEquals(30, rows(first));
        // A plain GET of page 2 keeps the day period chosen by the last POST and shows the 5
        // oldest rows.
        String second = get("viewStat?page=2").body();
        contains(second, "Всего операций: 35", "за день");
        assertEquals(5, rows(second));
        assertFalse(second.contains("<td>20.00</td>"));
    }

    @Test
    public void settingsShowLimitsOrCredits() throws Exception {
        logOn(CARD_CODE, "4321");
        String card = get("viewSetting").body();
        // The remaining daily limit is 80, that is 100 less the baseline 20. Without a licence
        // there is no actions column.
        contains(card, "Настройки", "<td>АИ-95</td><td>Суточный</td><td>100.00</td>", "<td>80.00</td>");
        assertFalse(card.contains("Действия"));

        newSession();
        logOn("7701000001", "123456", "org", "on");
        contains(get("viewSetting").body(), "Настройки", "<td>Кредит</td><td>1000.00</td>");
    }
}
