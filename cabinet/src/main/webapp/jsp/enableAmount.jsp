<%@ include file="head.jspf" %>
<h1>Включить кошелек ${amount} карты ${user}</h1>
<form action="edit" method="post">
    <input type="hidden" name="actionID" value="${param.actionID}">
    <input type="hidden" name="card" value="${user.ID}">
    <input type="hidden" name="amountID" value="${ID}">
    <p><button type="submit">Сохранить</button> <a href="viewSetting?cardID=${user.ID}">Отмена</a></p>
</form>
</body>
</html>
