package me.jumper251.search.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import me.jumper251.search.SEARCH;
import me.jumper251.search.database.utils.AutoReconnector;
import me.jumper251.search.utils.LogUtils;

/**
 * A JDBC link to the MySQL database of mysql.yml. A failed connection is logged and tried again
 * before the next statement; while it fails, statements fail (update logs, query throws) without
 * stopping the plug-in.
 */
public class SQLDatabase {

	private String host, database, username, password;
	private Connection connection;
	private SQLService service;

	public SQLDatabase(String host, String database, String username, String password) {
		this.host = host;
		this.database = database;
		this.username = username;
		this.password = password;
		this.service = new SQLService(this);
		// A failed connect leaves connection null, and statement() tries again.
		connect();
		// Keeps the link alive with a statement every minute.
		new AutoReconnector(SEARCH.getInstance());
	}

	private void connect() {
		try {
			Class.forName("com.mysql.jdbc.Driver");
			// host goes straight into the URL, so it may carry a port as host:port.
			connection = DriverManager.getConnection("jdbc:mysql://" + host + "/" + database, username, password);
			LogUtils.log("Connected to MySQL database " + database);
		} catch (Exception e) {
			LogUtils.log("Could not connect to MySQL: " + e.getMessage());
		}
	}

	public void update(String sql) {
		try (Statement st = statement()) {
			st.executeUpdate(sql);
		} catch (Exception e) {
			LogUtils.log("MySQL update failed: " + e);
		}
	}

	/**
	 * The rows are copied out, so the statement is closed here and callers need close nothing.
	 */
	public ResultSet query(String sql) throws Exception {
		try (Statement st = statement()) {
			CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
			// Filled before the try closes the statement, which also closes its ResultSet.
			rows.populate(st.executeQuery(sql));
			return rows;
		}
	}

	// Opens the link again when it was closed or broken (the database restarted, the server dropped it).
	private synchronized Statement statement() throws SQLException {
		// isValid waits at most 2 seconds for the server; synchronized keeps two threads from
		// reconnecting at once.
		if (connection == null || !connection.isValid(2)) connect();
		// connect logs instead of throwing, so a null connection is the only sign that it failed.
		if (connection == null) throw new SQLException("not connected");
		return connection.createStatement();
	}

	public SQLService getService() {
		return service;
	}

	public String getDatabase() {
		return database;
	}

}
