<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="e" uri="http://www.velnelix.com.cn/easy" %>
<!DOCTYPE html>
<html>
<head>
	<title><e:message key="title"/></title>
	<e:baseScript/>
	<e:service/>
</head>
<body>
	<h1><e:message key="title"/> (${sessionScope.user})</h1>
	<e:queryForList var="u" sql="user.list" pageSize="3"/>
	<e:table items="${u.list}" var="row" border="1">
		<e:td title="Id">${row.id}</e:td>
		<e:td title="Name">${row.name}</e:td>
		<e:td title="Age">${row.age}</e:td>
	</e:table>
	<e:pageController queryObject="${u}" action="/users.do"/>
	<p>
		<button id="greet">Greet</button> <span id="answer"></span>
	</p>
	<script type="text/javascript">
		$("#greet").click(function() {
			cn.com.velnelix.example.ExampleService.greet("${sessionScope.user}", function(data, exception) {
				$("#answer").text(exception ? exception : data);
			});
		});
	</script>
</body>
</html>
