/*
 * Shows a list of RSS articles three to a row. Each list row is one inflated layout with left,
 * center and right cells, and row position p holds items 3p, 3p + 1 and 3p + 2. getView reuses
 * rows through a ViewHolder kept in the view's tag, then starts one background thread per cell;
 * each thread reads its item and posts the text updates to the UI thread. Rows are recycled while
 * those threads run, so every posted update first checks that the holder still has the position it
 * was started for, and drops itself otherwise. Touching a cell records its column in sideID.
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

public class Articles3ElementsAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Activity activity;
    /**
     * Items read by the worker threads, stored as passed in; a null list gives zero rows.
     */
    private LinkedList<RSSItem> rssItems;
    /**
     * Column of the cell touched most recently: 0 left, 1 center, 2 right. The touch listeners in
     * getView set it, and it is public so other code can read it.
     */
    public int sideID;

    public Articles3ElementsAdapter(Activity activity, LinkedList<RSSItem> list) {
        this.activity = activity;
        this.rssItems = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rows are the item count divided by three, rounded up, so a partial last row still appears.
     * For 7 items, 7 / 3.0 is about 2.33 and ceil gives 3 rows, the last holding only item 6.
     */
    public int getCount() {
        if (rssItems != null) {
            return (int) Math.ceil(rssItems.size() / 3.0);
        } else {
            return 0;
        }
    }

    /**
     * Returns the row index itself rather than an RSSItem, since one row stands for up to three
     * items; getItemId does the same.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder rowHolder;

        // Only a newly inflated row looks up its child views, sets their fonts and attaches touch
        // listeners; a recycled row gets all of these back from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.news_item_3_elements, null);

            rowHolder = new ViewHolder();
            rowHolder.dateTextViewLeft = (TextView) convertView.findViewById(R.id.news_date_left);
            Utils.setTextViewFont(rowHolder.dateTextViewLeft, Utils.loadFont(activity, "georgiab.ttf"));
            rowHolder.titleTextViewLeft = (TextView) convertView.findViewById(R.id.news_title_left);
            Utils.setTextViewFont(rowHolder.titleTextViewLeft, Utils.loadFont(activity, "georgiab.ttf"));
            rowHolder.imageImageViewLeft = (ImageView) convertView.findViewById(R.id.news_image_left);
            rowHolder.textTextViewLeft = (TextView) convertView.findViewById(R.id.news_text_left);
            Utils.setTextViewFont(rowHolder.textTextViewLeft, Utils.loadFont(activity, "georgia.ttf"));
            rowHolder.llLeft = (LinearLayout) convertView.findViewById(R.id.news_left_layout);
            // Returning false leaves the touch unconsumed, so the row's normal click handling
            // still runs after sideID is set. The center and right listeners below do the same
            // with 1 and 2.
            rowHolder.llLeft.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    sideID = 0;
                    return false;
                }
            });

            rowHolder.dateTextViewCenter = (TextView) convertView.findViewById(R.id.news_date_center);
            Utils.setTextViewFont(rowHolder.dateTextViewCenter, Utils.loadFont(activity, "georgiab.ttf"));
            rowHolder.titleTextViewCenter = (TextView) convertView.findViewById(R.id.news_title_center);
            Utils.setTextViewFont(rowHolder.titleTextViewCenter, Utils.loadFont(activity, "georgiab.ttf"));
            rowHolder.imageImageViewCenter = (ImageView) convertView.findViewById(R.id.news_image_center);
            rowHolder.textTextViewCenter = (TextView) convertView.findViewById(R.id.news_text_center);
            Utils.setTextViewFont(rowHolder.textTextViewCenter, Utils.loadFont(activity, "georgia.ttf"));
            rowHolder.llCenter = (LinearLayout) convertView.findViewById(R.id.news_center_layout);
            rowHolder.llCenter.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    sideID = 1;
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
                    sideID = 2;
                    return false;
                }
            });
            // The holder rides on the view, so a later getView with this view as convertView can
            // skip every lookup above.
            convertView.setTag(rowHolder);
        } else {
            rowHolder = (ViewHolder) convertView.getTag();
        }
        // Written on the UI thread and read by worker threads, which is why the field is volatile.
        // Any thread still running for this row's previous position sees the new value and skips
        // its update.
        rowHolder.position = position;
        // Left cell, index 3p. For a valid row p, p < ceil(size / 3) means 3p < size, so unlike
        // the other two cells this thread has no branch that blanks the cell.
        Thread thread =
                new Thread(new Runnable() {
                    public void run() {
                        if (rssItems.size() > position * 3) {
                            final RSSItem rssItemLeft = rssItems.get(position * 3);
                            if (rssItemLeft != null) {
                                final String date = rssItemLeft.getPubDate();
                                final String title = rssItemLeft.getTitle();
                                final String text = rssItemLeft.getText();
                                // Views may only be changed on the UI thread, so the strings read
                                // on this worker thread are handed over in a posted Runnable.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The row may have been rebound to another position since
                                        // the thread started; in that case this stale update is
                                        // dropped.
                                        if (rowHolder.position != position) return;
                                        rowHolder.dateTextViewLeft.setText(date);
                                        rowHolder.titleTextViewLeft.setText(title);
                                        // Body text is cut to at most 90 characters and always
                                        // ends in an ellipsis. A 40-character text shows all 40
                                        // plus "...", while a 120-character text shows the first
                                        // 90 plus "...", 93 characters in all.
                                        if (text.length() < 90) {
                                            rowHolder.textTextViewLeft.setText(text.substring(0, text.length()) + "...");
                                        } else {
                                            rowHolder.textTextViewLeft.setText(text.substring(0, 90) + "...");
                                        }
                                        // The image view is hidden on every bind; Utils.setImage
                                        // below is then given this same view.
                                        rowHolder.imageImageViewLeft.setVisibility(View.GONE);
                                    }
                                });
                                // Checked on the worker thread before handing the item to
                                // Utils.setImage, so a row already rebound elsewhere does not
                                // start image work for this item.
                                if (rowHolder.position == position)
                                    Utils.setImage(activity, rowHolder.imageImageViewLeft, rssItemLeft, "ArticlesImages");
                            }
                        }

                    }
                });
        thread.start();
        // Center cell, index 3p + 1. For the last row of 7 items (p = 2) that index is 7, past the
        // end, so the else branch below blanks the cell.
        thread =
                new Thread(new Runnable() {
                    public void run() {
                        if (rssItems.size() > position * 3 + 1) {
                            final RSSItem rssItemCenter = rssItems.get(position * 3 + 1);
                            if (rssItemCenter != null) {
                                final String date = rssItemCenter.getPubDate();
                                final String title = rssItemCenter.getTitle();
                                final String text = rssItemCenter.getText();
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (rowHolder.position != position) return;
                                        rowHolder.dateTextViewCenter.setText(date);
                                        rowHolder.titleTextViewCenter.setText(title);
                                        if (text.length() < 90) {
                                            rowHolder.textTextViewCenter.setText(text.substring(0, text.length()) + "...");
                                        } else {
                                            rowHolder.textTextViewCenter.setText(text.substring(0, 90) + "...");
                                        }
                                        rowHolder.imageImageViewCenter.setVisibility(View.GONE);
                                    }
                                });
                                if (rowHolder.position == position)
                                    Utils.setImage(activity, rowHolder.imageImageViewCenter, rssItemCenter, "ArticlesImages");
                            }
                        } else {
                            // Clears the text, the image and the click listener so a recycled row
                            // does not keep showing the article from its previous position.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (rowHolder.position != position) return;
                                    rowHolder.dateTextViewCenter.setText("");
                                    rowHolder.titleTextViewCenter.setText("");
                                    rowHolder.textTextViewCenter.setText("");
                                    rowHolder.imageImageViewCenter.setImageBitmap(null);
                                    rowHolder.llCenter.setOnClickListener(null);
                                }
                            });
                        }
                    }
                });
        thread.start();
        // Right cell, index 3p + 2, handled like the center cell. With 8 items, row 2 shows item 7
        // in the center and a blank right cell, because index 8 does not exist.
        thread =
                new Thread(new Runnable() {
                    public void run() {
                        if (rssItems.size() > position * 3 + 2) {
                            final RSSItem rssItemRight = rssItems.get(position * 3 + 2);
                            if (rssItemRight != null) {
                                final String date = rssItemRight.getPubDate();
                                final String title = rssItemRight.getTitle();
                                final String text = rssItemRight.getText();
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
     * Caches one row's child views so recycled rows skip findViewById; position is the row index
     * the holder is currently bound to.
     */
    public static class ViewHolder {
        public LinearLayout llLeft;
        public TextView titleTextViewLeft, dateTextViewLeft, textTextViewLeft;
        public ImageView imageImageViewLeft;
        public LinearLayout llCenter;
        public TextView titleTextViewCenter, dateTextViewCenter, textTextViewCenter;
        public ImageView imageImageViewCenter;
        public LinearLayout llRight;
        public TextView titleTextViewRight, dateTextViewRight, textTextViewRight;
        public ImageView imageImageViewRight;
        public volatile int position;
    }
}
