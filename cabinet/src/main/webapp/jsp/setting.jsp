<%@ include file="head.jspf" %>
<%@ include file="menu.jspf" %>
<h2>Настройки</h2>
<%@ include file="account.jspf" %>
</body>
</html>
