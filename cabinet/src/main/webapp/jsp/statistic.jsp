<%@ include file="head.jspf" %>
<%@ include file="menu.jspf" %>
<h2>Журнал операций<c:if test="${not empty p}"> за ${period[1]}${period[0]}</c:if></h2>
<form action="viewStat" method="post">
    <c:if test="${not empty q}"><input type="hidden" name="cardID" value="${user.ID}"></c:if>
    <select name="period">
        <option value="1"${p == '1' ? ' selected' : ''}>День</option>
        <option value="2"${p == '2' ? ' selected' : ''}>Неделя</option>
        <option value="3"${p == '3' ? ' selected' : ''}>Месяц</option>
        <option value="0"${p == '0' ? ' selected' : ''}>Период</option>
    </select>
    с <input type="datetime-local" name="start" value="${startDate}">
    по <input type="datetime-local" name="end" value="${endDate}">
    <button type="submit">Показать</button>
</form>
<p>Всего операций: ${total}</p>
<%@ include file="export.jspf" %>
<c:set var="ops" value="${stat}"/>
<%@ include file="operations.jspf" %>
<c:if test="${not empty pages}">
<p>Страницы:
    <c:forEach var="pg" items="${pages}">
        <a href="viewStat?page=${pg.pageNum}${not empty q ? '&amp;cardID='+=user.ID : ''}" ${pg.css}>${pg.pageNum}</a>
    </c:forEach>
</p>
</c:if>
</body>
</html>
