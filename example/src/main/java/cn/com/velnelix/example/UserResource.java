/*
 * Exposes users as RESTful resources: GET /user/{id} returns one row as a map, and POST /user
 * inserts a user and reports how many rows were added. Both run named statements looked up through
 * runner.sql and bind their values by name from a parameter map.
 */
package cn.com.velnelix.example;

import cn.com.velnelix.annotation.GET;
import cn.com.velnelix.annotation.POST;
import cn.com.velnelix.annotation.RESTful;
import cn.com.velnelix.core.sql.SqlRunner;
import cn.com.velnelix.restful.data.RESTString;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

@RESTful
public class UserResource {

	private SqlRunner runner;

	@GET("/user/{id}")
	public Map<?, ?> get(int id) throws SQLException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", id);
		return runner.queryForMap(runner.sql("user.byId"), parameters);
	}

	@POST("/user")
	public RESTString add(String name, int age) throws SQLException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("name", name);
		parameters.put("age", age);
		return new RESTString("added " + runner.execute(runner.sql("user.add"), parameters) + " user");
	}
}
