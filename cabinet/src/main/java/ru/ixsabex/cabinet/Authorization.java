package ru.ixsabex.cabinet;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.ServletContext;

import ru.ixsabex.cabinet.data.AttempAccess;
import ru.ixsabex.cabinet.db.Connect;
import ru.ixsabex.cabinet.db.Query;
import ru.ixsabex.cabinet.func.Date;

/**
 * Класс авторизации
 */
public class Authorization {

    /**
     * Число неправильных введений пароля, после которых установится отсрочка входа
     */
    public static final int MAX_ATTEMP_ACCESS = 3;

    /**
     * Время отсрочки входа после неправильных введений пароля
     */
    public static final int BLOCK_TIME = 15;

    /**
     * Снятие блокировки учетной записи
     *
     * @param login Логин учетной записи
     * @param ctx   servlet context
     */
    public static synchronized void resetCountAccess(String login, ServletContext ctx)
            throws IOException {

        // Expects Init to have stored the synchronized map under "blockedAccounts" first. Removing
        // a login that has no entry changes nothing.
        @SuppressWarnings("unchecked")
        Map<String, AttempAccess> blockedAccounts = (Map<String, AttempAccess>) ctx
                .getAttribute("blockedAccounts");
        blockedAccounts.remove(login);

    }

    /**
     * Увеличение счетчика неудачных попыток входа учетной записи
     *
     * @param login Логин учетной записи
     * @param ctx   servlet context
     * @return Текст сообщения для пользователя
     */
    public static synchronized String setCountAccess(String login, ServletContext ctx)
            throws IOException {
        // Both messages start with a period, so the text is meant to be appended to a sentence the
        // caller already has.
        String errMessage;

        // Читаем текущие счетчики ошибок авторизации
        @SuppressWarnings("unchecked")
        Map<String, AttempAccess> blockedAccounts = (Map<String, AttempAccess>) ctx
                .getAttribute("blockedAccounts");

        // Получаем информацию о предыдущей неудачной попытке доступа для заданной учетной
        // записи
        AttempAccess lastAttemp = blockedAccounts.get(login);

        // Если запись об этой учетной записи присутствует, то обновляем счетчики ошибок
        // авторизации, если нет, то создаем и обновляем их
        if (lastAttemp != null) {
            lastAttemp.refresh();
        } else {
            lastAttemp = new AttempAccess();
        }

        // По текущему к-ву неудачных попыток, формируем текст сообщения пользователю
        int count = lastAttemp.getCount();
        // A positive count is shown as attempts remaining. Zero or less means the account is now
        // blocked, and the message gives the unblock time derived from the entry's time.
        if (count > 0) {
            // Сообщение о неверном вводе пароля
            errMessage = ". Осталось попыток: "
                    + count
                    + ".<br> После этого учетная запись будет временно заблокирована.";
        } else {// Сообщение о блокировке учетной записи
            errMessage = ".<br> Учетная запись будет заблокирована до "
                    + Date.getUnblockTime(lastAttemp.getTime()) + ".";
        }

        // Помещаем данные об учетной записи в общий список
        blockedAccounts.put(login, lastAttemp);

        // Возвращем текст сообщения для вывода пользователю
        return errMessage;

    }

    /**
     * Получить пароль на доступ к учетной записи
     *
     * @param ID  Код карты или организации
     * @param org Признак учетной записи организации
     * @return Пароль учетной записи
     * @throws Exception Ошибка
     */
    public static String getPass(String ID, Boolean org) throws Exception {

        // Stays null only if an exception is thrown; a found row always yields a string.
        String webPass = null;
        Connection DBcon = null;

        String message = "";

        try {
            DBcon = Connect.getConnect();
        } catch (SQLException exConnect) {
            // Only the cause's text is carried into the new exception.
            throw new SQLException(
                    "Не удалось выполнить подключение к базе: " + exConnect);
        }

        try {

            ResultSet answerAuth;

            // A null org fails on unboxing inside the try, so it is reported as an incorrect ID
            // with an empty type in the message.
            if (org) {
                message = "Partner";

                answerAuth = Query
                        .getResultByString(
                                DBcon,
                                "select \"dcPartners\".\"PartnerID\", \"dcPartners\".\"WebPsw\" from \"dcPartners\" where "
                                        + "(\"dcPartners\".\"PartnerID\" = ?) "
                                        + " order by \"dcPartners\".\"PartnerID\" desc",
                                ID);
            } else {
                message = "Card";

                answerAuth = Query
                        .getResultByString(
                                DBcon,
                                "select \"dcCards\".\"CardID\", \"dcCards\".\"WebPsw\" from \"dcCards\" where "
                                        + "(\"dcCards\".\"CardID\" = ?) "
                                        + " order by \"dcCards\".\"CardID\" desc",
                                ID);
            }

            // The result of next() is not checked. When no row matches, getString throws and the
            // catch reports an incorrect ID. With several matches, the highest ID comes first.
            answerAuth.next();

            // A NULL password column becomes an empty string; otherwise surrounding spaces are
            // trimmed.
            if (answerAuth.getString(2) == null) {
                webPass = "";
            } else {
                webPass = answerAuth.getString(2).trim();
            }

        } catch (Exception e) {
            throw new Exception("Incorrect " + message + "ID \"" + ID + "\" >>> "
                    + e);
        } finally {
            // Runs on success and on every failure after the connection was obtained.
            Connect.close();
        }

        return webPass;
    }

    /**
     * Получить код текущей учетной записи по ее телефону
     *
     * @param login Телефон учетной записи
     * @return Код текущей учетной записи
     * @throws Exception Ошибка
     */
    public static String getCardIDbyPhone(String login) throws Exception {

        String cardID = null;
        Connection DBcon = null;

        try {
            DBcon = Connect.getConnect();
        } catch (SQLException exConnect) {
            throw new SQLException(
                    "Не удалось выполнить подключение к базе: " + exConnect);
        }

        try {
            ResultSet answerAuth = Query
                    .getResultByString(
                            DBcon,
                            "select \"dcCards\".\"CardID\", \"dcCards\".\"Code\" from \"dcCards\" where "
                                    + "(\"dcCards\".\"PhoneNumber\" = ?) "
                                    + " order by \"dcCards\".\"CardID\" desc",
                            login);

            // Rows arrive in descending CardID order and each overwrites the last, so the lowest
            // matching CardID is returned. The result is null when nothing matches.
            while (answerAuth.next()) {
                cardID = answerAuth.getString(1).trim();
            }
        } finally {
            Connect.close();
        }
        return cardID;
    }

    /**
     * Получить код текущей организации по ее телефону
     *
     * @param login Телефон учетной записи
     * @return Код текущей учетной записи
     * @throws Exception Ошибка
     */
    public static String getPartnerIDbyPhone(String login) throws Exception {

        String partnerID = null;
        Connection DBcon = null;

        try {
            DBcon = Connect.getConnect();
        } catch (SQLException exConnect) {
            throw new SQLException(
                    "Не удалось выполнить подключение к базе: " + exConnect);
        }

        try {
            ResultSet answerAuth = Query
                    .getResultByString(
                            DBcon,
                            "select \"dcPartners\".\"PartnerID\", \"dcPartners\".\"Inn\" from \"dcPartners\" where "
                                    + "(\"dcPartners\".\"PhoneNumber\" = ?) "
                                    + " order by \"dcPartners\".\"PartnerID\" desc",
                            login);

            // Same as for cards: the lowest matching PartnerID wins, or null when nothing matches.
            while (answerAuth.next()) {
                partnerID = answerAuth.getString(1).trim();

            }
        } finally {
            Connect.close();
        }
        return partnerID;
    }

    /**
     * Получить код текущей учетной записи по ее коду
     *
     * @param login Код карты
     * @return Код текущей учетной записи
     * @throws Exception Ошибка
     */
    public static String getCardIDbyCode(String login) throws Exception {

        String cardID = null;
        Connection DBcon = null;

        try {
            DBcon = Connect.getConnect();
        } catch (SQLException exConnect) {
            throw new SQLException(
                    "Не удалось выполнить подключение к базе: " + exConnect);
        }

        try {
            ResultSet answerAuth = Query
                    .getResultByString(
                            DBcon,
                            "select \"dcCards\".\"CardID\", \"dcCards\".\"Code\" from \"dcCards\" where "
                                    + "(\"dcCards\".\"Code\" = ?) "
                                    + " order by \"dcCards\".\"CardID\" desc",
                            login);

            // Each row overwrites the previous one, so the lowest matching CardID is returned, or
            // null.
            while (answerAuth.next()) {
                cardID = answerAuth.getString(1).trim();
            }
        } finally {
            Connect.close();
        }
        return cardID;
    }

    /**
     * Получить код текущей организации по ее ИНН
     *
     * @param login ИНН организации
     * @return Код текущей учетной записи
     * @throws Exception Ошибка
     */
    public static String getPartnerIDbyInn(String login) throws Exception {

        String partnerID = null;
        Connection DBcon = null;

        try {
            DBcon = Connect.getConnect();
        } catch (SQLException exConnect) {
            throw new SQLException(
                    "Не удалось выполнить подключение к базе: " + exConnect);
        }

        try {
            ResultSet answerAuth = Query
                    .getResultByString(
                            DBcon,
                            "select \"dcPartners\".\"PartnerID\", \"dcPartners\".\"Inn\" from \"dcPartners\" where "
                                    + "(\"dcPartners\".\"Inn\" = ?) "
                                    + " order by \"dcPartners\".\"PartnerID\" desc",
                            login);

            // Each row overwrites the previous one, so the lowest matching PartnerID is returned, or
            // null.
            while (answerAuth.next()) {
                partnerID = answerAuth.getString(1).trim();

            }
        } finally {
            Connect.close();
        }
        return partnerID;
    }

}
