package ru.ixsabex.cabinet.topdon;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Вход по номеру карты TopDon: номер карты преобразуется в код карты из БД системы.
 */

public class LogOn extends HttpServlet {
  protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    response.sendRedirect("logOn?login="
        + URLEncoder.encode(String.valueOf(Card.getCodebyNum(request.getParameter("login"))), "UTF-8")
        + "&pass=" + URLEncoder.encode(String.valueOf(request.getParameter("pass")), "UTF-8"));
  }
}
