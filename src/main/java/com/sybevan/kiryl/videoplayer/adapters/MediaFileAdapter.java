/*
 * Feeds a list of MediaFile items to a ListView, inflating a row or reusing a recycled one for
 * each position. The name and size are filled in at once. The thumbnail and duration load in a
 * background task that writes them into the shared MediaFile object. The row's tag records which
 * item it currently shows, so a finished task only updates the row if it still shows that item.
 * getFileDuration turns a MediaPlayer duration into a clock-style string.
 */
package com.sybevan.kiryl.videoplayer.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevan.kiryl.videoplayer.R;
import com.sybevan.kiryl.videoplayer.elements.MediaFile;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MediaFileAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference and read on every getCount and getItem call, so the caller's list contents
     * decide what rows exist.
     */
    private ArrayList<MediaFile> mediaFileArrayList;
    private LayoutInflater layoutInflater;
    /**
     * Both fields are overwritten at the start of each getView call and only carry values within
     * that call.
     */
    private View view;
    private MediaFile mediaFile;

    public MediaFileAdapter(Context context, ArrayList<MediaFile> mediaFileArrayList) {
        this.context = context;
        this.mediaFileArrayList = mediaFileArrayList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    MediaFile getMediaFile(int position) {
        return (MediaFile) getItem(position);
    }

    @Override
    public int getCount() {
        return mediaFileArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mediaFileArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes if the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a row the ListView is recycling from another position, so
        // stale content must be cleared before rebinding.
        view = convertView;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_file, parent, false);
        }
        mediaFile = getMediaFile(position);
        view.setTag(mediaFile); // the item this row now shows; a task for an earlier item skips it
        ((ImageView) view.findViewById(R.id.file_thumbnail)).setImageBitmap(null);
        ((TextView) view.findViewById(R.id.file_duration)).setText(null);
        // A new task starts on every bind, including when the same position scrolls back into
        // view. The row is passed in and returned so onPostExecute receives the exact row that was
        // bound.
        new AsyncTask<View, Void, View>() {
            @Override
            protected View doInBackground(View... params) {
                MediaFile item = getMediaFile(position);
                String fileAbsolutePath = item.getMediaFileAbsolutePath();
                // MICRO_KIND asks for a small thumbnail. The call returns null when no frame can
                // be extracted, which the next check handles.
                Bitmap fileThumbnail = ThumbnailUtils.createVideoThumbnail(fileAbsolutePath, MediaStore.Video.Thumbnails.MICRO_KIND);
                if (fileThumbnail == null) {
                    fileThumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                }
                item.setMediaFileThumbnail(fileThumbnail);
                item.setMediaFileDuration(getFileDuration(fileAbsolutePath));
                return params[0];
            }

            @Override
            protected void onPostExecute(View view) {
                super.onPostExecute(view);
                // Looked up again by position and compared by identity with the tag set in
                // getView.
                MediaFile item = getMediaFile(position);
                if (view.getTag() != item) // the row was recycled for another item meanwhile
                    return;
                ((ImageView) view.findViewById(R.id.file_thumbnail)).setImageBitmap(item.getMediaFileThumbnail());
                ((TextView) view.findViewById(R.id.file_duration)).setText(item.getMediaFileDuration());
            }
        }.execute(view);

        ((TextView) view.findViewById(R.id.file_name)).setText(mediaFile.getMediaFileName());
        ((TextView) view.findViewById(R.id.file_size)).setText(Formatter.formatFileSize(context, mediaFile.getMediaFileSize()));
        return view;
    }

    /**
     * Example: 3725000 ms gives hours 1, minutes 62 - 60 = 2 and seconds 3725 - 62*60 = 5, so
     * "01:02:05". For 45000 ms, hours is 0 so HH stays empty, giving "00:45". From 10 hours up no
     * zero is added, so 36000000 ms gives "10:00:00".
     */
    private String getFileDuration(String fileAbsolutePath) {
        String HH = "", mm = "", ss = "";
        MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(fileAbsolutePath));
        if (mediaPlayer == null) // the platform cannot open the file, so no duration is shown
            return "";
        long durationMillis = mediaPlayer.getDuration();
        // The player was only needed to read the duration, so it is released before the formatting
        // work.
        mediaPlayer.release();
        long hours = TimeUnit.MILLISECONDS.toHours(durationMillis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis) - TimeUnit.HOURS.toMinutes(hours);
        // Seconds are taken as the remainder after whole minutes, just as minutes are the
        // remainder after whole hours.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMillis));
        if (hours > 9)
            HH = String.format("%d:", hours);
        else if (hours > 0 && hours <= 9)
            HH = String.format("0%d:", hours);
        if (minutes > 9)
            mm = String.format("%d:", minutes);
        else if (minutes > 0 && minutes <= 9)
            mm = String.format("0%d:", minutes);
        else
            mm = "00:";
        if (seconds > 9)
            ss = String.format("%d", seconds);
        else if (seconds > 0 && seconds <= 9)
            ss = String.format("0%d", seconds);
        else
            ss = "00";
        return HH + mm + ss;
    }

}
