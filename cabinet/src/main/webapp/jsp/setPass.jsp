<%@ include file="head.jspf" %>
<h1>Установка пароля</h1>
<c:if test="${err == 1}"><p>Пароль должен быть не короче ${len} символов.</p></c:if>
<c:if test="${err == 2}"><p>Пароли не совпадают.</p></c:if>
<form action="setPass" method="post">
    <p><label>Новый пароль (не короче ${len} символов) <input type="password" name="newPass"></label></p>
    <p><label>Повторите пароль <input type="password" name="apprPass"></label></p>
    <p><button type="submit">Сохранить</button></p>
</form>
</body>
</html>
