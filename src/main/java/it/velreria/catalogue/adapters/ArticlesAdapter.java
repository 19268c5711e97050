/*
 * Shows a list of RSS articles two to a row: row position p holds item 2p on the left and item 2p
 * + 1 on the right. getView reuses row views through a ViewHolder in the view tag and starts one
 * background thread per cell. Each thread reads its item and posts the date, title and shortened
 * description to the UI thread. Every posted update checks that the holder still has the position
 * it started for, so results for rows recycled in the meantime are dropped. Touching a cell
 * records 0 or 1 in sideID.
 */
package it.velreria.catalogue.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.velreria.catalogue.R;
import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.rssreader.RSSItem;

import java.util.LinkedList;

public class ArticlesAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Activity activity;
    private LinkedList<RSSItem> rssItems;
    /**
     * Column of the cell touched most recently, 0 for left and 1 for right. The touch listeners
     * set it, and it is public so other code can read it.
     */
    public int sideID;

    public ArticlesAdapter(Activity activity, LinkedList<RSSItem> list) {
        this.activity = activity;
        this.rssItems = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rows are the item count halved and rounded up: 5 items give ceil(2.5) = 3 rows, the last
     * with only item 4 on the left.
     */
    public int getCount() {
        if (rssItems != null) {
            return (int) Math.ceil(rssItems.size() / 2.0);
        } else {
            return 0;
        }
    }

    /**
     * The row index stands in for the item, since one row shows two RSSItems.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder rowHolder;

        // Views are found, fonts set and listeners attached only when a row is inflated; recycled
        // rows take the holder back from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.news_item, null);

            rowHolder = new ViewHolder();

            rowHolder.dateTextViewLeft = (TextView) convertView.findViewById(R.id.news_date_left);
            Utils.setTextViewFont(rowHolder.dateTextViewLeft, Utils.loadFont(activity, "georgiab.ttf"));
            rowHolder.titleTextViewLeft = (TextView) convertView.findViewById(R.id.news_title_left);
            Utils.setTextViewFont(rowHolder.titleTextViewLeft, Utils.loadFont(activity, "georgiab.ttf"));
            rowHolder.imageImageViewLeft = (ImageView) convertView.findViewById(R.id.news_image_left);
            rowHolder.textTextViewLeft = (TextView) convertView.findViewById(R.id.news_text_left);
            Utils.setTextViewFont(rowHolder.textTextViewLeft, Utils.loadFont(activity, "georgia.ttf"));
            rowHolder.llLeft = (LinearLayout) convertView.findViewById(R.id.news_left_layout);
            // Returning false lets the touch go on to normal click handling after the column is
            // recorded; the right listener does the same with 1.
            rowHolder.llLeft.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    sideID = 0;
                    return false;
                }
            });
            rowHolder.dateTextViewRight = (TextView) convertView.findViewById(R.id.news_date_right);
            Utils.setTextViewFont(rowHolder.dateTextViewRight, Utils.loadFont(activity, "georgiab.ttf"));
            rowHolder.titleTextViewRight = (TextView) convertView.findViewById(R.id.news_title_right);
            Utils.setTextViewFont(rowHolder.titleTextViewRight, Utils.loadFont(activity, "georgiab.ttf"));
            rowHolder.imageImageViewRight = (ImageView) convertView.findViewById(R.id.news_image_right);
            rowHolder.textTextViewRight = (TextView) convertView.findViewById(R.id.news_text_right);
            Utils.setTextViewFont(rowHolder.textTextViewRight, Utils.loadFont(activity, "georgia.ttf"));
            rowHolder.llRight = (LinearLayout) convertView.findViewById(R.id.news_right_layout);
            rowHolder.llRight.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    sideID = 1;
                    return false;
                }
            });

            convertView.setTag(rowHolder);
        } else {
            rowHolder = (ViewHolder) convertView.getTag();
        }
        // Volatile because the UI thread writes it while worker threads still running for an older
        // binding read it to decide whether to drop their result.
        rowHolder.position = position;
        // Left cell, item 2p. For a valid row p, 2p is below the list size, so no blanking branch
        // is needed here.
        Thread thread =
                new Thread(new Runnable() {
                    public void run() {
                        if (rssItems.size() > position * 2) {
                            final RSSItem rssItemLeft = rssItems.get(position * 2);
                            if (rssItemLeft != null) {
                                final String date = rssItemLeft.getPubDate();
                                final String title = rssItemLeft.getTitle();
                                final String text = rssItemLeft.getDescription();
                                // Views are only touched on the UI thread, so the values read on
                                // this worker thread are posted there.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Drops the update if the row has been rebound to another
                                        // position since this thread started.
                                        if (rowHolder.position != position) return;
                                        rowHolder.dateTextViewLeft.setText(date);
                                        rowHolder.titleTextViewLeft.setText(title);
                                        // Keeps at most 90 characters and appends "...": a
                                        // 50-character description stays whole plus "...", and a
                                        // 200-character one becomes its first 90 plus "...".
                                        if (text.length() < 90) {
                                            rowHolder.textTextViewLeft.setText(text.substring(0, text.length()) + "...");
                                        } else {
                                            rowHolder.textTextViewLeft.setText(text.substring(0, 90) + "...");
                                        }
                                        rowHolder.imageImageViewLeft.setVisibility(View.GONE);
                                    }
                                });
                                // Tested before calling Utils.setImage, so a row recycled in the
                                // meantime does not get this item's image work.
                                if (rowHolder.position == position)
                                    Utils.setImage(activity, rowHolder.imageImageViewLeft, rssItemLeft, "ArticlesImages");
                            }
                        }

                    }
                });
        thread.start();
        // Right cell, item 2p + 1. With 5 items, row 2 points at index 5, which does not exist, so
        // the else branch clears the cell.
        thread =
                new Thread(new Runnable() {
                    public void run() {
                        if (rssItems.size() > position * 2 + 1) {
                            final RSSItem rssItemRight = rssItems.get(position * 2 + 1);
                            if (rssItemRight != null) {
                                final String date = rssItemRight.getPubDate();
                                final String title = rssItemRight.getTitle();
                                final String text = rssItemRight.getDescription();
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (rowHolder.position != position) return;
                                        rowHolder.dateTextViewRight.setText(date);
                                        rowHolder.titleTextViewRight.setText(title);
                                        if (text.length() < 90) {
                                            rowHolder.textTextViewRight.setText(text.substring(0, text.length()) + "...");
                                        } else {
                                            rowHolder.textTextViewRight.setText(text.substring(0, 90) + "...");
                                        }
                                        rowHolder.imageImageViewRight.setVisibility(View.GONE);
                                    }
                                });
                                if (rowHolder.position == position)
                                    Utils.setImage(activity, rowHolder.imageImageViewRight, rssItemRight, "ArticlesImages");
                            }
                        } else {
                            // Clears the text, the image and the click listener so the recycled
                            // row shows no leftover article from its earlier position.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (rowHolder.position != position) return;
                                    rowHolder.dateTextViewRight.setText("");
                                    rowHolder.titleTextViewRight.setText("");
                                    rowHolder.textTextViewRight.setText("");
                                    rowHolder.imageImageViewRight.setImageBitmap(null);
                                    rowHolder.llRight.setOnClickListener(null);
                                }
                            });
                        }
                    }
                });
        thread.start();
        return convertView;
    }

    /**
     * Per-row cache of child views; position is the row index the holder is currently bound to.
     */
    public static class ViewHolder {
        public LinearLayout llLeft;
        public TextView titleTextViewLeft, dateTextViewLeft, textTextViewLeft;
        public ImageView imageImageViewLeft;
        public LinearLayout llRight;
        public TextView titleTextViewRight, dateTextViewRight, textTextViewRight;
        public ImageView imageImageViewRight;
        public volatile int position;
    }
}
