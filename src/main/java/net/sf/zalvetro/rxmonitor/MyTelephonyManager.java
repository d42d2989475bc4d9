/*
 * Wraps the Android TelephonyManager to report cell info and network, call and data state for up
 * to two SIMs. The constructor asks SubscriptionManager, on API N and later, for the active
 * subscriptions in slots 0 and 1 and builds a per-subscription TelephonyManager for each one
 * found. mMultiSIM is set only when both exist. The getters then use the per-SIM manager on API Q
 * and later, a reflective call with the subscription id through getStatus on older versions, or
 * the default manager when there is a single SIM. Integer.MAX_VALUE is the shared "unavailable"
 * value, returned on SecurityException, a failed reflective call or a missing second SIM.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class MyTelephonyManager {
    private static final boolean isDebug = false;

    /**
     * Set only in the constructor. When it is false, every SIM1 query goes to the default manager
     * and every SIM2 query gives Integer.MAX_VALUE.
     */
    private boolean mMultiSIM = false;
    public boolean getMultiSIM() {
        return mMultiSIM;
    }

    private Executor mExecutor;
    private TelephonyManager mTelephonyManager;
    private SubscriptionManager mSubscriptionManager;
    private TelephonyManager mTelephonyManagerSIM1;
    private TelephonyManager mTelephonyManagerSIM2;
    private SubscriptionInfo mSubscriptionInfoSIM1;
    private SubscriptionInfo mSubscriptionInfoSIM2;

    public MyTelephonyManager(Executor executor, TelephonyManager telephonyManager, SubscriptionManager subscriptionManager) {
        mExecutor = executor;
        mTelephonyManager = telephonyManager;
        mSubscriptionManager = subscriptionManager;
        mTelephonyManagerSIM1 = null;
        mTelephonyManagerSIM2 = null;
        mSubscriptionInfoSIM1 = null;
        mSubscriptionInfoSIM2 = null;

        // Check if we run dual SIM on the system
        if (mSubscriptionManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Create telephony managers for SIM 1 and SIM 2
                mSubscriptionInfoSIM1 = mSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
                mSubscriptionInfoSIM2 = mSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);
                // getActiveSubscriptionInfoForSimSlotIndex gives null for a slot with no active
                // subscription, so that SIM's manager stays null.
                if (mSubscriptionInfoSIM1 != null) {
                    mTelephonyManagerSIM1 = mTelephonyManager.createForSubscriptionId(mSubscriptionInfoSIM1.getSubscriptionId());
                }
                if (mSubscriptionInfoSIM2 != null) {
                    mTelephonyManagerSIM2 = mTelephonyManager.createForSubscriptionId(mSubscriptionInfoSIM2.getSubscriptionId());
                }
            } catch (SecurityException e) {
                // A SecurityException from any lookup discards the partial results, so mMultiSIM
                // stays false.
                mSubscriptionInfoSIM1 = null;
                mSubscriptionInfoSIM2 = null;
                mTelephonyManagerSIM1 = null;
                mTelephonyManagerSIM2 = null;
            }
            // A single active SIM, in either slot, does not count as dual SIM.
            if (mTelephonyManagerSIM1 != null && mTelephonyManagerSIM2 != null){
                mMultiSIM = true;
            }
        }
    }

    public TelephonyManager getTelephonyManager() {
        return mTelephonyManager;
    }

    public TelephonyManager getTelephonyManagerSIM1() {
        return mTelephonyManagerSIM1;
    }

    public TelephonyManager getTelephonyManagerSIM2() {
        return mTelephonyManagerSIM2;
    }

    /**************************************************************************
     * Function that gets all the CellInfo's for different sources using a variety
     * of TelephonyManager methods depending on the Android version.
     */
    public void getAllCellInfoCallback(MultiSIMCallback multiSIMCallback)
    {
        // On API Q and later, each SIM gets an asynchronous requestCellInfoUpdate, and the result
        // is delivered to that SIM's own callback on mExecutor. Before Q, one synchronous
        // getAllCellInfo result, tagged SIM 0, goes to the no-SIM callback. A SecurityException is
        // caught here, so the caller sees no exception.
        List<MyCellInfo> myCellInfoList;

        try {
            // SDK >= 29 uses the new API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (mTelephonyManagerSIM1 != null) {
                    mTelephonyManagerSIM1.requestCellInfoUpdate(mExecutor, multiSIMCallback.getCallbackSIM1());
                } else {
                    // Reporting null at once means the callback for SIM 1 still fires when that
                    // SIM has no manager. The same holds for SIM 2 below.
                    multiSIMCallback.getCallbackSIM1().onCellInfo(null);
                }
                if (mTelephonyManagerSIM2 != null) {
                    mTelephonyManagerSIM2.requestCellInfoUpdate(mExecutor, multiSIMCallback.getCallbackSIM2());
                } else {
                    multiSIMCallback.getCallbackSIM2().onCellInfo(null);
                }
            } else {
                // Sim number 0 marks cells that were not read per SIM.
                myCellInfoList = getMyCellInfoListFromCellInfoList(mTelephonyManager.getAllCellInfo(), 0);
                multiSIMCallback.getCallbackNoSIM().onCellInfo(myCellInfoList);
            }
        } catch (SecurityException e) {
        }
    }

    /**************************************************************************
     * Function that maps a list of CellInfo onto our own MyCellInfo structures,
     * tagged with the given SIM number. Returns null if the given list is null.
     */
    public static List<MyCellInfo> getMyCellInfoListFromCellInfoList(List<CellInfo> cellInfoList, int sim)
    {
        // Stays null for a null input, which keeps "no list" apart from an empty list.
        List<MyCellInfo> myCellInfoList = null;
        int size;
        int index;
        CellInfo cellInfo;

        if (cellInfoList != null) {
            size = cellInfoList.size();
            myCellInfoList = new ArrayList<>(size);
            for (index = 0; index < size; index++) {
                cellInfo = cellInfoList.get(index);
                // Input order is kept. A CellInfo of any other subclass is skipped, so the result
                // can be shorter than the input.
                if (cellInfo instanceof CellInfoLte) {
                    myCellInfoList.add(new MyCellInfoLte((CellInfoLte) cellInfo, sim));
                } else if (cellInfo instanceof CellInfoWcdma) {
                    myCellInfoList.add(new MyCellInfoWcdma((CellInfoWcdma) cellInfo, sim));
                } else if (cellInfo instanceof CellInfoGsm) {
                    myCellInfoList.add(new MyCellInfoGsm((CellInfoGsm) cellInfo, sim));
                } else if (cellInfo instanceof CellInfoCdma) {
                    myCellInfoList.add(new MyCellInfoCdma((CellInfoCdma) cellInfo, sim));
                } else if (cellInfo instanceof CellInfoTdscdma) {
                    myCellInfoList.add(new MyCellInfoTdscdma((CellInfoTdscdma) cellInfo, sim));
                } else if (cellInfo instanceof CellInfoNr) {
                    myCellInfoList.add(new MyCellInfoNr((CellInfoNr) cellInfo, sim));
                }
            }
        }
        return myCellInfoList;
    }

    /**
     * Queries the default manager synchronously and tags the cells as SIM 0. Gives null on
     * SecurityException or when the platform returns no list.
     */
    public List<MyCellInfo> getAllCellInfo() {
        try {
            return getMyCellInfoListFromCellInfoList(mTelephonyManager.getAllCellInfo(), 0);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**************************************************************************
     *
     * Function that gets the current status of a specific function for a subscription id.
     * As several of these functions are hidden, they are called through reflection.
     * Returns Integer.MAX_VALUE if the call fails.
     */
    private int getStatus(String method, int subId)
    // Function that gets one specific subsystem status value
    {
        Method m;
        int returnVal;
        // Stays Integer.MAX_VALUE when the method is not found, the invocation throws, or the
        // result cannot be unboxed, because every such exception is caught. For example,
        // getStatus("getCallState", 3) invokes TelephonyManager.getCallState(int) with
        // subscription id 3.
        returnVal = Integer.MAX_VALUE;
        try {
            // getMethod finds only public methods, and here only those taking exactly one int
            // parameter.
            m = TelephonyManager.class.getMethod(method,
                    new Class[]{int.class} );
            returnVal = (Integer) m.invoke(mTelephonyManager, subId);
        } catch (Exception ex){}
        return returnVal;
    }

    public int getSIM1VoiceNetworkType()
    {
        try {
            // Takes the per-SIM manager on Q and later, the reflective subscription-id call on
            // older versions, and the default manager when there is no dual SIM.
            if (mMultiSIM) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return mTelephonyManagerSIM1.getVoiceNetworkType();
                } else {
                    return getStatus("getVoiceNetworkType", mSubscriptionInfoSIM1.getSubscriptionId());
                }
            } else {
                return mTelephonyManager.getVoiceNetworkType();
            }
        } catch (SecurityException e) {
            return Integer.MAX_VALUE;
        }
    }

    public int getSIM2VoiceNetworkType()
    {
        try {
            if (mMultiSIM) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return mTelephonyManagerSIM2.getVoiceNetworkType();
                } else {
                    return getStatus("getVoiceNetworkType", mSubscriptionInfoSIM2.getSubscriptionId());
                }
            } else {
                // Without dual SIM, the second SIM has no value to report.
                return Integer.MAX_VALUE;
            }
        } catch (SecurityException e) {
            return Integer.MAX_VALUE;
        }
    }

    public int getSIM1DataNetworkType()
    {
        try {
            // Follows the same three-way choice as getSIM1VoiceNetworkType.
            if (mMultiSIM) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return mTelephonyManagerSIM1.getDataNetworkType();
                } else {
                    return getStatus("getDataNetworkType", mSubscriptionInfoSIM1.getSubscriptionId());
                }
            } else {
                return mTelephonyManager.getDataNetworkType();
            }
        } catch (SecurityException e) {
            return Integer.MAX_VALUE;
        }
    }

    public int getSIM2DataNetworkType()
    {
        try {
            if (mMultiSIM) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return mTelephonyManagerSIM2.getDataNetworkType();
                } else {
                    return getStatus("getDataNetworkType", mSubscriptionInfoSIM2.getSubscriptionId());
                }
            } else {
                return Integer.MAX_VALUE;
            }
        } catch (SecurityException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**************************************************************************
     * Function that gets the current call status for the first SIM.
     */
    public int getSIM1CallState()
    {
        try {
            if (mMultiSIM) {
                // In dual-SIM mode, call state always goes through reflection, whatever the SDK
                // version.
                return getStatus("getCallState", mSubscriptionInfoSIM1.getSubscriptionId());
            } else {
                return mTelephonyManager.getCallState();
            }
        } catch (SecurityException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**************************************************************************
     * Function that gets the current call status for the second SIM.
     */
    public int getSIM2CallState()
    {
        try {
            if (mMultiSIM) {
                return getStatus("getCallState", mSubscriptionInfoSIM2.getSubscriptionId());
            } else {
                return Integer.MAX_VALUE;
            }
        } catch (SecurityException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**************************************************************************
     * Function that gets the current data connection state.
     */
    public int getDataState()
    {
        try {
            // Reads the default manager only, so the value is not tied to either SIM.
            return mTelephonyManager.getDataState();
        } catch (SecurityException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**************************************************************************
     * Function that gets the current default data SIM (1 or 2) when we
     * actually have dual SIM. In other cases return Integer.MAX_VALUE.
     */
    public int getDefaultDataSIM()
    {
        try {
            if (mMultiSIM) {
                // Compares the system default data subscription id with both SIMs' ids. With SIM1
                // id 1, SIM2 id 2 and default 2, the result is 2. If neither matches, the method
                // falls through to Integer.MAX_VALUE.
                int defaultDataSubscriptionId = SubscriptionManager.getDefaultDataSubscriptionId();
                if (mSubscriptionInfoSIM1.getSubscriptionId() == defaultDataSubscriptionId) {
                    return 1;
                } else if (mSubscriptionInfoSIM2.getSubscriptionId() == defaultDataSubscriptionId) {
                    return 2;
                }
            }
        } catch (SecurityException e) {
        }
        return Integer.MAX_VALUE;
    }

    public static void logOutput(String title, String logInfo)
    {
    }
}
