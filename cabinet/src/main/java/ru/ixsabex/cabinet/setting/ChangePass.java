/*
 * Handles a POST that sets a new password for the ID stored in the session as userID, treating it
 * as a partner or a card according to the session flag isPartner. The new password must reach a
 * minimum length and match its confirmation. It is then hashed together with the partner's getInn
 * value or the card's getCode value and passed to setPass on the matching object. A failed check
 * forwards back to setPass.jsp with an error code, and any exception redirects to the empty path.
 */
package ru.ixsabex.cabinet.setting;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ru.ixsabex.cabinet.data.Card;
import ru.ixsabex.cabinet.data.Partner;
import ru.ixsabex.cabinet.func.Secure;

public class ChangePass extends HttpServlet {
    private static final Logger log = Logger.getLogger(ChangePass.class.getName());

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType("text/html;charset=utf-8");
        HttpSession ses = request.getSession(true);
        request.setCharacterEncoding("utf-8");
        String pass = request.getParameter("newPass");
        String apprPass = request.getParameter("apprPass");
        try {
            // Unboxing isPartner when the session lacks it throws NullPointerException, which the
            // outer catch turns into the redirect.
            Boolean isPartner = (Boolean) ses.getAttribute("isPartner");
            String id = (String) ses.getAttribute("userID");
            //минимальный размер пароля
            int minLen;
            // Partners need at least 6 characters and cards at least 4; a 5-character password
            // passes for a card, but for a partner it gives err 1 with len 6.
            if (isPartner) minLen = 6; else minLen = 4;
            if (pass.length() >= minLen) {
                if (pass.equals(apprPass)) {
                    if (isPartner) {
                        Partner partner = new Partner(id);
                        partner.setPass(Secure.getHash(Secure.getSourceHash(partner.getInn(), pass)));
                    } else {
                        Card card = new Card(id);
                        card.setPass(Secure.getHash(Secure.getSourceHash(card.getCode(), pass)));
                    }
                    log.info("Set password for user ID '" + id + "'" + " suchessfull!");
                    response.sendRedirect("viewInfo?id="+id+"&partner="+isPartner+"&parentID=0");
                } else {
                    log.log(Level.WARNING,  "Set password for user ID '" + id + "'" + " failed: Password mismatch.");
                    // err 2 means mismatch and err 1 means too short; the length test runs first,
                    // so a short password that also mismatches reports err 1.
                    request.setAttribute("err", 2);
                    request.setAttribute("len", minLen);
                    getServletContext().getRequestDispatcher("/jsp/setPass.jsp").forward(request, response);
                    //отображать ошибку - несовпадение
                }
            } else {
                log.log(Level.WARNING, "Set password for user ID '" + id + "'" + " failed: password length less than " + minLen + " characters.");
                request.setAttribute("err", 1);
                request.setAttribute("len", minLen);
                getServletContext().getRequestDispatcher("/jsp/setPass.jsp").forward(request, response);
                //отображать ошибку - пароль маленький
            }
        } catch (Exception e) {
            log.log(Level.SEVERE,e.getMessage());
            response.sendRedirect("");
        }
    }
}
