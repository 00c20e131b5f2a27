/*
 * Robolectric tests of what tapping a row does in MessageAdapter and FMBAdapter: the attend
 * button, image zoom into a shared full-size view, audio streaming, and pdf download and opening.
 * System services are Robolectric shadows. MediaPlayer sources are registered with a duration and
 * a preparation delay, DownloadManager requests are finished by hand with a completion broadcast,
 * and permission, network and Wi-Fi lock state are set or read through shadows. Several checks run
 * once per adapter through shared helpers, so both adapters must pass the same sequence.
 */
package com.cyronor.banswara;

import static com.cyronor.banswara.Hosts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.cyronor.banswara.adapter.FMBAdapter;
import com.cyronor.banswara.adapter.MessageAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

    /**
     * One activity per test instance; it hosts both lists and records the intents they start.
     */
    private final Activity activity = activity();
    /**
     * Full-size view the adapters zoom images into; it is passed both to the adapters and to the
     * list helper.
     */
    private final ImageView img = new ImageView(activity);
    /**
     * The pdf row used across the download tests; its attachment is c.pdf.
     */
    private static final String PDF = "{type:1,msg:'Circular',date:'2026-12-05',attach_type:'pdf',attachment:'c.pdf'}";

    /**
     * Message list whose adapter gets the zoom view and the activity's content view.
     */
    private RecyclerView messages(String... json) throws Exception {
        return list(activity, new MessageAdapter(activity, rows(json), img, activity.findViewById(android.R.id.content)), img);
    }

    private RecyclerView fmb(String... json) throws Exception {
        return list(activity, new FMBAdapter(activity, rows(json), img, activity.findViewById(android.R.id.content)), img);
    }

    /**
     * Resource id of a row's attachment icon, for comparing with R.drawable ids.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.attach_type)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Attendance opens only when the message is dated today, whatever its flag: today's row starts
     * AllAttendActivity with its id as msg_id, while the old row only shows a toast.
     */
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

    /**
     * Tapping an image shows the zoom view with ic_image and makes the row's icon fully
     * transparent.
     */
    @Test
    public void imageZoomsIntoTheFullSizeView() throws Exception {
        View row = row(messages("{type:1,msg:'Photo',date:'2026-12-05',attach_type:'image',attachment:'p.png'}"), 0);
        row.findViewById(R.id.attachment).performClick();
        assertEquals(View.VISIBLE, img.getVisibility());
        assertEquals(R.drawable.ic_image, shadowOf(img.getDrawable()).getCreatedFromResId());
        assertEquals(0f, row.findViewById(R.id.attach_type).getAlpha(), 0);
    }

    /**
     * MediaInfo(125000, 500) is a 125000 ms track with a 500 ms preparation delay; 125 s formats
     * as 02:05.
     */
    @Test
    public void audioStreamsPlaysPausesAndEnds() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://www.school-portal.example/uploads/a.mp3"),
                new ShadowMediaPlayer.MediaInfo(125000, 500));
        MessageAdapter adapter = new MessageAdapter(activity, rows("{type:1,msg:'Bayan',date:'2026-12-05',attach_type:'audio',attachment:'a.mp3'}"),
                img, activity.findViewById(android.R.id.content));
        View row = row(list(activity, adapter, img), 0);
        View attachment = row.findViewById(R.id.attachment);
        attachment.performClick();
        // Preparation is still pending, so the loading view shows.
        assertEquals(View.VISIBLE, shown(row, R.id.load));
        attachment.performClick();
        // A second tap during preparation does not stop playback: once the 500 ms delay passes,
        // the track plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, shown(row, R.id.load));
        assertEquals(R.drawable.ic_pause, icon(row));
        assertEquals(View.VISIBLE, shown(row, R.id.audio_layout));
        assertEquals("02:05", text(row, R.id.audio_length));
        assertTrue(adapter.mediaPlayer.isPlaying());

        // Later taps toggle between pause and play, and the icon switches between ic_play and
        // ic_pause.
        attachment.performClick();
        assertEquals(R.drawable.ic_play, icon(row));
        assertFalse(adapter.mediaPlayer.isPlaying());
        attachment.performClick();
        assertTrue(adapter.mediaPlayer.isPlaying());
        // Completion resets the icon, hides the audio controls and drops the player.
        shadowOf(adapter.mediaPlayer).invokeCompletionListener();
        assertEquals(R.drawable.ic_play, icon(row));
        assertEquals(View.GONE, shown(row, R.id.audio_layout));
        assertNull(adapter.mediaPlayer);
    }

    private void click(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.attachment).performClick();
    }

    /**
     * Sets the request's final status, broadcasts ACTION_DOWNLOAD_COMPLETE with its id, and runs
     * the main looper so the adapter's receiver handles it.
     */
    private void finish(DownloadManager downloads, long id, int status) {
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(status);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finished pdf must open through a chooser titled Open with, wrapping a view intent of type
     * application/pdf on the named file.
     */
    private void assertOpens(String name) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals(name, view.getData().getLastPathSegment());
    }

    /**
     * Without storage permission, MessageAdapter asks with request code 100 and FMBAdapter with
     * 200.
     */
    @Test
    public void pdfAsksForStorageThenDownloadsAndOpens() throws Exception {
        click(messages(PDF), 0);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        click(fmb(PDF), 0);
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Drops the intents recorded so far, so later checks see only what the next taps start.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(messages(PDF), 0);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
        // One request for c.pdf under the uploads URL; nothing opens until the download completes.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("https://www.school-portal.example/uploads/c.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals("Downloading Attachment", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        finish(downloads, 0, DownloadManager.STATUS_SUCCESSFUL);
        assertOpens("c.pdf");

        // Once c.pdf exists in the public Downloads folder, a tap opens it without a new request,
        // so the count stays at 1.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "c.pdf").createNewFile());
        click(fmb(PDF), 0);
        assertOpens("c.pdf");
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // A name containing ../ is refused with an error toast, and no request is made.
        click(messages("{type:1,msg:'Trick',date:'2026-12-05',attach_type:'pdf',attachment:'../c.pdf'}"), 0);
        assertEquals("Error! Please Try Again", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // With no active network, a pdf not yet downloaded brings up an alert instead of a
        // request.
        shadowOf((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(fmb("{type:1,msg:'New',date:'2026-12-05',attach_type:'pdf',attachment:'n.pdf'}"), 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    /**
     * Request ids here start at c, the count before the taps: row 0 takes c and c + 2, and row 1
     * takes c + 1. With c = 0 for the message list the ids are 0, 1 and 2, and the FMB list then
     * starts at c = 3.
     */
    private void opensOnlyItsOwnFinishedDownload(RecyclerView list, DownloadManager downloads) {
        long c = shadowOf(downloads).getRequestCount();
        click(list, 0);
        click(list, 1);
        click(list, 0);
        // Row 1's d.pdf fails, so nothing opens.
        finish(downloads, c + 1, DownloadManager.STATUS_FAILED);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Two choosers for c.pdf are expected, matching the two taps on row 0, and no third intent
        // follows.
        finish(downloads, c + 2, DownloadManager.STATUS_SUCCESSFUL);
        assertOpens("c.pdf");
        assertOpens("c.pdf");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Both adapters run the same sequence, and the request ids keep counting across them.
     */
    @Test
    public void downloadsOpenOnlyTheirOwnFinishedFile() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
        opensOnlyItsOwnFinishedDownload(messages(PDF, PDF.replace("c.pdf", "d.pdf")), downloads);
        opensOnlyItsOwnFinishedDownload(fmb(PDF, PDF.replace("c.pdf", "d.pdf")), downloads);
    }

    /**
     * Registers three tracks under the given uploads base, each 125000 ms long with a 500 ms
     * preparation delay.
     */
    private void movesToTheTappedTrack(Supplier<MediaPlayer> player, ArrayList<JSONObject> data, RecyclerView list, String uploads) throws Exception {
        for (String name : new String[] {"a.mp3", "b.mp3", "c.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uploads + name), new ShadowMediaPlayer.MediaInfo(125000, 500));
        }
        ShadowWifiManager wifi = shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Activity.WIFI_SERVICE));
        // Wi-Fi locks active before any playback starts.
        int locks = wifi.getActiveLockCount();
        click(list, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        MediaPlayer first = player.get();
        View second = row(list, 1);
        click(list, 1);
        // Moving to row 1 releases the first player, which reaches END, and leaves the active lock
        // count one above where it started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(locks + 1, wifi.getActiveLockCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.get().isPlaying());

        // Row 1 is changed to c.mp3 and rebound into the same view, as assertSame checks. The next
        // tap must stream c.mp3, so the source is taken from the current data, not from the first
        // bind.
        data.set(1, new JSONObject(data.get(1).toString().replace("b.mp3", "c.mp3")));
        list.getAdapter().notifyDataSetChanged();
        layout(list);
        assertSame(second, row(list, 1));
        click(list, 1);
        assertEquals(DataSource.toDataSource(uploads + "c.mp3"), shadowOf(player.get()).getDataSource());
    }

    /**
     * Runs the same checks for both adapters, each streaming from its own uploads base.
     */
    @Test
    public void audioMovesToTheTappedTrackAndReleasesTheLastOne() throws Exception {
        String audio = "{type:1,msg:'Bayan',date:'2026-12-05',attach_type:'audio',attachment:'a.mp3'}";
        ArrayList<JSONObject> data = rows(audio, audio.replace("a.mp3", "b.mp3"));
        MessageAdapter messages = new MessageAdapter(activity, data, img, activity.findViewById(android.R.id.content));
        movesToTheTappedTrack(() -> messages.mediaPlayer, data, list(activity, messages, img), "https://www.school-portal.example/uploads/");
        ArrayList<JSONObject> fmbData = rows(audio, audio.replace("a.mp3", "b.mp3"));
        FMBAdapter fmb = new FMBAdapter(activity, fmbData, img, activity.findViewById(android.R.id.content));
        movesToTheTappedTrack(() -> fmb.mediaPlayer, fmbData, list(activity, fmb, img), "https://www.app-host.example/uploads/");
    }

    /**
     * Row 0 is rebound to the pdf row while both image loads are still queued. Running the loads
     * afterwards must leave row 0 with the pdf icon and give only row 1 the bitmap.
     */
    private void lateImageKeepsToItsMessage(RecyclerView list, ArrayList<JSONObject> data, List<Runnable> loads) throws Exception {
        View rebound = row(list, 0), kept = row(list, 1);
        data.set(0, new JSONObject(PDF));
        list.getAdapter().notifyDataSetChanged();
        layout(list);
        assertSame(rebound, row(list, 0));
        // Each queued task runs on its own thread and is joined; idle() then delivers whatever the
        // tasks posted to the main looper.
        for (Runnable load : loads) {
            Thread thread = new Thread(load);
            thread.start();
            thread.join();
        }
        // Cleared so the second adapter's run does not replay these loads.
        loads.clear();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.pdf, icon(rebound));
        assertTrue(((ImageView) kept.findViewById(R.id.attach_type)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aLateImageKeepsToTheMessageItWasLoadedFor() throws Exception {
        // An 8 by 8 PNG written to the cache dir is what every image load decodes.
        File png = new File(activity.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prepended loader that maps any String model, whatever its URL, to that file, so no
        // network is used.
        Glide.get(activity).getRegistry().prepend(String.class, InputStream.class, new ModelLoaderFactory<String, InputStream>() {
            @Override
            public ModelLoader<String, InputStream> build(MultiModelLoaderFactory factory) {
                ModelLoader<File, InputStream> files = factory.build(File.class, InputStream.class);
                return new ModelLoader<String, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(String url, int width, int height, Options options) {
                        return files.buildLoadData(png, width, height, options);
                    }

                    @Override
                    public boolean handles(String url) {
                        // It claims every String model, so this prepended loader is picked ahead
                        // of Glide's URL loaders.
                        return true;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is collected in loads instead of running, so the test decides when the
        // loads finish.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        String image = "{type:1,msg:'Photo',date:'2026-12-05',attach_type:'image',attachment:'p.png'}";
        ArrayList<JSONObject> data = rows(image, image);
        lateImageKeepsToItsMessage(list(activity, new MessageAdapter(activity, data, img, activity.findViewById(android.R.id.content)), img), data, loads);
        ArrayList<JSONObject> fmbData = rows(image, image);
        lateImageKeepsToItsMessage(list(activity, new FMBAdapter(activity, fmbData, img, activity.findViewById(android.R.id.content)), img), fmbData, loads);
        // Resets Glide's singleton so the custom loader does not carry into other tests.
        Glide.tearDown();
    }
}
