/*
 * Sends a login code to a phone number as an SMS through one HTTP GET to an SMS service, and
 * returns the service's response body as text.
 */
package ru.ixsabex.cabinet.sms;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Notify {

  /**
   * Message prefix; login appends the quoted service name and the code after it, preceded by a
   * timestamp.
   */
  public static final String LOGIN_NOTIFICATION = "Код для входа в личный кабинет ";

  /**
   * Отправка кода для входа на телефон
   * 
   * @param phoneNumber
   * @param code
   * @return ответ SMS-сервиса
   */
  public static String login(String phoneNumber, String code) {

    // Stays empty if the request fails, since every exception is caught below.
    String result = "";
    String serviceName = "Топаз";
    // адрес сервиса задается системным свойством sms.url
    String serviceSMSAdress = System.getProperty("sms.url", "http://api.infosmska.ru/interfaces/SendMessages.ashx");
    String serviceSMSLogin = "SMS_LOGIN";
    String serviceSMSPassword = "SMS_PASSWORD";
    String serviceSMSSender = "SMS";

    try {
      // The phone number's first character is replaced by "7", so "89161234567" becomes
      // "79161234567". A null or empty number throws here, so "" is returned. The message text is
      // URL-encoded before it is put into the URL.
      URL url = new URL(String.format(
        serviceSMSAdress + "?login=" + serviceSMSLogin + "&pwd=" + serviceSMSPassword + "&phones=7"
            + phoneNumber.substring(1) + "&message=%s&sender=" + serviceSMSSender,
        URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            .format(Calendar.getInstance().getTime())
            + ". " + LOGIN_NOTIFICATION + " \"" + serviceName + "\": " + code, "UTF8")));
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("GET");
      BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF8"));
      String line;

      // Response lines are joined with no separator between them.
      while ((line = rd.readLine()) != null) {
        result += line;
      }
      rd.close();
    }

    catch (Exception e) {
      // A failure is only printed, so the caller gets whatever was read before it, possibly "".
      e.printStackTrace();
    }
    return result;
  }

}
