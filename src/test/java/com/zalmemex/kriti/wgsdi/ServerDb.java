package com.zalmemex.kriti.wgsdi;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The stand-in web service's PostgreSQL database (stubs/start.sh), for tests to reset and read.
 */
public final class ServerDb {

    private ServerDb() {
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/kriti?stringtype=unspecified", "kriti", "kriti");
    }

    /** Empties what the app writes, keeps the seeded organisation and forms. */
    public static void reset() {
        execute("TRUNCATE users, device, mobile_log, \"1_site_survey\", \"2_water_point\" RESTART IDENTITY;"
                + "UPDATE organization SET status = true");
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    /** Runs the SQL with its values bound to its ? in order. */
    public static void execute(String sql, Object... params) {
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, params)) {
            statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first column of the first row, as text; null when there is no row. */
    public static String value(String sql, Object... params) {
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, params);
             ResultSet rows = statement.executeQuery()) {
            return rows.next() ? rows.getString(1) : null;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
