/*
 * Guards the card-limits page: only sessions whose "isPartner" flag is true get through. Before
 * passing on, it loads the session card's limits and copies the card to request attribute "user".
 * Non-partners are redirected to "viewInfo", and a missing or unusable card sends the user to
 * "viewCards".
 */
package ru.ixsabex.cabinet.filtres;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ru.ixsabex.cabinet.data.Card;

public class EditLimits implements Filter {
    
    private static final    Logger          log = Logger.getLogger(EditLimits.class.getName());
    public void destroy() {
    }
    
    public void doFilter(ServletRequest request, ServletResponse response, 
                    FilterChain chain) throws IOException, ServletException {
        
        response.setContentType("text/html;charset=utf-8");
        HttpSession session = ((HttpServletRequest)request).getSession(true);
        request.setCharacterEncoding("utf-8");
        // An absent "isPartner" attribute makes this unboxing throw NullPointerException, which is
        // outside the try and leaves the filter.
        if ((Boolean)session.getAttribute("isPartner")) {
            try {
                Card user = (Card) session.getAttribute("user");
                try {
                    // извлечь данные по лимитам карты, если нет данных
                    // то исключение
                    user.setLimits();
                } catch (SQLException exLimit) {
                    // Missing limits are only logged; the request continues with the card as it
                    // is.
                    log.log(Level.WARNING, "No limits data for card '" 
                            + user.getCode() + "': " + exLimit);
                }
                request.setAttribute("user", user);

            } catch (Exception e) {
                // A null "user" fails at setLimits with NullPointerException rather than
                // SQLException, so it lands here and redirects.
                log.log(Level.SEVERE, "No card!");
                ((HttpServletResponse)response).sendRedirect("viewCards");
                // Returning stops the chain from running after the redirect.
                return;
            }
            chain.doFilter(request, response);
        } else {
            log.log(Level.SEVERE, "No partner!");
            ((HttpServletResponse)response).sendRedirect("viewInfo");
        }
    }
    public void init(FilterConfig fConfig) throws ServletException {
    }
}
