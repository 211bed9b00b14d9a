/*
 * Storage checks without the UI: MsgDB row lookup and clearing, SharedPreferencesObj's alarms
 * flag, and Version's stored string compared in two parts.
 */
package com.bradazo.application;

import static com.bradazo.application.SettingsFragmentTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradazo.application.InAppChat.MsgDB;
import com.bradazo.application.MemoryObjects.Version;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void msgDbFindsNoRowForUnknownIdAndClearsEveryRow() {
        MsgDB msgDB = new MsgDB(app());
        long id = msgDB.addMessageFromMe("one");
        msgDB.addMessageFromServer("two");

        // getMsgRow takes the id as text. An unknown id and a cleared row both give null, and
        // clearDB returns the count of rows removed (2 here).
        assertEquals("one", msgDB.getMsgRow(Long.toString(id)));
        assertNull(msgDB.getMsgRow("999"));
        assertEquals(2, msgDB.clearDB());
        assertNull(msgDB.getMsgRow(Long.toString(id)));
        msgDB.close();
    }

    @Test
    public void msgDbKeepsNumberLikeTextAsTyped() {
        MsgDB msgDB = new MsgDB(app());
        // Text that looks like a number comes back with its leading zeros intact.
        assertEquals("007", msgDB.getMsgRow(Long.toString(msgDB.addMessageFromMe("007"))));
        msgDB.close();
    }

    @Test
    public void alarmsFlagIsAbsentUntilStored() {
        SharedPreferencesObj prefs = new SharedPreferencesObj(app());
        assertFalse(prefs.ifAlarmsStatusExist());

        prefs.setAlarmsStatus();

        assertTrue(prefs.ifAlarmsStatusExist());
    }

    @Test
    public void checkVersionLastComparesFromIndexThreeOn() {
        Version version = new Version(app());
        // After "12.3" is stored, "12.3" matches from index three on, while "12.4" does not ("3"
        // against "4"). checkVersionMain still accepts "12.4".
        version.store("12.3");

        assertTrue(version.checkVersionLast("12.3"));
        assertFalse(version.checkVersionLast("12.4"));
        assertTrue(version.checkVersionMain("12.4"));
    }
}
