/*
 * Robolectric tests for the session singleton. Storing a user marks the session logged in, and
 * GetInstance keeps returning the same object. Logout clears the user, counters and GCM id and
 * starts the login screen. Counter setters take a boolean: true adds one and false resets to zero,
 * with message and fmb counts kept apart.
 */
package com.cyronor.banswara.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cyronor.banswara.LoginActivity;
import com.cyronor.banswara.model.UserDTO;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionManagerPref session = Session.GetInstance(app);

    @Test
    public void storesTheUserAndLogsOut() {
        // Expects a fresh, empty session, since Robolectric gives each test new preferences.
        assertFalse(session.IsLogin());
        assertNull(session.getUserDetail());
        session.setUserDetail(new Gson().fromJson("{gender:'0'}", UserDTO.class));
        session.setMsgCount(true);
        session.setGcmid("g-1");
        // assertSame proves GetInstance hands back the one shared instance, not a copy.
        assertSame(session, Session.GetInstance(app));
        assertTrue(session.IsLogin());
        assertEquals("0", Session.GetInstance(app).getUserDetail().getGender());

        session.Logout();
        assertFalse(session.IsLogin());
        assertNull(session.getUserDetail());
        assertEquals(0, session.getMsgCount());
        assertEquals("", session.getGcmid());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The whole flag set is compared, so any extra or missing flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
    }

    @Test
    public void countersGrowAndReset() {
        session.setMsgCount(true);
        session.setMsgCount(true);
        session.setFmbCount(true);
        assertEquals(2, session.getMsgCount());
        assertEquals(1, session.getFmbCount());
        // Resetting the message count leaves the fmb count at 1.
        session.setMsgCount(false);
        assertEquals(0, session.getMsgCount());
        assertEquals(1, session.getFmbCount());
        session.setFmbCount(false);
        assertEquals(0, session.getFmbCount());
    }
}
