/*
 * Holds a snapshot of one LTE cell's identity: country and network codes as strings, CI, PCI, TAC,
 * EARFCN and bandwidth. The values come either from explicit arguments or from an
 * android.telephony.CellIdentityLte, with the platform getters chosen by API level and the
 * bandwidth parsed from toString() where no getter is used. All seven fields drive hashCode and
 * the full equals, while shortEquals compares only PCI and EARFCN. Instances travel through Parcel
 * and through Java serialization, and each writes and reads the fields in one fixed order that its
 * reader must mirror. getBandNumber maps the EARFCN to an LTE band number, and getBandName turns
 * that number into a frequency label.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.CellIdentityLte;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

public class MyCellIdentityLte implements Parcelable, Serializable {
    /**
     * The custom writeObject and readObject define the stream content, so the two must always
     * change together.
     */
    private final static long serialVersionUID = 1L;
    /**
     * May be null: the pre-P branch of the platform constructor stores null for an out-of-range
     * code, and the other constructors copy whatever they are given.
     */
    private String mMccString;
    private String mMncString;
    private int mCi;
    private int mPci;
    private int mTac;
    private int mEarfcn;		// Integer.MAX_VALUE for unknown
    private int mBandwidth;		// Integer.MAX_VALUE for unknown

    public String getMccString() { return mMccString; }
    public String getMncString() { return mMncString; }
    public int getCi() { return mCi; }
    public int getPci() { return mPci; }
    public int getTac() { return mTac; }
    public int getEarfcn() { return mEarfcn; }
    public int getBandwidth() { return mBandwidth; }

    /**
     * The arguments come in the order tac, ci, pci, which differs from the field and parcel order
     * (ci, pci, tac), so callers must pass the TAC before the CI.
     */
    public MyCellIdentityLte(String mccString, String mncString, int tac, int ci, int pci, int earfcn, int bandwidth) {
        mMccString = mccString;
        mMncString = mncString;
        mCi = ci;
        mPci = pci;
        mTac = tac;
        mEarfcn = earfcn;
        mBandwidth = bandwidth;
    }

    /**
     * Copies a platform CellIdentityLte, picking getters by SDK level. On older levels it
     * normalizes values so that an unusable code becomes null and an unavailable EARFCN or
     * bandwidth becomes Integer.MAX_VALUE.
     */
    public MyCellIdentityLte(CellIdentityLte theLte) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mMccString = theLte.getMccString();
            mMncString = theLte.getMncString();
        }
        else {
            // Before P only integer codes are read, and only 0..999 is accepted, so anything else,
            // such as Integer.MAX_VALUE, leaves the string null. Integer.toString adds no leading
            // zeros, so an MNC of 1 is stored as "1".
            int mcc = theLte.getMcc();
            if ((mcc >= 0) && (mcc <= 999)) {
                mMccString = Integer.toString(mcc);
            }
            else {
                mMccString = null;
            }
            int mnc = theLte.getMnc();
            if ((mnc >= 0) && (mnc <= 999)) {
                mMncString = Integer.toString(mnc);
            }
            else {
                mMncString = null;
            }
        }
        mCi = theLte.getCi();
        mPci = theLte.getPci();
        mTac = theLte.getTac();
        // getEarfcn is called only from N on; below that the field holds the same unknown marker
        // used elsewhere in the class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mEarfcn = theLte.getEarfcn();       // earfcn
        }
        else {
            mEarfcn = Integer.MAX_VALUE;    // earfcn
        }
        // Pre-set to unknown so that every path that finds no accepted bandwidth, including a
        // missing key or a rejected number, leaves Integer.MAX_VALUE.
        mBandwidth = Integer.MAX_VALUE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mBandwidth = theLte.getBandwidth();
        }
        else {
            // older APIs: parse the bandwidth out of the toString() output
            String tmpString = theLte.toString();
            // idx is moved past the 11-character key "mBandwidth=", and digits are then collected
            // up to the first non-digit. Example: for "...mBandwidth=10000 mEarfcn..." idx lands
            // on '1', endIdx stops at the space, and "10000" is parsed.
            int idx = tmpString.indexOf("mBandwidth=");
            if (idx != -1) {
                idx += 11;

                Character curChar = tmpString.charAt(idx);
                int endIdx = idx;
                while ((curChar >= '0') && (curChar <= '9')) {
                    ++endIdx;
                    curChar = tmpString.charAt(endIdx);
                }
                // If endIdx equals idx, no digit follows the key directly, so nothing is parsed
                // and the unknown marker stays.
                if (endIdx > idx) {
                    int foundBandwidth = Integer.parseInt(tmpString.substring(idx, endIdx));
                    // Only these seven exact values are accepted. Any other parsed number, for
                    // example 2500, leaves mBandwidth at Integer.MAX_VALUE.
                    if ((foundBandwidth == 200) || (foundBandwidth == 1400) || (foundBandwidth == 3000) ||
                            (foundBandwidth == 5000) || (foundBandwidth == 10000) || (foundBandwidth == 15000) ||
                            (foundBandwidth == 20000)) {

                        mBandwidth = foundBandwidth;
                    }
                }
            }
        }
    }

    /**
     * Uses the same seven fields that equals(MyCellIdentityLte) compares, so two objects equal
     * under that method hash alike. Objects.hash accepts the null code strings.
     */
    public int hashCode() {
        return Objects.hash(mMccString, mMncString, mCi, mPci, mTac, mEarfcn, mBandwidth);
    }

    /**
     * A null-aware comparison: two null codes count as equal, while a null code against a value
     * does not. toCompare itself must be non-null.
     */
    public boolean mccStringEquals(MyCellIdentityLte toCompare) {
        if (mMccString == null) {
            return (toCompare.getMccString() == null);
        }
        else {
            return mMccString.equals(toCompare.getMccString());
        }
    }

    public boolean mncStringEquals(MyCellIdentityLte toCompare) {
        if (mMncString == null) {
            return (toCompare.getMncString() == null);
        }
        else {
            return mMncString.equals(toCompare.getMncString());
        }
    }

    /**
     * Compares the five int fields first and the two code strings last, through the null-aware
     * helpers. A reference-equal argument returns true at once, and toCompare must be non-null.
     */
    public boolean equals(MyCellIdentityLte toCompare) {
        if (this == toCompare) {
            return true;
        }
        if ((mCi != toCompare.mCi) || (mPci != toCompare.mPci) ||
                (mTac != toCompare.mTac) || (mEarfcn != toCompare.mEarfcn) ||
                (mBandwidth != toCompare.mBandwidth) ||
                (!mccStringEquals(toCompare)) || (!mncStringEquals(toCompare))) {

            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Matches on PCI and EARFCN only. Two cells with the same PCI on the same channel count as
     * equal here even when their CI, TAC or codes differ.
     */
    public boolean shortEquals(MyCellIdentityLte toCompare) {
        if (this == toCompare) {
            return true;
        }
        if ((mPci != toCompare.mPci) || (mEarfcn != toCompare.mEarfcn)) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the parcel layout, and readFromParcel reads in exactly this
     * order. Any mismatch would shift every later value, for example reading the PCI into mCi.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMccString);
        dest.writeString(mMncString);
        dest.writeInt(mCi);
        dest.writeInt(mPci);
        dest.writeInt(mTac);
        dest.writeInt(mEarfcn);
        dest.writeInt(mBandwidth);
    }

    /**
     * Parcelable requires this static CREATOR. It rebuilds instances through the private Parcel
     * constructor and sizes arrays for typed-array unparceling.
     */
    public static final Creator<MyCellIdentityLte> CREATOR =
            new Creator<MyCellIdentityLte>() {
                @Override
                public MyCellIdentityLte createFromParcel(Parcel source) {
                    return new MyCellIdentityLte(source);
                }

                @Override
                public MyCellIdentityLte[] newArray(int size) {

                    return new MyCellIdentityLte[size];
                }
            };

    /**
     * Used only by CREATOR. The object is filled entirely by readFromParcel, so the fields keep no
     * defaults of their own.
     */
    private MyCellIdentityLte(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Public, so an existing instance can be refilled from a parcel. It overwrites all seven
     * fields in the writeToParcel order.
     */
    public void readFromParcel(Parcel source) {
        mMccString = source.readString();
        mMncString = source.readString();
        mCi = source.readInt();
        mPci = source.readInt();
        mTac = source.readInt();
        mEarfcn = source.readInt();
        mBandwidth = source.readInt();
    }

    /**
     * Replaces default serialization. The strings go through writeObject so a null code survives
     * the round trip, and readObject must read the fields back in this same order.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.writeObject(mMccString);
        stream.writeObject(mMncString);
        stream.writeInt(mCi);
        stream.writeInt(mPci);
        stream.writeInt(mTac);
        stream.writeInt(mEarfcn);
        stream.writeInt(mBandwidth);
    }

    /**
     * Reads in the order writeObject writes. The two casts to String accept null.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        mMccString = (String) stream.readObject();
        mMncString = (String) stream.readObject();
        mCi = stream.readInt();
        mPci = stream.readInt();
        mTac = stream.readInt();
        mEarfcn = stream.readInt();
        mBandwidth = stream.readInt();
    }

    /**
     * Tests the EARFCN ranges in sequence and returns the band of the first range that contains
     * it. 0 and Integer.MAX_VALUE count as unknown, and so do negatives, values in the gaps
     * between ranges (such as 5000) and values above 70545; all of these return Integer.MAX_VALUE.
     * Example: EARFCN 1300 lies in 1200..1949, so the method returns 3.
     */
    public int getBandNumber() {
        if ((mEarfcn == 0) || (mEarfcn == Integer.MAX_VALUE)) {
            return Integer.MAX_VALUE;
        }
        else if ((mEarfcn > 0) && (mEarfcn <= 599)) {
            return 1;
        }
        else if ((mEarfcn >= 600) && (mEarfcn <= 1199)) {
            return 2;
        }
        else if ((mEarfcn >= 1200) && (mEarfcn <= 1949)) {
            return 3;
        }
        else if ((mEarfcn >= 1950) && (mEarfcn <= 2399)) {
            return 4;
        }
        else if ((mEarfcn >= 2400) && (mEarfcn <= 2649)) {
            return 5;
        }
        else if ((mEarfcn >= 2650) && (mEarfcn <= 2749)) {
            return 6;
        }
        else if ((mEarfcn >= 2750) && (mEarfcn <= 3449)) {
            return 7;
        }
        else if ((mEarfcn >= 3450) && (mEarfcn <= 3799)) {
            return 8;
        }
        else if ((mEarfcn >= 3800) && (mEarfcn <= 4149)) {
            return 9;
        }
        else if ((mEarfcn >= 4150) && (mEarfcn <= 4749)) {
            return 10;
        }
        else if ((mEarfcn >= 4750) && (mEarfcn <= 4949)) {
            return 11;
        }
        else if ((mEarfcn >= 5010) && (mEarfcn <= 5179)) {
            return 12;
        }
        else if ((mEarfcn >= 5180) && (mEarfcn <= 5279)) {
            return 13;
        }
        else if ((mEarfcn >= 5280) && (mEarfcn <= 5379)) {
            return 14;
        }
        else if ((mEarfcn >= 5730) && (mEarfcn <= 5849)) {
            return 17;
        }
        else if ((mEarfcn >= 5850) && (mEarfcn <= 5999)) {
            return 18;
        }
        else if ((mEarfcn >= 6000) && (mEarfcn <= 6149)) {
            return 19;
        }
        else if ((mEarfcn >= 6150) && (mEarfcn <= 6449)) {
            return 20;
        }
        else if ((mEarfcn >= 6450) && (mEarfcn <= 6599)) {
            return 21;
        }
        else if ((mEarfcn >= 6600) && (mEarfcn <= 7399)) {
            return 22;
        }
        else if ((mEarfcn >= 7500) && (mEarfcn <= 7699)) {
            return 23;
        }
        else if ((mEarfcn >= 7700) && (mEarfcn <= 8039)) {
            return 24;
        }
        else if ((mEarfcn >= 8040) && (mEarfcn <= 8689)) {
            return 25;
        }
        else if ((mEarfcn >= 8690) && (mEarfcn <= 9039)) {
            return 26;
        }
        else if ((mEarfcn >= 9040) && (mEarfcn <= 9209)) {
            return 27;
        }
        else if ((mEarfcn >= 9210) && (mEarfcn <= 9659)) {
            return 28;
        }
        else if ((mEarfcn >= 9660) && (mEarfcn <= 9769)) {
            return 29;
        }
        else if ((mEarfcn >= 9770) && (mEarfcn <= 9869)) {
            return 30;
        }
        else if ((mEarfcn >= 9870) && (mEarfcn <= 9919)) {
            return 31;
        }
        else if ((mEarfcn >= 9920) && (mEarfcn <= 10359)) {
            return 32;
        }
        else if ((mEarfcn >= 65536) && (mEarfcn <= 66435)) {
            return 65;
        }
        else if ((mEarfcn >= 66436) && (mEarfcn <= 67335)) {
            return 66;
        }
        else if ((mEarfcn >= 67336) && (mEarfcn <= 67535)) {
            return 67;
        }
        else if ((mEarfcn >= 67536) && (mEarfcn <= 67835)) {
            return 68;
        }
        else if ((mEarfcn >= 67836) && (mEarfcn <= 68335)) {
            return 69;
        }
        else if ((mEarfcn >= 68336) && (mEarfcn <= 68585)) {
            return 70;
        }
        else if ((mEarfcn >= 68586) && (mEarfcn <= 68935)) {
            return 71;
        }
        else if ((mEarfcn >= 68936) && (mEarfcn <= 68985)) {
            return 72;
        }
        else if ((mEarfcn >= 68986) && (mEarfcn <= 69035)) {
            return 73;
        }
        else if ((mEarfcn >= 69036) && (mEarfcn <= 69465)) {
            return 74;
        }
        else if ((mEarfcn >= 69466) && (mEarfcn <= 70315)) {
            return 75;
        }
        else if ((mEarfcn >= 70316) && (mEarfcn <= 70365)) {
            return 76;
        }
        else if ((mEarfcn >= 70366) && (mEarfcn <= 70545)) {
            return 85;
        }
        else if ((mEarfcn >= 36000) && (mEarfcn <= 36199)) {
            return 33;
        }
        else if ((mEarfcn >= 36200) && (mEarfcn <= 36349)) {
            return 34;
        }
        else if ((mEarfcn >= 36350) && (mEarfcn <= 36949)) {
            return 35;
        }
        else if ((mEarfcn >= 36950) && (mEarfcn <= 37549)) {
            return 36;
        }
        else if ((mEarfcn >= 37550) && (mEarfcn <= 37749)) {
            return 37;
        }
        else if ((mEarfcn >= 37750) && (mEarfcn <= 38249)) {
            return 38;
        }
        else if ((mEarfcn >= 38250) && (mEarfcn <= 38649)) {
            return 39;
        }
        else if ((mEarfcn >= 38650) && (mEarfcn <= 39649)) {
            return 40;
        }
        else if ((mEarfcn >= 39650) && (mEarfcn <= 41589)) {
            return 41;
        }
        else if ((mEarfcn >= 41590) && (mEarfcn <= 43589)) {
            return 42;
        }
        else if ((mEarfcn >= 43590) && (mEarfcn <= 45589)) {
            return 43;
        }
        else if ((mEarfcn >= 45590) && (mEarfcn <= 46589)) {
            return 44;
        }
        else if ((mEarfcn >= 46590) && (mEarfcn <= 46789)) {
            return 45;
        }
        else if ((mEarfcn >= 46790) && (mEarfcn <= 54539)) {
            return 46;
        }
        else if ((mEarfcn >= 54540) && (mEarfcn <= 55239)) {
            return 47;
        }
        else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Turns the result of getBandNumber into a label. Integer.MAX_VALUE, and any band number
     * without a case, return the empty string. Example: EARFCN 6300 falls in 6150..6449, gives
     * band 20, and returns "800".
     */
    public String getBandName() {
        int bandNum = this.getBandNumber();
        String bandName = "";
        if (bandNum == Integer.MAX_VALUE) {
            return bandName;
        }
        else {
            // Grouped cases fall through to one shared label, so bands 1 and 65 both yield "2100".
            switch (bandNum) {
                case 1:
                case 65:
                    bandName = "2100";
                    break;
                case 2:
                case 25:
                    bandName = "1900";
                    break;
                case 3:
                case 9:
                    bandName = "1800";
                    break;
                case 4:
                case 10:
                case 66:
                case 70:
                    bandName = "1700/2100";
                    break;
                case 5:
                case 6:
                case 26:
                    bandName = "850";
                    break;
                case 7:
                    bandName = "2600";
                    break;
                case 8:
                    bandName = "900";
                    break;
                case 11:
                case 21:
                case 74:
                    bandName = "1500";
                    break;
                case 12:
                case 13:
                case 14:
                case 17:
                case 28:
                case 68:
                case 85:
                    bandName = "700";
                    break;
                case 18:
                case 19:
                case 20:
                case 27:
                    bandName = "800";
                    break;
                case 22:
                    bandName = "3500";
                    break;
                case 23:
                    bandName = "2000";
                    break;
                case 24:
                    bandName = "1600";
                    break;
                case 29:
                case 67:
                    bandName = "DL700";
                    break;
                case 30:
                    bandName = "2300";
                    break;
                case 31:
                case 72:
                case 73:
                    bandName = "450";
                    break;
                case 32:
                case 75:
                case 76:
                    bandName = "DL1500";
                    break;
                case 69:
                    bandName = "DL2500";
                    break;
                case 71:
                    bandName = "600";
                    break;
                case 252:
                    bandName = "DL5200";
                    break;
                case 255:
                    bandName = "DL5800";
                    break;
                case 34:
                    bandName = "TDD2100";
                    break;
                case 33:
                case 35:
                case 36:
                case 37:
                case 39:
                    bandName = "TDD1900";
                    break;
                case 38:
                case 41:
                    bandName = "TDD2600";
                    break;
                case 40:
                    bandName = "TDD2300";
                    break;
                case 42:
                    bandName = "TDD3500";
                    break;
                case 43:
                    bandName = "TDD3700";
                    break;
                case 44:
                    bandName = "TDD700";
                    break;
                case 45:
                case 50:
                case 51:
                    bandName = "TDD1500";
                    break;
                case 46:
                    bandName = "TDD5200";
                    break;
                case 47:
                    bandName = "TDD5800";
                    break;
                case 48:
                case 49:
                    bandName = "TDD3600";
                    break;
                case 52:
                    bandName = "TDD3300";
                    break;
                case 53:
                    bandName = "TDD2500";
                    break;
            }
        }
        return bandName;
    }
}
