/*
 * Drives CallService through sequences of call states with CallShowTest.Host and reads the
 * overlays it adds, checking when the missed-call assistant appears and which video CallShowWindow
 * plays. assistantAfter plays the states and closes any assistant, so each check starts without
 * one. videoOfRing rings, reads the video and caller name, then answers and hangs up so no
 * assistant is left. end runs host.end after every test.
 */
package com.telsabex.callshow;

import android.app.Application;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.telsabex.callshow.dao.PreferenceUtils;
import com.telsabex.callshow.entity.ContactsEntity;
import com.telsabex.callshow.util.ContactsUtil;
import com.telsabex.callshow.util.GreenDaoUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;

import static com.telsabex.callshow.CallShowTest.NUMBER;
import static com.telsabex.callshow.CallShowTest.THEME_URL;
import static com.telsabex.callshow.CallShowTest.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The call-state rules in CallService and CallShowWindow's choice of video. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {

    static final int IDLE = TelephonyManager.CALL_STATE_IDLE;
    static final int RINGING = TelephonyManager.CALL_STATE_RINGING;
    static final int OFFHOOK = TelephonyManager.CALL_STATE_OFFHOOK;

    /**
     * The first entry of TestSupport.Contacts.PEOPLE gives a name and number that the contacts
     * provider knows.
     */
    static final String CALLER = TestSupport.Contacts.PEOPLE[0][0];
    static final String CALLER_NUMBER = TestSupport.Contacts.PEOPLE[0][1];

    final Application app = RuntimeEnvironment.getApplication();
    final CallShowTest.Host host = new CallShowTest.Host();

    @After
    public void end() {
        host.end();
    }

    /** Plays the states in order and tells whether the missed-call assistant came up; closes it again. */
    boolean assistantAfter(int... states) {
        for (int state : states) {
            host.phone(state, NUMBER);
        }
        // The assistant is found by its iv_back view among the overlays.
        View assistant = overlay(R.id.iv_back);
        if (assistant != null) {
            // Tapping back closes the assistant, so the next sequence finds none left over.
            assistant.findViewById(R.id.iv_back).performClick();
        }
        return assistant != null;
    }

    @Test
    public void onlyARingEndingUnansweredShowsTheAssistant() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        CallShowTest.chooseTheme(app, THEME_URL, "{}");
        // This first ring has no number, and the idle that follows still brings no assistant.
        host.phone(RINGING, null);
        assertFalse("an idle before any ring", assistantAfter(IDLE));
        assertFalse("an outgoing call", assistantAfter(OFFHOOK, IDLE));
        assertFalse("an answered call", assistantAfter(RINGING, OFFHOOK, IDLE));
        // Only a ring followed directly by idle counts as a missed call.
        assertEquals("a missed call", true, assistantAfter(RINGING, IDLE));
        assertFalse("a repeated idle", assistantAfter(IDLE));

        // The call_assistant preference turns off only the assistant; it is switched back on for
        // the checks that follow.
        PreferenceUtils.putBoolean(app, "call_assistant", false);
        assertFalse("assistant switched off", assistantAfter(RINGING, IDLE));
        PreferenceUtils.putBoolean(app, "call_assistant", true);

        // This missed call leaves an assistant open, so the next steps can check that turning call
        // show off removes it.
        host.phone(RINGING, NUMBER);
        host.phone(IDLE, NUMBER);
        assertNotNull(overlay(R.id.iv_back));
        PreferenceUtils.putBoolean(app, "menu_color_phone_enable", false);
        host.phone(RINGING, NUMBER);
        assertNull("call show switched off dismisses the assistant", overlay(R.id.iv_back));
        assertNull("and shows no video", overlay(R.id.call_show_videoView));
        assertFalse("and ignores the calls", assistantAfter(IDLE));
    }

    String videoOfRing(String number) {
        host.phone(RINGING, number);
        View show = overlay(R.id.call_show_videoView);
        // The uri is read while the call is still ringing, before it is answered and ended below.
        String uri = show == null ? null : shadowOf((VideoView) show.findViewById(R.id.call_show_videoView)).getVideoURIString();
        if (show != null) {
            // The caller line shows the contact's name only for the known number and is empty
            // otherwise.
            assertEquals(number.equals(CALLER_NUMBER) ? CALLER : "",
                    ((TextView) show.findViewById(R.id.call_show_caller_textView)).getText().toString());
        }
        // Answering and then hanging up ends the call as answered, so no assistant is left to
        // affect the next ring.
        host.phone(OFFHOOK, number);
        host.phone(IDLE, number);
        return uri;
    }

    @Test
    public void theCallersOwnThemeComesBeforeTheDefaultAndNoVideoShowsNothing() throws Exception {
        Robolectric.buildContentProvider(TestSupport.Contacts.class).create(ContactsContract.AUTHORITY);
        File theme = CallShowTest.chooseTheme(app, THEME_URL, "{}");
        // The copy sits beside the default theme under another name, and only its file name is
        // stored as the contact's keyword.
        File own = new File(theme.getParentFile(), "alice-theme");
        Files.copy(theme.toPath(), own.toPath());
        ContactsEntity alice = new ContactsEntity();
        alice.setName(CALLER);
        alice.setKeyword(own.getName());
        // The stored entity carries only the name and the keyword, with no theme id.
        GreenDaoUtil.getInstance(app).getDaoSession().getContactsEntityDao().insert(alice);

        assertEquals(Uri.fromFile(own).toString(), videoOfRing(CALLER_NUMBER));
        assertEquals("the caller's photo", 3, ContactsUtil.getContactAvatar(app, CALLER_NUMBER).getWidth());
        assertEquals("not a contact: the default theme", Uri.fromFile(theme).toString(), videoOfRing(NUMBER));
        // Each deletion removes one choice in turn: first the contact's own file, then the
        // default, after which no overlay video is found.
        own.delete();
        assertEquals("the caller's file is gone: the default theme", Uri.fromFile(theme).toString(), videoOfRing(CALLER_NUMBER));
        theme.delete();
        assertNull("no cached video: no call show", videoOfRing(CALLER_NUMBER));
    }
}
