/*
 * Checks MyApp in Robolectric's application: the install id is the same across calls, a network is
 * flagged for sending until marked sent and flagged again when it changes, and the action queue
 * drops a repeated unique action but keeps plain repeats in order.
 */
package com.lanvidor.chatplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanvidor.chatplay.data.AppAction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

public class MyAppTest extends AppTestCase {

    @Test
    public void startsFromManifestWithOneInstallId() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertEquals("com.lanvidor.chatplay", app.getPackageName());
        // The build's version code is expected to be 1.
        assertEquals(1, app.getVersionCode());
        String installId = app.getInstallId();
        assertNotNull(installId);
        assertEquals(installId, app.getInstallId());
    }

    @Test
    public void changedNetworkIsMarkedUntilUpdated() throws Exception {
        ShadowTelephonyManager telephony =
                shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setNetworkOperator("20801");
        telephony.setNetworkOperatorName("Carrier A");

        MyApp.Network network = app.getNetwork();
        assertTrue(network.needUpdate());
        assertEquals("20801", network.toJSONObject().getString("operator"));
        // Clears the shared flag; the next getNetwork sees the same JSON text and leaves it false.
        network.setUpdated();
        assertFalse(app.getNetwork().needUpdate());

        // Only the name changes, but that still alters the JSON text and sets the flag again.
        telephony.setNetworkOperatorName("Carrier B");
        assertTrue(app.getNetwork().needUpdate());
    }

    @Test
    public void uniqueActionIsQueuedOnceAndPoppedOldestFirst() throws Exception {
        app.appActionQueuePush(AppAction.createActionShowMessage("first"));
        // This second show-message action is dropped without overwriting, since "first" is popped
        // back below.
        app.appActionQueuePush(AppAction.createActionShowMessage("second"));
        app.appActionQueuePush(new AppAction(AppAction.ACTION_NULL, null));
        // Both ACTION_NULL actions stay queued, so that action is not unique.
        app.appActionQueuePush(new AppAction(AppAction.ACTION_NULL, null));

        assertEquals("first", app.appActionQueuePop().getParam("message", ""));
        assertEquals(AppAction.ACTION_NULL, app.appActionQueuePop().getAction());
        assertEquals(AppAction.ACTION_NULL, app.appActionQueuePop().getAction());
        assertNull(app.appActionQueuePop());
    }
}
