/*
 * Routes edit actions by looking up actionID in the servlet-context map "actions", whose entries
 * are arrays holding the target name in element 0. A GET forwards to the JSP of that name. When an
 * amount parameter is given, it first loads that amount's ID and name into request attributes. A
 * POST forwards to the path of that name with the card parameter appended. Unknown actions and
 * database errors go through failed, which logs and redirects to viewInfo.
 */
package ru.ixsabex.cabinet.setting;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ru.ixsabex.cabinet.data.Card;
import ru.ixsabex.cabinet.db.Connect;
import ru.ixsabex.cabinet.db.Query;

public class Edit extends HttpServlet {
    private static final Logger log = Logger.getLogger(Edit.class.getName());

        protected void doGet(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {

            response.setContentType("text/html;charset=utf-8");
            request.setCharacterEncoding("utf-8");
            /*Сервлет перенаправляет на страницу редактирования,
            соответствующую переданному actionID*/

            String cardCode="";
            // The map is read from servlet context, so something must store it under "actions"
            // before any request comes in; without it the get below throws.
            Map<String, Object[]> actions = (Map<String, Object[]>)getServletContext().getAttribute("actions");
            String actionID = request.getParameter("actionID");
            Object[] action = actions.get(actionID);
            String link = action != null ? action[0].toString() : null;

            if (link!=null) {
                try {
                    Connection DBcon = Connect.getConnect();
                    // Unlike the other setting servlets, this one takes the card from a request
                    // attribute, not from the session.
                    Card user = (Card) request.getAttribute("user"); //получаем данные об ИД пользователя
                    cardCode = user.getCode();

                    String amountID = request.getParameter("amount");
                    if (amountID!=null) {
                        try {
                            ResultSet res = Query.getResultByInt(DBcon,
                                    "select \"dcAmounts\".\"AmountID\", \"dcAmounts\".\"Name\" from \"dcAmounts\" where \"dcAmounts\".\"AmountID\" = ?",
                                    amountID);
                            try {
                                // The boolean from next is not checked: with no matching row,
                                // getString throws SQLException, which is reported as not found.
                                res.next();
                                request.setAttribute("ID", res.getString("AmountID"));
                                request.setAttribute("amount", res.getString("Name"));
                                log.info("Edit amount ID "+request.getAttribute("ID") +" ('" + request.getAttribute("amount") + "') for card ID '" +
                                          cardCode + "'...");
                            } catch (SQLException e) {
                                failed("Not found amount ID "+request.getParameter("amount")+": "+e, response);
                                // The return is needed because failed has already redirected;
                                // falling through to the forward would act on a committed
                                // response.
                                return;
                            }
                        } catch (Exception exQuery) {
                            failed("Query GET_AMOUNT_BY_ID failed! >>> "+exQuery, response);
                            return;
                        }
                    }
                    getServletContext().getRequestDispatcher("/jsp/"+link+".jsp").forward(request, response);
                } catch (SQLException exConnect) {
                    failed("Connection database failed: " + exConnect, response);
                } finally {
                    Connect.close();
                }
            } else failed("Запрос несуществующей страницы ("+actionID+")", response);
        }

       protected void doPost(HttpServletRequest request, HttpServletResponse response)
               throws ServletException, IOException {
            response.setContentType("text/html;charset=utf-8");
            request.setCharacterEncoding("utf-8");
            Map<String, Object[]> actions = (Map<String, Object[]>)getServletContext().getAttribute("actions");

            String actionID = request.getParameter("actionID");
            Object[] action = actions.get(actionID);
            String link = action != null ? action[0].toString() : null;

            if (link!=null) {
                // The forward keeps the POST method, so the target's doPost runs, and the appended
                // card value joins the request parameters it can read.
                getServletContext().getRequestDispatcher("/" + link + "?card=" + request.getParameter("card")).forward(request, response);
            } else failed("Запрос несуществующей страницы ("+actionID+")", response);
        }

    /**
     * Shared by both handlers: it logs with a fixed prefix and redirects to viewInfo, so callers
     * must not write to the response after calling it.
     */
    static void failed(String message, HttpServletResponse response) throws IOException {
        log.log(Level.SEVERE,"Edit amount failed! " + message);
        response.sendRedirect("viewInfo");
    }
}
