/*
 * Shows MainActivity's file list in a ListView by copying that list into a FileAdapter when the
 * view is created and again whenever updateFileList is called. The order of the rows comes from
 * MainActivity's list; this fragment only copies it, together with a header showing the sort
 * direction and caption. setSort always stores its settings, but it redraws only while the view
 * exists, which is the span between onViewCreated and onDestroyView. Tapping a row passes its
 * position to MainActivity.loadLogFile. adjustHighlight colours the visible rows by comparing
 * adapter items, by reference, with the live, loading and loaded FileItems held by MainActivity.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import java.util.LinkedList;

public class FilesFragment extends Fragment {

  /**
   * True only between onViewCreated and onDestroyView, so setSort never calls getView() while no
   * view exists.
   */
  private boolean hasView = false;
  /**
   * Null whenever no view exists; every public update method checks it, so calls made before
   * onCreateView or after onDestroyView do nothing.
   */
  private FileAdapter mFileAdapter = null;
  private boolean mSortDescending = false;
  /**
   * setSort may run before the view exists; onCreateView's drawSortConfig then picks up these
   * stored values.
   */
  private int mSortBy = MainActivity.SORT_BY_FILENAME;

  public void setSort(boolean descending, int sortby) {
    mSortDescending = descending;
    mSortBy = sortby;
    if (hasView) {
      drawSortConfig(getView());
      // Re-copies MainActivity's list without sorting it, so the new order must already be in that
      // list.
      updateFileList();
    } 
  }

  private void drawSortConfig(View view) {
    ImageView iconSortOrder = view.findViewById(R.id.icon_file_sort_order);
    if (mSortDescending) {
      iconSortOrder.setContentDescription(getString(R.string.action_sort_order_descending));
      iconSortOrder.setImageResource(R.mipmap.ic_arrow_drop_down_white_48dp);
    } else {
      iconSortOrder.setContentDescription(getString(R.string.action_sort_order_ascending));
      iconSortOrder.setImageResource(R.mipmap.ic_arrow_drop_up_white_48dp);
    }
    TextView sortCaption = view.findViewById(R.id.text_file_sort_by);
    // Only the four sort orders have captions; any other value leaves the caption text unchanged.
    switch (mSortBy) {
      case MainActivity.SORT_BY_FILENAME:
        sortCaption.setText(R.string.sort_by_filename);
        break;
      case MainActivity.SORT_BY_DESCRIPTION:
        sortCaption.setText(R.string.sort_by_description);
        break;
      case MainActivity.SORT_BY_SAMPLES:
        sortCaption.setText(R.string.sort_by_samples);
        break;
      case MainActivity.SORT_BY_DATE_TIME:
        sortCaption.setText(R.string.sort_by_date_time);
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The adapter receives the items in this list's order, which is what lets itemClick pass an
    // adapter position straight to MainActivity.
    LinkedList<FileItem> fileItemList = MainActivity.getMain().getFileList();

    View view = inflater.inflate(R.layout.files_fragment, container, false);

    drawSortConfig(view);

    mFileAdapter = new FileAdapter(getActivity());
    int n = fileItemList.size();
    if (n != 0) {
      for (int i = 0; i < n; i++) {
        mFileAdapter.add(fileItemList.get(i));
      }
    }

    ListView lv = (ListView) view.findViewById(R.id.list_files);
    lv.setAdapter(mFileAdapter);
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        itemClick(parent, view, position);
      }
    });

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Set here rather than in onCreateView, so setSort touches the view only after creation has
    // finished.
    hasView = true;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    hasView = false;
    // Dropping the adapter turns updateFileList, both notify methods and adjustHighlight into
    // no-ops until the next onCreateView.
    mFileAdapter = null;
  }

  public void updateFileList() {
    if (mFileAdapter != null) {

      LinkedList<FileItem> fileItemList = MainActivity.getMain().getFileList();

      // Clearing first and then re-adding every item makes the adapter mirror the list's current
      // contents and order, with no leftover rows.
      mFileAdapter.clear();
      int n = fileItemList.size();
      if (n != 0) {
        for (int i = 0; i < n; i++) {
          mFileAdapter.add(fileItemList.get(i));
        }
      }
    }
  }

  public void notifyDatabaseFilenameChanged() {
    // refresh item names after the database filename changes
    if (mFileAdapter != null) {
      // Redraws the rows from the items already in the adapter, so in-place changes to a
      // FileItem's names or details appear without rebuilding the list.
      mFileAdapter.notifyDataSetChanged();
    }
  }

  public void notifyLoadedFileDescriptionChanged() {
    if (mFileAdapter != null) {
      mFileAdapter.notifyDataSetChanged();
    }
  }

  public void itemClick(AdapterView parent, View view, int position) {
    // The position only maps to the right file while the adapter's copy matches MainActivity's
    // list, which depends on updateFileList having run after any change to that list.
    MainActivity.getMain().loadLogFile(position);
  }

  public void adjustHighlight() {

    if (mFileAdapter != null) {

      FileItem loading = null;
      FileItem loaded = null;

      loading = MainActivity.getMain().getLogLoading();
      FileItem live = MainActivity.getMain().getCurrentSessionInfo().mFileItem;
      if (MainActivity.getMain().getFileSessionInfo() != null) {
        // The loaded item exists only while a file session exists; otherwise iLoaded stays -1, and
        // -1 matches no visible row.
        loaded = MainActivity.getMain().getFileSessionInfo().mFileItem;
      }

      // decide which items to highlight
      int iLive = -1;
      int iLoading = -1;
      int iLoaded = -1;
      // Matches are by reference (==), not equals. If an item appeared twice, the later index
      // would win; -1 means the item is not in the adapter.
      for (int i = 0; i < mFileAdapter.getCount(); i++) {
        if (mFileAdapter.getItem(i) == live) {
          iLive = i;
        }
        if (loading != null) {
          if (mFileAdapter.getItem(i) == loading) {
            iLoading = i;
          }
        }
        if (loaded != null) {
          if (mFileAdapter.getItem(i) == loaded) {
            iLoaded = i;
          }
        }
      }

      if (mFileAdapter.getCount() > 0) {

        // getView() is non-null here because a non-null adapter implies the view exists.
        ListView lv = getView().findViewById(R.id.list_files);
        ImageView imageIcon;
        TextView textCaption;
        View child;

        // Only the on-screen children exist, and child i shows adapter position
        // getFirstVisiblePosition()+i. For example, with first visible position 5, child 2 is
        // position 7. Rows scrolled into view later are not recoloured by this call.
        for (int i = 0; i < lv.getChildCount(); i++) {

          child = lv.getChildAt(i);
          textCaption = (TextView) child.findViewById(R.id.file_loading);
          imageIcon = (ImageView) child.findViewById(R.id.edit_icon);

          // The if-else chain sets the priority live, then loading, then loaded, then normal, so
          // an item that is both live and loaded gets only the live styling.
          if (iLive == (lv.getFirstVisiblePosition() + i)) {
            if (MainActivity.getMain().isDarkTheme()) {
              child.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.fileHighlightDark, null));
            } else {
              child.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.fileHighlightLight, null));
            }
            // A live item at position 0 is highlighted with no caption and no edit icon. At any
            // other position it shows the loaded caption and an edit icon wired to
            // editLoadedFileDescription.
            if (iLive == 0) {
              textCaption.setVisibility(View.GONE);
              imageIcon.setVisibility(View.GONE);
              // Every branch resets both the caption and the icon listener, because ListView
              // reuses row views and a reused row would otherwise keep a previous row's caption or
              // click action.
              imageIcon.setOnClickListener(null);
            } else {
              textCaption.setText(R.string.log_loaded);
              textCaption.setVisibility(View.VISIBLE);
              imageIcon.setVisibility(View.VISIBLE);
              imageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  MainActivity.getMain().editLoadedFileDescription();
                }
              });
            }
          } else if (iLoading == (lv.getFirstVisiblePosition() + i)) {
            if (MainActivity.getMain().isDarkTheme()) {
              child.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.fileLoadingDark, null));
            } else {
              child.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.fileLoadingLight, null));
            }
            textCaption.setText(R.string.log_loading);
            textCaption.setVisibility(View.VISIBLE);
            imageIcon.setVisibility(View.GONE);
            imageIcon.setOnClickListener(null);
          } else if (iLoaded == (lv.getFirstVisiblePosition() + i)) {
            // A loaded but not live item keeps the normal background, so only its caption marks
            // it.
            child.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.fileNormal, null));
            textCaption.setText(R.string.log_loaded);
            textCaption.setVisibility(View.VISIBLE);
            imageIcon.setVisibility(View.GONE);
            imageIcon.setOnClickListener(null);
          } else {
            child.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.fileNormal, null));
            textCaption.setVisibility(View.GONE);
            imageIcon.setVisibility(View.GONE);
            imageIcon.setOnClickListener(null);
          } 
        } 
      } 
    }
  }
}
