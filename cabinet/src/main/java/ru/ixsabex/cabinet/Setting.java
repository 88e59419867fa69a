/*
 * Shows the settings page for the session's account, either a card with its limits or a partner
 * with its credits. A partner session shows a card only when the request has a cardID parameter
 * and "user" already holds a Card. Otherwise a new Partner is built from userID and replaces
 * "user". The page gets that object, a role of "card" or "partner", and cardID, which is "0"
 * except in the partner's card view.
 */
package ru.ixsabex.cabinet;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ru.ixsabex.cabinet.data.Card;
import ru.ixsabex.cabinet.data.Partner;

public class Setting extends HttpServlet {

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html;charset=utf-8");

        HttpSession session = request.getSession(true);
        request.setCharacterEncoding("utf-8");
        String cardID = "0";
        if ((Boolean) session.getAttribute("isPartner")) {
            // The parameter only acts as a switch; the ID shown is taken from the Card in the
            // session.
            cardID = request.getParameter("cardID");
            if ((cardID != null) && (session.getAttribute("user") instanceof Card)) {
                Card user = (Card) session.getAttribute("user");
                cardID = user.getID();
                try {
                    user.setLimits();
                } catch (SQLException exLimit) {
                    // A limits lookup failure is only printed to standard output, and the page is
                    // still rendered.
                    System.out.println("Нет данных по ограничениям" + exLimit);
                }
                request.setAttribute("user", user);
                request.setAttribute("role", "card");
            } else {
                cardID = "0";
                Partner partner = new Partner((String) session.getAttribute("userID"));
                session.setAttribute("user", partner);
                try {
                    partner.setCredits();
                } catch (SQLException exLimit) {
                    System.out.println("Нет данных по ограничениям" + exLimit);
                }
                request.setAttribute("user", partner);
                request.setAttribute("role", "partner");
            }
        } else {
            // A card session reads the Card stored at login; cardID stays "0".
            Card user = (Card) session.getAttribute("user");
            try {
                user.setLimits();
            } catch (SQLException exLimit) {
                System.out.println("Нет данных по ограничениям" + exLimit);
            }
            request.setAttribute("user", user);
            request.setAttribute("role", "card");
        }
        request.setAttribute("cardID", cardID);
        getServletContext().getRequestDispatcher("/jsp/setting.jsp").forward(request, response);
    }
}
