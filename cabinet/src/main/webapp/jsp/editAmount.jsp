<%@ include file="head.jspf" %>
<h1>Изменить лимит кошелька ${amount} карты ${user}</h1>
<form action="edit" method="post">
    <input type="hidden" name="actionID" value="${param.actionID}">
    <input type="hidden" name="card" value="${user.ID}">
    <input type="hidden" name="amountID" value="${ID}">
    <p><label>Тип ограничения <input name="limitType"></label> <label>Лимит <input name="size"></label>
       <label>Период <input name="period"></label> <label>Начало периода <input name="startPeriod"></label></p>
    <p><button type="submit">Сохранить</button> <a href="viewSetting?cardID=${user.ID}">Отмена</a></p>
</form>
</body>
</html>
