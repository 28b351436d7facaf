/*
 * Builds a greeting for the given name that includes the number of rows in the users table, read
 * from the column labelled c.
 */
package cn.com.velnelix.example;

import cn.com.velnelix.annotation.Service;
import cn.com.velnelix.core.sql.SqlRunner;

import java.sql.SQLException;

/**
 * 页面通过生成的JavaScript调用：cn.com.velnelix.example.ExampleService.greet(name, callback)
 */
@Service
public class ExampleService {

	private SqlRunner runner;

	public String greet(String name) throws SQLException {
		return "Hello " + name + ", there are " + runner.queryForMap("select count(*) c from users").get("c") + " users.";
	}
}
