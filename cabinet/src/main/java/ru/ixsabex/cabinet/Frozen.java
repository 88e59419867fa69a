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
import ru.ixsabex.cabinet.data.Partner;
import ru.ixsabex.cabinet.data.Tranzaction;
import ru.ixsabex.cabinet.func.PreExport;

/**
 * Класс вывода информации по заблокированным средствам
 */
public class Frozen extends HttpServlet {

	/**
	 * Обработка запроса - страница вывода заблокированных сумм
	 * 
	 * @param request
	 *            Запрос с данными
	 * @param response
	 *            [HttpServletResponse]
	 * @throws ServletException
	 *             Исключение сервлета
	 * @throws IOException
	 *             Исключение ввода-вывода
	 * 
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// Получаем текущую сессию работы пользователя
		HttpSession session = request.getSession(true);

		request.setCharacterEncoding("utf-8");

		// "0" marks the organisation-wide view for the page.
		String cardID = "0";
		List<Tranzaction> lock;

		// Если текущий пользователь организация
		// то смотрим для какой карты показываем операции
		if ((Boolean) session.getAttribute("isPartner")) {

			// The parameter does not choose the card. The card is the one selected in the session
			// "user", as Info stores it, and the page gets its ID; with no card selected the
			// organisation is shown.
			cardID = request.getParameter("cardID");
			if ((cardID != null) && (session.getAttribute("user") instanceof Card)) {

				Card user = ((Card) session.getAttribute("user"));
				cardID = user.getID();
				// Получаем блокировки по текущей карте
				lock = user.getLocks();

				try {
					user.setLimits();
				} catch (SQLException exLimit) {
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

				// Получаем блокировки по карте организации
				lock = partner.getLocks();

				request.setAttribute("user", partner);
				request.setAttribute("role", "partner");
			}
		} else {
			// Card accounts always have a Card as the session "user", set by Info or ConfirmLogin.
			Card user = ((Card) session.getAttribute("user"));

			// Получаем блокировки по карте
			lock = user.getLocks();

			try {
				user.setLimits();
			} catch (SQLException exLimit) {
				System.out.println("Нет данных по ограничениям" + exLimit);
			}

			request.setAttribute("user", user);
			request.setAttribute("role", "card");
		}

		// The same list is kept in the session under this title for export.
		PreExport.putStatInSession(session, "Заблокированные средства", lock);

		// The "export" attribute exists only when Init found the licence; otherwise null is
		// passed.
		request.setAttribute("outputID", PreExport.getExportLink(getServletContext().getAttribute("export")));

		request.setAttribute("count", lock.size());
		request.setAttribute("cardID", cardID);

		request.setAttribute("locked", lock);

		getServletContext().getRequestDispatcher("/jsp/frozen.jsp").forward(
				request, response);

	}
}
