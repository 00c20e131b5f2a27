/*
 * Binds a list of JSON messages into cards, each showing a fixed "FMB" label, linkified text, a
 * formatted date and an optional pdf, image or audio attachment. Image thumbnails load in the
 * background through Glide. Tapping an attachment does one of three things: an image zooms into
 * the shared img view, audio streams through one MediaPlayer held on the adapter, and a pdf is
 * downloaded with DownloadManager and then opened through a chooser. Playback, zoom and permission
 * state live in adapter fields shared by every row, so one row's click can stop another row's
 * player.
 */
package com.cyronor.banswara.adapter;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyronor.banswara.R;
import com.cyronor.banswara.server.Constants;
import com.cyronor.banswara.utils.DialogUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FMBAdapter extends RecyclerView.Adapter<FMBAdapter.ViewHolder> {

    /**
     * The Activity is used for Glide, permission checks, system services, toasts and starting
     * activities.
     */
    private Activity context;
    private ArrayList<JSONObject> arrayList;
    /**
     * isPrepared is set true when a player is created and false in onPrepared, so true means a
     * stream is still preparing. isExpanded is set true by zoomImageFromThumb and is not reset in
     * this class.
     */
    public boolean isPrepared, isExpanded;
    /**
     * Adapter position of the row last zoomed. onPostExecute compares it so that a late bitmap
     * also fills the zoomed view.
     */
    private int pos;
    /**
     * One player shared by all rows, so at most one track is loaded at a time. It is null when
     * none is loaded.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Held while mediaPlayer streams, and released with it.
     */
    private WifiManager.WifiLock wifiLock;
    /**
     * The holder most recently zoomed, or the one that asked for storage permission.
     */
    public ViewHolder viewHolder;
    /**
     * img is the full-size view the zoom animates into. container's visible bounds give the zoom's
     * final size and position.
     */
    private ImageView img;
    private View container;
    public Animator currentAnimator;
    public int shortAnimationDuration;
    public float startScaleFinal;
    public Rect startBounds;

    public FMBAdapter(Activity context, ArrayList<JSONObject> arrayList, ImageView img, View container) {
        this.context = context;
        this.arrayList = arrayList;
        this.img = img;
        this.container = container;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the layout params are set on the next line.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_card, null, false);
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        try {
            // Marks the message this row shows, so an image that loads after a rebind is dropped.
            viewHolder.attachType.setTag(arrayList.get(i));
            viewHolder.msg_type.setText("FMB");
            viewHolder.line.setVisibility(View.VISIBLE);

            // A missing key throws JSONException. The catch below only blanks the date, so fields
            // after the failing step keep what this recycled view showed before.
            viewHolder.msg.setText(arrayList.get(i).getString("msg"));
            Linkify.addLinks(viewHolder.msg, Linkify.ALL);

            // Constants.convertDate can throw ParseException, which the same catch handles.
            viewHolder.date.setText(Constants.convertDate(arrayList.get(i).getString("date")));

            // Hidden first because recycled views may still show a previous row's attachment.
            viewHolder.attachment.setVisibility(View.GONE);
            // The audio panel shows again only when this row's own track is prepared.
            viewHolder.audioLayout.setVisibility(View.GONE);

            // A missing key and an empty string both mean the message has no attachment.
            if (arrayList.get(i).has("attach_type") && arrayList.get(i).getString("attach_type").length() > 0) {

                viewHolder.attachment.setVisibility(View.VISIBLE);

                // Any other type shows the attachment area without setting an icon.
                switch (arrayList.get(i).getString("attach_type")) {
                    case "pdf":
                        viewHolder.attachType.setImageResource(R.drawable.pdf);
                        break;
                    case "image":
                        // Placeholder icon until the bitmap arrives.
                        viewHolder.attachType.setImageResource(R.drawable.ic_image);

                        // Glide's submit().get() blocks, so the load runs in doInBackground rather
                        // than on the main thread.
                        new AsyncTask<Void, Void, Bitmap>() {
                            // Captures the exact list object bound now. onPostExecute compares it
                            // by reference with the view's tag.
                            private final Object item = arrayList.get(i);

                            @Override
                            protected Bitmap doInBackground(Void... params) {
                                Bitmap myBitmap = null;
                                try {
                                    // Reads the list again when the task runs, so it uses the
                                    // entry at position i at that time.
                                    String url_image = "https://www.app-host.example/uploads/" + arrayList.get(i).getString("attachment");
                                    // A failed load is logged and yields null, which leaves the
                                    // placeholder in place.
                                    myBitmap = Glide.with(context).asBitmap().load(url_image).submit().get();
                                } catch (ExecutionException | JSONException | InterruptedException e) {
                                    e.printStackTrace();
                                }
                                return myBitmap;
                            }

                            @Override
                            protected void onPostExecute(Bitmap myBitmap) {
                                if (myBitmap != null) {
                                    // A rebind sets the tag to another object, so a bitmap for a
                                    // recycled row is dropped.
                                    if (viewHolder.attachType.getTag() == item)
                                        viewHolder.attachType.setImageBitmap(myBitmap);

                                    // If the zoom view currently shows this same position, it is
                                    // upgraded to the full bitmap too.
                                    if (isExpanded && i == pos)
                                        img.setImageBitmap(myBitmap);
                                }
                            }
                        }.execute();

                        break;
                    case "audio":
                        viewHolder.attachType.setImageResource(R.drawable.ic_play);
                        break;
                }
            }

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
            viewHolder.date.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Not static, so each holder reads and writes the adapter's shared playback and zoom fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView msg, date, msg_type;
        public View attachment, line;
        public ImageView attachType;
        public View load, audioLayout;
        private SeekBar audioSeek;
        public TextView audioLength;
        /**
         * Refilled from the row's current position on each click and in download().
         */
        private String fileName, fileType;
        /**
         * Created when the holder is constructed in onCreateViewHolder, so progress runnables run
         * on that thread's looper.
         */
        private Handler durationHandler = new Handler();
        private BroadcastReceiver receiver;
        /**
         * Id of the download this holder last enqueued, matched against each completion broadcast.
         */
        private long downloadId;

        public Button attend;

        public ViewHolder(View itemView) {
            super(itemView);

            msg_type = itemView.findViewById(R.id.msg_type);
            msg = itemView.findViewById(R.id.message);
            date = itemView.findViewById(R.id.date_time);
            attend = itemView.findViewById(R.id.attend);
            line = itemView.findViewById(R.id.line);
            attachment = itemView.findViewById(R.id.attachment);
            attachType = itemView.findViewById(R.id.attach_type);
            audioLayout = itemView.findViewById(R.id.audio_layout);
            audioSeek = itemView.findViewById(R.id.audio_seek);
            audioLength = itemView.findViewById(R.id.audio_length);
            load = itemView.findViewById(R.id.load);

            audioSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser filters out the setProgress calls from updateProgress. Seeking
                    // moves whichever track the shared player holds.
                    if (mediaPlayer != null && fromUser) {
                        mediaPlayer.seekTo(progress);
                        // Posts a refresh 100 ms later so the label matches the new position at
                        // once.
                        durationHandler.postDelayed(updateProgress(), 100);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            attachment.setOnClickListener(view -> {

                try {
                    // Reads the entry at the holder's current position, not the one it was first
                    // bound to.
                    fileName = arrayList.get(getAdapterPosition()).getString("attachment");
                    fileType = arrayList.get(getAdapterPosition()).getString("attach_type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (fileType) {
                    case "image":
                        zoomImageFromThumb(attachType);
                        break;

                    case "audio":

                        // A hidden audio layout means this row is not the one playing, unless it is
                        // the one loading. Any player from another row is stopped and released so
                        // this click starts this row's file.
                        if (audioLayout.getVisibility() == View.GONE && !(isPrepared && load.getVisibility() == View.VISIBLE)) {

                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                wifiLock.release();
                            }
                            mediaPlayer = null;
                        }

                        // With a null player a new stream starts. With a prepared player the tap
                        // toggles play and pause. While preparing, both tests fail and the tap is
                        // ignored.
                        if (mediaPlayer == null || !isPrepared) {

                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                                // Pausing ends the progress loop, because updateProgress only
                                // reschedules itself while playing.
                                attachType.setImageResource(R.drawable.ic_play);
                                mediaPlayer.pause();

                            } else if (mediaPlayer != null) {

                                attachType.setImageResource(R.drawable.ic_pause);
                                mediaPlayer.start();
                                // Restarts the progress loop that stopped when the track was
                                // paused.
                                durationHandler.postDelayed(updateProgress(), 100);
                            } else {
                                initialiseMedia();
                            }
                        }

                        break;

                    case "pdf":

                        // Runtime permission checks exist only from API 23; below that,
                        // permissions are granted at install.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] PERMISSIONS = {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            };

                            // Without the permission, the result goes to the Activity's permission
                            // callback under request code 200, and this holder is stored in
                            // viewHolder first.
                            if (context.checkSelfPermission(PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
                                download();
                            } else {
                                viewHolder = this;
                                ActivityCompat.requestPermissions(context, PERMISSIONS, 200);
                            }

                        } else {
                            download();
                        }
                        break;
                }
            });
        }

        /**
         * Shows the spinner, creates and configures a new shared player with wake and Wi-Fi locks,
         * and prepares it asynchronously. The UI switches to the audio panel only in onPrepared.
         */
        private void initialiseMedia() {

            attachType.setVisibility(View.GONE);
            load.setVisibility(View.VISIBLE);

            String mediaFile = "https://www.app-host.example/uploads/" + fileName;
            mediaPlayer = new MediaPlayer();
            // Set before preparation starts. The click handler reads it to ignore repeat taps
            // during loading.
            isPrepared = true;

            // Keeps the CPU awake while the track plays.
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);

            // The WifiManager comes from the application context, not from the Activity.
            wifiLock = ((WifiManager) context.getApplicationContext().
                    getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

            // Keeps Wi-Fi up while streaming. It is released together with the player in the
            // completion listener, or when another row's click drops the player.
            wifiLock.acquire();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            try {
                // setDataSource can throw IOException, which is logged below.
                mediaPlayer.setDataSource(mediaFile);

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer player) {
                        isPrepared = false;

                        // UI updates are skipped if the shared field was cleared before
                        // preparation finished.
                        if (mediaPlayer != null) {

                            load.setVisibility(View.GONE);
                            attachType.setVisibility(View.VISIBLE);
                            attachType.setImageResource(R.drawable.ic_pause);
                            audioLayout.setVisibility(View.VISIBLE);

                            // The seek bar range is in milliseconds, so its progress passes
                            // straight to seekTo.
                            audioSeek.setMax(mediaPlayer.getDuration());

                            // Example: a 125000 ms track gives 2 minutes and 125 − 120 = 5
                            // seconds, shown as "02:05".
                            audioLength.setText(String.format("%02d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration()),
                                    TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration()) - TimeUnit.MINUTES
                                            .toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration()))));

                            player.start();

                            durationHandler.postDelayed(updateProgress(), 100);
                        }
                    }
                });

                // Returning false makes MediaPlayer call the completion listener afterwards, so
                // the error path also resets the row and frees the player and lock.
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    Toast.makeText(context, "Error! Please Try Again", Toast.LENGTH_SHORT).show();
                    return false;
                });

                // Completion returns the row to the play icon and releases the player and lock, so
                // the next tap streams the file again.
                mediaPlayer.setOnCompletionListener(mp -> {
                    audioLayout.setVisibility(View.GONE);
                    load.setVisibility(View.GONE);
                    attachType.setVisibility(View.VISIBLE);
                    attachType.setImageResource(R.drawable.ic_play);
                    mediaPlayer.release();
                    wifiLock.release();
                    mediaPlayer = null;
                });

                // Returns at once; onPrepared is called when the stream is ready.
                mediaPlayer.prepareAsync();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Each call builds a new runnable that reschedules itself every 100 ms while the player is
         * playing. It stops once the player is paused or null.
         */
        private Runnable updateProgress() {
            return new Runnable() {
                @Override
                public void run() {

                    if (mediaPlayer != null) {

                        long currentDuration = mediaPlayer.getCurrentPosition();
                        audioSeek.setProgress((int) currentDuration);

                        // Shows the time remaining. Example: duration 125000 and position 65000
                        // leave 60000 ms, shown as "01:00".
                        double timeRemaining = mediaPlayer.getDuration() - currentDuration;
                        audioLength.setText(String.format("%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining),
                                TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) - TimeUnit.MINUTES
                                        .toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining))));

                        if (mediaPlayer.isPlaying())
                            durationHandler.postDelayed(this, 100);
                    }
                }
            };
        }

        /**
         * Animates the shared img from the thumbnail's bounds to the container's bounds, keeping
         * the aspect ratio by scaling from the top-left corner.
         */
        private void zoomImageFromThumb(final View thumbView) {

            // Cancels a zoom still in progress so that two animator sets do not drive img at once.
            if (currentAnimator != null)
                currentAnimator.cancel();

            pos = getAdapterPosition();
            // Starts from the thumbnail's current drawable, which may still be the placeholder.
            // onPostExecute swaps in the bitmap when pos matches.
            img.setImageDrawable(((ImageView) thumbView).getDrawable());

            startBounds = new Rect();
            final Rect finalBounds = new Rect();
            final Point globalOffset = new Point();

            thumbView.getGlobalVisibleRect(startBounds);
            container.getGlobalVisibleRect(finalBounds, globalOffset);
            // Both rectangles are shifted into the container's coordinates, which the X and Y
            // animations use.
            startBounds.offset(-globalOffset.x, -globalOffset.y);
            finalBounds.offset(-globalOffset.x, -globalOffset.y);

            // Widen or heighten the start bounds to match the final aspect ratio
            float startScale;
            // Example: final 1000x2000 (ratio 0.5), start 100x100 (ratio 1.0). The test fails, so
            // startScale = 0.1, startHeight = 200 and deltaHeight = 50, and the start becomes
            // 100x200 with the final ratio.
            if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {

                startScale = (float) startBounds.height() / finalBounds.height();
                float startWidth = (finalBounds.width() * startScale);
                float deltaWidth = (startWidth - startBounds.width()) / 2;
                startBounds.left -= deltaWidth;
                startBounds.right += deltaWidth;
            } else {

                startScale = (float) startBounds.width() / finalBounds.width();
                float startHeight = (finalBounds.height() * startScale);
                float deltaHeight = (startHeight - startBounds.height()) / 2;
                startBounds.top -= deltaHeight;
                startBounds.bottom += deltaHeight;
            }

            // The thumbnail is hidden so the image appears to lift out of it.
            thumbView.setAlpha(0f);

            viewHolder = this;

            isExpanded = true;

            img.setVisibility(View.VISIBLE);

            // A top-left pivot keeps scaling anchored at the animated X and Y positions.
            img.setPivotX(0f);
            img.setPivotY(0f);

            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(img, View.X,
                    startBounds.left, finalBounds.left))
                    .with(ObjectAnimator.ofFloat(img, View.Y,
                            startBounds.top, finalBounds.top))
                    .with(ObjectAnimator.ofFloat(img, View.SCALE_X,
                            startScale, 1f))
                    .with(ObjectAnimator.ofFloat(img, View.SCALE_Y,
                            startScale, 1f));
            // Uses the platform's short animation duration.
            shortAnimationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
            set.setDuration(shortAnimationDuration);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    currentAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    currentAnimator = null;
                }
            });
            set.start();
            // The next call cancels this set through currentAnimator. Both listener callbacks
            // clear the field once the set ends.
            currentAnimator = set;
            startScaleFinal = startScale;
        }

        /**
         * Opens the file directly if it is already in the public Downloads directory. Otherwise it
         * enqueues a download and opens the file from a broadcast receiver once it finishes.
         */
        public void download() {

            String path = null;

            try {
                fileName = arrayList.get(getAdapterPosition()).getString("attachment");
                fileType = arrayList.get(getAdapterPosition()).getString("attach_type");

                // This is the same directory the request writes to, so the existence check and
                // openAttachment find the same file.
                String sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                File file = new File(sdCard + File.separator + fileName);

                if (file.exists()) {
                    openAttachment(fileName, fileType);
                    return;
                }

                path = "https://www.app-host.example/uploads/" + fileName;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // When Constants.CheckInternet reports no connection, DialogUtil shows a no-internet
            // dialog instead.
            if (Constants.CheckInternet(context)) {
                try {
                    // Only a receiver registered by this call is unregistered if a step throws.
                    receiver = null;

                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setTitle("Downloading Attachment");
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    request.allowScanningByMediaScanner();
                    request.setVisibleInDownloadsUi(true);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {

                            // Opens the file once its own download succeeds, then unregisters so
                            // this receiver fires once. Other downloads end under other ids.
                            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
                                return;
                            // The status is checked so that only a successful download is opened.
                            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL)
                                openAttachment(fileName, fileType);
                            cursor.close();

                            context.unregisterReceiver(this);
                        }
                    };

                    // Registered before enqueue so a quick completion is not missed. The receiver
                    // reads downloadId when the broadcast arrives.
                    context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                    downloadId = downloadManager.enqueue(request);

                    Toast.makeText(context, "Downloading Attachment", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                    if (receiver != null)
                        context.unregisterReceiver(receiver);
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(path)));
                }
            } else {
                DialogUtil.NoInternet(context);
            }
        }

        /**
         * Builds a file Uri in the Downloads directory with a MIME type chosen by attachment type,
         * then lets the user pick an app. FLAG_ACTIVITY_NO_HISTORY keeps the opened viewer out of
         * the back stack.
         */
        private void openAttachment(String fileName, String fileType) {

            String sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File file = new File(sdCard + File.separator + fileName);

            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Any other type leaves the intent without data or type.
            switch (fileType) {
                case "pdf":
                    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                    break;
                case "image":
                    intent.setDataAndType(Uri.fromFile(file), "image/*");
                    break;
                case "audio":
                    intent.setDataAndType(Uri.fromFile(file), "audio/*");
                    break;
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(Intent.createChooser(intent, "Open with"));
        }
    }
}
