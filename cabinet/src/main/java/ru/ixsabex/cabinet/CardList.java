package ru.ixsabex.cabinet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ru.ixsabex.cabinet.data.LinkToCard;
import ru.ixsabex.cabinet.data.Partner;

/**
 * Класс вывода списка карт для учетной записи организации
 */
public class CardList extends HttpServlet {

	/**
	 * Страница вывода списка карт для учетной записи организации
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

		response.setContentType("text/html;charset=utf-8");

		// Получаем текущую сессию работы пользователя, если ее нет, то создаем
		// новую
		HttpSession session = request.getSession(true);

		request.setCharacterEncoding("utf-8");

		// Получаем код пользователя и выбранной карты
		String userID = (String) session.getAttribute("userID");
		String cardID = request.getParameter("cardID");
		// "0" is the same value Frozen and Info use for the organisation-wide view.
		if (cardID == null)
			cardID = "0";

		// The isPartner cast below throws NullPointerException when the session lacks the
		// attribute, as in a session newly created above.
		Partner user;
		List<LinkToCard> cards;

		// Если учетная запись организации то показываем ее данные
		if ((Boolean) session.getAttribute("isPartner")) {

			// Создаем учетную запись организации
			user = new Partner(userID);

			// Получаем данные по картам
			cards = user.getCards();

			try {
				// Missing credit data is only logged; the page is still rendered.
				user.setCredits();
			} catch (SQLException exLimit) {
				System.out.println("Нет данных по ограничениям" + exLimit);
			}

			request.setAttribute("user", user);
			request.setAttribute("cards", cards);
			request.setAttribute("role", "partner");
			// With this Partner in the session, Frozen, Stat and Setting show the organisation.
			session.setAttribute("user", user);

			request.setAttribute("cardID", cardID);
			getServletContext().getRequestDispatcher("/jsp/cards.jsp").forward(
					request, response);
		} else {
			// Card accounts have no card list and are sent to their own info page.
			response.sendRedirect("viewInfo");
		}

	}

}
