/*
 * Shows a session's events in a ListView and keeps them in step with a frozen sample. The shared
 * state lives in the session's mEventsFragmentInfo: mHighlightPosition marks the highlighted row,
 * mTempPosition marks a synthetic freeze row inserted when no event matches the frozen index, and
 * mEventItemPending queues events for update. New events are inserted at row 0, so every insert
 * moves both positions up by one. Row clicks go to MainActivity.onEventItemClick, and setFreeze
 * rebuilds the highlight and the freeze row for a given sample index.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import java.util.LinkedList;

public class EventsFragment extends Fragment {
    /**
     * True only between onViewCreated and onDestroyView, and it guards every repaint of visible
     * rows, because those repaints need getView().
     */
    private boolean         hasView       = false;
    /**
     * Null until onCreateView runs; setSession, update, addEvent and setFreeze skip their work
     * while it is null.
     */
    private EventAdapter    mEventAdapter = null;
    SessionInfo             mSessionInfo = null;


    /**
     * Gives a non-live session with no freeze a stored freeze at its last sample; for example, 50
     * entries in mFullNetworkInfoList give a freeze position of 49.
     */
    private void checkFreezePosition() {
        if (mSessionInfo != MainActivity.getMain().getLiveSessionInfo()
                && mSessionInfo.mFreezePosition == -1) {
            mSessionInfo.mFreezePosition = mSessionInfo.mFullNetworkInfoList.size() - 1;
        }
    }

    /**
     * With an existing adapter, the adapter is refilled from the new session's mEventList in list
     * order and both positions reset to -1, since they indexed the old rows. Without an adapter
     * only the field changes, and onCreateView fills the adapter later.
     */
    public void setSession(SessionInfo sessionInfo) {
        mSessionInfo = sessionInfo;

        if (mEventAdapter != null) {
            mEventAdapter.setSession(mSessionInfo);
            mEventAdapter.clear();

            LinkedList<EventItem> eventlist = mSessionInfo.mEventList;

            int nItems = eventlist.size();
            if (nItems != 0) {
                for (int i = 0; i < nItems; ++i) {
                    EventItem eventItem = eventlist.get(i);
                    mEventAdapter.add(eventItem);
                }
            }

            mSessionInfo.mEventsFragmentInfo.mTempPosition = -1;
            mSessionInfo.mEventsFragmentInfo.mHighlightPosition = -1;
        }
    }

    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        if (mSessionInfo == null)   // fall back to the live session
            mSessionInfo = MainActivity.getMain().getLiveSessionInfo();

        // The queue is emptied because the adapter below is filled from mEventList, not from
        // pending items.
        mSessionInfo.mEventsFragmentInfo.mEventItemPending.clear();

        LinkedList<EventItem> eventlist = mSessionInfo.mEventList;

        View v = inflator.inflate(R.layout.events_fragment, container, false);
        mEventAdapter = new EventAdapter(getActivity());
        mEventAdapter.setSession(mSessionInfo);

        int nItems = eventlist.size();
        if (nItems != 0) {
            for (int i = 0; i < nItems; ++i) {
                EventItem eventItem = eventlist.get(i);
                mEventAdapter.add(eventItem);
            }
        }

        // The rows are new, so the old positions no longer apply; setFreeze below sets them again.
        mSessionInfo.mEventsFragmentInfo.mTempPosition = -1;
        mSessionInfo.mEventsFragmentInfo.mHighlightPosition = -1;

        ListView listView = v.findViewById(R.id.list_events);
        listView.setAdapter(mEventAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity.getMain().onEventItemClick(parent, view, position);
            }
        });

        // The default freeze is stored first, so for a non-live session setFreeze places its
        // marker at the last sample.
        checkFreezePosition();
        setFreeze(mSessionInfo.mFreezePosition);

        return v;
    }

    /**
     * getView() is still null while onCreateView runs, so hasView stays false until here, and the
     * setFreeze call made during creation skips repainting rows.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hasView = true;

        if (mSessionInfo == null)   // fall back to the live session
            mSessionInfo = MainActivity.getMain().getLiveSessionInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasView = false;
    }

    /**
     * Drains the pending queue, inserting each item at row 0, so the last queued item ends up on
     * top. Each insert pushes the highlighted and freeze rows down, which is why both positions
     * rise unless they are -1. For example, a highlight at 3 with two pending items ends at 5.
     */
    public void update() {
        if (mEventAdapter != null) {
            while (mSessionInfo.mEventsFragmentInfo.mEventItemPending.size() > 0) {
                if (mSessionInfo.mEventsFragmentInfo.mHighlightPosition != -1)
                    ++mSessionInfo.mEventsFragmentInfo.mHighlightPosition;
                if (mSessionInfo.mEventsFragmentInfo.mTempPosition != -1)
                    ++mSessionInfo.mEventsFragmentInfo.mTempPosition;
                EventItem eventItem = mSessionInfo.mEventsFragmentInfo.mEventItemPending.removeFirst();
                mEventAdapter.insert(eventItem, 0);
            }
        }
    }

    /**
     * When before is true the item only waits in the queue for the next update. Otherwise the
     * queue is flushed first so the new item lands above those items at row 0, shifting the
     * positions the same way update does.
     */
    public void addEvent(EventItem eventItem, boolean before) {
        if (mEventAdapter != null) {
            if (before) {
                mSessionInfo.mEventsFragmentInfo.mEventItemPending.addLast(eventItem);

            } else {
                update();
                if (mSessionInfo.mEventsFragmentInfo.mHighlightPosition != -1)
                    ++mSessionInfo.mEventsFragmentInfo.mHighlightPosition;
                if (mSessionInfo.mEventsFragmentInfo.mTempPosition != -1)
                    ++mSessionInfo.mEventsFragmentInfo.mTempPosition;
                mEventAdapter.insert(eventItem, 0);
            }
        }
    }

    /**
     * Repaints only the visible children, where child i shows adapter position
     * getFirstVisiblePosition() + i. Rows tagged 1 anywhere else turn normal, and a row tagged 0
     * at position is highlighted; position -1 clears every visible highlight. Each child needs the
     * Integer tag that EventAdapter.getView sets.
     */
    private void removeHighlightExceptPosition(AdapterView adapterView, int position) {
        int nChildren = adapterView.getChildCount();
        for (int i = 0; i < nChildren; ++i) {
            View v = adapterView.getChildAt(i);
            int tag = (Integer)v.getTag();
            if (tag == 1 && position != adapterView.getFirstVisiblePosition() + i) {
                v.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.eventNormal, null));
                v.setTag(0);
            } else if (tag ==0 && position == adapterView.getFirstVisiblePosition() + i) {
                if (MainActivity.getMain().isDarkTheme())
                    v.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.eventHighlightDark, null));
                else
                    v.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.eventHighlightLight, null));
                v.setTag(1);
            }
        }
    }

    /**
     * Ignores rows whose curX lies past the end of mFullNetworkInfoList. Otherwise it drops any
     * freeze row, highlights the clicked row and passes the position and curX to
     * MainActivity.tapEventItem.
     */
    public void itemClick(AdapterView adapterView, View view, int position) {
        int curX = mEventAdapter.getItem(position).getCurX();

        if (curX >= mSessionInfo.mFullNetworkInfoList.size())
            return;

        // setFreeze makes the freeze row the highlighted row, so removing it also removes the old
        // highlight. A click below the freeze row lowers the clicked index by one; for example, a
        // freeze row at 2 and a click at 5 leave position 4. Clicking the freeze row itself keeps
        // that row.
        if (mSessionInfo.mEventsFragmentInfo.mTempPosition != -1) {
            if (mSessionInfo.mEventsFragmentInfo.mTempPosition < position) {
                EventItem eventItem = mEventAdapter.getItem(mSessionInfo.mEventsFragmentInfo.mTempPosition);
                mEventAdapter.remove(eventItem);
                mSessionInfo.mEventsFragmentInfo.mTempPosition = -1;
                --position;  // since user clicked index is now one too high because temp was earlier in the list
            } else if (mSessionInfo.mEventsFragmentInfo.mTempPosition > position) {
                EventItem eventItem = mEventAdapter.getItem(mSessionInfo.mEventsFragmentInfo.mTempPosition);
                mEventAdapter.remove(eventItem);
                mSessionInfo.mEventsFragmentInfo.mTempPosition = -1;
            }
        } else {
            // Remove the highlight from any position that doesn't match the user click
            removeHighlightExceptPosition(adapterView, position);
        }

        // Stored so that later getView calls for this row keep it highlighted when it is redrawn.
        mSessionInfo.mEventsFragmentInfo.mHighlightPosition = position;

        if (MainActivity.getMain().isDarkTheme())
            view.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.eventHighlightDark, null));
        else
            view.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.eventHighlightLight, null));
        view.setTag(1);
        MainActivity.getMain().tapEventItem(position, curX);
    }

    /**
     * Clears the old freeze row and highlight, then walks the rows from 0. The first event whose
     * curX equals freezePos is highlighted; otherwise, before the first event with a smaller curX,
     * a freeze row is inserted and highlighted. The walk expects curX to fall as the index rises.
     * For example, curX values 9, 7 and 4 with freezePos 5 put the freeze row at index 2, before
     * the 4.
     */
    public void setFreeze(int freezePos) {
        if (mEventAdapter == null)
            return;

        if (mSessionInfo.mEventsFragmentInfo.mTempPosition != -1) {
            EventItem eventItem = mEventAdapter.getItem(mSessionInfo.mEventsFragmentInfo.mTempPosition);
            mEventAdapter.remove(eventItem);
            mSessionInfo.mEventsFragmentInfo.mTempPosition = -1;
        }

        mSessionInfo.mEventsFragmentInfo.mHighlightPosition = -1;
        // Visible rows keep their colour until redrawn, so an old highlight is cleared from them.
        if (hasView)
            removeHighlightExceptPosition((ListView) getView().findViewById(R.id.list_events), -1);

        // A non-live session without a freeze falls back to its last sample, as
        // checkFreezePosition does, but the value is not stored in the session.
        if (freezePos == -1 && mSessionInfo != MainActivity.getMain().getLiveSessionInfo())
            freezePos = mSessionInfo.mFullNetworkInfoList.size() - 1;

        // On the live session, -1 means there is no freeze, so the list is left with no highlight.
        if (freezePos != -1) {
            int count = mEventAdapter.getCount();
            int i;
            for (i = 0; i < count; ++i) {
                EventItem eventItem = mEventAdapter.getItem(i);
                int curX = eventItem.getCurX();

                if (curX == freezePos) {
                    mSessionInfo.mEventsFragmentInfo.mHighlightPosition = i;
                    // Here a real event matches, so the adapter stays unchanged and only the
                    // visible row colours are updated.
                    if (hasView)
                        removeHighlightExceptPosition((ListView) getView().findViewById(R.id.list_events), i);
                    break;

                } else if (curX < freezePos) {
                    mSessionInfo.mEventsFragmentInfo.mHighlightPosition = i;
                    mSessionInfo.mEventsFragmentInfo.mTempPosition = i;
                    // The freeze row copies the frozen sample's timestamp and formats freezePos
                    // into event_freeze_text.
                    TimeStamp timeStamp = mSessionInfo.mFullNetworkInfoList.get(freezePos).getTimeStamp();
                    eventItem = new EventItem(timeStamp,
                            String.format(myGetString(R.string.event_freeze_text), freezePos), freezePos);
                    mEventAdapter.insert(eventItem, i);
                    break;
                }
            }

            // The loop finished without a break because every row has a larger curX or the adapter
            // is empty, so the freeze row is appended at index count, which is 0 for an empty
            // list.
            if (i == count) {
                mSessionInfo.mEventsFragmentInfo.mHighlightPosition = count;
                mSessionInfo.mEventsFragmentInfo.mTempPosition = count;
                TimeStamp timeStamp = mSessionInfo.mFullNetworkInfoList.get(freezePos).getTimeStamp();
                EventItem eventItem = new EventItem(timeStamp,
                        String.format(myGetString(R.string.event_freeze_text), freezePos), freezePos);
                mEventAdapter.insert(eventItem, count);
            }
        }
    }

    private String myGetString(int resID) {
        return MainActivity.getMain().getString(resID);
    }

}
