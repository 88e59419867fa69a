<%@ include file="head.jspf" %>
<%@ include file="menu.jspf" %>
<h2>Карты организации</h2>
<ul>
    <c:forEach var="card" items="${cards}">
        <li><a href="viewInfo?cardID=${card.cardID}">${card.name}</a>${card.enabled == '1' ? '' : ' (блокирована)'}</li>
    </c:forEach>
</ul>
</body>
</html>
