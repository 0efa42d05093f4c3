/*
 * Stores anticheat violation records in the search_vl SQL table and reads them back through the
 * SQLDatabase given to the constructor. Each blocking method builds an SQL string, escaping text
 * values with escape, and runs it through database.update or database.query. Each async method
 * hands the same work to the inherited pool inside an Acceptor built around the caller's consumer.
 * createLogTable has to have run before the other methods can find the table.
 */
package me.jumper251.search.database;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.database.utils.DatabaseService;
import me.jumper251.search.database.utils.Result;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.ViolationInfo;
import me.jumper251.search.player.ViolationLog;
import me.jumper251.search.utils.Acceptor;
import me.jumper251.search.utils.Consumer;
import me.jumper251.search.utils.LogUtils;

public class SQLService extends DatabaseService {

	private SQLDatabase database;

	public SQLService(SQLDatabase database) {
		this.database = database;
	}
	
	// Escapes backslashes and quotes for use inside a quoted SQL string literal
	private static String escape(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	@Override
	public void createLogTable() {
		// IF NOT EXISTS lets this run on every start without failing once the table exists; id is
		// generated by the database, and getLastID relies on it.
		database.update("CREATE TABLE IF NOT EXISTS search_vl "
				+ "(id INT AUTO_INCREMENT PRIMARY KEY, "
				+ "name VARCHAR(30), "
				+ "hacktype VARCHAR(100), "
				+ "strikes INT(255), "
				+ "vll DOUBLE, "
				+ "avg_ping INT(255), "
				+ "avg_tps DOUBLE, "
				+ "date TIMESTAMP)");
	}
	
	@Override
	public void logAdd(String name, String hacktype, int strikes, double vll, int avgPing, double avgTps) {
		// Only the six measurement columns are written, so id and date are filled by the table
		// itself; numbers are sent as quoted literals, like text.
		database.update("INSERT INTO search_vl (name,hacktype,strikes,vll,avg_ping,avg_tps)" + " VALUES ('" + escape(name) + "','" + escape(hacktype) + "','"
				+ strikes + "','" + vll + "','" + avgPing + "','" + avgTps + "')");
	}
	
	@Override
	public int getLastID(String name) {
		// Stays -1 when the name has no rows or the query throws; for a name with rows 3 and 7,
		// ORDER BY id DESC LIMIT 1 yields 7.
		int lastId = -1;

		try {
			ResultSet rs = database.query("SELECT id FROM search_vl WHERE name='" + escape(name) + "' ORDER BY id DESC LIMIT 1");
			while (rs.next()) {
				lastId = rs.getInt(1);
			}
			return lastId;
		} catch (Exception err) {
			System.err.println(err);
		}
		return lastId;
	}
	

	@Override
	public void getLastIDAsync(final String name, final Consumer<Integer> consumer) {
		pool.execute(new Acceptor<Integer>(consumer) {

			@Override
			public Integer getValue() {
				return getLastID(name);
			}
		});
	}

	@Override
	public ViolationLog getViolationLog(final int id) {
		// Remains null when no row has this id or the query fails.
		ViolationLog log = null;
		
		try {

			ResultSet rs = database.query("SELECT * FROM search_vl WHERE id='" + id + "'");
			while (rs.next()) {
				String name = rs.getString("name");
				String hacktype = rs.getString("hacktype");
				int strikes = rs.getInt("strikes");
				double vll = rs.getDouble("vll");
				int avgPing = rs.getInt("avg_ping");
				double avgTps = rs.getDouble("avg_tps");
				Timestamp date = rs.getTimestamp("date");
				
				// ModuleType.valueOf throws for a hacktype that names no constant, and the catch
				// below then returns log as it stood.
				log = new ViolationLog(id, name, ModuleType.valueOf(hacktype), strikes, vll, avgPing, avgTps, date);
			}
			return log;
		} catch (Exception err) {
			System.err.println(err);
		}
		return log;
	}

	@Override
	public void getViolationLogAsync(final int id, final Consumer<ViolationLog> consumer) {
		pool.execute(new Acceptor<ViolationLog>(consumer) {

			@Override
			public ViolationLog getValue() {
				return getViolationLog(id);
			}
		});
	}
	
	@Override
	public void addAsyncLog(final String name, final String hacktype, final int strikes, final double vll, final int avgPing,
			final double avgTps, Consumer<Result> consumer) {
		pool.execute(new Acceptor<Result>(consumer) {

			@Override
			public Result getValue() {
				// An exception from logAdd is printed and reaches the consumer as FAILURE rather
				// than escaping the pool task.
				try {
					logAdd(name, hacktype, strikes, vll, avgPing, avgTps);
					return Result.SUCCESS;
				} catch (Exception e) {
					e.printStackTrace();
					return Result.FAILURE;
				}
			}
		});
	}
	
	
	@Override
	public void addAsyncLog(final PlayerData pd, final ModuleType type) {
		final ViolationInfo vli = pd.getViolationInfo();
		
		// The strike count, highest level and averages are read on the calling thread before the
		// task is queued; a failure is only logged.
		addAsyncLog(pd.getName(), type.toString(), vli.getStrikes(type), vli.getHighest(type),
				vli.getAveragePing(type), vli.getAverageTps(type), new Consumer<Result>() {

					@Override
					public void accept(Result result) {
						if (result == Result.FAILURE) {
							LogUtils.log("Error while adding ViolationLog");
						}
					}
				});
	}

	@Override
	public void addAsyncLogGetID(final PlayerData pd, final ModuleType type, Consumer<Integer> consumer) {
		final ViolationInfo vli = pd.getViolationInfo();
		
		pool.execute(new Acceptor<Integer>(consumer) {

			@Override
			public Integer getValue() {
					// Insert and id lookup run in order inside one pool task, so getLastID runs
					// after the new row is written; the values are read on the pool thread.
					logAdd(pd.getName(), type.toString(), vli.getStrikes(type), vli.getHighest(type),
							vli.getAveragePing(type), vli.getAverageTps(type));
					return getLastID(pd.getName());
			}
		});
	}
	

	@Override
	public List<ViolationLog> logGetAllByName(String name) {
		List<ViolationLog> logs = new ArrayList<>();
		try {

			// Returns at most the 50 newest rows by date; if a later row fails to map, the rows
			// already added are still returned.
			ResultSet rs = database.query("SELECT * FROM search_vl WHERE name='" + escape(name) + "' ORDER BY date DESC LIMIT 50");

			while (rs.next()) {
				int id = rs.getInt("id");
				String vlName = rs.getString("name");
				String hacktype = rs.getString("hacktype");
				int strikes = rs.getInt("strikes");
				double vll = rs.getDouble("vll");
				int avgPing = rs.getInt("avg_ping");
				double avgTps = rs.getDouble("avg_tps");
				Timestamp date = rs.getTimestamp("date");
				
				ViolationLog pl = new ViolationLog(id, vlName, ModuleType.valueOf(hacktype), strikes, vll, avgPing, avgTps, date);
				logs.add(pl);
			}
			return logs;
		} catch (Exception err) {
			System.err.println(err);
		}
		return logs;
	}

	@Override
	public void getPlayerLogs(final String name, Consumer<List<ViolationLog>> consumer) {
		pool.execute(new Acceptor<List<ViolationLog>>(consumer) {

			@Override
			public List<ViolationLog> getValue() {
				return logGetAllByName(name);
			}
		});
	}



}
