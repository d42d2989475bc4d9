/*
 * Supplies the list rows for event items, each showing its timestamp and message. The row whose
 * position equals the session's highlight position gets a highlight colour that follows the theme.
 * Each row's tag records its state, 1 for highlighted and 0 for normal, and EventsFragment reads
 * that tag back when it repaints the visible rows.
 */
package net.sf.zalvetro.rxmonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

public class EventAdapter extends ArrayAdapter<EventItem> {
    private Context     mContext;
    /**
     * Session whose events-fragment highlight position decides which row is coloured; getView
     * reads it on every call, so a non-null session must be set before any row is drawn.
     */
    SessionInfo mSessionInfo;

    public void setSession(SessionInfo sessionInfo) {
        mSessionInfo = sessionInfo;
    }

    public EventAdapter(Context context) {
        super(context, 0, new ArrayList<>());
        mContext = context;
        mSessionInfo = null;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        EventItem eventItem = getItem(position);

        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_item, parent, false);

        // Recycled views may still carry an earlier row's colour, so both branches set the
        // background and the tag explicitly.
        if (position == mSessionInfo.mEventsFragmentInfo.mHighlightPosition) {
            if (MainActivity.getMain().isDarkTheme())
                convertView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.eventHighlightDark, null));
            else
                convertView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.eventHighlightLight, null));
            convertView.setTag(1);
        } else {
            convertView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.eventNormal, null));
            convertView.setTag(0);
        }

        TextView eventTime  = convertView.findViewById(R.id.event_time);
        eventTime.setText(eventItem.getTimeStamp().getTimeString());
        TextView eventMessage = convertView.findViewById(R.id.event_message);
        eventMessage.setText(eventItem.getMessage());

        return convertView;
    }
}
