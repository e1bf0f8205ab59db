/*
 * Loads images page by page through an ApiTask that reports back to this fragment as its listener.
 * onTaskFinished appends the parsed comments, keeps the next page's URL and refreshes the grid.
 * The scroll listener asks for that next page once the last cell is visible; the loading flag and
 * a non-null nextUrl keep it to one request at a time. The first page is requested in onCreate,
 * before any view exists, which is why the list and adapter are built with the fragment. A tap
 * passes the image's URL, date and body to ShowImageActivity.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.api.ApiGalleryImagesTask;
import com.valreren.app.api.ApiTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Comment;
import com.valreren.app.parser.gson.CommentsImageParser;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

/**
 * Grid of a gallery section's images, 25 a page, the next page loaded when the grid is scrolled to
 * its end. A tap shows the image with its date and text.
 */
public class GalleryFragment extends Fragment implements ApiTaskListener {

    /**
     * Every image loaded so far, in load order. Grid positions index straight into this list, and
     * it only grows.
     */
    ArrayList<Comment> comments = new ArrayList<Comment>();
    ImageAdapter adapter = new ImageAdapter();
    /**
     * Null before the first answer and after an answer that names no further page. Once a page
     * names no further page, no more pages load.
     */
    String nextUrl;
    /**
     * Set before a task runs and cleared in onTaskFinished, whether the task succeeded or failed.
     * After a failed later page nextUrl stays as it was, so the next scroll event asks for it
     * again.
     */
    boolean loading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested in onCreate rather than onCreateView, so recreating the view does not fetch
        // the first page again.
        load(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GridView gridView = new GridView(getActivity());
        gridView.setNumColumns(3);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Comment comment = comments.get(position);
                Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                intent.putExtra(ShowImageActivity.URL, comment.getImageUrl());
                intent.putExtra(ShowImageActivity.METHOD, ShowImageActivity.METHOD_PICASSO);
                // The timestamp extra is added only when the comment has a date. The text extra is
                // always added, even when null.
                if (comment.getDate() != null) {
                    intent.putExtra(ShowImageActivity.EXTRA_TIMESTAMP, comment.getDate().getTime());
                }
                intent.putExtra(ShowImageActivity.EXTRA_TEXT, comment.body);
                startActivity(intent);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires often, so every condition here must hold. With 25 items and cells
                // 18 to 24 visible, 18 + 7 = 25 >= 25 and the next page loads. totalItemCount > 0
                // stops a request while the grid is still empty.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && nextUrl != null && !loading) {
                    load(nextUrl);
                }
            }
        });
        return gridView;
    }

    /**
     * The task for a page: the first one (nextUrl null) or the one the last answer named.
     */
    protected ApiTask newTask(String nextUrl) {
        return new ApiGalleryImagesTask(this, ValrerenContext.getInstance().getCurrentAppEvent(),
                getArguments().getString("com.valreren.app.fragment.SECTION_ID"), nextUrl);
    }

    private void load(String url) {
        loading = true;
        // A new task is built for every page, because newTask is called on each load.
        newTask(url).execute();
    }

    public boolean backPressed() {
        return true;
    }

    @Override
    public void onTaskStarted() {
    }

    @Override
    public void onTaskFinished(Integer action, Object data, ApiException e) {
        loading = false;
        // On an error or empty data the grid is left unchanged.
        if (e == null && data != null) {
            // The data must be a CommentsImageParser; any other type throws ClassCastException
            // here.
            CommentsImageParser parser = (CommentsImageParser) data;
            comments.addAll(parser.getComments());
            nextUrl = parser.getNextUrl();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setProgress(int totalItems, int actualItem) {
    }

    @Override
    public void setMessage(String message) {
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id; comments only ever grow at the end, so existing
            // positions keep their image.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ImageView imageView = (ImageView) view;
            // Reuses the recycled cell when there is one. New cells get a fixed height of 110 dp,
            // converted for the screen, and are cropped to fill.
            if (imageView == null) {
                imageView = new ImageView(getActivity());
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dpToPx(getActivity(), 110)));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Loads into the cell on every bind, so a recycled cell is given the image for its new
            // position.
            Picasso.with(getActivity()).load(comments.get(position).getImageUrl()).into(imageView);
            return imageView;
        }
    }
}
