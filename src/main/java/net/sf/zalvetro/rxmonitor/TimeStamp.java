/*
 * Pairs a display string with a numeric time value and carries both through Android Parcels and
 * Java object serialization. Both paths write the string first and then the long, and each read
 * method must keep that order.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class TimeStamp implements Parcelable, Serializable
{
    private static final long serialVersionUID = 1;

    private String mTimeString;
    private long mTimeValue;

    public TimeStamp(String timeString, long timeValue)
    {
        mTimeString = timeString;
        mTimeValue = timeValue;
    }

    public String getTimeString()
    {
        return mTimeString;
    }

    public long getTimeValue()
    {
        return mTimeValue;
    }

    private TimeStamp()
    {
    }

    /*** Parcel stuff ***/

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The order must match readFromParcel, because a Parcel holds values by position and not
        // by name.
        out.writeString(mTimeString);
        out.writeLong(mTimeValue);
    }

    public void readFromParcel(Parcel in)
    {
        mTimeString= in.readString();
        mTimeValue = in.readLong();
    }

    public static final Parcelable.Creator<TimeStamp> CREATOR = new Parcelable.Creator<TimeStamp>() {

        @Override
        public TimeStamp createFromParcel(Parcel source)
        {
            return new TimeStamp(source);
        }

        @Override
        public TimeStamp[] newArray(int size)
        {
            return new TimeStamp[size];
        }
    };

    /**
     * Used only by CREATOR to rebuild an instance from the fields written by writeToParcel.
     */
    private TimeStamp(Parcel source)
    {
        readFromParcel(source);
    }

    /*** Object stream stuff ***/

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // These custom methods replace default field serialization, so readObject must read the
        // same two values in this order.
        out.writeUTF(mTimeString);
        out.writeLong(mTimeValue);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        mTimeString = in.readUTF();
        mTimeValue = in.readLong();
    }
}
