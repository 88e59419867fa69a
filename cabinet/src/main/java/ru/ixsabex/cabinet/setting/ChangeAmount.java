/*
 * Handles a POST that rewrites one limit row for the card held in the session. The row is matched
 * by that card's ID and the posted amountID, and its limit type, size, period and start period are
 * replaced from form fields. Connect supplies the connection, which is closed in finally. After
 * the database work, whether it failed or not, the browser is redirected to viewSetting for the
 * posted card.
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

public class ChangeAmount extends HttpServlet {
    private static final Logger log = Logger.getLogger(ChangeAmount.class.getName());

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType("text/html;charset=utf-8");
        HttpSession ses = request.getSession(true);
        request.setCharacterEncoding("utf-8");

        try {
            Connection DBcon = Connect.getConnect();
            PreparedStatement preparedStatement = null;
                try {
                    // The card comes from the session attribute "user"; if it is absent, the getID
                    // call below throws and the inner catch only logs it.
                    Card user = (Card) ses.getAttribute("user"); //получаем данные об ИД пользователя
                    preparedStatement = DBcon.prepareStatement("update \"dcLimitRestrictions\" set \"LimitTypeID\" = ?, \"Limit\" = ?, \"Period\" = ?, \"StartPeriod\" = ? where (\"CardID\" = ?) and (\"AmountID\" = ?)");
                    // Each numeric field goes through Integer.parseInt, so a missing or
                    // non-numeric value throws before executeUpdate runs and nothing is changed.
                    preparedStatement.setInt(1, Integer.parseInt(request.getParameter("limitType")));
                    preparedStatement.setInt(2, Integer.parseInt(request.getParameter("size")));
                    preparedStatement.setInt(3, Integer.parseInt(request.getParameter("period")));
                    preparedStatement.setInt(4, Integer.parseInt(request.getParameter("startPeriod")));
                    preparedStatement.setInt(5, Integer.parseInt(user.getID()));
                    preparedStatement.setInt(6, Integer.parseInt(request.getParameter("amountID")));
                    // If no row matches both IDs, executeUpdate changes nothing, yet the success
                    // line below is still logged.
                    preparedStatement.executeUpdate();
                    log.info("Edit amount '" + request.getParameter("amountID") + "' for card ID '" + user.getCode() + "'" + " suchessfull!");
                } catch (Exception exQuery) {
                    log.log(Level.SEVERE,"Query failed! >>> " + exQuery);
                }
        } catch (SQLException exConnect) {
            log.log(Level.SEVERE,"Connection database failed: " + exConnect);
        } finally {
            // Runs after either catch, so Connect.close is called even when the connection or the
            // query failed.
            Connect.close();
        }
        response.sendRedirect("viewSetting?cardID=" + request.getParameter("card"));
    }
}
