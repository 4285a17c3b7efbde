/*
 * Base for Robolectric tests: before each test it nulls the static instances of AppSettings and
 * AppPreferences through reflection and takes the MyApp object Robolectric created.
 */
package com.lanvidor.chatplay;

import com.lanvidor.chatplay.data.AppPreferences;
import com.lanvidor.chatplay.data.AppSettings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Runs a test in the app that the manifest starts. AppSettings and AppPreferences keep static
 * instances across tests, so each test starts with them cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected MyApp app;

    @Before
    public void clearSingletons() throws Exception {
        clear(AppSettings.class, "_instance");
        clear(AppPreferences.class, "_instance");
        app = MyApp.getInstance();
    }

    /**
     * Throws NoSuchFieldException when the class has no field of that name, so renaming _instance
     * breaks every test.
     */
    protected static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
