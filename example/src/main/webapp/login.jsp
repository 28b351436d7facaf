<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="e" uri="http://www.velnelix.com.cn/easy" %>
<!DOCTYPE html>
<html>
<head><title><e:message key="title"/></title></head>
<body>
	<h1><e:message key="greeting"/></h1>
	<form action="<e:url value="login.do"/>" method="post">
		<input name="name" placeholder="name"/> <button type="submit">Log in</button>
	</form>
</body>
</html>
