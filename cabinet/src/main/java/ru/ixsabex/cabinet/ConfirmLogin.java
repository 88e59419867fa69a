package ru.ixsabex.cabinet;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ru.ixsabex.cabinet.data.Card;

/**
 * Класс проверки кода, введенного при авторизации
 */
public class ConfirmLogin extends HttpServlet {

	// Объект для протоколирования
	private static final Logger log = Logger.getLogger(ConfirmLogin.class
			.getName());

	public static final String AUTH_ERR = "Неверные данные учетной записи";
	public static final String LOGIN_ERR = "Не указан ";
	public static final String PARAM_ERR = "Не удалось получить данные авторизации";
	public static final String BLOCK_ERR = "Учетная запись заблокирована";

	/**
	 * Страница проверки правильности введенного кода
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

		// GET is handled exactly like POST, so the code may arrive by link or by form.
		doPost(request, response);
	}

	/**
	 * Страница проверки правильности введенного кода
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
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		response.setContentType("text/html;charset=utf-8");

		// Получаем текущую сессию работы пользователя, если ее нет, то создаем
		// новую
		HttpSession session = request.getSession(true);

		request.setCharacterEncoding("utf-8");

		// The request parameter is "SMScode" while the session attribute is "SMSCode". The match
		// is exact and case-sensitive, and it requires a code in the session. A code is good for
		// one attempt only.
		String SMSCode = (String) session.getAttribute("SMSCode");
		session.removeAttribute("SMSCode");
		if (SMSCode != null
				&& SMSCode.equals(request.getParameter("SMScode"))) {
			// The Card is put in the session only on a match.
			session.setAttribute("user", new Card(
					(String) session.getAttribute("userID")));
		}

		// Redirects to the current directory in both cases; a wrong code gives no message here.
		response.sendRedirect("");

	}

}
