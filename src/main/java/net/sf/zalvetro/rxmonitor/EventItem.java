/*
 * Immutable event entry holding a timestamp, a message and curX, the sample index that
 * EventsFragment matches against freeze positions and click bounds.
 */
package net.sf.zalvetro.rxmonitor;

public class EventItem {
    private TimeStamp   mTimeStamp;
    private String      mMessage;
    private int         mCurX;

    public EventItem(TimeStamp timeStamp,  String message, int curX) {
        mTimeStamp = timeStamp;
        mMessage = message;
        mCurX = curX;
    }

    public TimeStamp getTimeStamp() {
        return mTimeStamp;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getCurX() {
        return mCurX;
    }

}
