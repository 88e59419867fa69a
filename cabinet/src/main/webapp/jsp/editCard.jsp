<%@ include file="head.jspf" %>
<h1>Изменить карту ${user}</h1>
<form action="edit" method="post">
    <input type="hidden" name="actionID" value="${param.actionID}">
    <input type="hidden" name="card" value="${user.ID}">
    <p><label>Название <input name="cardName" value="${user.name}"></label></p>
    <p><label>Примечание <input name="remark" value="${user.remark}"></label></p>
    <p><button type="submit">Сохранить</button> <a href="viewInfo?cardID=${user.ID}">Отмена</a></p>
</form>
</body>
</html>
