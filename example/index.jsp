<%-- Example page: plays the host application's part for the checkbox column --%>
<%@ page import="java.util.*" contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://stubs/valuelist" prefix="vlh" %>
<%@ taglib uri="http://justicia.gencat.cat/otj/vlh" prefix="otj" %>
<%
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	for (int i = 1; i <= 7; i++) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("id", i);
		item.put("name", "Element " + i);
		items.add(item);
	}
	int pageNumber = request.getParameter("page") == null ? 1 : Integer.parseInt(request.getParameter("page"));
	request.setAttribute("items", items.subList((pageNumber - 1) * 3, Math.min(pageNumber * 3, items.size())));
%>
<html>
<head><script src="webjars/prototype/1.7.3.0/prototype.js"></script></head>
<body>
<form id="llistaForm" method="post">
	<vlh:root id="llista" value="items">
		<vlh:row bean="item">
			<otj:columnCheckBox name="ids" property="id" titleKey="llista.seleccio" toolTipKey="llista.seleccioTotes"
				displayAllRowsCheck="true" multipage="true" idForm="llistaForm" vlhpagingId="llista"/>
			<td>${item.name}</td>
		</vlh:row>
		<tr><td><a href="?page=1">1</a> <a href="?page=2">2</a> <a href="?page=3">3</a></td></tr>
	</vlh:root>
	<input type="submit" value="Envia"/>
</form>
<p>ids: <%= Arrays.toString(request.getParameterValues("ids")) %></p>
</body>
</html>
