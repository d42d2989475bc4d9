/*
 * Supplies the rows of the file list, one per FileItem, and one of them can be the live-data
 * entry. Each row's item is compared by reference with MainActivity's current session file, the
 * file being loaded and the loaded file session's file. The first match sets the background
 * colour, the status text and whether the edit icon can be tapped. The name, description and
 * details block are then filled from the item. The live item shows a fixed label and, when it has
 * one, a log file name.
 */
package net.sf.zalvetro.rxmonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

public class FileAdapter extends ArrayAdapter<FileItem> {
    private Context mContext;

    public FileAdapter(Context context) {
        super(context, 0, new ArrayList<>());
        mContext = context;
    }

    private String myGetString(int resID) {
        return MainActivity.getMain().getString(resID);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FileItem fileItem = getItem(position);
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.file_item, parent, false);

        // MainActivity's state is read every time a row is bound, so a row shows a new current or
        // loading file only after it is bound again.
        SessionInfo currentSessionInfo = MainActivity.getMain().getCurrentSessionInfo();
        FileItem currentFileItem = currentSessionInfo.mFileItem;
        FileItem logLoadingFileItem = MainActivity.getMain().getLogLoading();
        FileItem loadedFileItem = null;
        SessionInfo loadedSessionInfo = MainActivity.getMain().getFileSessionInfo();
        // With no file session loaded, loadedFileItem stays null and the third branch cannot match
        // any row.
        if (loadedSessionInfo != null) {
            loadedFileItem = MainActivity.getMain().getFileSessionInfo().mFileItem;
        }

        TextView fileLoading  = convertView.findViewById(R.id.file_loading);
        ImageView editIcon = convertView.findViewById(R.id.edit_icon);

        // The branch order sets precedence, so the current item shows as current even if it is
        // also the loading or loaded item. Every branch sets the status visibility, the icon
        // visibility and the icon listener, because recycled views keep whatever an earlier row
        // set.
        if (currentFileItem == fileItem) {
            if (MainActivity.getMain().isDarkTheme())
                convertView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.fileHighlightDark, null));
            else
                convertView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.fileHighlightLight, null));
            // The live item has no description to edit, so the status text and the edit icon are
            // hidden.
            if (fileItem.isLiveItem()) {
                fileLoading.setVisibility(View.GONE);
                editIcon.setVisibility(View.GONE);
                editIcon.setOnClickListener(null);
            } else {
                fileLoading.setText(R.string.log_loaded);
                fileLoading.setVisibility(View.VISIBLE);
                editIcon.setVisibility(View.VISIBLE);
                // Only the current non-live file offers editing; the tap goes to
                // MainActivity.editLoadedFileDescription.
                editIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.getMain().editLoadedFileDescription();
                    }
                });
            }

        } else if (logLoadingFileItem != null && logLoadingFileItem == fileItem) {
            // This branch only matches while a load is in progress and the item is not current;
            // the colour shows that loading state.
            if (MainActivity.getMain().isDarkTheme())
                convertView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.fileLoadingDark, null));
            else
                convertView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.fileLoadingLight, null));
            fileLoading.setText(R.string.log_loading);
            fileLoading.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.GONE);
            editIcon.setOnClickListener(null);

        } else if (loadedFileItem != null && loadedFileItem == fileItem) {
            // A loaded file that is not current keeps the normal background but still shows the
            // loaded status.
            convertView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.fileNormal, null));
            fileLoading.setText(R.string.log_loaded);
            fileLoading.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.GONE);
            editIcon.setOnClickListener(null);

        } else {
            // Any other row is plain: the normal colour, no status text and no edit icon.
            convertView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.fileNormal, null));
            fileLoading.setVisibility(View.GONE);
            editIcon.setVisibility(View.GONE);
            editIcon.setOnClickListener(null);
        }


        TextView fileName  = convertView.findViewById(R.id.file_name);

        // The live item shows the live_data label instead of a filename.
        if (fileItem.isLiveItem()) {
            fileName.setText(myGetString(R.string.live_data));
        } else {
            fileName.setText(fileItem.getFilename());
        }


        TextView fileDescription = convertView.findViewById(R.id.file_description);
        if (fileItem.isLiveItem()) {
            // For the live item a null filename hides the description line; otherwise the name is
            // formatted into live_data_use_log.
            String logFileName = fileItem.getFilename();
            if (logFileName == null) {
                fileDescription.setVisibility(View.GONE);
            } else {
                fileDescription.setText(String.format(myGetString(R.string.live_data_use_log), logFileName));
                fileDescription.setVisibility(View.VISIBLE);
            }
        } else {
            // The description line is hidden when the item has no details or the description is
            // null or empty.
            String description = null;
            if (fileItem.getDetails() != null)
                description = fileItem.getDetails().getDescription();
            if (description == null || description.length() == 0) {
                fileDescription.setVisibility(View.GONE);
            } else {
                fileDescription.setText(description);
                fileDescription.setVisibility(View.VISIBLE);
            }
        }


        View fileDetails = convertView.findViewById(R.id.file_details);

        // The details block is never shown for the live item.
        if (fileItem.isLiveItem()) {
            fileDetails.setVisibility(View.GONE);

        } else {
            // Without details the whole block is hidden, so the sample count and storage fields
            // are only written when details exist.
            if (fileItem.getDetails() == null ) {
                fileDetails.setVisibility(View.GONE);
            } else {
                TextView numSamples = convertView.findViewById(R.id.file_num_samples);
                // The sample count from the details is formatted into the file_num_samples string.
                numSamples.setText(String.format(myGetString(R.string.file_num_samples), fileItem.getDetails().getNumSamples()));
                numSamples.setVisibility(View.VISIBLE);
                TextView storage = convertView.findViewById(R.id.file_storage);
                // The storage label appears only for files outside the public directory, where it
                // reads storage_internal.
                if (fileItem.isPublicDir())
                    storage.setVisibility(View.GONE);
                else {
                    storage.setText(myGetString(R.string.storage_internal));
                    storage.setVisibility(View.VISIBLE);
                }
                fileDetails.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

}
