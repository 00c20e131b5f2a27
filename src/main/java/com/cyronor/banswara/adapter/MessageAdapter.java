/*
 * Shows a list of message JSON objects as cards. Each card has a type label, linkified text, a
 * date, an attend button for type 3 messages, and an optional image, audio or pdf attachment.
 * Tapping an attachment does one of three things. An image zooms into the shared full-size `img`
 * inside `container`. Audio streams through one `MediaPlayer` held by the adapter, with the CPU
 * and Wi-Fi kept awake and a seek bar refreshed every 100 ms. A pdf downloads into the public
 * Downloads folder through `DownloadManager` and then opens through a chooser. Rows share playback
 * and zoom state through adapter fields, so one row's click can stop another row's player or
 * replace the zoomed image.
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
import com.cyronor.banswara.AllAttendActivity;
import com.cyronor.banswara.R;
import com.cyronor.banswara.server.Constants;
import com.cyronor.banswara.utils.DialogUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    /**
     * One player for every row. It is created by `initialiseMedia`, set to null by its completion
     * listener or by a click on another row's audio, and null whenever nothing is loaded.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Held while mediaPlayer streams, and released with it.
     */
    private WifiManager.WifiLock wifiLock;
    /**
     * Where the zoom starts, in `container` coordinates. `zoomImageFromThumb` widens or heightens
     * it to the aspect ratio of `container`.
     */
    public Rect startBounds;
    /**
     * The scale `img` started from in the last zoom, kept after the animation is set up.
     */
    public float startScaleFinal;
    /**
     * Set to the row that last zoomed an image or asked for storage permission.
     */
    public ViewHolder viewHolder;
    /**
     * Set to true when `initialiseMedia` starts loading and to false once `onPrepared` runs. While
     * it is true, a track is still buffering and audio clicks on the loading row are ignored.
     */
    public boolean isPrepared;
    /**
     * The zoom animation now running, or null. A new zoom cancels it first.
     */
    public Animator currentAnimator;
    public int shortAnimationDuration;
    /**
     * Set once an image has been zoomed into `img`. Bitmaps that finish loading later can then
     * refresh `img`.
     */
    public boolean isExpanded;
    private ArrayList<JSONObject> arrayList;
    private Activity context;
    /**
     * Label per message type, indexed by `type - 1`. Type must be 1 to 3; for example, type 3
     * reads index 2.
     */
    private String[] title = {"General Message","Message","Niyaz Message"};
    private ImageView img;
    private View container;
    /**
     * Adapter position of the row whose image was last zoomed. The image loader compares against
     * it.
     */
    private int pos;
    /**
     * Keeps references to the caller's list and views. The list is used as given, so later changes
     * by the caller appear on the next bind.
     */
    public MessageAdapter(Activity context, ArrayList<JSONObject> arrayList, ImageView img,View container) {
        this.context = context;
        this.arrayList = arrayList;
        this.img = img;
        this.container = container;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with no parent drops the root layout params from the XML. The next line
        // supplies full width and content height instead.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_card, null, false);

        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // Holders are recycled, so every bind resets the attend button, attachment and audio panel
        // before deciding what to show.
        try {
            // Marks the message this row shows, so an image that loads after a rebind is dropped.
            viewHolder.attachType.setTag(arrayList.get(i));
            viewHolder.msg_type.setText(title[arrayList.get(i).getInt("type") -1]);
            viewHolder.msg.setText(arrayList.get(i).getString("msg"));
            Linkify.addLinks(viewHolder.msg, Linkify.ALL);
            // The attend button shows only for type 3 with flag 0 or 1. Its tag holds the
            // position, which the click handler reads back.
            viewHolder.attend.setVisibility(View.GONE);
            if (arrayList.get(i).getInt("type") == 3 && (arrayList.get(i).getInt("flag") == 0 || arrayList.get(i).getInt("flag") == 1)) {
                viewHolder.attend.setVisibility(View .VISIBLE);
                viewHolder.attend.setTag(i);
            }
            // If the date cannot be parsed, the catch below blanks it. Any exception also skips
            // the rest of this binding.
            viewHolder.date.setText(Constants.convertDate(arrayList.get(i).getString("date")));

            viewHolder.attachment.setVisibility(View.GONE);
            // The audio panel shows again only when this row's own track is prepared.
            viewHolder.audioLayout.setVisibility(View.GONE);
            // An attachment shows only when `attach_type` is present and not empty. Audio, image
            // and pdf each get their own icon.
            if (arrayList.get(i).has("attach_type") && arrayList.get(i).getString("attach_type").length() > 0) {
                viewHolder.attachment.setVisibility(View.VISIBLE);

                switch (arrayList.get(i).getString("attach_type")) {
                    case "audio":
                        viewHolder.attachType.setImageResource(R.drawable.ic_play);
                        break;
                    case "image":
                        viewHolder.attachType.setImageResource(R.drawable.ic_image);

                        // Fetches the full image as a bitmap. Glide's `submit().get()` blocks, so
                        // the call runs in `doInBackground` off the main thread, and the result is
                        // applied in `onPostExecute`.
                        new AsyncTask<Void, Void, Bitmap>() {
                            // Captures the message this task was started for. `onPostExecute`
                            // compares it by identity with the view's tag.
                            private final Object item = arrayList.get(i);

                            @Override
                            protected Bitmap doInBackground(Void... voids) {
                                try {
                                    String fileName = "https://www.school-portal.example/uploads/" + arrayList.get(i).getString("attachment");
                                    return Glide.with(context).asBitmap().load(fileName).submit().get();
                                } catch (ExecutionException | JSONException | InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // A failed load returns null, and `onPostExecute` then leaves the
                                // placeholder icon.
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                if (bitmap != null) {
                                    // If the holder has since been rebound to another message, the
                                    // tag is a different object, and the bitmap is not put in the
                                    // wrong row.
                                    if (viewHolder.attachType.getTag() == item) {
                                        viewHolder.attachType.setImageBitmap(bitmap);
                                    }
                                    // If this row's image is the one zoomed, `img` may still show
                                    // the placeholder drawable it was zoomed with. The loaded
                                    // bitmap replaces it.
                                    if(isExpanded && i == pos){
                                        img.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        }.execute();
                        break;

                    case "pdf":
                        viewHolder.attachType.setImageResource(R.drawable.pdf);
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
     * Holds one card's views and that card's attachment state. `fileName` and `fileType` are
     * refreshed on each attachment click, and `downloadId` and `receiver` track its pending
     * download.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private BroadcastReceiver receiver;
        private long downloadId;
        public TextView msg_type;
        public TextView msg;
        public TextView date;
        public Button attend;
        public View attachment;
        public ImageView attachType;
        public View audioLayout;
        public TextView audioLength;
        public View load;
        private String fileName, fileType;
        private SeekBar audioSeek;
        /**
         * Created on the thread that builds holders, so the seek-bar updates it posts run on that
         * thread's looper.
         */
        private Handler durationHandler = new Handler();
        public ViewHolder(View view) {
            super(view);
            msg_type = view.findViewById(R.id.msg_type);
            msg = view.findViewById(R.id.message);
            date = view.findViewById(R.id.date_time);
            attend = view.findViewById(R.id.attend);
            attachment = view.findViewById(R.id.attachment);
            attachType = view.findViewById(R.id.attach_type);
            audioLayout = view.findViewById(R.id.audio_layout);
            audioSeek = view.findViewById(R.id.audio_seek);
            audioLength = view.findViewById(R.id.audio_length);
            load = view.findViewById(R.id.load);
            audioSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek the player; `setProgress` calls from the updater pass
                    // `fromUser` false. Progress is in milliseconds, because the max is set to the
                    // track's duration.
                    if (mediaPlayer != null && fromUser) {
                        mediaPlayer.seekTo(progress);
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

            // Attendance opens only on the message's own day. The stored `date` must equal today
            // formatted as `yyyy-MM-dd`; a value with a time part never matches. The message `id`
            // is passed on as `msg_id`.
            attend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String currentDate = sdf.format(new Date());
                            if (arrayList.get(((int) view.getTag())).getString("date").equals(currentDate)) {
                                Intent i = new Intent(context, AllAttendActivity.class);
                                i.putExtra("msg_id", arrayList.get(((int) view.getTag())).getString("id"));
                                context.startActivity(i);
                            }
                            else{
                                Toast.makeText(context, "Attendance Closed!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            });

            attachment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // Reads the attachment from the holder's current adapter position on
                            // every click, so a recycled holder uses its present message.
                            fileName = arrayList.get(getAdapterPosition()).getString("attachment");
                            fileType = arrayList.get(getAdapterPosition()).getString("attach_type");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        switch (fileType) {


                            case "image":

                                zoomImageFromThumb(attachType);
                                break;

                            // Audio clicks follow this sequence. The first click (layout hidden,
                            // nothing loading) clears any old player and calls `initialiseMedia`.
                            // Clicks while this row's track is loading leave `mediaPlayer`
                            // non-null with `isPrepared` true, so nothing happens. After
                            // `onPrepared`, the audio layout is visible and `isPrepared` is false,
                            // so clicks toggle pause and play. After completion, `mediaPlayer` is
                            // null and the next click loads again.
                            case "audio": {
                                // mediaPlayer is shared by every row. A row whose audio layout is
                                // hidden, and that is not itself loading, stops and releases
                                // whatever player another row left running before it starts its own.
                                if(audioLayout.getVisibility() == View.GONE && !(isPrepared && load.getVisibility() == View.VISIBLE)) {
                                    if(mediaPlayer != null) {
                                        mediaPlayer.stop();
                                        mediaPlayer.release();
                                        wifiLock.release();
                                    }
                                    mediaPlayer = null;
                                }
                                if(mediaPlayer == null || !isPrepared) {
                                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                        attachType.setImageResource(R.drawable.ic_play);
                                        mediaPlayer.pause();
                                    }
                                    else if (mediaPlayer != null) {
                                        attachType.setImageResource(R.drawable.ic_pause);
                                        mediaPlayer.start();
                                        // Resuming restarts the progress updater, which stopped
                                        // posting itself when playback paused.
                                        durationHandler.postDelayed(updateProgress(), 100);
                                    }
                                    else
                                        initialiseMedia();
                                }
                                break;
                            }
                            case "pdf":
                                // From Android M on, storage permission is granted at run time and
                                // must be checked. Earlier versions grant it at install, so
                                // `download` runs directly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    final String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    //If permission is not present request for the same.
                                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        download();
                                    } else {
                                        // Records this row in the adapter before requesting
                                        // permission with request code 100, so the row is
                                        // reachable after the permission result.
                                        viewHolder = ViewHolder.this;
                                        ActivityCompat.requestPermissions(context, PERMISSIONS_STORAGE, 100);
                                    }
                                } else {
                                    download();
                                }
                                break;
                        }
                    }
                });
        }

        /**
         * Swaps the icon for the loading view, creates the shared player and starts buffering the
         * file from the uploads URL. Playback starts in `onPrepared`.
         */
        private void initialiseMedia() {
            attachType.setVisibility(View.GONE);
            load.setVisibility(View.VISIBLE);

            String fileUrl = "https://www.school-portal.example/uploads/" + fileName ;
            mediaPlayer = new MediaPlayer();
            isPrepared = true;
            // Keeps the CPU running during playback even with the screen off.
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            // Keeps Wi-Fi awake while the audio streams. The completion listener, or another row's
            // click, releases it.
            wifiLock = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
            wifiLock.acquire();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer.setDataSource(fileUrl);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Cleared first so that later clicks on this row take the pause/play
                        // branch.
                        isPrepared = false;
                        // Skips the UI update if the shared player has been cleared in the
                        // meantime.
                        if (mediaPlayer != null) {
                            load.setVisibility(View.GONE);
                            attachType.setVisibility(View.VISIBLE);
                            attachType.setImageResource(R.drawable.ic_pause);
                            audioLayout.setVisibility(View.VISIBLE);
                            audioSeek.setMax(mediaPlayer.getDuration());
                            // Shows the total length as mm:ss. For example, 125000 ms gives 2
                            // minutes and 125 − 120 = 5 seconds, so "02:05".
                            audioLength.setText(String.format("%02d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration()),
                                    TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration()) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration()))));
                            mp.start();
                            durationHandler.postDelayed(updateProgress(), 100);
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        Toast.makeText(context, "Error! Please Try Again", Toast.LENGTH_SHORT).show();
                        // Returning false makes `MediaPlayer` call the completion listener. An
                        // error therefore also resets the row and releases the player and the
                        // Wi-Fi lock.
                        return false;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Returns the row to its idle state, releases the player and the lock, and
                        // nulls the shared field so the next click loads the track again.
                        audioLayout.setVisibility(View.GONE);
                        load.setVisibility(View.GONE);
                        attachType.setVisibility(View.VISIBLE);
                        attachType.setImageResource(R.drawable.ic_play);
                        mediaPlayer.release();
                        wifiLock.release();
                        mediaPlayer = null;
                    }
                });
                // Returns at once; the prepared, error or completion listener fires later.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                // A bad data source is only logged. The row keeps its loading view, and
                // `mediaPlayer` stays set.
                e.printStackTrace();
            }
        }

        /**
         * Builds a new runnable on each call. Each run moves the seek bar to the current position
         * and shows the time remaining, then reposts itself 100 ms later while the player is still
         * playing. For example, duration 125000 and position 65000 leave 60000 ms, shown as
         * "01:00". Paused or cleared playback ends the chain.
         */
        private Runnable updateProgress() {
            return new Runnable() {
                public void run() {
                    if(mediaPlayer != null) {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        audioSeek.setProgress(currentPosition);
                        double Duration = mediaPlayer.getDuration() - currentPosition;
                        audioLength.setText(String.format("%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes((long) Duration),
                                TimeUnit.MILLISECONDS.toSeconds((long) Duration) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) Duration))));
                        if (mediaPlayer.isPlaying()) {
                            durationHandler.postDelayed(this, 100);
                        }
                    }
                }
            };
        }

        /**
         * Animates this row's thumbnail into the full-size `img`. It copies the drawable, finds
         * the thumbnail's bounds and the container's bounds, and reshapes the start bounds to the
         * container's aspect ratio. It then animates position and scale from the thumbnail to full
         * size.
         */
        private void zoomImageFromThumb(final ImageView thumbView) {
            if (currentAnimator != null) {
                currentAnimator.cancel();
            }
            // Stored so the image loader can refresh `img` if this row's bitmap arrives after the
            // zoom.
            pos = getAdapterPosition();
            img.setImageDrawable(thumbView.getDrawable());

            startBounds = new Rect();
            final Rect endBounds = new Rect();
            final Point globalOffset = new Point();

            thumbView.getGlobalVisibleRect(startBounds);
            container.getGlobalVisibleRect(endBounds, globalOffset);
            // Both rectangles are shifted by the container's screen offset. This puts them in the
            // same frame as the X and Y values the animators set on `img`.
            startBounds.offset(-globalOffset.x, -globalOffset.y);
            endBounds.offset(-globalOffset.x, -globalOffset.y);

            float startScale;
            // The start bounds are stretched along one axis to match the end aspect ratio. For
            // example, end 1000×2000 (0.5) and start 200×100 (2.0): 0.5 is not greater than 2.0,
            // so the else branch runs. The scale is 200/1000 = 0.2, the start height becomes 0.2 ×
            // 2000 = 400, and top and bottom each move out by (400 − 100)/2 = 150.
            if ((float) endBounds.width() / endBounds.height()
                    > (float) startBounds.width() / startBounds.height()) {
                startScale = (float) startBounds.height() / endBounds.height();
                float startWidth = startScale * endBounds.width();
                float deltaWidth = (startWidth - startBounds.width()) / 2;
                startBounds.left -= deltaWidth;
                startBounds.right += deltaWidth;
            } else {
                startScale = (float) startBounds.width() / endBounds.width();
                float startHeight = startScale * endBounds.height();
                float deltaHeight = (startHeight - startBounds.height()) / 2;
                startBounds.top -= deltaHeight;
                startBounds.bottom += deltaHeight;
            }
            // The thumbnail is hidden, so only the enlarging copy appears to move.
            thumbView.setAlpha(0f);
            viewHolder = this;
            isExpanded = true;
            img.setVisibility(View.VISIBLE);
            // The pivot is at the top-left corner, so scaling grows from the corner whose X and Y
            // are animated from `startBounds.left` and `startBounds.top`.
            img.setPivotX(0f);
            img.setPivotY(0f);
            AnimatorSet set = new AnimatorSet();
            set
                    .play(ObjectAnimator.ofFloat(img, View.X,
                            startBounds.left, endBounds.left))
                    .with(ObjectAnimator.ofFloat(img, View.Y,
                            startBounds.top, endBounds.top))
                    .with(ObjectAnimator.ofFloat(img, View.SCALE_X, startScale, 1f))
                    .with(ObjectAnimator.ofFloat(img, View.SCALE_Y, startScale, 1f));
            // Uses the platform's short animation duration.
            shortAnimationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
            set.setDuration(shortAnimationDuration);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cleared on end or cancel, so the next zoom does not cancel a finished set.
                    currentAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    currentAnimator = null;
                }
            });
            set.start();
            currentAnimator = set;
            startScaleFinal = startScale;
        }
        /**
         * Resolves `..` segments and links with canonical paths, then requires the file to lie
         * inside the Downloads folder. Adding the separator to the base rejects sibling folders
         * that share its name as a prefix. A name such as `../x.pdf` resolves outside the folder
         * and yields false, as does any I/O error.
         */
        private boolean isInDownloads(File f) {
            try {
                String base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getCanonicalPath();
                return f.getCanonicalPath().startsWith(base + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Opens the pdf from Downloads if it is already there. Otherwise, when online, it queues a
         * `DownloadManager` request whose completion receiver opens the file. When offline, it
         * shows the no-internet dialog. Names that resolve outside Downloads are refused first.
         */
        public void download() {
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + fileName);
            if (!isInDownloads(f)) {
                Toast.makeText(context, "Error! Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }
            //Checking if file already exists
            if (f.exists()) {
                // Open if already downloaded
                openAttachment(fileName, fileType);
            }
            else {
                String fileUrl = "https://www.school-portal.example/uploads/" + fileName;
                if (Constants.CheckInternet(context)) {
                    //If have internet connection enqueue download ,when download completed broadcast receiver will launch
                    try {
                        // Only a receiver registered by this call is unregistered if a step throws.
                        receiver = null;
                        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
                        // Either Wi-Fi or mobile data may carry the download.
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                        request.setTitle("Downloading Attachment");
                        // Saves to the same Downloads path checked above, which is the file the
                        // receiver later opens.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                        request.allowScanningByMediaScanner();
                        request.setVisibleInDownloadsUi(true);
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                        receiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                // Other downloads end under other ids. A failed one ends too, but
                                // leaves no file to open.
                                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                                    return;
                                }
                                // The status is checked as well as the id, so only a successful
                                // download is opened.
                                Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                                if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                    openAttachment(fileName, fileType);
                                }
                                cursor.close();
                                // Unregisters itself once its download ends, so the attachment is
                                // opened once.
                                context.unregisterReceiver(this);
                            }
                        };
                        // Registered before enqueueing, so a download that finishes quickly still
                        // finds a receiver.
                        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        // The id is kept in the holder, and the receiver compares each completion
                        // broadcast against it.
                        downloadId = downloadManager.enqueue(request);
                        Toast.makeText(context, "Downloading Attachment", Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        if (receiver != null) {
                            context.unregisterReceiver(receiver);
                        }
                        // If setting up the download fails, the URL is handed to whatever app
                        // views it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl)));
                    }
                }
                else {
                    DialogUtil.NoInternet(context);
                }
            }
        }
        /**
         * Checks the Downloads path again and builds a view intent with a MIME type chosen from
         * `fileType`. It then lets the user pick the app. For any other type, the intent carries
         * no data.
         */
        private void openAttachment(String fileName, String fileType) {
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + fileName);
            if (!isInDownloads(f)) {
                Toast.makeText(context, "Error! Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            switch (fileType) {
                case "pdf":
                    intent.setDataAndType(Uri.fromFile(f), "application/pdf");
                    break;
                case "audio":
                    intent.setDataAndType(Uri.fromFile(f), "audio/*");
                    break;
                case "image":
                    intent.setDataAndType(Uri.fromFile(f), "image/*");
                    break;
            }
            // Lets the chosen app read the file `Uri` given to it.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "Open with"));
        }
    }
}
