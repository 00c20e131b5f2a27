package com.cyronor.banswara;

import static com.cyronor.banswara.Hosts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.banswara.adapter.FMBAdapter;
import com.cyronor.banswara.adapter.MessageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

    private final Activity activity = activity();
    private final ImageView img = new ImageView(activity);

    private RecyclerView messages(String... json) throws Exception {
        return list(activity, new MessageAdapter(activity, rows(json), img, activity.findViewById(android.R.id.content)), img);
    }

    private RecyclerView fmb(String... json) throws Exception {
        return list(activity, new FMBAdapter(activity, rows(json), img, activity.findViewById(android.R.id.content)), img);
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.attach_type)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void attendOpensOnTheMessagesDayOnly() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        RecyclerView list = messages("{id:'7',type:3,flag:0,msg:'Majlis',date:'" + today + "'}",
                "{id:'8',type:3,flag:1,msg:'Old',date:'2020-01-01'}");
        row(list, 0).findViewById(R.id.attend).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllAttendActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("msg_id"));
        row(list, 1).findViewById(R.id.attend).performClick();
        assertEquals("Attendance Closed!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void imageZoomsIntoTheFullSizeView() throws Exception {
        View row = row(messages("{type:1,msg:'Photo',date:'2026-12-05',attach_type:'image',attachment:'p.png'}"), 0);
        row.findViewById(R.id.attachment).performClick();
        assertEquals(View.VISIBLE, img.getVisibility());
        assertEquals(R.drawable.ic_image, shadowOf(img.getDrawable()).getCreatedFromResId());
        assertEquals(0f, row.findViewById(R.id.attach_type).getAlpha(), 0);
    }

    @Test
    public void audioStreamsPlaysPausesAndEnds() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://www.school-portal.example/uploads/a.mp3"),
                new ShadowMediaPlayer.MediaInfo(125000, 500));
        MessageAdapter adapter = new MessageAdapter(activity, rows("{type:1,msg:'Bayan',date:'2026-12-05',attach_type:'audio',attachment:'a.mp3'}"),
                img, activity.findViewById(android.R.id.content));
        View row = row(list(activity, adapter, img), 0);
        View attachment = row.findViewById(R.id.attachment);
        attachment.performClick();
        assertEquals(View.VISIBLE, shown(row, R.id.load));
        attachment.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, shown(row, R.id.load));
        assertEquals(R.drawable.ic_pause, icon(row));
        assertEquals(View.VISIBLE, shown(row, R.id.audio_layout));
        assertEquals("02:05", text(row, R.id.audio_length));
        assertTrue(adapter.mediaPlayer.isPlaying());

        attachment.performClick();
        assertEquals(R.drawable.ic_play, icon(row));
        assertFalse(adapter.mediaPlayer.isPlaying());
        attachment.performClick();
        assertTrue(adapter.mediaPlayer.isPlaying());
        shadowOf(adapter.mediaPlayer).invokeCompletionListener();
        assertEquals(R.drawable.ic_play, icon(row));
        assertEquals(View.GONE, shown(row, R.id.audio_layout));
        assertNull(adapter.mediaPlayer);
    }

    private void click(RecyclerView list) {
        row(list, 0).findViewById(R.id.attachment).performClick();
    }

    private void assertOpens(String name) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals(name, view.getData().getLastPathSegment());
    }

    @Test
    public void pdfAsksForStorageThenDownloadsAndOpens() throws Exception {
        String pdf = "{type:1,msg:'Circular',date:'2026-12-05',attach_type:'pdf',attachment:'c.pdf'}";
        click(messages(pdf));
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        click(fmb(pdf));
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(messages(pdf));
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("https://www.school-portal.example/uploads/c.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals("Downloading Attachment", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens("c.pdf");

        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "c.pdf").createNewFile());
        click(fmb(pdf));
        assertOpens("c.pdf");
        assertEquals(1, shadowOf(downloads).getRequestCount());

        click(messages("{type:1,msg:'Trick',date:'2026-12-05',attach_type:'pdf',attachment:'../c.pdf'}"));
        assertEquals("Error! Please Try Again", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(downloads).getRequestCount());

        shadowOf((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(fmb("{type:1,msg:'New',date:'2026-12-05',attach_type:'pdf',attachment:'n.pdf'}"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }
}
