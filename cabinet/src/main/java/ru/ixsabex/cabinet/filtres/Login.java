/*
 * Lets through only sessions holding a "user" attribute; any other request has its session
 * invalidated and is forwarded to the login page. For partner sessions it also reads the context
 * map "actions" and puts its keys into request attribute "actionID" as an array ordered by each
 * value's index.
 */
package ru.ixsabex.cabinet.filtres;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Login implements Filter {
    
    private FilterConfig config = null;
    
    public void destroy(){
    }
    public void doFilter( ServletRequest request, ServletResponse response, 
                FilterChain chain ) throws IOException, ServletException{
        
        HttpSession session = ((HttpServletRequest)request).getSession(true);
        Object user = session.getAttribute("user");
        
        if (user == null) {
            //Пользователь не вошел на сайт
            session.invalidate();
            request.getRequestDispatcher("/jsp/login.jsp")
                .forward(request, response);
        } else { 

            if ((Boolean)session.getAttribute("isPartner")) {

                // берем список акций и вставляем его в запрос
                Map<String, Object[]> actions = (Map<String, Object[]>) 
                                    config.getServletContext().getAttribute("actions");

                if (actions != null) {
                    String[] actionID = new String[actions.size()];
                    for (Map.Entry<String, Object[]> entry : actions.entrySet()) {

                        // Element 1 of each value must be an Integer in 0..size-1. Example: {"a":
                        // [x, 1], "b": [y, 0]} gives ["b", "a"]. An index out of range throws
                        // ArrayIndexOutOfBoundsException, and a repeated index overwrites a slot
                        // and leaves another null.
                        actionID[(Integer)entry.getValue()[1]] = entry.getKey();
                    }
                    request.setAttribute("actionID", actionID);
                }
            }
            chain.doFilter( request, response );
        }
    }
    public void init(FilterConfig fConfig) throws ServletException{
        // Kept so doFilter can read the "actions" context attribute.
        this.config = fConfig;
    }
}
