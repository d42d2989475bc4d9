/*
 * Holds a snapshot of two location sources, GPS and network, each as accuracy, latitude,
 * longitude, altitude and time, plus a flag telling an empty snapshot from a filled one. The
 * no-argument constructor fills both sources with sentinel values, the Location constructor starts
 * from those and overwrites only the sources it is given, and the ten-value constructor takes
 * every value as it is. Instances go through Java serialization and also write and read themselves
 * field by field to and from a Parcel. That Parcel order is shared by both methods, and any field
 * added must go into both at the same place.
 */
package net.sf.zalvetro.rxmonitor;

import android.location.Location;
import android.os.Parcel;

import java.io.Serializable;

/**
 * The last GPS fix and the last network fix at the time of a sample. A source without a fix keeps
 * Float.MAX_VALUE as accuracy, Double.MAX_VALUE as latitude, longitude and altitude, and 0 as time.
 * hasData() is false only for the empty instance.
 */
public class LocationInfo implements Serializable {
    /**
     * Kept fixed so serialized instances stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * False after the no-argument constructor, or after readFromParcel reads a 0 flag.
     */
    private boolean mHasData;
    private float mGPSAccuracy;         // metres
    private double mGPSLatitude;
    private double mGPSLongitude;
    private double mGPSAltitude;
    private long mGPSTime;              // epoch milliseconds
    private float mNetworkAccuracy;
    private double mNetworkLatitude;
    private double mNetworkLongitude;
    private double mNetworkAltitude;
    private long mNetworkTime;

    public boolean hasData() { return mHasData; }
    public float getGPSAccuracy() { return mGPSAccuracy; }
    public double getGPSLatitude() { return mGPSLatitude; }
    public double getGPSLongitude() { return mGPSLongitude; }
    public double getGPSAltitude() { return mGPSAltitude; }
    public long getGPSTime() { return mGPSTime; }
    public float getNetworkAccuracy() { return mNetworkAccuracy; }
    public double getNetworkLatitude() { return mNetworkLatitude; }
    public double getNetworkLongitude() { return mNetworkLongitude; }
    public double getNetworkAltitude() { return mNetworkAltitude; }
    public long getNetworkTime() { return mNetworkTime; }

    /**
     * No location at all: hasData() is false and both sources are at their no-fix values.
     */
    public LocationInfo() {
        // The ten-value constructor always sets the flag true, so it is cleared again right after.
        this(Float.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, 0,
                Float.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, 0);
        mHasData = false;
    }

    /**
     * Either fix may be null, and that source then keeps its no-fix values.
     */
    public LocationInfo(Location gps, Location network) {
        // Starting from the no-fix values lets a null source keep them; the flag is set true even
        // when both locations are null, so such an instance still reports data.
        this();
        mHasData = true;
        if (gps != null) {
            mGPSAccuracy = gps.getAccuracy();
            mGPSLatitude = gps.getLatitude();
            mGPSLongitude = gps.getLongitude();
            mGPSAltitude = gps.getAltitude();
            mGPSTime = gps.getTime();
        }
        if (network != null) {
            mNetworkAccuracy = network.getAccuracy();
            mNetworkLatitude = network.getLatitude();
            mNetworkLongitude = network.getLongitude();
            mNetworkAltitude = network.getAltitude();
            mNetworkTime = network.getTime();
        }
    }

    /**
     * Takes every value as given, sentinels included, and always marks the instance as holding
     * data.
     */
    public LocationInfo(float gpsAccuracy, double gpsLatitude, double gpsLongitude, double gpsAltitude,
            long gpsTime, float networkAccuracy, double networkLatitude, double networkLongitude,
            double networkAltitude, long networkTime) {
        mHasData = true;
        mGPSAccuracy = gpsAccuracy;
        mGPSLatitude = gpsLatitude;
        mGPSLongitude = gpsLongitude;
        mGPSAltitude = gpsAltitude;
        mGPSTime = gpsTime;
        mNetworkAccuracy = networkAccuracy;
        mNetworkLatitude = networkLatitude;
        mNetworkLongitude = networkLongitude;
        mNetworkAltitude = networkAltitude;
        mNetworkTime = networkTime;
    }

    /**
     * Writes the hasData flag and all ten values, so the Parcel layout is the same with or without
     * a location. The order must match readFromParcel.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as an int, 1 or 0; readFromParcel takes any non-zero value as true.
        dest.writeInt(mHasData ? 1 : 0);
        dest.writeFloat(mGPSAccuracy);
        dest.writeDouble(mGPSLatitude);
        dest.writeDouble(mGPSLongitude);
        dest.writeDouble(mGPSAltitude);
        dest.writeLong(mGPSTime);
        // The network values follow the five GPS values in the same shape: a float, three doubles,
        // then a long.
        dest.writeFloat(mNetworkAccuracy);
        dest.writeDouble(mNetworkLatitude);
        dest.writeDouble(mNetworkLongitude);
        dest.writeDouble(mNetworkAltitude);
        dest.writeLong(mNetworkTime);
    }

    /**
     * Refills this instance in place, in the order writeToParcel wrote.
     */
    public void readFromParcel(Parcel in) {
        // Each read must match the type and place of its write, or every later value is read from
        // the wrong bytes.
        mHasData = in.readInt() != 0;
        mGPSAccuracy = in.readFloat();
        mGPSLatitude = in.readDouble();
        mGPSLongitude = in.readDouble();
        mGPSAltitude = in.readDouble();
        mGPSTime = in.readLong();
        mNetworkAccuracy = in.readFloat();
        mNetworkLatitude = in.readDouble();
        mNetworkLongitude = in.readDouble();
        mNetworkAltitude = in.readDouble();
        mNetworkTime = in.readLong();
    }
}
