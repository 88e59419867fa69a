/*
 * Builds the operations log page for a card or partner over a chosen period, with paging and an
 * export copy. The period comes from the request, or from the session when a "page" parameter is
 * present. It is written back to the session in web date format so that later page requests reuse
 * it. The subject is chosen as on the settings page. Its full transaction list is stored for
 * export through PreExport, then cut to one page with Web.getPages before forwarding to
 * statistic.jsp.
 */
package ru.ixsabex.cabinet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ru.ixsabex.cabinet.data.Card;
import ru.ixsabex.cabinet.data.PageStat;
import ru.ixsabex.cabinet.data.Partner;
import ru.ixsabex.cabinet.data.Tranzaction;
import ru.ixsabex.cabinet.func.Date;
import ru.ixsabex.cabinet.func.PreExport;
import ru.ixsabex.cabinet.func.Web;

public class Stat extends HttpServlet {
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String[] stringPeriod = new String[2];
        List<Tranzaction> stat;
        List<PageStat> pages = null;
        HttpSession session = request.getSession(true);
        request.setCharacterEncoding("utf-8");

        String period, start, end;
        // When neither the request nor the session supplies a period, both ends stay at
        // Date.current().
        String startPeriod = Date.current();
        String endPeriod = Date.current();

        String page = request.getParameter("page");

        // Paging keeps the period stored in the session; otherwise it comes from the request
        if (page != null) {
            // The session dates were saved with dateToWeb on an earlier request, so dateFromWeb
            // converts them back here.
            period = (String) session.getAttribute("period");
            if (period != null) {
                startPeriod = Date.dateFromWeb((String) session.getAttribute("start"));
                endPeriod = Date.dateFromWeb((String) session.getAttribute("end"));
            }
        } else {
            period = request.getParameter("period");
            if (period != null) {
                start = request.getParameter("start");
                end = request.getParameter("end");
                startPeriod = Date.dateFromWeb(start);
                endPeriod = Date.dateFromWeb(end);
            }
        }
        if (period != null) {
            // Code 0 keeps the given start and end, and codes 1 to 3 recompute only the start
            // through Date with "day", "week" or "month" in element 0, leaving the end unchanged.
            switch (Integer.parseInt(period)) {
                case 0: {
                    // The export title joins element 1 and then element 0, giving "период (с
                    // <start> по <end>)".
                    stringPeriod[1] = "период (с " + startPeriod;
                    stringPeriod[0] = " по " + endPeriod + ")";
                }
                break;
                case 1: {
                    stringPeriod[0] = "day";
                    startPeriod = Date.getStartCur(stringPeriod);
                    stringPeriod[1] = "день";
                }
                break;
                case 2: {
                    stringPeriod[0] = "week";
                    startPeriod =  Date.getStartLast(stringPeriod);
                    stringPeriod[1] = "неделю";
                }
                break;
                case 3: {
                    stringPeriod[0] = "month";
                    startPeriod =  Date.getStartLast(stringPeriod);
                    stringPeriod[1] = "месяц";
                }
                break;
                default: {
                    // An unknown code is stored as a null period, so the next paged request falls
                    // back to today's dates.
                    period = null;
                }
            }
        }
        start = Date.dateToWeb(startPeriod);
        end = Date.dateToWeb(endPeriod);
        // These are stored on every request, even when null, so a paged request sees exactly this
        // request's period and dates.
        session.setAttribute("period", period);
        session.setAttribute("start", start);
        session.setAttribute("end", end);

        String cardID = "0";
        if ((Boolean) session.getAttribute("isPartner")) {
            // As on the settings page, the parameter only switches to the card view; the ID comes
            // from the Card in the session.
            cardID = request.getParameter("cardID");
            if ((cardID != null) && (session.getAttribute("user") instanceof Card)) {
                Card card = (Card) session.getAttribute("user");
                cardID = card.getID();
                stat = card.getPeriod(startPeriod, endPeriod);
                try {
                    card.setLimits();
                } catch (SQLException exLimit) {
                    System.out.println("Нет данных по ограничениям" + exLimit);
                }
                request.setAttribute("user", card);
                request.setAttribute("role", "card");
            } else {
                cardID = "0";
                // A fresh Partner is built on each request and replaces any Card kept under
                // "user".
                Partner partner = new Partner((String) session.getAttribute("userID"));
                session.setAttribute("user", partner);
                stat = partner.getPeriod(startPeriod, endPeriod);
                try {
                    partner.setCredits();
                } catch (SQLException exLimit) {
                    System.out.println("Нет данных по ограничениям" + exLimit);
                }
                request.setAttribute("user", partner);
                request.setAttribute("role", "partner");
            }
        } else {
            Card card = (Card) session.getAttribute("user");
            stat = card.getPeriod(startPeriod, endPeriod);
            try {
                card.setLimits();
            } catch (SQLException exLimit) {
                System.out.println("Нет данных по ограничениям" + exLimit);
            }
            request.setAttribute("user", card);
            request.setAttribute("role", "card");
        }
        if (stat != null) {
            // The whole list goes to the session for export before paging, so the export is not
            // limited to the shown page.
            PreExport.putStatInSession(session, "Журнал операций за " + stringPeriod[1] + stringPeriod[0], stat);
            request.setAttribute("outputID", PreExport.getExportLink(getServletContext().getAttribute("export")));
            int pageNum;
            try {
                // A missing or non-numeric page parameter becomes 0.
                pageNum = Integer.parseInt(page);
            } catch (Exception E) {
                pageNum = 0;
            }
            pages = Web.getPages(stat, pageNum);
            request.setAttribute("total", stat.size());
            // Page numbers are 1-based, so page=3 selects index 2, while 0 and 1 both select the
            // first page; "total" keeps the full size.
            if (pages.size() > 0) {
                if (pageNum > 1) {
                    stat = pages.get(pageNum - 1).getPage();
                } else {
                    stat = pages.get(0).getPage();
                }
            }
        }
        // If the subject returned null, count is 0 and both stat and pages stay null for the JSP.
        request.setAttribute("count", stat == null ? 0 : stat.size());
        request.setAttribute("pages", pages);
        request.setAttribute("cardID", cardID);
        request.setAttribute("stat", stat);
        request.setAttribute("startDate", start);
        request.setAttribute("endDate", end);
        request.setAttribute("period", stringPeriod);
        // "period" carries the two-part label array, and "p" carries the raw code or null.
        request.setAttribute("p", period);
        getServletContext().getRequestDispatcher("/jsp/statistic.jsp").forward(request, response);
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }
}
