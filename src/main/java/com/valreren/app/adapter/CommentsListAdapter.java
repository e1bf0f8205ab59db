/*
 * Binds Comment items to list_item_comment rows and reuses recycled rows through a holder.
 * BaseListAdapter applies executeCompare on every setItems or addItems, so the rows stay in date
 * order. Each bind starts a download of the author photo and, when the comment has one, of the
 * attached image. A tap on that image opens ShowImageActivity with the image URL, the time in
 * milliseconds and the body.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Comment;
import com.valreren.app.utils.ImageDownloader;

import java.util.Date;

/**
 * Comments of the wall, oldest first, so older pages end up on top and new comments at the
 * bottom.
 */
public class CommentsListAdapter extends BaseListAdapter {

    /**
     * Holds the row's child views in the row's tag, so findViewById runs only once for each
     * inflated row.
     */
    static class ViewHolder {
        ImageView photo;
        TextView name;
        TextView date;
        TextView body;
        ImageView image;
    }

    public CommentsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int executeCompare(Object itemA, Object itemB) {
        Date a = ((Comment) itemA).getDate();
        Date b = ((Comment) itemB).getDate();
        // Null dates sort before any date, and two nulls are equal. For example, (null, d) returns
        // -1 and (d, null) returns 1.
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The cast requires the context given to the constructor to be an Activity.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_comment, parent, false);
            holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.photo);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.body = (TextView) convertView.findViewById(R.id.body);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listener below keeps this row's comment even after the row is
        // recycled.
        final Comment comment = (Comment) getItem(position);
        holder.name.setText(comment.authorName);
        holder.date.setText(comment.getDate() == null ? "" : valrerenContext.getPrettyTime().format(comment.getDate()));
        holder.body.setText(comment.body);
        // A null or empty body hides the text view, so an image-only comment leaves no blank line.
        holder.body.setVisibility(comment.body == null || comment.body.length() == 0 ? View.GONE : View.VISIBLE);
        // A single downloader serves both images of this row.
        ImageDownloader imageDownloader = new ImageDownloader();
        imageDownloader.download(comment.authorPhoto, holder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeListConfig());
        // A recycled row may have shown another comment's image, so both branches set the
        // visibility, and the else branch clears the old click listener.
        if (comment.getImageUrl() != null) {
            holder.image.setVisibility(View.VISIBLE);
            imageDownloader.download(comment.getImageUrl(), holder.image, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getCommentAddImagePreviewConfig());
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    intent.putExtra(ShowImageActivity.URL, comment.getImageUrl());
                    // A comment without a date sends no timestamp extra, so the receiving screen
                    // must cope with its absence.
                    if (comment.getDate() != null) {
                        intent.putExtra(ShowImageActivity.EXTRA_TIMESTAMP, comment.getDate().getTime());
                    }
                    intent.putExtra(ShowImageActivity.EXTRA_TEXT, comment.body);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.image.setVisibility(View.GONE);
            holder.image.setOnClickListener(null);
        }
        return convertView;
    }
}
