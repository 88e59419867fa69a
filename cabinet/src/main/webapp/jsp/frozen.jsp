<%@ include file="head.jspf" %>
<%@ include file="menu.jspf" %>
<h2>Заблокированные средства (${count})</h2>
<%@ include file="export.jspf" %>
<c:set var="ops" value="${locked}"/>
<%@ include file="operations.jspf" %>
</body>
</html>
