<%@ include file="head.jspf" %>
<c:choose>
<c:when test="${error == 'noerror'}">
    <h1>${user}</h1>
    <h2>${titleExport}</h2>
    <p>Всего операций: ${total}</p>
    <c:set var="ops" value="${stat}"/>
    <%@ include file="operations.jspf" %>
</c:when>
<c:otherwise><p>${error}</p></c:otherwise>
</c:choose>
</body>
</html>
