<%@ include file="head.jspf" %>
<h1>Вход в личный кабинет</h1>
<c:if test="${not empty err}"><p>${err}</p></c:if>
<form action="logOn" method="post">
    <p><label>Код карты, ИНН или номер телефона <input name="login"></label></p>
    <p><label>Пароль <input type="password" name="pass"></label></p>
    <p><label><input type="checkbox" name="org"> Организация</label>
       <label><input type="checkbox" name="type" value="phone"> Вход по номеру телефона</label></p>
    <p><button type="submit">Войти</button></p>
</form>
<h2>Вход по номеру карты TopDon</h2>
<form action="topdonLogOn" method="get">
    <p><label>Номер карты <input name="login"></label> <label>Пароль <input type="password" name="pass"></label>
       <button type="submit">Войти</button></p>
</form>
</body>
</html>
