/*
 * Builds the shared H2 database lazily on the first call and keeps it in a static field, so every
 * test class sees the same tables and rows. useInContext then puts it into EasyContext, wrapped in
 * an EasyDataSource given h2, without replacing anything already set.
 */
package cn.com.velnelix;

import cn.com.velnelix.core.EasyContext;
import cn.com.velnelix.core.conf.EasyConfiguration;
import cn.com.velnelix.core.sql.EasyDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * One H2 database in memory for the whole test run, with a users table of five rows.
 */
public abstract class TestDatabase {

	private static DataSource dataSource;

	/**
	 * Synchronized so that two threads asking first cannot both create the tables, since a second
	 * create table users would fail.
	 */
	public static synchronized DataSource dataSource() throws SQLException {
		if (dataSource == null) {
			JdbcDataSource h2 = new JdbcDataSource();
			// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the set-up connection
			// closes, until the JVM exits.
			h2.setURL("jdbc:h2:mem:easy;DB_CLOSE_DELAY=-1");
			try (Connection conn = h2.getConnection(); Statement st = conn.createStatement()) {
				st.execute("create table users(id int primary key, name varchar(50), age int)");
				st.execute("insert into users values (1,'tom',20),(2,'ann',30),(3,'bob',40),(4,'eve',50),(5,'max',60)");
				// logs starts empty and is shared by every test that writes to it.
				st.execute("create table logs(msg varchar(50))");
			}
			dataSource = h2;
		}
		return dataSource;
	}

	/**
	 * Settings and the data source in EasyContext, as start-up leaves them.
	 */
	public static void useInContext() throws SQLException {
		EasyContext context = EasyContext.getContext();
		if (context.getConfiguration() == null) {
			context.setConfiguration(new EasyConfiguration());
		}
		// Only unset parts are filled, so a context the servlet already set up keeps its own data
		// source.
		if (context.getDataSource() == null) {
			context.setDataSource(new EasyDataSource("h2", dataSource()));
		}
	}
}
