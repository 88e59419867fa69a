<%@ include file="head.jspf" %>
<h1>Вход в личный кабинет</h1>
<form action="confirmLogin" method="post">
    <p><label>Код из SMS <input name="SMScode"></label> <button type="submit">Войти</button></p>
</form>
</body>
</html>
