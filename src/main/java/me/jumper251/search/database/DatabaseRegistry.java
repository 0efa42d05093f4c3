package me.jumper251.search.database;

/**
 * Holds the database in use: the one registered last.
 */
public class DatabaseRegistry {

	private static SQLDatabase database;

	public static void registerDatabase(SQLDatabase db) {
		// A later call replaces the earlier database; the field is null until the first call.
		database = db;
	}

	public static SQLDatabase getDatabase() {
		return database;
	}

}
