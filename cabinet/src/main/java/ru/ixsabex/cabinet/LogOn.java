/*
 * Authenticates a cabinet user from the login form, where the login is a partner INN, a card code
 * or a phone number, chosen by the "org" and "type" flags. A phone number is resolved to a partner
 * or card ID through Authorization, and the login is rewritten to that account's INN or card code
 * before the password hash is checked. A matching hash puts isPartner, userID and, except for card
 * logins by phone, the user object into the session. A card login by phone gets a six-digit SMS
 * code and continues at smsCode.jsp, and every failure forwards back to login.jsp with an "err"
 * message.
 */
package ru.ixsabex.cabinet;

import java.io.IOException;
import java.security.SecureRandom;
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
import ru.ixsabex.cabinet.sms.Notify;

public class LogOn extends HttpServlet {

    private final static Logger log = Logger.getLogger(LogOn.class.getName());

    /**
     * The same text is shown for a wrong password and for any lookup failure caught by the inner
     * handler.
     */
    public static final String AUTH_ERR = "Неверные данные учетной записи";
    /**
     * Completed with the name of the empty field, e.g. "Не указан ИНН".
     */
    public static final String LOGIN_ERR = "Не указан ";
    public static final String PARAM_ERR = "Не удалось получить данные авторизации";
    public static final String BLOCK_ERR = "Учетная запись заблокирована";

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET takes the same path as POST, so the login parameters may also arrive in a query
        // string.
        doPost(request, response);
    }


    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Boolean isOrg = false;
        Boolean isPhone = false;
        response.setContentType("text/html;charset=utf-8");
        HttpSession session = request.getSession(true);
        request.setCharacterEncoding("utf-8");
        String ip = request.getRemoteAddr();
        String attempInfo = "Access attempt from address " + ip;
        try {
            String login = request.getParameter("login");
            String pass = request.getParameter("pass");
            try {
                // When "org" is absent, getParameter returns null and equals throws; the catch
                // turns that into false, so only the exact value "on" selects a partner login.
                isOrg = request.getParameter("org").equals("on");
            } catch (Exception E) {
                isOrg = false;
            }
            request.setAttribute("isPartner", isOrg);
            try {
                // As with "org", only the exact value "phone" selects a phone login, and an absent
                // parameter means false.
                isPhone = request.getParameter("type").equals("phone");
            } catch (Exception E) {
                isPhone = false;
            }
            request.setAttribute("byPhone", isPhone);
            String authInfo = "Autorization user \"" + login + "\" from address " + ip + "\" - ";
            // An absent "login" parameter throws here and lands in the outer catch with PARAM_ERR,
            // while an empty one takes the else branch that names the missing field.
            if (!login.equals("")) {
                try {
                    String userID = login;
                    if (isPhone) {
                        // A phone number may belong to a partner or to a card; partner is checked first
                        try {
                            userID = Authorization.getPartnerIDbyPhone(login);
                            if (userID != null) {
                                isOrg = true;
                            } else {
                                userID = Authorization.getCardIDbyPhone(login);
                                if (userID == null) {
                                    throw new Exception("Result is Null.");
                                }
                            }
                        } catch (Exception e) {
                            // Any lookup failure, including a null from both lookups, is rethrown
                            // with the phone number in its message; the inner catch logs it and
                            // shows AUTH_ERR.
                            throw new Exception("Incorrect phone number \"" + login +"\" >>> " + e);
                        }
                    // The phone number is replaced by the account's INN or card code, so the hash
                    // below is computed from the same login that an INN or card-code login would
                    // use.
                    if (isOrg) {
                        login = new Partner(userID).getInn();
                    } else {
                        login = new Card(userID).getCode();
                    }
                    } else {
                        if (isOrg) {
                            userID = Authorization.getPartnerIDbyInn(login);
                        } else {
                            userID = Authorization.getCardIDbyCode(login);
                        }
                    }

                    String passHash = Authorization.getPass(userID, isOrg);
                    if (!passHash.equals("")) {
                        // getSourceHash combines the canonical login with the typed password,
                        // getHash hashes that, and only an exact string match with the stored
                        // value counts.
                        if (Secure.getHash(Secure.getSourceHash(login, pass)).equals(passHash)) {
                            // The session ID changes before any identity attribute is stored, so
                            // the ID the browser held before login does not carry the
                            // authenticated session.
                            request.changeSessionId();
                            session.setAttribute("isPartner", isOrg);
                            session.setAttribute("userID", userID);
                            log.info(authInfo + "suchessfull!");
                            if (isOrg) {
                                session.setAttribute("user", new Partner(userID));
                            } else if (isPhone) {
                                // Вход по телефону: карта попадет в сессию только после ввода кода из SMS (ConfirmLogin)
                                String code = String.format("%06d", new SecureRandom().nextInt(1000000));
                                // Clears any user object left in this session, so nothing counts
                                // as logged in until the code is confirmed.
                                session.removeAttribute("user");
                                // nextInt(1000000) gives 0 to 999999, and %06d pads it; for
                                // example, 4271 becomes "004271".
                                session.setAttribute("SMSCode", code);
                                // The raw request parameter is used because login now holds the
                                // card code, not the phone number.
                                Notify.login(request.getParameter("login"), code);
                            } else {
                                session.setAttribute("user", new Card(userID));
                            }
                            // The counter is keyed by the canonical login; setCountAccess on the
                            // wrong-password path adds to the same key, and its returned text is
                            // appended to AUTH_ERR.
                            Authorization.resetCountAccess(login, getServletContext());
                            // A partner found by phone skips the SMS step and is redirected like
                            // any other successful login.
                            if (isPhone && !isOrg) {
                                getServletContext().getRequestDispatcher("/jsp/smsCode.jsp").forward(request, response);
                            } else {
                                response.sendRedirect("");
                            }
                        } else {
                            log.log(Level.WARNING, authInfo + "failed. Incorrect password!");
                            request.setAttribute("err", AUTH_ERR + Authorization.setCountAccess(login, getServletContext()));
                            getServletContext().getRequestDispatcher("/jsp/login.jsp").forward(request, response);
                        }
                    } else {
                        // No password set yet: the user must choose one
                        request.changeSessionId();
                        session.setAttribute("isPartner", isOrg);
                        session.setAttribute("userID", userID);
                        log.info(authInfo + "suchessfull! Password is empty...");
                        response.sendRedirect("changePass");
                    }
                } catch (Exception exAuth) {
                    // Unknown INNs, card codes or phones and any other exception from the lookups
                    // end here, and the attempt counter is not changed on this path.
                    log.log(Level.SEVERE, attempInfo + " failed. " + exAuth.getMessage());
                    request.setAttribute("err", AUTH_ERR);
                    getServletContext().getRequestDispatcher("/jsp/login.jsp").forward(request, response);
                }
            } else {
                String loginName;
                if (isPhone) {
                    log.log(Level.WARNING, attempInfo + " failed. PhoneNumber is empty!");
                    loginName = "номер телефона";
                } else {
                    if (isOrg) {
                        log.log(Level.WARNING, attempInfo + " failed. INN is empty!");
                        loginName = "ИНН";
                    } else {
                        log.log(Level.WARNING, attempInfo + " failed. Cardcode is empty!");
                        loginName = "код карты";
                    }
                }
                request.setAttribute("err", LOGIN_ERR + loginName);
                getServletContext().getRequestDispatcher("/jsp/login.jsp").forward(request, response);
            }
        } catch (Exception exParam) {
            // Reached mainly when "login" is absent; the user still gets login.jsp, this time with
            // PARAM_ERR.
            log.log(Level.SEVERE, attempInfo + " failed. Invalid parametrs: " + exParam);
            request.setAttribute("err", PARAM_ERR);
            getServletContext().getRequestDispatcher("/jsp/login.jsp").forward(request, response);
        }
    }
}
