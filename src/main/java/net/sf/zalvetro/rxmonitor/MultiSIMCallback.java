/*
 * Joins per-SIM cell results into one list for a MultiSIMCellInfoCallback. On API 29 and later it
 * makes one TelephonyManager.CellInfoCallback per SIM, and each one converts its raw list with its
 * SIM number and holds it until the other SIM reports. It then forwards the SIM1 entries followed
 * by the SIM2 entries and resets both flags and lists. All this state changes under
 * MyLock.lockCallback.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public class MultiSIMCallback {
    CellInfoCallbackSIM1 mCallbackSIM1;
    CellInfoCallbackSIM2 mCallbackSIM2;
    MultiSIMCellInfoCallback mCallback;
    List<MyCellInfo> listSIM1, listSIM2;
    /**
     * A flag is true while that SIM's converted list is held waiting for the other SIM.
     */
    boolean mDoneSIM1, mDoneSIM2;

    public MultiSIMCallback(MultiSIMCellInfoCallback callback) {
        mCallback = callback;
        mCallbackSIM1 = null;
        mCallbackSIM2 = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mCallbackSIM1 = new CellInfoCallbackSIM1();
            mCallbackSIM2 = new CellInfoCallbackSIM2();
        }

        synchronized (MyLock.lockCallback) {
            mDoneSIM1 = false;
            mDoneSIM2 = false;
        }
    }

    protected class CellInfoCallbackSIM1 extends TelephonyManager.CellInfoCallback {
        @Override
        public void onCellInfo(List<CellInfo> listCellInfo) {
            synchronized (MyLock.lockCallback) {
                // A second SIM1 result arriving before SIM2 reports sends the held SIM1 list on
                // its own first.
                if (mDoneSIM1) {
                    mCallback.onCellInfo(listSIM1);
                    listSIM1 = null;
                }
                listSIM1 = MyTelephonyManager.getMyCellInfoListFromCellInfoList(listCellInfo, 1);

                mDoneSIM1 = true;
                if (mDoneSIM1 && mDoneSIM2) {
                    // When the SIM1 list is null, the SIM2 list is sent alone; otherwise the SIM2
                    // entries are appended to the SIM1 list.
                    if (listSIM1 == null) {
                        listSIM1 = listSIM2;
                    } else if (listSIM2 != null){
                        listSIM1.addAll(listSIM2);
                    }
                    mCallback.onCellInfo(listSIM1);
                    mDoneSIM1 = false;
                    mDoneSIM2 = false;
                    listSIM1 = null;
                    listSIM2 = null;
                }
            }
        }
    }

    protected class CellInfoCallbackSIM2 extends TelephonyManager.CellInfoCallback {
        @Override
        public void onCellInfo(List<CellInfo> listCellInfo) {
            synchronized (MyLock.lockCallback) {
                if (mDoneSIM2) {
                    mCallback.onCellInfo(listSIM2);
                    listSIM2 = null;
                }
                listSIM2 = MyTelephonyManager.getMyCellInfoListFromCellInfoList(listCellInfo, 2);

                mDoneSIM2 = true;
                if (mDoneSIM1 && mDoneSIM2) {
                    if (listSIM1 == null) {
                        listSIM1 = listSIM2;
                    } else if (listSIM2 != null){
                        listSIM1.addAll(listSIM2);
                    }
                    mCallback.onCellInfo(listSIM1);
                    mDoneSIM1 = false;
                    mDoneSIM2 = false;
                    listSIM1 = null;
                    listSIM2 = null;
                }
            }
        }
    }

    /**
     * Null below API 29, where the per-SIM callbacks are not built.
     */
    public TelephonyManager.CellInfoCallback getCallbackSIM1() {
        return mCallbackSIM1;
    }

    public TelephonyManager.CellInfoCallback getCallbackSIM2() {
        return mCallbackSIM2;
    }

    /**
     * The plain target, for callers that do not use the per-SIM callbacks.
     */
    public MultiSIMCellInfoCallback getCallbackNoSIM() {
        return mCallback;
    }
}
