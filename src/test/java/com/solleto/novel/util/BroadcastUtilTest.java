/*
 * Checks under Robolectric that BroadcastUtil's result broadcasts carry their text, id and result
 * code as extras, reach only a receiver whose filter matches their action, and stop arriving once
 * that receiver is unregistered.
 */
package com.solleto.novel.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastUtilTest {

    /** A registration result as a worker sends it reaches a screen's receiver until it unregisters. */
    @Test
    public void registResultReachesRegisteredReceiverOnly() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        BroadcastUtil.registerReceiver(app, receiver, new IntentFilter("com.solleto.novel.REGIST_RESULT"));

        // The id 7 and result code 1 come back as the FT_ID and RESULT_CD extras, and the text as
        // TEXT.
        BroadcastUtil.sendRegistResult(app, "com.solleto.novel.REGIST_RESULT", "登録しました", 7L, 1);
        // This action is not in the receiver's filter, so it must not be counted; that is why
        // exactly one intent is expected.
        BroadcastUtil.sendResult(app, "com.solleto.novel.OTHER", "別の通知");
        // Robolectric delivers broadcasts to registered receivers on the main looper, so it must
        // be idled before onReceive has run and the list can be checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        Intent got = received.get(0);
        assertEquals("登録しました", got.getStringExtra("com.solleto.novel.TEXT"));
        // The -1 defaults make a missing extra fail the check rather than pass by chance.
        assertEquals(7L, got.getLongExtra("com.solleto.novel.FT_ID", -1));
        assertEquals(1, got.getIntExtra("com.solleto.novel.RESULT_CD", -1));

        BroadcastUtil.unregisterReceiver(app, receiver);
        // The count stays at one, so this second send, with id 8, must not be delivered after
        // unregistering.
        BroadcastUtil.sendRegistResult(app, "com.solleto.novel.REGIST_RESULT", "二度目", 8L, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }
}
