/*
 * Stand-in for the organisation's Kriti web service (not the real server): a small HTTP server on
 * 127.0.0.1 that runs the SQL the app sends, as sent, against a real PostgreSQL database and
 * answers in the JSON that the app's JsonUtil.jsonParser reads: {"status": .., "message": ..}.
 * Routes (the qs.* values of kriti_ws.properties under ws.url):
 *   select        the single value the query returns, as its JSON text; status false when NULL
 *   insertReturn  the first returned row as a JSON object, e.g. {"user_id": 7}
 *   executeUpdate "Success"
 *   psUpdate      each ? bound to the Base64-decoded imageDataString as bytea; "Success"
 * An SQL error answers status false and "Failure: " with the reason. With isEncrypted true the
 * whole answer is encrypted as the app's CryptoUtil.encrypt does.
 * Usage: java KritiWsStandIn <port> <base path> <jdbc url> <user> <password>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class KritiWsStandIn {

    private final String jdbcUrl;
    private final String user;
    private final String password;

    KritiWsStandIn(String jdbcUrl, String user, String password) {
        this.jdbcUrl = jdbcUrl;
        this.user = user;
        this.password = password;
    }

    public static void main(String[] args) throws IOException {
        KritiWsStandIn standIn = new KritiWsStandIn(args[2], args[3], args[4]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext(args[1], standIn::handle);
        server.start();
        System.out.println("Kriti web service stand-in on 127.0.0.1:" + args[0] + args[1]);
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath().replaceAll(".*/", "");
        boolean encrypted = false;
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = (JSONObject) new JSONParser().parse(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            encrypted = Boolean.TRUE.equals(request.get("isEncrypted"));
            String query = (String) request.get("query");
            try (Connection connection = DriverManager.getConnection(jdbcUrl, user, password)) {
                Object message = run(connection, route, query, (String) request.get("imageDataString"));
                answer.put("status", message != null);
                answer.put("message", message == null ? "No value returned" : message.toString());
            }
        } catch (SQLException e) {
            answer.put("status", false);
            answer.put("message", "Failure: " + e.getMessage());
        } catch (Exception e) {
            answer.put("status", false);
            answer.put("message", "Failure: Bad request " + e);
        }
        String body = answer.toJSONString();
        if (encrypted) {
            body = new CryptoUtil().encrypt(body);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private Object run(Connection connection, String route, String query, String imageDataString) throws SQLException {
        switch (route) {
            case "select":
                try (Statement statement = connection.createStatement();
                     ResultSet rows = statement.executeQuery(query)) {
                    return rows.next() ? rows.getString(1) : null;
                }
            case "insertReturn":
                try (Statement statement = connection.createStatement();
                     ResultSet rows = statement.executeQuery(query)) {
                    if (!rows.next()) {
                        return null;
                    }
                    JSONObject row = new JSONObject();
                    ResultSetMetaData columns = rows.getMetaData();
                    for (int i = 1; i <= columns.getColumnCount(); i++) {
                        row.put(columns.getColumnLabel(i), rows.getObject(i));
                    }
                    return row.toJSONString();
                }
            case "executeUpdate":
                try (Statement statement = connection.createStatement()) {
                    statement.execute(query);
                    return "Success";
                }
            case "psUpdate":
                try (PreparedStatement statement = connection.prepareStatement(query)) {
                    byte[] image = Base64.getMimeDecoder().decode(imageDataString);
                    for (int i = 1; i <= statement.getParameterMetaData().getParameterCount(); i++) {
                        statement.setBytes(i, image);
                    }
                    statement.execute();
                    return "Success";
                }
            default:
                throw new SQLException("no route " + route);
        }
    }
}
