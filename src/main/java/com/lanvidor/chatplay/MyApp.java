/*
 * Holds the process-wide application object, which Android creates before any other component and
 * other code reaches through getInstance() once onCreate has run. It builds one Volley queue for
 * all API requests on first use. It also keeps a first-in, first-out list of AppAction objects
 * that callers push and a screen pops, with both the queue and the list guarded by the object's
 * lock. Device details (install id, version code, country, mobile network) are read on demand, and
 * the install id and last network text are kept in AppPreferences, so AppPreferences.create must
 * run in onCreate before any of them is asked for.
 */
package com.lanvidor.chatplay;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanvidor.chatplay.data.AppAction;
import com.lanvidor.chatplay.data.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The application: the API request queue, the queue of server actions and the device's details
 * that every API request carries.
 */
public class MyApp extends Application {
    /**
     * Set in onCreate and null before that, so getInstance() called earlier returns null.
     */
    private static MyApp _instance = null;

    /**
     * Built on first use in addToApiRequestQueue rather than in onCreate.
     */
    private RequestQueue _apiRequestQueue = null;

    /**
     * Only touched inside synchronized methods; items are added at the tail and polled from the
     * head, so the oldest comes out first.
     */
    private final LinkedList<AppAction> _appActionQueue = new LinkedList<>();

    /**
     * The phone's mobile network. A change from the saved copy is marked for sending until an OK
     * reply calls setUpdated().
     */
    public static class Network {
        private final String _operator;
        private final String _operatorName;

        public Network(String operator, String operatorName) {
            _operator = operator;
            _operatorName = operatorName;
        }

        /**
         * Reads the shared flag in AppPreferences, not anything held in this object, so every
         * Network instance gives the same answer.
         */
        public boolean needUpdate() {
            return AppPreferences.getInstance().getNetworkUpdate();
        }

        public void setUpdated() {
            AppPreferences.getInstance().setNetworkUpdate(false);
        }

        public JSONObject toJSONObject() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("operator", _operator);
            json.put("name", _operatorName);
            return json;
        }
    }

    public static MyApp getInstance() {
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
        // Runs after _instance is set, and every getter below depends on
        // AppPreferences.getInstance(), which this call prepares.
        AppPreferences.create(this);
    }

    public String getInstallId() {
        AppPreferences appPreferences = AppPreferences.getInstance();
        String installId = appPreferences.getAppInstallId();
        // The first call makes a random UUID and saves it, and later calls return the saved value
        // for as long as the preferences are kept.
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            appPreferences.setAppInstallId(installId);
        }
        return installId;
    }

    public int getVersionCode() throws Exception {
        return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getDeviceCountryCode() {
        return getTelephonyManager().getNetworkCountryIso();
    }

    public Network getNetwork() throws Exception {
        TelephonyManager telephonyManager = getTelephonyManager();
        Network network = new Network(telephonyManager.getNetworkOperator(),
                telephonyManager.getNetworkOperatorName());

        AppPreferences appPreferences = AppPreferences.getInstance();
        String networkString = network.toJSONObject().toString();
        // Compares the JSON text, so a change in either operator or name sets the flag; it then
        // stays true until setUpdated, even if later calls see the same network again.
        if (!networkString.equals(appPreferences.getNetworkString())) {
            appPreferences.setNetworkString(networkString);
            appPreferences.setNetworkUpdate(true);
        }
        return network;
    }

    /**
     * synchronized so that two threads cannot each create a queue.
     */
    public synchronized void addToApiRequestQueue(Request<?> request) {
        if (_apiRequestQueue == null)
            _apiRequestQueue = Volley.newRequestQueue(this);
        _apiRequestQueue.add(request);
    }

    /**
     * A unique action whose code is already queued is dropped, or replaces the queued one when it
     * should overwrite it.
     */
    public synchronized void appActionQueuePush(AppAction action) {
        if (action.getIsUnique()) {
            for (int i = 0; i < _appActionQueue.size(); i++) {
                // Only the action codes are compared and params are ignored, so two unique actions
                // of one code with different text count as duplicates.
                if (_appActionQueue.get(i).getAction() == action.getAction()) {
                    if (action.shouldOverwrite())
                        _appActionQueue.set(i, action);
                    return;
                }
            }
        }
        _appActionQueue.add(action);
    }

    /**
     * The oldest queued action, for the screen that performs it, or null when none is queued.
     */
    public synchronized AppAction appActionQueuePop() {
        // poll gives null on an empty list instead of throwing.
        return _appActionQueue.poll();
    }

    public void donePing() {
        AppPreferences.getInstance().setPingTimeNow();
    }
}
