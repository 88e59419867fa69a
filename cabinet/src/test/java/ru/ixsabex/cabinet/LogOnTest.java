/*
 * Logging on through the logOn form, the TopDon number URL and the SMS code step, with checks on
 * the page each one leads to. The tests cover the messages for empty, unknown and wrong logins,
 * the lockout after three wrong passwords kept in the blockedAccounts context map, setting a first
 * password that is stored as Secure's hash, and pages that need a session.
 */
package ru.ixsabex.cabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import ru.ixsabex.cabinet.data.AttempAccess;

public class LogOnTest extends WebApp {

    static final String LOGIN_PAGE = "Вход в личный кабинет";

    @Test
    public void cardCodeOpensCardAccount() throws Exception {
        contains(get("").body(), LOGIN_PAGE);
        // The cookie store is captured before logging on so it can be compared with the store
        // afterwards.
        String before = cookies.getCookieStore().getCookies().toString();
        String page = logOn(CARD_CODE, "4321");
        contains(page, "<h1>Карта водителя</h1>", "Владелец: ООО Ромашка");
        assertFalse(page.contains("viewCards"));
        // a new session id after login
        assertFalse(before, cookies.getCookieStore().getCookies().toString().equals(before));
    }

    @Test
    public void innAsOrganisationOpensItsAccount() throws Exception {
        contains(logOn("7701000001", "123456", "org", "on"), "ИНН 7701000001", "<td>1000.00</td>",
                "<a href=\"viewCards\">");
    }

    @Test
    public void phoneOfOrganisationGoesFirst() throws Exception {
        // Card 12 is given organisation 1's phone number. The organisation password then opens the
        // organisation, so an organisation's number is matched before a card's.
        sql("update \"dcCards\" set \"PhoneNumber\" = '84950000001' where \"CardID\" = 12");
        contains(logOn("84950000001", "123456", "type", "phone"), "ИНН 7701000001");
    }

    @Test
    public void emptyLoginNamesTheMissingField() throws Exception {
        contains(logOn("", "x"), "Не указан код карты");
        contains(logOn("", "x", "org", "on"), "Не указан ИНН");
        contains(logOn("", "x", "type", "phone"), "Не указан номер телефона");
    }

    @Test
    public void unknownAccountGivesErrorText() throws Exception {
        contains(logOn("nosuch", "1"), "<p>Неверные данные учетной записи</p>");
        contains(logOn("89000000000", "1", "type", "phone"), "<p>Неверные данные учетной записи</p>");
    }

    @Test
    public void thirdWrongPasswordBlocksFor15Minutes() throws Exception {
        contains(logOn("0000000012", "bad"), "Осталось попыток: 2.");
        contains(logOn("0000000012", "bad"), "Осталось попыток: 1.");
        contains(logOn("0000000012", "bad"), "Учетная запись будет заблокирована до ");
        String page = logOn("0000000012", "1111");
        contains(page, "Учетная запись заблокирована до ", LOGIN_PAGE);
        assertFalse(page.contains("Чужая карта"));

        // The lockout map lives in the servlet context and is keyed by login.
        @SuppressWarnings("unchecked")
        Map<String, AttempAccess> blocked = (Map<String, AttempAccess>) app.getServletContext()
                .getAttribute("blockedAccounts");
        // Moves the block time back 16 minutes, past the 15-minute block. The next right password
        // logs on and empties the map.
        blocked.get("0000000012").getTime().add(Calendar.MINUTE, -16);
        contains(logOn("0000000012", "1111"), "<h1>Чужая карта</h1>");
        assertTrue(blocked.isEmpty());
    }

    @Test
    public void rightPasswordClearsFailedAttempts() throws Exception {
        logOn("0000000012", "bad");
        logOn("0000000012", "bad");
        contains(logOn("0000000012", "1111"), "<h1>Чужая карта</h1>");
        contains(logOn("0000000012", "bad"), "Осталось попыток: 2.");
    }

    @Test
    public void firstPasswordIsSetHashedAndThenWorks() throws Exception {
        sql("update \"dcCards\" set \"WebPsw\" = null where \"CardID\" = 12");
        // With no stored password, an empty password leads to the setPass form, where a card needs
        // at least 4 characters.
        contains(logOn("0000000012", ""), "не короче 4 символов", "action=\"setPass\"");
        contains(post("setPass", "newPass", "123", "apprPass", "123").body(), "Пароль должен быть не короче 4 символов.");
        contains(post("setPass", "newPass", "5678", "apprPass", "5679").body(), "Пароли не совпадают.");
        post("setPass", "newPass", "5678", "apprPass", "5678");
        try (var con = db(); var rs = con.createStatement()
                .executeQuery("select \"WebPsw\" from \"dcCards\" where \"CardID\" = 12")) {
            rs.next();
            // The stored value must equal the SHA-256 hex of "login:password" made by Secure, with
            // the card code as the login.
            assertEquals(hash("0000000012", "5678"), rs.getString(1));
        }
        contains(logOn("0000000012", "5678"), "<h1>Чужая карта</h1>");
    }

    @Test
    public void organisationPasswordIsSixLong() throws Exception {
        // An empty string, like null, leads to the setPass form, and an organisation's password
        // needs at least 6 characters.
        sql("update \"dcPartners\" set \"WebPsw\" = '' where \"PartnerID\" = 2");
        logOn("7702000002", "", "org", "on");
        contains(post("setPass", "newPass", "12345", "apprPass", "12345").body(), "не короче 6 символов.");
    }

    @Test
    public void topDonNumberLogsInWithCardCode() throws Exception {
        // 305419896 = 0x12345678, bytes reversed 0x78563412 = 2018915346, the end of the card code
        contains(get("topdonLogOn?login=305419896&pass=4321").body(), "<h1>Карта водителя</h1>");
        // 4294967296 is one above the largest 32-bit number Card accepts, so no code is found and
        // the login counts as empty.
        contains(get("topdonLogOn?login=4294967296&pass=4321").body(), "Не указан код карты");
    }

    @Test
    public void topDonNumberMatchingTwoCardsIsRefused() throws Exception {
        // Card 12's code now also ends in 2018915346, so two rows match the pattern and the login
        // is refused.
        sql("update \"dcCards\" set \"Code\" = '0000000000-000002018915346' where \"CardID\" = 12");
        contains(get("topdonLogOn?login=305419896&pass=4321").body(), "Не указан код карты");
    }

    @Test
    public void cardHolderByPhoneEntersSmsCode() throws Exception {
        String page = logOn("89160000012", "1111", "type", "phone");
        contains(page, "name=\"SMScode\"", "action=\"confirmLogin\"");
        String last = lastSms();
        // The SMS goes to the card's phone with the leading 8 replaced by 7. The six-digit code
        // ends the log line.
        assertTrue(last, last.startsWith("79160000012\t") && last.contains("Код для входа в личный кабинет"));
        String code = last.substring(last.length() - 6);

        contains(get("viewInfo").body(), LOGIN_PAGE);
        // A page before confirmation and a wrong code both lead back to the login page, so a new
        // logOn below is needed to get a fresh code.
        contains(post("confirmLogin", "SMScode", "x" + code).body(), LOGIN_PAGE);

        logOn("89160000012", "1111", "type", "phone");
        last = lastSms();
        contains(post("confirmLogin", "SMScode", last.substring(last.length() - 6)).body(), "<h1>Чужая карта</h1>");
    }

    /**
     * Reads the last line of the file that the SMS service started by WebApp writes to.
     */
    static String lastSms() throws Exception {
        List<String> sms = Files.readAllLines(smsLog);
        return sms.get(sms.size() - 1);
    }

    @Test
    public void pagesNeedLogin() throws Exception {
        for (String page : new String[] { "", "viewInfo", "viewCards", "viewFrozen", "viewStat", "viewSetting" }) {
            contains(get(page).body(), LOGIN_PAGE);
        }
    }
}
