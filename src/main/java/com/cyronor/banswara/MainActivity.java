/*
 * Registers the app with OneSignal, using the app id from string resources, and fills a
 * full-screen list from the notification table. Each broadcast on the package's MESSAGE_RECEIVER
 * action rereads that table into the same adapter. The receiver is registered at the end of
 * onCreate and unregistered in onDestroy.
 */
package com.cyronor.banswara;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.banswara.adapter.NotificationAdapter;
import com.cyronor.banswara.utils.DatabaseHelper;
import com.onesignal.OneSignal;

/**
 * The start: starts OneSignal and lists the stored notifications, newest first, refreshed when a
 * push arrives.
 */
public class MainActivity extends Activity {

    /**
     * Type 0 adapter, the kind that renders notification table rows; it is built in onCreate
     * before the first query.
     */
    private NotificationAdapter adapter;
    /**
     * It is registered without a handler, so onReceive runs on the main thread and can touch the
     * adapter.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNotifications();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(getString(R.string.onesignal_app_id));

        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotificationAdapter(this, 0);
        // The cursor is set before the adapter is attached, so the list's first layout already has
        // the stored rows.
        showNotifications();
        list.setAdapter(adapter);
        setContentView(list);
        registerReceiver(receiver, new IntentFilter(getPackageName() + ".MESSAGE_RECEIVER"));
    }

    /**
     * Each call runs a new query and swaps it into the adapter; notifyDataSetChanged then makes
     * the list rebind every row.
     */
    private void showNotifications() {
        adapter.setCursor(DatabaseHelper.getHelper(this).getReadableDatabase()
                .query("notification", null, null, null, null, null, "id DESC"));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
