/*
 * Fills a grid of cells that are either books or folders. For a book, getView loads its record
 * from CatalogueDBHelper and shows its title and remote cover. It also shows a download icon while
 * the book is not downloaded, and progress indicators when it is the current book and the
 * controller asks for the wheel. For a folder, the title is the last path segment of its id, and
 * the image is a folder cover or a default. Clicking a book starts page processing through the
 * controller or shows a dialog; clicking a folder opens a new EditionsGridFragment, and either way
 * the grid is then redrawn.
 */
package it.velreria.catalogue.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.R;
import it.velreria.catalogue.commons.CatalogueConstants;
import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.controller.Controller;
import it.velreria.catalogue.controller.CurrentState;
import it.velreria.catalogue.db.CatalogueDBHelper;
import it.velreria.catalogue.dialogs.MyAlertDialogFragment;
import it.velreria.catalogue.fragments.EditionsGridFragment;
import it.velreria.catalogue.model.Book;
import it.velreria.catalogue.model.GridElement;
import it.velreria.commonlib.imgs.ImageLoader;

import java.util.ArrayList;

public class CoverAdapter extends BaseAdapter {

    ImageLoader imgloader;
    Activity activity;
    LayoutInflater inflater;
    private ArrayList<GridElement> items = new ArrayList<GridElement>();
    private ArrayList<Book> books = new ArrayList<Book>();

    public CoverAdapter(Activity activity, ArrayList<GridElement> list, ArrayList<Book> books) {
        items = list;
        this.activity = activity;
        imgloader = new ImageLoader(activity);
        this.books = books;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Set by each getView call to the holder of the cell being bound.
     */
    ViewHolder holder;

    @Override
    public View getView(int position, View grid, ViewGroup parent) {
        // Inflated against the parent without attaching, so item_cover's layout params apply;
        // recycled cells take their holder back from the tag.
        if (grid == null) {
            holder = new ViewHolder();
            grid = inflater.inflate(R.layout.item_cover, parent, false);

            holder.container = grid.findViewById(R.id.container);
            holder.textView = (TextView) grid.findViewById(R.id.textpart);
            holder.pic = (ImageView) grid.findViewById(R.id.imagepart);
            holder.downloadIcon = (ImageView) grid.findViewById(R.id.book_to_download);
            holder.downloadsProgres = (ProgressBar) grid.findViewById(R.id.downloads_progress);
            holder.progressWheel = (ProgressBar) grid.findViewById(R.id.progressWheel);

            grid.setTag(holder);
        } else {
            holder = (ViewHolder) grid.getTag();
        }

        GridElement element = this.items.get(position);

        if (element.getType().equals(GridElement.BOOK_TYPE)) {
            // A book's id value must be a numeric string, since Integer.parseInt throws
            // NumberFormatException otherwise. The int id is what is compared with
            // CurrentState.currentBookId below.
            element.setId(Integer.parseInt(element.getIdValue()));
            Book b = CatalogueDBHelper.getInstance().getBookFullInfo(element.getIdValue());
            if (b != null) {

                String title = b.getTitle();
                String url = b.getImageUrlRemote();
                String folderCaption = b.getFolderCaption();
                String id = b.getId() + "";

                element.setTitle(title);
                holder.textView.setText(element.getTitle());

                imgloader.DisplayImage(url, holder.pic, folderCaption);
                // controllo se è downloadato..
                if (CatalogueDBHelper.getInstance().isBookYetDownloaded(id)) {
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                }
                // Progress indicators appear only for the current book, and only while the
                // controller's show flag is set; onClickButton turns that flag on.
                if (CurrentState.currentBookId == element.getId() && MainApplication.getController().getShowProgressWheel()) {

                    holder.progressWheel.setVisibility(View.VISIBLE);
                    // For a book already downloaded, only the wheel shows and the download bar
                    // stays hidden.
                    if (CatalogueDBHelper.getInstance().isBookYetDownloaded(CurrentState.currentBookId + ""))
                        holder.downloadsProgres.setVisibility(View.GONE);
                    else
                        holder.downloadsProgres.setVisibility(View.VISIBLE);

                    // Hands this cell's download progress bar to the controller.
                    MainApplication.getController().setDownloadsProgress(holder.downloadsProgres);
                } else {
                    holder.downloadsProgres.setVisibility(View.GONE);
                    holder.progressWheel.setVisibility(View.GONE);
                }
            }
        } else {
            String title = "";
            String[] tmp;
            // The folder title is the part after the last slash: an id of "root/sets/Spring" gives
            // "Spring", and an id without a slash is used whole.
            tmp = element.getIdValue().split("/");
            title = tmp[tmp.length - 1];

            holder.textView.setText(title);
            element.setTitle(title);

            String url = CatalogueDBHelper.getInstance().getFolderImageUrl(element.getIdValue());
            holder.downloadIcon.setVisibility(View.INVISIBLE);
            holder.downloadsProgres.setVisibility(View.GONE);
            // The default folder image is set before the looked-up url is used, so a recycled cell
            // does not keep a previous cover when url is null.
            holder.pic.setBackgroundColor(Color.TRANSPARENT);
            holder.pic.setImageResource(R.drawable.default_folder);

            if (url != null) {
                // Loads the folder cover with the default image as placeholder, caching under the
                // app's cache folder plus "folders".
                imgloader.DisplayImage(url, holder.pic, R.drawable.default_folder, MainApplication.getInstance().getCacheFolder() + "folders");
            }
        }
        // Copied into finals because the anonymous listener can only capture effectively final
        // locals; title is read after the setTitle calls above.
        final String idValue = element.getIdValue();
        final String type = element.getType();
        final String title = element.getTitle();

        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickButton(activity, idValue, title, type, holder);
            }
        });
        return grid;
    }

    /**
     * Handles a cell click. It first hides the download icon. For a book, it selects the book in
     * the controller, then either warns, starts processing, or warns that there is no network; for
     * a folder, it pushes a new grid fragment.
     */
    public void onClickButton(Activity activity, String idValue, String title, String type, ViewHolder holder) {
        holder.downloadIcon.setVisibility(View.INVISIBLE);
        if (type.endsWith(GridElement.BOOK_TYPE)) {
            int id = Integer.parseInt(idValue);
            // The current time cast to int keeps only its low 32 bits and is passed on as the
            // image name to startBookPagesElaboration.
            int currentImageName = (int) System.currentTimeMillis();
            MainApplication.getController().setSelectedBook(id, title);
            // If a download for this same book is already running, dialog 1212 is shown and the
            // method returns early, so no second processing starts and notifyDataSetChanged is
            // skipped.
            if (Controller.currentDownload != null) {
                if (Controller.currentDownload.bookId == id) {
                    MyAlertDialogFragment.newInstance(1212, "", EditionsGridFragment.getInstance()).show(EditionsGridFragment.getInstance().getFragmentManager(), "DIALOG_DOWNLOADING");
                    return; // qualche cosa è in download
                }
            }

            // Downloaded books go straight to offline processing. Other books need a network;
            // without one, dialog 1234 is shown.
            if (CatalogueDBHelper.getInstance().isBookYetDownloaded(id + "")) {
                MainApplication.getController().setShowProgressWheel(true);
                MainApplication.getController().startBookPagesElaborationOffline(id);
            } else {
                if (Utils.isNetworkAvailable(activity, null)) {
                    MainApplication.getController().setShowProgressWheel(true);
                    MainApplication.getController().startBookPagesElaboration(activity, MainApplication.getController().getHandler(), id,
                            currentImageName);
                } else {
                    MyAlertDialogFragment.newInstance(1234, "", EditionsGridFragment.getInstance()).show(
                            EditionsGridFragment.getInstance().getFragmentManager(), "DIALOG_NO_NETWORK");
                }

            }

        } else {
            try {
                // Replaces the grid fragment's container with a new EditionsGridFragment that
                // receives the folder id. The fragment is added to the back stack, so Back returns
                // to this grid.
                FragmentTransaction ft = EditionsGridFragment.getInstance().getActivity().getSupportFragmentManager().beginTransaction();
                EditionsGridFragment egf = new EditionsGridFragment();
                Bundle b = new Bundle();
                b.putString(CatalogueConstants.INTENT_KEY_ARRIVE_FOLDER, idValue);
                egf.setArguments(b);
                ft.replace(EditionsGridFragment.getInstance().getId(), egf);
                ft.addToBackStack("EDITIONS");
                ft.commit();

            } catch (Exception ex) {
                // Any failure is only logged; appending "" turns a null message into the text
                // "null".
                Log.e(getClass().getSimpleName(), ex.getMessage() + "");
            }
        }

        // Redraws the grid so cells pick up the new progress wheel flag and download state.
        this.notifyDataSetChanged();
    }

    /**
     * Child views of one grid cell, kept in the cell's tag.
     */
    private static class ViewHolder {
        private View container;
        private TextView textView;
        private ImageView pic;
        private ProgressBar progressWheel, downloadsProgres;
        private ImageView downloadIcon;

    }
}
