/*
 * Checks AppAction parsing: an action may be given by name or by number, as a number or a numeric
 * string, and unknown names or numbers throw. Show-message needs a non-null message, createAction
 * returns null for bad JSON, and params read back converted to the default's type or as the
 * default itself.
 */
package com.lanvidor.chatplay.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.lanvidor.chatplay.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;

public class AppActionTest extends AppTestCase {

    @Test
    public void readsActionByNameOrNumber() throws Exception {
        assertEquals(AppAction.ACTION_EXIT, new AppAction("{\"action\":\"exit\"}").getAction());
        // A numeric string is accepted like the number.
        assertEquals(AppAction.ACTION_EXIT, new AppAction("{\"action\":\"2\"}").getAction());
        assertEquals(AppAction.ACTION_SHOW_MESSAGE,
                new AppAction("{\"action\":1,\"params\":{\"message\":\"Hi\"}}").getAction());
        assertRejected("{\"action\":\"jump\"}");
        assertRejected("{\"action\":7}");
    }

    @Test
    public void showMessageNeedsMessage() throws Exception {
        assertRejected("{\"action\":\"showMessage\"}");
        assertRejected("{\"action\":\"showMessage\",\"params\":{\"message\":null}}");
        // createAction returns null for input that the constructor would reject with an exception.
        assertNull(AppAction.createAction("{not json"));
        assertNull(AppAction.createAction(""));
    }

    @Test
    public void toJSONRoundTripAndParamDefaults() throws Exception {
        AppAction action = new AppAction(AppAction.createActionShowMessage("Hi").toJSON());
        assertEquals(AppAction.ACTION_SHOW_MESSAGE, action.getAction());
        assertEquals("Hi", action.getParam("message", ""));

        AppAction withParams = new AppAction("{\"action\":\"exit\",\"params\":{\"count\":\"5\",\"text\":\"x\"}}");
        // The string "5" is read as the int 5 because the default is an int.
        assertEquals(5, withParams.getParam("count", 0));
        assertEquals(7, withParams.getParam("missing", 7));
        assertEquals("d", withParams.getParam("missing", "d"));
        JSONObject fallback = new JSONObject();
        // A param that cannot be read as the default's type gives back that very default object.
        assertSame(fallback, withParams.getParam("text", fallback));
        // createActionExit gives no count param, so the default 7 comes back.
        assertEquals(7, AppAction.createActionExit("").getParam("count", 7));
    }

    /**
     * Any exception counts as a rejection; only an accepted action fails the test.
     */
    private static void assertRejected(String actionJson) {
        try {
            new AppAction(actionJson);
            fail("accepted " + actionJson);
        } catch (Exception expected) {
        }
    }
}
