/*
 * Opens setPass.jsp with err 0 and the password length for the account type that LogOn stored as
 * isPartner in the session.
 */
package ru.ixsabex.cabinet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NewPass extends HttpServlet {

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html;charset=utf-8");
        // A partner gets 6 and a card 4, passed to the page as "len".
        final int MAX_LEN_PASS_PARTNER = 6;
        final int MAX_LEN_PASS_CARD = 4;
        
        HttpSession session = request.getSession(true);
        request.setCharacterEncoding("utf-8");

        try {
            Boolean isPartner = (Boolean)session.getAttribute("isPartner");
            int len;
            if (isPartner) {
                len = MAX_LEN_PASS_PARTNER;
            } else {
                len = MAX_LEN_PASS_CARD;
            }
            request.setAttribute("len", len);
            request.setAttribute("err", 0);
            getServletContext().getRequestDispatcher("/jsp/setPass.jsp").forward(request, response);
        } catch (Exception e){
            // If isPartner is absent, unboxing the null throws, and the user is redirected to the
            // empty relative URL instead of the form.
            response.sendRedirect("");
        }

    }
}
