/*
 * Gates login requests using a per-login attempt record kept in the servlet-context map
 * "blockedAccounts". It reads the "login" parameter and looks it up. The request passes on if
 * there is no record or attempts remain. If attempts are used up, it passes on only once the block
 * period has run out, after dropping the record; before then it forwards back to the login page
 * with the unblock time. init must run before doFilter, because doFilter reaches the context
 * through the stored config.
 */
package ru.ixsabex.cabinet.filtres;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import ru.ixsabex.cabinet.Authorization;
import ru.ixsabex.cabinet.data.AttempAccess;
import ru.ixsabex.cabinet.func.Date;

public class Blocked implements Filter {
    private FilterConfig config = null;
    
    public void destroy(){
    }
    public void doFilter( ServletRequest request, ServletResponse response, 
                FilterChain chain ) throws IOException, ServletException{
        
        String login = request.getParameter("login");
        // The map is shared by all requests through the servlet context and is only read and
        // trimmed here. If the attribute is absent, the get below throws NullPointerException,
        // which the catch wraps in ServletException.
        Map<String, AttempAccess> blockedAccounts = (Map<String, AttempAccess>) 
                config.getServletContext().getAttribute("blockedAccounts");
        try{
            AttempAccess lastAttemp = blockedAccounts.get(login);
            if (lastAttemp != null) {
                // аккаунт найден в списке заблокированных
                int count = lastAttemp.getCount();
                if (count > 0) {
                    // есть еще попытки входа
                    chain.doFilter(request, response);
                } else { 
                    // попытки входа исчерпаны
                    Calendar attempTime = lastAttemp.getTime();
                    // Unblock time is the attempt's year through minute plus BLOCK_TIME minutes.
                    // Seconds and milliseconds keep the current clock's values. Example: an
                    // attempt at 10:05 with a BLOCK_TIME of 15 gives 10:20.
                    Calendar unblockTime = Calendar.getInstance();
                    unblockTime.set(attempTime.get(Calendar.YEAR),
                            attempTime.get(Calendar.MONTH),
                            attempTime.get(Calendar.DAY_OF_MONTH),
                            attempTime.get(Calendar.HOUR_OF_DAY),
                            attempTime.get(Calendar.MINUTE));
                    unblockTime.add(Calendar.MINUTE, Authorization.BLOCK_TIME);
                    
                    Calendar currentTime = Calendar.getInstance();
                    // первая ли это попытка после блокировки
                    if (currentTime.before(unblockTime)) { 
                        // нет
                        String errMsg = "Учетная запись "
                            + "заблокирована до "
                            + Date.getUnblockTime(lastAttemp.getTime()) + ".";
                        System.out.println("Попытка входа '" 
                                            + login + "': " + errMsg);
                        // The message reaches the login page as request attribute "err".
                        request.setAttribute("err", errMsg);
                        request.getRequestDispatcher("/jsp/login.jsp")
                            .forward(request, response);
                    } else {
                        // первая попытка после блокировки
                        blockedAccounts.remove(login);
                        // With the record removed, this and later requests pass as an unlisted
                        // account.
                        chain.doFilter(request, response);
                    }
                }
            } else {
                // аккаунт не в списке блокировки
                chain.doFilter(request, response);
            }
        }catch(Exception E){
            // Any failure is printed and rethrown wrapped, including one from the forward or from
            // later filters in the chain.
            System.out.println(E.getMessage());
            throw new ServletException(E);
        }
    }
    public void init(FilterConfig fConfig) throws ServletException{
        // Kept so doFilter can reach the servlet context.
        this.config = fConfig;
    }
}
