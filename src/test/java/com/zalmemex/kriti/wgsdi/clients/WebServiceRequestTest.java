/*
 * Tests the web service client against a running server and its PostgreSQL database: registration
 * and lookups land in the server's tables, a select answer parses into status and message, and an
 * unreachable server gives "Failed: " text that the controllers turn into zero or empty results.
 */
package com.zalmemex.kriti.wgsdi.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalmemex.kriti.wgsdi.ServerDb;
import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.beans.WSRequestBean;
import com.zalmemex.kriti.wgsdi.controllers.FormController;
import com.zalmemex.kriti.wgsdi.controllers.UserController;
import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.property.utils.PropertySupport;
import com.zalmemex.kriti.wgsdi.queryHandler.UserQueryHandler;
import com.zalmemex.kriti.wgsdi.utils.JsonUtil;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebServiceRequestTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final UserController userController = new UserController();

    @Before
    public void setUp() {
        // Each test starts from emptied server tables with restarted ids, so the new user is the
        // only one with that address.
        ServerDb.reset();
        UserBean.setImeiNum("351234567890123");
    }

    @Test
    public void insertReturnAndSelectReachTheServer() {
        // Registers through the web service; the id returned is the server's own, and it is read
        // back below directly and through the lookup queries.
        int userId = userController.regAndGetUserID("Asha", "Rao", "asha@example.org", context);

        assertTrue(userId > 0);
        assertEquals("Asha", ServerDb.value("SELECT first_name FROM users WHERE id = ?", userId));
        assertEquals(1, userController.getEmailAndOrgCount("asha@example.org", context));
        assertEquals(userId, userController.getUserID("asha@example.org", context));
    }

    @Test
    public void encryptedRequestRoundTrips() {
        WSRequestBean request = new WSRequestBean();
        // Asks for organisation 1's name as JSON, so the answer's message is the quoted string
        // "kriti".
        request.setQuery("SELECT to_json(name) FROM organization WHERE id = 1");

        String response = new WebServiceRequest().wsRequest(request, new PropertyKeyUtil().getPropQSSelect(context), context);

        List<String> answer = new JsonUtil().jsonParser(response, context);
        assertEquals("true", answer.get(0));
        assertEquals("\"kriti\"", answer.get(1));
    }

    @Test
    public void serverDownAnswersFailedAndControllersGiveEmptyResults() throws Exception {
        // propertySupport is a static field, so swapping it by reflection redirects every client
        // call; nothing listens on port 1 of the local host, so each request fails to connect,
        // while every other property keeps its value.
        Field field = KritiWebServicesClient.class.getDeclaredField("propertySupport");
        field.setAccessible(true);
        Object original = field.get(null);
        field.set(null, new PropertySupport() {
            @Override
            public String propKritiWS(String propertyName, Context context) {
                return "ws.url".equals(propertyName) ? "http://127.0.0.1:1/kriti/" : super.propKritiWS(propertyName, context);
            }
        });
        // finally puts the original back; without it, later tests in this JVM would keep using the
        // unreachable address.
        try {
            assertTrue(new UserQueryHandler().checkUser("asha@example.org", context).startsWith("Failed: "));
            assertEquals(0, userController.getEmailCount("asha@example.org", context));
            assertEquals(0, new FormController().getUserForms(null, context).length);
        } finally {
            field.set(null, original);
        }
    }
}
