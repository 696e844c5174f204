package com.zalmemex.kriti.wgsdi;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The stand-in web service's PostgreSQL database (stubs/start.sh), for tests to reset and read.
 */
public final class ServerDb {

    private ServerDb() {
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/kriti", "kriti", "kriti");
    }

    /** Empties what the app writes, keeps the seeded organisation and forms. */
    public static void reset() {
        execute("TRUNCATE users, device, mobile_log, \"1_site_survey\", \"2_water_point\" RESTART IDENTITY;"
                + "UPDATE organization SET status = true");
    }

    public static void execute(String sql) {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first column of the first row, as text; null when there is no row. */
    public static String value(String sql) {
        try (Connection connection = connect(); Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery(sql)) {
            return rows.next() ? rows.getString(1) : null;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
