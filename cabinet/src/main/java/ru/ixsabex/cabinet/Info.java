/*
 * Builds the account summary page from session state, for either a single card or an organisation.
 * An organisation session shows one of its cards when the request names one that passes the
 * ownership check, and otherwise shows the organisation itself. A card session always shows its
 * own card. The chosen object is stored as the session "user", which Frozen later reads.
 */
package ru.ixsabex.cabinet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ru.ixsabex.cabinet.data.Card;
import ru.ixsabex.cabinet.data.Partner;
import ru.ixsabex.cabinet.data.Tranzaction;
import ru.ixsabex.cabinet.func.User;

/**
 * Класс вывода общей информации по учетной записи
 * 
 */
public class Info extends HttpServlet {

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// Задаем кодировку для вывода данных
		response.setContentType("text/html;charset=utf-8");
		List<Tranzaction> stat = new ArrayList<>();

		// Получаем текущую сессию работы пользователя, если ее нет, то создаем
		// новую
		HttpSession session = request.getSession(true);

		request.setCharacterEncoding("utf-8");

		// The session must already hold userID and isPartner; a missing isPartner makes the
		// Boolean unboxing throw NullPointerException.
		String userID = (String) session.getAttribute("userID");
		String cardID = "0";

		// Проверяем на карте или на организации мы находимся
		if ((Boolean) session.getAttribute("isPartner")) {

			cardID = request.getParameter("cardID");
			// The card parameter is used only when User.hasCard accepts this userID and cardID
			// pair.
			if ((cardID != null) && User.hasCard(userID, cardID)) {

				Card user = new Card(cardID);
				// Получаем список операций по конкретной карте
				stat = user.getLast(Card.LAST_COUNT);
				try {
					// A failure to load limits is printed to standard output, and the page still
					// renders without them.
					user.setLimits();
				} catch (SQLException exLimit) {
					System.out.println("Нет данных по ограничениям" + exLimit);
				}

				request.setAttribute("user", user);
				// Storing the card here lets Frozen show this card instead of the organisation.
				session.setAttribute("user", user);
				request.setAttribute("role", "card");
			} else {
				// Zero tells the page that no card is selected, whether the parameter was missing
				// or rejected.
				cardID = "0";

				Partner user = new Partner(userID);
				stat = user.getLast(Partner.LAST_COUNT);
				try {
					user.setCredits();
				} catch (SQLException exLimit) {
					System.out.println("Нет данных по ограничениям" + exLimit);
				}

				request.setAttribute("user", user);
				session.setAttribute("user", user);
				request.setAttribute("role", "partner");
			}
		} else {
			Card user = new Card(userID);
			stat = user.getLast(Card.LAST_COUNT);
			try {
				user.setLimits();
			} catch (SQLException exLimit) {
				System.out.println("Нет данных по ограничениям" + exLimit);
			}
			request.setAttribute("user", user);
			request.setAttribute("role", "card");
			session.setAttribute("user", user);
		}

		request.setAttribute("count", stat.size());
		request.setAttribute("cardID", cardID);
		request.setAttribute("stat", stat);

		getServletContext().getRequestDispatcher("/jsp/user.jsp").forward(
				request, response);

	}
}
