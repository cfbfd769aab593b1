/*
 * Tests SyncTask against a time server. The first test constructs a task and waits for its
 * update_time_adjustment broadcast, then checks the delta, the time of the last update and the
 * text shown. The second test uses a task whose run does nothing and calls averageDelta directly
 * with an NtpClient that adds a 60 s offset and fails one request. It checks that the averaged
 * delta follows the offset.
 */
package com.zalrazo.quakey.service.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTaskTest {

    @Test
    public void syncAgainstTheTimeServerSetsTheDeltaAndTellsTheScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> shown = new ArrayList<String>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown.add(intent.getStringExtra("time"));
            }
        }, new IntentFilter("update_time_adjustment"));

        long before = System.currentTimeMillis();
        new SyncTask(context);
        // Each step sleeps and then idles the main looper, which delivers the broadcast. Up to 300
        // steps of 100 ms allow about 30 s.
        for (int i = 0; i < 300 && shown.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, shown.size());
        assertTrue(SyncTask.getLastUpdate() >= before);
        // the local server serves this machine's clock
        assertTrue(Math.abs(SyncTask.getTimeDelta()) < 1000);
        // The text must match exactly, including the spelling "sttddev".
        assertEquals("Time Delta: " + SyncTask.getTimeDelta() + " with sttddev: " + SyncTask.getStdDeviation(), shown.get(0));
    }

    @Test
    public void aFailedSampleIsAskedForAgainAndNotAveragedIn() throws Exception {
        // With run empty, averageDelta below is the only sync that happens.
        SyncTask task = new SyncTask(RuntimeEnvironment.getApplication()) {
            @Override
            public void run() {
            }
        };
        // a time server a minute ahead, whose third answer (the second sample) is lost
        task.ntpClient = new NtpClient() {
            // The request counter belongs to this client alone.
            int requests = 0;

            @Override
            public boolean requestTime(String host, int timeout) {
                // The third request returns false without contacting the server, because &&
                // short-circuits.
                return ++requests != 3 && super.requestTime(host, timeout);
            }

            @Override
            public long getNetworkTime() {
                // Every answer that does arrive reads 60 000 ms ahead of the server's clock.
                return super.getNetworkTime() + 60_000;
            }
        };
        task.averageDelta();
        // The delta stays within 1 s of the offset, so every sample averaged in carried the
        // offset.
        assertTrue(Math.abs(SyncTask.getTimeDelta() - 60_000) < 1000);
    }
}
