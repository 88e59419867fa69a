/*
 * Handles a POST that renames the session's card and sets its remark, writing the posted cardName
 * and remark into the dcCards row whose CardID is the session card's ID. Database and parsing
 * errors are only logged. Afterwards the browser is redirected to viewInfo with the posted card
 * parameter.
 */
package ru.ixsabex.cabinet.setting;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ru.ixsabex.cabinet.data.Card;
import ru.ixsabex.cabinet.db.Connect;

public class ChangeCardInfo extends HttpServlet {
    private static final Logger log = Logger.getLogger(ChangeCardInfo.class.getName());

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType("text/html;charset=utf-8");
        HttpSession ses = request.getSession(true);
        request.setCharacterEncoding("utf-8");

        try {
            Connection DBcon = Connect.getConnect();
            PreparedStatement preparedStatement = null;
                try {
                    Card user = (Card) ses.getAttribute("user"); //получаем данные об ИД пользователя
                    // The old name is read before the update so that the log line can show the
                    // previous name next to the new values.
                    String name = user.getName();
                    preparedStatement = DBcon.prepareStatement("update \"dcCards\" set \"Name\" = ?, \"Rem\" = ? where \"CardID\" = ?");
                    // Both text values are bound as parameters, so quotes or other characters in
                    // the form input become part of the value and not of the SQL.
                    preparedStatement.setString(1, request.getParameter("cardName"));
                    preparedStatement.setString(2, request.getParameter("remark"));
                    // The session card's ID string must parse as an int; otherwise the inner catch
                    // logs the failure and no row is touched.
                    preparedStatement.setInt(3, Integer.parseInt(user.getID()));
                    preparedStatement.executeUpdate();
                    log.info("Edit card '"+ name + "' (ID '" + user.getCode() + ")'" + " suchessfull! New value: " +
                          request.getParameter("cardName")+";"+request.getParameter("remark") + ".");
                } catch (Exception exQuery) {
                    log.log(Level.SEVERE,"Query failed! >>> " + exQuery);
                }
        } catch (SQLException exConnect) {
            log.log(Level.SEVERE,"Connection database failed: " + exConnect);
        } finally {
            // Called in finally, so it runs on success and after either kind of failure.
            Connect.close();
        }
        response.sendRedirect("viewInfo?cardID=" + request.getParameter("card"));
    }
}
