<%@ include file="head.jspf" %>
<%@ include file="menu.jspf" %>
<%@ include file="account.jspf" %>
<h2>Последние операции (${count})</h2>
<c:set var="ops" value="${stat}"/>
<%@ include file="operations.jspf" %>
</body>
</html>
