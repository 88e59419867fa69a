/*
 * Finds the full chip code of a card from the decimal tail that Card works out. getCardCode first
 * counts the dcCards rows whose Code matches a LIKE pattern built from that tail, and runs the
 * second query to read the Code only when exactly one row matches. Any failure, or a count other
 * than one, leaves the result as the empty string. Connect.close runs in the finally block
 * whatever happened.
 */
package ru.ixsabex.cabinet.topdon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import ru.ixsabex.cabinet.db.Connect;

public class Query {

  private static final Logger log = Logger.getLogger(Query.class.getName());

  /*
   * Поиск кода чипа по "номеру карты TopDon" в БД системы
   */
  public static final String GET_CODE_BY_NUM = "select \"dcCards\".\"Code\" from \"dcCards\" where \"dcCards\".\"Code\" LIKE ?";

  /*
   * Количество карт, подходящих под "номер карты TopDon", в БД системы
   */
  public static final String GET_COUNT_BY_NUM = "select count(\"dcCards\".\"CardID\") from \"dcCards\" where \"dcCards\".\"Code\" LIKE ?";

  /*
   * Формат кода чипа для поиска в БД системы
   */
  final static String FORMAT_CARDCODE = "__________-_____0000000000";

  /*
   * Поиск кода чипа по "номеру карты TopDon" в БД системы
   */
  public static String getCardCode(String partOfNum) throws Exception {
    String code = "";
    Connection DBcon = null;
    ResultSet result;
    String findStr;
    PreparedStatement preparedStatement = null;
    result = null;
    try {
      DBcon = Connect.getConnect();

      try {
        // Each underscore matches any single character, so the tail takes the place of as many
        // trailing zeros as it has digits. For example, "2018915346" gives
        // "__________-_____2018915346" and "255" gives "__________-_____0000000255". A tail longer
        // than 26 characters makes substring throw, and the inner catch logs that.
        findStr = FORMAT_CARDCODE.substring(0, FORMAT_CARDCODE.length() - partOfNum.length()) + partOfNum;
        preparedStatement = DBcon.prepareStatement(GET_COUNT_BY_NUM);
        preparedStatement.setString(1, findStr);
        result = preparedStatement.executeQuery();
        result.next();
        // When no row matches, or two or more do, the method returns the empty string, so an
        // ambiguous tail logs nobody in.
        if (result.getInt("count") == 1) {
          try {
            preparedStatement = DBcon.prepareStatement(GET_CODE_BY_NUM);
            preparedStatement.setString(1, findStr);
            result = preparedStatement.executeQuery();
            result.next();
            code = result.getString("Code");
          } catch (Exception e) {
            log.log(Level.SEVERE, "Не удалось получить код карты TopDon '" + code + "': " + e);
          }
        } else
          log.info("Совпадений " + result.getInt("count"));
      } catch (Exception exQuery) {
        log.log(Level.SEVERE, "Query failed! >>> " + exQuery);
      }
    } catch (SQLException exConnect) {
      log.log(Level.SEVERE, "Connection database failed: " + exConnect);
      return code;
    } finally {
      Connect.close();
    }
    return code;

  }

}
