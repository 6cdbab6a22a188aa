package com.torbedor.iReader.Platform.msg.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.torbedor.iReader.app.APP;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MsgReporterTest {

    /** The message tasks' next alarm, or null. */
    public static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        AlarmManager alarms = (AlarmManager) APP.getAppContext().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> MsgScheduler.ACTION.equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().orElse(null);
    }

    /** The tasks this client takes are run and kept, a network task with its fetched data; the next alarm is set and runs them again. */
    @Test
    public void serverTasksRunAndAreKept() throws Exception {
        MsgReporter.getInstance().start(APP.getAppContext());
        MsgBackupStore store = MsgBackupStore.getInstance();
        for (int i = 0; i < 500 && (store.getData("6").isEmpty() || store.getData("9").isEmpty()); i++) {
            Thread.sleep(10);
        }
        assertEquals(3000, new JSONObject(store.getData("9")).getInt("thirdAdTimeOut"));
        assertEquals(5, new JSONObject(store.getData("6")).getInt("thirdAdShowTime"));
        assertTrue(store.getData("13").isEmpty());
        AlarmManager alarms = (AlarmManager) APP.getAppContext().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        assertNotNull(alarm);

        // the alarm's broadcast asks the server again: a task whose data is gone runs anew
        store.deleteData("9");
        shadowOf(alarms).fireAlarm(alarm);
        for (int i = 0; i < 500 && store.getData("9").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3000, new JSONObject(store.getData("9")).getInt("thirdAdTimeOut"));
    }
}
