/*
 * Captures one snapshot of the phone's cellular state for SIM1 and, when present, SIM2: the cell
 * list, a time stamp, a location, operator identity, roaming, network types, call and data state,
 * and carrier-aggregation and NR details. A snapshot is either built from values the caller
 * already has or read live through MyTelephonyManager. In the live case any field that cannot be
 * read keeps Integer.MAX_VALUE, an empty string or false as its unknown marker, and a static
 * switch shared by all instances decides whether a second SIM is looked at. Aggregation and NR
 * details are scraped from the text form of the platform ServiceState. The counting and
 * band-listing methods turn the stored fields and cells into an aggregation count and a
 * per-technology band summary. Instances travel either as a Parcel or through Java serialization,
 * and each of these writes and reads the fields in one fixed order.
 */
package net.sf.zalvetro.rxmonitor;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class NetworkInfo implements Parcelable, Serializable {
    /**
     * Cells held by reference from the constructor. A null list is allowed and makes the counting
     * and band methods return 0 or an empty string.
     */
    private List<MyCellInfo> mCellInfo;
    private TimeStamp mTimeStamp;
    private LocationInfo mLocationInfo;
    /**
     * Operator name for SIM1. The live constructor never leaves it null and stores an empty string
     * when no name is available.
     */
    private String mNetworkOperatorName;
    private String mMcc;     // Mobile Country Code
    private String mMnc;     // Mobile Network Code
    private boolean mIsNetworkRoaming;
    /**
     * True only when a second SIM's identity was recorded. It also decides whether the SIM2 name,
     * MCC, MNC and roaming flag are written to and read from a Parcel or stream.
     */
    private boolean mHasSIM2;
    private boolean mHasSIM2Status = false;
    private String mNetworkOperatorNameSIM2;
    private String mMccSIM2;     // Mobile Country Code for SIM2
    private String mMncSIM2;     // Mobile Network Code for SIM2
    private boolean mIsNetworkRoamingSIM2;
    /**
     * Voice and data types, and mNetworkType below, hold TelephonyManager network-type codes, or
     * Integer.MAX_VALUE when they were not read. The live constructor fills mNetworkType only
     * below API N, and fills the voice/data pair from API N on.
     */
    private int mVoiceNetworkType;
    private int mDataNetworkType;
    private int mNetworkType;
    /**
     * Platform call-state code, or Integer.MAX_VALUE when it could not be read.
     */
    private int mCallState;
    private int mDataState;
    private int mVoiceNetworkTypeSIM2;
    private int mDataNetworkTypeSIM2;
    private int mCallStateSIM2;
    /**
     * A value of 1 selects SIM1 as the data SIM, and getCA treats any other value as SIM2. The
     * live constructor starts it at 1.
     */
    private int mDefaultDataSIM;
    /**
     * Holds 1 when the ServiceState text reported aggregation on and 0 when it reported it off.
     * Holds Integer.MAX_VALUE when the marker was absent, unreadable, or never looked for.
     */
    private int mCarrierAggregation;
    private int mCarrierAggregationSIM2;
    /**
     * Raw text between the brackets after mCellBandwidths= in the ServiceState text, for example
     * 20000,10000, or empty when it was not found. getCA_FromString counts its commas.
     */
    private String mCellBandwidthString;
    private String mCellBandwidthStringSIM2;
    /**
     * NR states decoded from the CS and PS registration entries: 0 NONE, 1 RESTRICTED, 2
     * NOT_RESTRICTED, 3 CONNECTED. Integer.MAX_VALUE means the entry or key was missing or held
     * any other word.
     */
    private int mNrStateCS;
    private int mNrStateCSSIM2;
    private int mNrStatePS;
    private int mNrStatePSSIM2;
    /**
     * Numeric mNrFrequencyRange value from the ServiceState text, with -1 stored as 0.
     * Integer.MAX_VALUE means the value was not found.
     */
    private int mNrFrequencyRange;
    private int mNrFrequencyRangeSIM2;
    
    /**
     * Static, so one setting covers every instance. While it is false, the live constructor
     * ignores a second SIM even on a device that reports several.
     */
    private static boolean mEnableMultiSIMLogging = true;

    /**
     * Takes effect only for instances built afterwards through the telephony constructor. Existing
     * instances keep their mHasSIM2.
     */
    public static void setEnableMultiSIMLogging(boolean enableMultiSIMLogging) {
        mEnableMultiSIMLogging = enableMultiSIMLogging;
    }
    private static final long serialVersionUID = 1L;

    private final boolean mUseSIM2Status = true;
    /**
     * Upper bound on the distinct channels and bands gathered per technology. It sizes the scratch
     * arrays and caps the channel-based counts in getCA_NoConnection and getCAString.
     */
    public final int MAX_CA = 9;

    private NetworkInfo() {
    }

    /**
     * Copies every value as given. The SIM2 identity is kept or discarded as a unit: a partial
     * set, say a null mccSIM2, leaves mHasSIM2 false and the SIM2 name, MCC and MNC null. The SIM2
     * network types, call state, aggregation and NR fields are still copied unchanged.
     */
    public NetworkInfo(List<MyCellInfo> cellInfo, TimeStamp timeStamp, LocationInfo locationInfo,
            String networkOperatorName, String mcc, String mnc, boolean isNetworkRoaming,
            String networkOperatorNameSIM2, String mccSIM2, String mncSIM2, boolean isNetworkRoamingSIM2,
            int voiceNetworkType, int dataNetworkType, int networkType, int callState, int dataState,
            int voiceNetworkTypeSIM2, int dataNetworkTypeSIM2, int callStateSIM2, int defaultDataSIM,
            int carrierAggregation, int carrierAggregationSIM2, String cellBandwidthString,
            String cellBandwidthStringSIM2, int nrStateCS, int nrStateCSSIM2, int nrStatePS, int nrStatePSSIM2,
            int nrFrequencyRange, int nrFrequencyRangeSIM2) {
        mHasSIM2 = false;
        mCellInfo = cellInfo;
        mTimeStamp = timeStamp;
        mLocationInfo = locationInfo;
        mNetworkOperatorName = networkOperatorName;
        mMcc = mcc;
        mMnc = mnc;
        mIsNetworkRoaming = isNetworkRoaming;
        // SIM2 is only present when its operator name, MCC and MNC are all given
        if (networkOperatorNameSIM2 != null && mccSIM2 != null && mncSIM2 != null) {
            mNetworkOperatorNameSIM2 = networkOperatorNameSIM2;
            mMccSIM2 = mccSIM2;
            mMncSIM2 = mncSIM2;
            mIsNetworkRoamingSIM2 = isNetworkRoamingSIM2;
            mHasSIM2 = true;
        } else {
            mNetworkOperatorNameSIM2 = null;
            mMccSIM2 = null;
            mMncSIM2 = null;
            mIsNetworkRoamingSIM2 = false;
        }
        mVoiceNetworkType = voiceNetworkType;
        mDataNetworkType = dataNetworkType;
        mNetworkType = networkType;
        mCallState = callState;
        mDataState = dataState;
        mVoiceNetworkTypeSIM2 = voiceNetworkTypeSIM2;
        mDataNetworkTypeSIM2 = dataNetworkTypeSIM2;
        mCallStateSIM2 = callStateSIM2;
        mDefaultDataSIM = defaultDataSIM;
        mCarrierAggregation = carrierAggregation;
        mCarrierAggregationSIM2 = carrierAggregationSIM2;
        mCellBandwidthString = cellBandwidthString;
        mCellBandwidthStringSIM2 = cellBandwidthStringSIM2;
        mNrStateCS = nrStateCS;
        mNrStateCSSIM2 = nrStateCSSIM2;
        mNrStatePS = nrStatePS;
        mNrStatePSSIM2 = nrStatePSSIM2;
        mNrFrequencyRange = nrFrequencyRange;
        mNrFrequencyRangeSIM2 = nrFrequencyRangeSIM2;
    }

    /**
     * Reads the live state of SIM1, and of SIM2 when the device is multi-SIM and multi-SIM logging
     * is enabled, through the platform TelephonyManager objects and the per-SIM getters of
     * MyTelephonyManager. Each value that cannot be read falls back to an empty string,
     * Integer.MAX_VALUE, false or, for the data SIM, 1. The ServiceState scrape at the end returns
     * from the constructor early, after SIM1 is done, when there is no SIM2 or no SIM2 service
     * state.
     */
    public NetworkInfo(MyTelephonyManager telephonyManager, List<MyCellInfo> cellInfo, TimeStamp timeStamp, LocationInfo locationInfo) {
        mHasSIM2 = false;
        mCellInfo = cellInfo;
        mTimeStamp = timeStamp;
        mLocationInfo = locationInfo;

        // SIM2 identity starts empty, so a single-SIM snapshot ends with the same null identity
        // fields the first constructor stores when no SIM2 is given.
        mNetworkOperatorNameSIM2 = null;
        mMccSIM2 = null;
        mMncSIM2 = null;
        mIsNetworkRoamingSIM2 = false;

        // The general manager serves as SIM1 unless the multi-SIM branch below swaps in the
        // per-SIM manager.
        TelephonyManager telephonyManagerSIM1 = telephonyManager.getTelephonyManager();
        TelephonyManager telephonyManagerSIM2 = null;
        if (telephonyManager.getMultiSIM() && mEnableMultiSIMLogging) {
            mHasSIM2 = true;
            telephonyManagerSIM1 = telephonyManager.getTelephonyManagerSIM1();
            telephonyManagerSIM2 = telephonyManager.getTelephonyManagerSIM2();
        }
        // Only SIM1's phone type is checked. This flag gates both system-property fallbacks below.
        boolean isCDMA = telephonyManagerSIM1.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;

        String networkOperator = "";
        networkOperator = telephonyManagerSIM1.getNetworkOperatorName();
        // A null name on a CDMA phone up to API 27 (O_MR1) is retried through the non-public
        // SystemProperties.get via reflection. Any reflective failure keeps the empty string set
        // just before the try, and non-CDMA or newer devices get an empty string directly.
        if (networkOperator == null) {
            if (isCDMA && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                networkOperator = "";
                try {
                    Class c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class);
                    // The Class object is passed as the invoke receiver; for a static method Java
                    // ignores the receiver.
                    networkOperator = (String) (get.invoke(c, "ro.cdma.home.operator.alpha"));
                } catch (ClassNotFoundException e) {
                } catch (NoSuchMethodException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {}
                // The property lookup can return null, which is stored as an empty string instead.
                if (networkOperator == null) {
                    networkOperator = "";
                }
            } else {
                networkOperator = "";
            }
        }
        mNetworkOperatorName = networkOperator;
        if (mHasSIM2) {
            // SIM2 has no system-property fallback, so a null SIM2 name simply becomes empty.
            networkOperator = telephonyManagerSIM2.getNetworkOperatorName();
            if (networkOperator == null) {
                networkOperator = "";
            }
            mNetworkOperatorNameSIM2 = networkOperator;
        }

        // The numeric operator is a 3-digit MCC followed by the MNC, and only 5 or 6 characters
        // are accepted. For example, 310260 splits into 310 and 260, and 23415 into 234 and 15.
        networkOperator = telephonyManagerSIM1.getNetworkOperator();
        if (networkOperator != null && networkOperator.length() >= 5 && networkOperator.length() <= 6) {
            mMcc = networkOperator.substring(0, 3);
            mMnc = networkOperator.substring(3);
        } else if (isCDMA && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            // CDMA fallback through the home-operator numeric property. Here any length of at
            // least 5 is split the same way, and each reflective failure empties both codes.
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                networkOperator = (String) (get.invoke(c, "ro.cdma.home.operator.numeric"));
                if (networkOperator != null && networkOperator.length() >= 5) {
                    mMcc = networkOperator.substring(0, 3);
                    mMnc = networkOperator.substring(3);
                } else {
                    mMcc = "";
                    mMnc = "";
                }
            } catch (ClassNotFoundException e) {
                mMcc = "";
                mMnc = "";
            } catch (NoSuchMethodException e) {
                mMcc = "";
                mMnc = "";
            } catch (IllegalAccessException e) {
                mMcc = "";
                mMnc = "";
            } catch (InvocationTargetException e) {
                mMcc = "";
                mMnc = "";
            }
        } else {
            mMcc = "";
            mMnc = "";
        }
        // SIM2 uses the same 5-or-6 character rule, with no fallback; anything else leaves both
        // SIM2 codes empty.
        if (mHasSIM2) {
            networkOperator = telephonyManagerSIM2.getNetworkOperator();
            if (networkOperator != null && networkOperator.length() >= 5 && networkOperator.length() <= 6) {
                mMccSIM2 = networkOperator.substring(0, 3);
                mMncSIM2 = networkOperator.substring(3);
            } else {
                mMccSIM2 = "";
                mMncSIM2 = "";
            }
        }

        mIsNetworkRoaming = telephonyManagerSIM1.isNetworkRoaming();
        if (mHasSIM2) {
            mIsNetworkRoamingSIM2 = telephonyManagerSIM2.isNetworkRoaming();
        }
        // Integer.MAX_VALUE marks every type as unread until one of the branches below fills it.
        mNetworkType = Integer.MAX_VALUE;
        mVoiceNetworkType = Integer.MAX_VALUE;
        mDataNetworkType = Integer.MAX_VALUE;
        // Dual-SIM devices from API N read voice type, data type and call state for both SIMs
        // through MyTelephonyManager's per-SIM getters, and mNetworkType stays unread.
        if (mHasSIM2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mVoiceNetworkType = telephonyManager.getSIM1VoiceNetworkType();
            mDataNetworkType = telephonyManager.getSIM1DataNetworkType();
            mCallState = telephonyManager.getSIM1CallState();
            mVoiceNetworkTypeSIM2 = telephonyManager.getSIM2VoiceNetworkType();
            mDataNetworkTypeSIM2 = telephonyManager.getSIM2DataNetworkType();
            mCallStateSIM2 = telephonyManager.getSIM2CallState();
        } else {
            // Single-SIM devices, and multi-SIM devices below API N, read only SIM1. In this
            // branch the SIM2 type and call fields are marked unread even when the SIM2 identity
            // was recorded.
            mNetworkType = Integer.MAX_VALUE;
            mVoiceNetworkType = Integer.MAX_VALUE;
            mDataNetworkType = Integer.MAX_VALUE;
            mCallState = Integer.MAX_VALUE;
            // A SecurityException part-way keeps whatever was read before it. For example, the
            // voice and data types can be set while the call state is still Integer.MAX_VALUE.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mVoiceNetworkType = telephonyManagerSIM1.getVoiceNetworkType();
                    mDataNetworkType = telephonyManagerSIM1.getDataNetworkType();
                } else {
                    // Below API N the single legacy type goes into mNetworkType, leaving the voice
                    // and data types at Integer.MAX_VALUE.
                    mNetworkType = telephonyManagerSIM1.getNetworkType();
                }
                mCallState = telephonyManagerSIM1.getCallState();
            } catch (SecurityException securityException) {
                // Don't have permission to read network type or call state.
            }
            mVoiceNetworkTypeSIM2 = Integer.MAX_VALUE;
            mDataNetworkTypeSIM2 = Integer.MAX_VALUE;
            mCallStateSIM2 = Integer.MAX_VALUE;
        }
        mDataState = Integer.MAX_VALUE;
        // The data SIM defaults to SIM1. Both reads share one try, so a failing getDataState also
        // skips getDefaultDataSIM and leaves it at 1.
        mDefaultDataSIM = 1;
        try {
            mDataState = telephonyManagerSIM1.getDataState();
            mDefaultDataSIM = telephonyManager.getDefaultDataSIM();
        } catch (SecurityException securityException) {
            // Don't have permission to read data state.
        }

        // All aggregation and NR fields start as unknown. Before API O (26) they stay that way
        // because getServiceState is never called.
        mCarrierAggregation = Integer.MAX_VALUE;
        mCarrierAggregationSIM2 = Integer.MAX_VALUE;
        mCellBandwidthString = "";
        mCellBandwidthStringSIM2 = "";
        mNrStateCS = Integer.MAX_VALUE;
        mNrStateCSSIM2 = Integer.MAX_VALUE;
        mNrStatePS = Integer.MAX_VALUE;
        mNrStatePSSIM2 = Integer.MAX_VALUE;
        mNrFrequencyRange = Integer.MAX_VALUE;
        mNrFrequencyRangeSIM2 = Integer.MAX_VALUE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ServiceState serviceState = null;
            try {
                // These fields are scraped from ServiceState.toString(), so they follow the text
                // layout the platform produces. A marker that is absent leaves its field at the
                // unknown value set above.
                serviceState = telephonyManagerSIM1.getServiceState();
                if (serviceState != null) {
                    String serviceStateString = serviceState.toString();
                    // The marker is 25 characters long, so index then points at the first letter
                    // of the value. T or t gives 1, F or f gives 0, and any other letter leaves
                    // the field unknown.
                    int index = serviceStateString.indexOf("sUsingCarrierAggregation=");
                    if (index != -1) {
                        index += 25;
                        if (serviceStateString.charAt(index) == 'T' || serviceStateString.charAt(index) == 't') {
                            mCarrierAggregation = 1;
                        } else if (serviceStateString.charAt(index) == 'F' || serviceStateString.charAt(index) == 'f') {
                            mCarrierAggregation = 0;
                        }
                    }
                    // Skip the 17-character marker that ends in the opening bracket, then copy up
                    // to the closing bracket. For example, mCellBandwidths=[20000,10000] yields
                    // 20000,10000; without a closing bracket the field stays empty.
                    index = serviceStateString.indexOf("mCellBandwidths=[");
                    if (index != -1) {
                        index += 17;
                        int nextIndex = serviceStateString.indexOf(']', index);
                        if (nextIndex != -1) {
                            mCellBandwidthString = serviceStateString.substring(index, nextIndex);
                        }
                    }
                    // Skip the 18-character marker and extend over minus signs and digits. For
                    // example, mNrFrequencyRange=-1, parses -1 and stores 0, while =2, stores 2.
                    // If no sign or digit follows, nextIndex equals index and the field stays
                    // unknown.
                    index = serviceStateString.indexOf("mNrFrequencyRange=");
                    if (index != -1) {
                        index += 18;
                        int nextIndex = index;
                        Character ch = serviceStateString.charAt(index);
                        while ((ch == '-') || (ch >= '0' && ch <= '9')) {
                            nextIndex++;
                            ch = serviceStateString.charAt(nextIndex);
                        }
                        if (nextIndex > index) {
                            int nrFreqRange = Integer.parseInt(serviceStateString.substring(index, nextIndex));
                            if (nrFreqRange == -1) {
                                nrFreqRange = 0;
                            }
                            mNrFrequencyRange = nrFreqRange;
                        }
                    }
                    // Find the circuit-switched registration entry, then its NR state key, trying
                    // nrState= first and nrStatus= second. The search for the key starts at that
                    // entry.
                    index = serviceStateString.indexOf("NetworkRegistrationInfo{ domain=CS");
                    if (index != -1) {
                        String targetEq = " nrState=";
                        int nrStateIndex = serviceStateString.indexOf(targetEq, index);
                        if (nrStateIndex == -1) {
                            targetEq = " nrStatus=";
                            nrStateIndex = serviceStateString.indexOf(targetEq, index);
                        }
                        if (nrStateIndex != -1) {
                            nrStateIndex += targetEq.length();
                            // The state word ends at the next space, or at a closing brace if one
                            // comes earlier; for example, nrState=NONE} gives NONE. With no space
                            // after the key, nothing is stored.
                            int nextIndex = serviceStateString.indexOf(' ', nrStateIndex);
                            int newNextIndex = serviceStateString.indexOf('}', nrStateIndex);
                            if (newNextIndex != -1 && newNextIndex < nextIndex) {
                                nextIndex = newNextIndex;
                            }
                            if (nextIndex != -1) {
                                String nrState = serviceStateString.substring(nrStateIndex, nextIndex);
                                if (nrState.equals("NONE")) {
                                    mNrStateCS = 0;
                                } else if (nrState.equals("RESTRICTED")) {
                                    mNrStateCS = 1;
                                } else if (nrState.equals("NOT_RESTRICTED")) {
                                    mNrStateCS = 2;
                                } else if (nrState.equals("CONNECTED")) {
                                    mNrStateCS = 3;
                                }
                            }
                        }
                    }
                    // Same decoding for the packet-switched entry, written into mNrStatePS.
                    index = serviceStateString.indexOf("NetworkRegistrationInfo{ domain=PS");
                    if (index != -1) {
                        String targetEq = " nrState=";
                        int nrStateIndex = serviceStateString.indexOf(targetEq, index);
                        if (nrStateIndex == -1) {
                            targetEq = " nrStatus=";
                            nrStateIndex = serviceStateString.indexOf(targetEq, index);
                        }
                        if (nrStateIndex != -1) {
                            nrStateIndex += targetEq.length();
                            int nextIndex = serviceStateString.indexOf(' ', nrStateIndex);
                            int newNextIndex = serviceStateString.indexOf('}', nrStateIndex);
                            if (newNextIndex != -1 && newNextIndex < nextIndex) {
                                nextIndex = newNextIndex;
                            }
                            if (nextIndex != -1) {
                                String nrState = serviceStateString.substring(nrStateIndex, nextIndex);
                                if (nrState.equals("NONE")) {
                                    mNrStatePS = 0;
                                } else if (nrState.equals("RESTRICTED")) {
                                    mNrStatePS = 1;
                                } else if (nrState.equals("NOT_RESTRICTED")) {
                                    mNrStatePS = 2;
                                } else if (nrState.equals("CONNECTED")) {
                                    mNrStatePS = 3;
                                }
                            }
                        }
                    }
                }
                // This return ends the constructor. All SIM1 work is already done, so only the
                // SIM2 scrape fields are left at their unknown markers.
                if (!mHasSIM2) {
                    return;
                }
                // SIM2 is scraped with the same markers, offsets and word mapping as SIM1, writing
                // the SIM2 fields instead.
                serviceState = telephonyManagerSIM2.getServiceState();
                if (serviceState == null) {
                    return;
                }
                String serviceStateString = serviceState.toString();
                int index = serviceStateString.indexOf("sUsingCarrierAggregation=");
                if (index != -1) {
                    index += 25;
                    if (serviceStateString.charAt(index) == 'T' || serviceStateString.charAt(index) == 't') {
                        mCarrierAggregationSIM2 = 1;
                    } else if (serviceStateString.charAt(index) == 'F' || serviceStateString.charAt(index) == 'f') {
                        mCarrierAggregationSIM2 = 0;
                    }
                }
                index = serviceStateString.indexOf("mCellBandwidths=[");
                if (index != -1) {
                    index += 17;
                    int nextIndex = serviceStateString.indexOf(']', index);
                    if (nextIndex != -1) {
                        mCellBandwidthStringSIM2 = serviceStateString.substring(index, nextIndex);
                    }
                }
                index = serviceStateString.indexOf("mNrFrequencyRange=");
                if (index != -1) {
                    index += 18;
                    int nextIndex = index;
                    Character ch = serviceStateString.charAt(index);
                    while ((ch == '-') || (ch >= '0' && ch <= '9')) {
                        nextIndex++;
                        ch = serviceStateString.charAt(nextIndex);
                    }
                    if (nextIndex > index) {
                        int nrFreqRange = Integer.parseInt(serviceStateString.substring(index, nextIndex));
                        if (nrFreqRange == -1) {
                            nrFreqRange = 0;
                        }
                        mNrFrequencyRangeSIM2 = nrFreqRange;
                    }
                }
                // CS and then PS NR states for SIM2, decoded exactly as for SIM1.
                index = serviceStateString.indexOf("NetworkRegistrationInfo{ domain=CS");
                if (index != -1) {
                    String targetEq = " nrState=";
                    int nrStateIndex = serviceStateString.indexOf(targetEq, index);
                    if (nrStateIndex == -1) {
                        targetEq = " nrStatus=";
                        nrStateIndex = serviceStateString.indexOf(targetEq, index);
                    }
                    if (nrStateIndex != -1) {
                        nrStateIndex += targetEq.length();
                        int nextIndex = serviceStateString.indexOf(' ', nrStateIndex);
                        int newNextIndex = serviceStateString.indexOf('}', nrStateIndex);
                        if (newNextIndex != -1 && newNextIndex < nextIndex) {
                            nextIndex = newNextIndex;
                        }
                        if (nextIndex != -1) {
                            String nrState = serviceStateString.substring(nrStateIndex, nextIndex);
                            if (nrState.equals("NONE")) {
                                mNrStateCSSIM2 = 0;
                            } else if (nrState.equals("RESTRICTED")) {
                                mNrStateCSSIM2 = 1;
                            } else if (nrState.equals("NOT_RESTRICTED")) {
                                mNrStateCSSIM2 = 2;
                            } else if (nrState.equals("CONNECTED")) {
                                mNrStateCSSIM2 = 3;
                            }
                        }
                    }
                }
                index = serviceStateString.indexOf("NetworkRegistrationInfo{ domain=PS");
                if (index != -1) {
                    String targetEq = " nrState=";
                    int nrStateIndex = serviceStateString.indexOf(targetEq, index);
                    if (nrStateIndex == -1) {
                        targetEq = " nrStatus=";
                        nrStateIndex = serviceStateString.indexOf(targetEq, index);
                    }
                    if (nrStateIndex != -1) {
                        nrStateIndex += targetEq.length();
                        int nextIndex = serviceStateString.indexOf(' ', nrStateIndex);
                        int newNextIndex = serviceStateString.indexOf('}', nrStateIndex);
                        if (newNextIndex != -1 && newNextIndex < nextIndex) {
                            nextIndex = newNextIndex;
                        }
                        if (nextIndex != -1) {
                            String nrState = serviceStateString.substring(nrStateIndex, nextIndex);
                            if (nrState.equals("NONE")) {
                                mNrStatePSSIM2 = 0;
                            } else if (nrState.equals("RESTRICTED")) {
                                mNrStatePSSIM2 = 1;
                            } else if (nrState.equals("NOT_RESTRICTED")) {
                                mNrStatePSSIM2 = 2;
                            } else if (nrState.equals("CONNECTED")) {
                                mNrStatePSSIM2 = 3;
                            }
                        }
                    }
                }
            } catch (SecurityException se) {
                // Don't have permission to read the service state.
            }
        }
    }    
    
    /**
     * Returns the stored list itself, so changes made through it alter what the counting and band
     * methods see.
     */
    public List<MyCellInfo> getCellInfo() {
        return mCellInfo;
    }

    public TimeStamp getTimeStamp() {
        return mTimeStamp;
    }

    public LocationInfo getLocationInfo() {
        return mLocationInfo;
    }

    public String getNetworkOperatorName() {
        return mNetworkOperatorName;
    }

    public String getMcc() {
        return mMcc;
    }

    public String getMnc() {
        return mMnc;
    }

    public boolean isNetworkRoaming() {
        return mIsNetworkRoaming;
    }
    
    /**
     * When false, the SIM2 name, MCC and MNC are null or were never filled, and its roaming flag
     * is false.
     */
    public boolean hasSIM2() {
        return mHasSIM2;
    }
    
    public boolean hasSIM2Status() {
        return mHasSIM2Status;
    }
    
    public String getNetworkOperatorNameSIM2() {
        return mNetworkOperatorNameSIM2;
    }

    public String getMccSIM2() {
        return mMccSIM2;
    }

    public String getMncSIM2() {
        return mMncSIM2;
    }

    public boolean isNetworkRoamingSIM2() {
        return mIsNetworkRoamingSIM2;
    }
    
    public int getVoiceNetworkType() {
        return mVoiceNetworkType;
    }

    public int getDataNetworkType() {
        return mDataNetworkType;
    }
    
    /**
     * Stays Integer.MAX_VALUE unless the live constructor ran below API N.
     */
    public int getNetworkType() {
        return mNetworkType;
    }
    
    public int getCallState() {
        return mCallState;
    }    

    public int getDataState() {
        return mDataState;
    }    

    public int getVoiceNetworkTypeSIM2() {
        return mVoiceNetworkTypeSIM2;
    }

    public int getDataNetworkTypeSIM2() {
        return mDataNetworkTypeSIM2;
    }
    
    public int getCallStateSIM2() {
        return mCallStateSIM2;
    }    

    public int getDefaultDataSIM() {
        return mDefaultDataSIM;
    }

    public int getCarrierAggregation() {
        return mCarrierAggregation;
    }

    public int getCarrierAggregationSIM2() {
        return mCarrierAggregationSIM2;
    }

    public String getCellBandwidthString() {
        return mCellBandwidthString;
    }

    public String getCellBandwidthStringSIM2() {
        return mCellBandwidthStringSIM2;
    }

    public int getNrStateCS() {
        return mNrStateCS;
    }

    public int getNrStateCSSIM2() {
        return mNrStateCSSIM2;
    }

    public int getNrStatePS() {
        return mNrStatePS;
    }

    public int getNrStatePSSIM2() {
        return mNrStatePSSIM2;
    }

    public int getNrFrequencyRange() {
        return mNrFrequencyRange;
    }

    public int getNrFrequencyRangeSIM2() {
        return mNrFrequencyRangeSIM2;
    }

    /**
     * Walks the cells in list order and returns the first one whose isRegistered is true. Returns
     * null when the list is null or holds no registered cell.
     */
    public MyCellInfo getFirstRegisteredCellInfo() {
        if (mCellInfo == null) {
            return null;
        }
        
        ListIterator<MyCellInfo> cellInfoListIterator = mCellInfo.listIterator();
        while(cellInfoListIterator.hasNext()) {
            MyCellInfo cellInfo = cellInfoListIterator.next();
            if (cellInfo.isRegistered()) {
                return cellInfo;
            }
        }
        
        return null;
    }

    /**
     * Picks a carrier-aggregation count in three stages. If the default data SIM's aggregation
     * flag was parsed, the ServiceState-based count from getCA_FromString wins unless it is
     * Integer.MAX_VALUE. Otherwise it counts primary and secondary serving cells. When there are
     * none, it falls back to the number of distinct channels from getCA_NoConnection, and a null
     * cell list gives 0. For example: data on SIM1, flag 1, bandwidths 20000,10000 and a data type
     * in the LTE class give 2.
     */
    public int getCA() {
        int ca = Integer.MAX_VALUE;
        // mDefaultDataSIM of 1 selects SIM1's flag, and any other value selects SIM2's.
        if ((mDefaultDataSIM == 1 && mCarrierAggregation != Integer.MAX_VALUE) ||
            (mDefaultDataSIM != 1 && mCarrierAggregationSIM2 != Integer.MAX_VALUE)) {
            ca = getCA_FromString();
            if (ca != Integer.MAX_VALUE) {
                return ca;
            }
        }
        if (mCellInfo == null) {
            return 0;
        }
        
        // Count the cells reported as primary or secondary serving. For example, one primary and
        // two secondary cells give 3.
        ca = 0;
        ListIterator<MyCellInfo> cellInfoListIterator = mCellInfo.listIterator();
        while(cellInfoListIterator.hasNext()) {
            MyCellInfo cellInfo = cellInfoListIterator.next();
            int connection = cellInfo.getConnection();
            if (connection == CellInfo.CONNECTION_PRIMARY_SERVING || connection == CellInfo.CONNECTION_SECONDARY_SERVING) {
                ca++;
            }
        }
        // With no serving cell found, distinct LTE and NR channels are counted instead.
        if (ca == 0) {
            ca = getCA_NoConnection();
        }
        
        return ca;
    }
    
    /**
     * Derives the count from the ServiceState fields of the default data SIM. Returns 0 when none
     * of that SIM's type classes is LTE or NR, and 1 when aggregation was reported off. Returns
     * one more than the number of commas when the bandwidth list is non-empty, and
     * Integer.MAX_VALUE when aggregation was not reported off but no bandwidths were captured. For
     * example, 20000,10000,5000 gives 3.
     */
    public int getCA_FromString() {
        int ca = 0;
        if (mDefaultDataSIM == 1) {
            // The legacy type has no matching NR state, so Integer.MAX_VALUE is passed in its
            // place. The voice and data types pair with the CS and PS NR states respectively.
            int networkTypeClass = OverviewFragment.getNetworkTypeClass(mNetworkType, Integer.MAX_VALUE);
            int voiceNetworkTypeClass = OverviewFragment.getNetworkTypeClass(mVoiceNetworkType, mNrStateCS);
            int dataNetworkTypeClass = OverviewFragment.getNetworkTypeClass(mDataNetworkType, mNrStatePS);
    
            if (networkTypeClass == TelephonyManager.NETWORK_TYPE_LTE ||
                voiceNetworkTypeClass == TelephonyManager.NETWORK_TYPE_LTE ||
                dataNetworkTypeClass == TelephonyManager.NETWORK_TYPE_LTE ||
                networkTypeClass == TelephonyManager.NETWORK_TYPE_NR ||
                voiceNetworkTypeClass == TelephonyManager.NETWORK_TYPE_NR ||
                dataNetworkTypeClass == TelephonyManager.NETWORK_TYPE_NR) {
                if (mCarrierAggregation == 0) {
                    return 1;
                } else if (mCellBandwidthString.length() > 0) {
                    ca = 1;
                    for (int i = 0; i < mCellBandwidthString.length(); i++) {
                        if (mCellBandwidthString.charAt(i) == ',') {
                            ca++;
                        }
                    }
                } else {
                    return Integer.MAX_VALUE;
                }
            }
        } else {
            // SIM2 has no single legacy type, so only its voice and data classes are checked.
            int voiceNetworkTypeClass = OverviewFragment.getNetworkTypeClass(mVoiceNetworkTypeSIM2, mNrStateCSSIM2);
            int dataNetworkTypeClass = OverviewFragment.getNetworkTypeClass(mDataNetworkTypeSIM2, mNrStatePSSIM2);
    
            if (voiceNetworkTypeClass == TelephonyManager.NETWORK_TYPE_LTE ||
                dataNetworkTypeClass == TelephonyManager.NETWORK_TYPE_LTE ||
                voiceNetworkTypeClass == TelephonyManager.NETWORK_TYPE_NR ||
                dataNetworkTypeClass == TelephonyManager.NETWORK_TYPE_NR) {
                if (mCarrierAggregationSIM2 == 0) {
                    return 1;
                } else if (mCellBandwidthStringSIM2.length() > 0) {
                    ca = 1;
                    for (int i = 0; i < mCellBandwidthStringSIM2.length(); i++) {
                        if (mCellBandwidthStringSIM2.charAt(i) == ',') {
                            ca++;
                        }
                    }
                } else {
                    return Integer.MAX_VALUE;
                }
            }
        }
        
        return ca;
    }
    
    /**
     * Counts distinct LTE and NR channels in the cell list, up to MAX_CA. Returns 0 for a null
     * list, and also when neither SIM1's types nor, on a dual-SIM snapshot, SIM2's types are in
     * the LTE or NR class. For example, LTE cells on EARFCN 1300, 1300 and 3100 plus an NR cell on
     * 632628 give channels 1300, 3100 and 1632628, so 3.
     */
    public int getCA_NoConnection() {
        int i;
        int ca = 0;
        
        if (mCellInfo == null) {
            return 0;
        }
        
        int networkTypeClass = OverviewFragment.getNetworkTypeClass(mNetworkType, Integer.MAX_VALUE);
        int voiceNetworkTypeClass = OverviewFragment.getNetworkTypeClass(mVoiceNetworkType, mNrStateCS);
        int dataNetworkTypeClass = OverviewFragment.getNetworkTypeClass(mDataNetworkType, mNrStatePS);
        int voiceNetworkTypeClassSIM2;
        int dataNetworkTypeClassSIM2;

        if (networkTypeClass != TelephonyManager.NETWORK_TYPE_LTE &&
            voiceNetworkTypeClass != TelephonyManager.NETWORK_TYPE_LTE &&
            dataNetworkTypeClass != TelephonyManager.NETWORK_TYPE_LTE &&
            networkTypeClass != TelephonyManager.NETWORK_TYPE_NR &&
            voiceNetworkTypeClass != TelephonyManager.NETWORK_TYPE_NR &&
            dataNetworkTypeClass != TelephonyManager.NETWORK_TYPE_NR) {
            // Without SIM2 there is nothing else to check, so SIM1 having no LTE or NR class means
            // 0.
            if (!hasSIM2()) {
                return 0;
            }
            voiceNetworkTypeClassSIM2 = OverviewFragment.getNetworkTypeClass(mVoiceNetworkTypeSIM2, mNrStateCSSIM2);
            dataNetworkTypeClassSIM2 = OverviewFragment.getNetworkTypeClass(mDataNetworkTypeSIM2, mNrStatePSSIM2);
            if (voiceNetworkTypeClassSIM2 != TelephonyManager.NETWORK_TYPE_LTE &&
                dataNetworkTypeClassSIM2 != TelephonyManager.NETWORK_TYPE_LTE &&
                voiceNetworkTypeClassSIM2 != TelephonyManager.NETWORK_TYPE_NR &&
                dataNetworkTypeClassSIM2 != TelephonyManager.NETWORK_TYPE_NR) {
                return 0;
            }
        }
        
        // Only the first ca slots are ever compared, so the zero-filled rest of the array never
        // matches a real channel.
        int [] channels = new int[MAX_CA];
        ListIterator<MyCellInfo> cellInfoListIterator = mCellInfo.listIterator();
        while(cellInfoListIterator.hasNext()) {
            MyCellInfo cellInfo = cellInfoListIterator.next();
            if (cellInfo instanceof MyCellInfoLte) {
                MyCellInfoLte cellInfoLte = (MyCellInfoLte) cellInfo;
                int earfcn = cellInfoLte.getCellIdentity().getEarfcn();
                if (earfcn != Integer.MAX_VALUE) {
                    for (i = 0; i < ca; i++) {
                        if (earfcn == channels[i]) {
                            break;
                        }
                    }
                    // i equals ca only when the inner loop found no match, and the new channel
                    // then goes into the next free slot.
                    if (i == ca && ca < MAX_CA) {
                        channels[i] = earfcn;
                        ca++;
                        // Stop as soon as MAX_CA channels are known, since further cells cannot
                        // raise the count.
                        if (ca == MAX_CA) {
                            return ca;
                        }
                    }
                }
            } else if (cellInfo instanceof MyCellInfoNr) {
                MyCellInfoNr cellInfoNr = (MyCellInfoNr) cellInfo;
                int nrarfcn = cellInfoNr.getCellIdentity().getNrarfcn();
                if (nrarfcn != Integer.MAX_VALUE) {
                    // NR channels are shifted by 1000000 so they can share the array with LTE
                    // channels without an LTE and an NR channel of the same number being counted
                    // once.
                    nrarfcn += 1000000;
                    for (i = 0; i < ca; i++) {
                        if (nrarfcn == channels[i]) {
                            break;
                        }
                    }
                    if (i == ca && ca < MAX_CA) {
                        channels[i] = nrarfcn;
                        ca++;
                        if (ca == MAX_CA) {
                            return ca;
                        }
                    }
                }
            }
        }
        
        return ca;
    }
    
    /**
     * Builds a space-separated band summary per technology, in the order LTE, WCDMA, GSM,
     * TD-SCDMA, NR. Each list is formatted through its own string resource and left out when
     * empty. Within a technology, cells are first reduced to distinct channels, at most MAX_CA,
     * and each new channel's band is added once. A null cell list gives an empty string. For
     * example, LTE cells on two channels of one band and one channel of another yield two LTE band
     * names joined by a comma.
     */
    public String getCAString(Context context) {
        if (mCellInfo == null) {
            return "";
        }

        String caString = "";

        int ca;
        int i, j;
        // Scratch arrays reused by every technology pass. Each pass resets ca and bandsUsed, so
        // entries left over from an earlier pass are never compared.
        int [] channels = new int[MAX_CA];
        int [] bands = new int[MAX_CA];
        int bandsUsed = 0;
        String bandNames = "";
        ListIterator<MyCellInfo> cellInfoListIterator = mCellInfo.listIterator();
        
        ca = 0;
        bandsUsed = 0;
        bandNames = "";
        while(cellInfoListIterator.hasNext()) {
            MyCellInfo cellInfo = cellInfoListIterator.next();
            if (cellInfo instanceof MyCellInfoLte) {
                MyCellInfoLte cellInfoLte = (MyCellInfoLte) cellInfo;
                int earfcn = cellInfoLte.getCellIdentity().getEarfcn();
                if (earfcn != Integer.MAX_VALUE) {
                    for (i = 0; i < ca; i++) {
                        if (earfcn == channels[i]) {
                            break;
                        }
                    }
                    if (i == ca && ca < MAX_CA) {
                        channels[i] = earfcn;
                        ca++;
                        // A band is looked at only for a channel seen for the first time, and band
                        // numbers deduplicate it. For example, two channels reporting the same
                        // band number add its name once.
                        int bandNumber = cellInfoLte.getCellIdentity().getBandNumber();
                        for (j = 0; j < bandsUsed; j++) {
                            if (bandNumber == bands[j]) {
                                break;
                            }
                        }
                        if (j == bandsUsed && bandsUsed < MAX_CA) {
                            bands[j] = bandNumber;
                            String band = cellInfoLte.getCellIdentity().getBandName();
                            // A band with an empty name still takes a slot in bands, so it is left
                            // out of the text and not looked at again.
                            if (band.length() > 0) {
                                if (bandNames.length() > 0) {
                                    bandNames += ",";
                                }
                                bandNames += band;
                            }
                            bandsUsed++;
                        }
                        if (ca == MAX_CA) {
                            break;
                        }
                    }
                }
            }
        }
        // The resource string is used as the format pattern, with the comma-joined names as its
        // argument.
        if (bandNames.length() > 0) {
            caString += String.format(context.getString(R.string.status_lte_band), bandNames);
        }

        ca = 0;
        bandsUsed = 0;
        bandNames = "";
        cellInfoListIterator = mCellInfo.listIterator();
        while(cellInfoListIterator.hasNext()) {
            MyCellInfo cellInfo = cellInfoListIterator.next();
            if (cellInfo instanceof MyCellInfoWcdma) {
                MyCellInfoWcdma cellInfoUMTS = (MyCellInfoWcdma) cellInfo;
                int uarfcn = cellInfoUMTS.getCellIdentity().getUarfcn();
                if (uarfcn != Integer.MAX_VALUE) {
                    for (i = 0; i < ca; i++) {
                        if (uarfcn == channels[i]) {
                            break;
                        }
                    }
                    if (i == ca && ca < MAX_CA) {
                        channels[i] = uarfcn;
                        ca++;
                        int bandNumber = cellInfoUMTS.getCellIdentity().getBandNumber();
                        for (j = 0; j < bandsUsed; j++) {
                            if (bandNumber == bands[j]) {
                                break;
                            }
                        }
                        if (j == bandsUsed && bandsUsed < MAX_CA) {
                            bands[j] = bandNumber;
                            String band = cellInfoUMTS.getCellIdentity().getBandName();
                            if (band.length() > 0) {
                                if (bandNames.length() > 0) {
                                    bandNames += ",";
                                }
                                bandNames += band;
                            }
                            bandsUsed++;
                        }
                        if (ca == MAX_CA) {
                            break;
                        }
                    }
                }
            }
        }
        if (bandNames.length() > 0) {
            // A space separates each technology's part from the text before it.
            if (caString.length() > 0) {
                caString += " ";
            }
            caString += String.format(context.getString(R.string.status_umts_band), bandNames);
        }

        ca = 0;
        bandsUsed = 0;
        bandNames = "";
        cellInfoListIterator = mCellInfo.listIterator();
        while(cellInfoListIterator.hasNext()) {
            MyCellInfo cellInfo = cellInfoListIterator.next();
            if (cellInfo instanceof MyCellInfoGsm) {
                MyCellInfoGsm cellInfoGsm = (MyCellInfoGsm) cellInfo;
                int arfcn = cellInfoGsm.getCellIdentity().getArfcn();
                if (arfcn != Integer.MAX_VALUE) {
                    for (i = 0; i < ca; i++) {
                        if (arfcn == channels[i]) {
                            break;
                        }
                    }
                    if (i == ca && ca < MAX_CA) {
                        channels[i] = arfcn;
                        ca++;
                        int bandNumber = cellInfoGsm.getCellIdentity().getBandNumber();
                        for (j = 0; j < bandsUsed; j++) {
                            if (bandNumber == bands[j]) {
                                break;
                            }
                        }
                        if (j == bandsUsed && bandsUsed < MAX_CA) {
                            bands[j] = bandNumber;
                            String band = cellInfoGsm.getCellIdentity().getBandName();
                            if (bandNames.length() > 0) {
                                bandNames += ",";
                            }
                            bandNames += band;
                            bandsUsed++;
                        }
                        if (ca == MAX_CA) {
                            break;
                        }
                    }
                }
            }
        }
        if (bandNames.length() > 0) {
            if (caString.length() > 0) {
                caString += " ";
            }
            caString += String.format(context.getString(R.string.status_gsm_band), bandNames);
        }

        ca = 0;
        bandsUsed = 0;
        bandNames = "";
        cellInfoListIterator = mCellInfo.listIterator();
        while(cellInfoListIterator.hasNext()) {
            MyCellInfo cellInfo = cellInfoListIterator.next();
            if (cellInfo instanceof MyCellInfoTdscdma) {
                MyCellInfoTdscdma cellInfoTdscdma = (MyCellInfoTdscdma) cellInfo;
                int uarfcn = cellInfoTdscdma.getCellIdentity().getUarfcn();
                if (uarfcn != Integer.MAX_VALUE) {
                    for (i = 0; i < ca; i++) {
                        if (uarfcn == channels[i]) {
                            break;
                        }
                    }
                    if (i == ca && ca < MAX_CA) {
                        channels[i] = uarfcn;
                        ca++;
                        int bandNumber = cellInfoTdscdma.getCellIdentity().getBandNumber();
                        for (j = 0; j < bandsUsed; j++) {
                            if (bandNumber == bands[j]) {
                                break;
                            }
                        }
                        if (j == bandsUsed && bandsUsed < MAX_CA) {
                            bands[j] = bandNumber;
                            String band = cellInfoTdscdma.getCellIdentity().getBandName();
                            if (band.length() > 0) {
                                if (bandNames.length() > 0) {
                                    bandNames += ",";
                                }
                                bandNames += band;
                            }
                            bandsUsed++;
                        }
                        if (ca == MAX_CA) {
                            break;
                        }
                    }
                }
            }
        }
        if (bandNames.length() > 0) {
            if (caString.length() > 0) {
                caString += " ";
            }
            caString += String.format(context.getString(R.string.status_tdscdma_band), bandNames);
        }

        ca = 0;
        bandsUsed = 0;
        bandNames = "";
        // NR bands are told apart by name rather than number, so a separate String array tracks
        // them. Slots beyond bandsUsed are never compared.
        String [] bandsString = new String[MAX_CA];
        cellInfoListIterator = mCellInfo.listIterator();
        while(cellInfoListIterator.hasNext()) {
            MyCellInfo cellInfo = cellInfoListIterator.next();
            if (cellInfo instanceof MyCellInfoNr) {
                MyCellInfoNr cellInfoNr = (MyCellInfoNr) cellInfo;
                int nrarfcn = cellInfoNr.getCellIdentity().getNrarfcn();
                if (nrarfcn != Integer.MAX_VALUE) {
                    for (i = 0; i < ca; i++) {
                        if (nrarfcn == channels[i]) {
                            break;
                        }
                    }
                    if (i == ca && ca < MAX_CA) {
                        channels[i] = nrarfcn;
                        ca++;
                        String bandString = cellInfoNr.getCellIdentity().getBandName();
                        for (j = 0; j < bandsUsed; j++) {
                            if (bandString.equals(bandsString[j])) {
                                break;
                            }
                        }
                        if (j == bandsUsed && bandsUsed < MAX_CA) {
                            bandsString[j] = bandString;
                            if (bandString.length() > 0) {
                                if (bandNames.length() > 0) {
                                    bandNames += ",";
                                }
                                bandNames += bandString;
                            }
                            bandsUsed++;
                        }
                        if (ca == MAX_CA) {
                            break;
                        }
                    }
                }
            }
        }
        if (bandNames.length() > 0) {
            if (caString.length() > 0) {
                caString += " ";
            }
            caString += String.format(context.getString(R.string.status_nr_band), bandNames);
        }

        return caString;
    }
    
    // Parcelable code
    private NetworkInfo(Parcel in) {
        // CREATOR uses this to rebuild an instance from a Parcel. readFromParcel refills the time
        // stamp and location in place, so they exist first.
        mTimeStamp = new TimeStamp(null, 0);
        mLocationInfo = new LocationInfo();
        readFromParcel(in);
    }

    /**
     * Rebuilds instances through the private Parcel constructor, which gives readFromParcel a
     * fresh time stamp and location to refill in place.
     */
    public static final Parcelable.Creator<NetworkInfo> CREATOR
            = new Parcelable.Creator<NetworkInfo>() {
        @Override
        public NetworkInfo createFromParcel(Parcel in) {
            return new NetworkInfo(in);
         }
    
        @Override
        public NetworkInfo[] newArray(int size) {
            return new NetworkInfo[size];
        }
    };

    /**
     * 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the exact order readFromParcel reads them, so adding or moving a field
     * means changing both together. The SIM2 identity is written only when mHasSIM2 is set, which
     * is why the flag is written just before it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mCellInfo);
        mTimeStamp.writeToParcel(dest, flags);
        mLocationInfo.writeToParcel(dest, flags);
        dest.writeString(mNetworkOperatorName);
        dest.writeString(mMcc);
        dest.writeString(mMnc);
        dest.writeInt(mIsNetworkRoaming ? 1 : 0);
        dest.writeInt(mHasSIM2 ? 1 : 0);
        if (mHasSIM2) {
            dest.writeString(mNetworkOperatorNameSIM2);
            dest.writeString(mMccSIM2);
            dest.writeString(mMncSIM2);
            dest.writeInt(mIsNetworkRoamingSIM2 ? 1 : 0);
        }
        dest.writeInt(mVoiceNetworkType);
        dest.writeInt(mDataNetworkType);
        dest.writeInt(mNetworkType);
        dest.writeInt(mCallState);
        dest.writeInt(mDataState);
        dest.writeInt(mVoiceNetworkTypeSIM2);
        dest.writeInt(mDataNetworkTypeSIM2);
        dest.writeInt(mCallStateSIM2);
        dest.writeInt(mDefaultDataSIM);
        dest.writeInt(mCarrierAggregation);
        dest.writeInt(mCarrierAggregationSIM2);
        dest.writeString(mCellBandwidthString);
        dest.writeString(mCellBandwidthStringSIM2);
        dest.writeInt(mNrStateCS);
        dest.writeInt(mNrStateCSSIM2);
        dest.writeInt(mNrStatePS);
        dest.writeInt(mNrStatePSSIM2);
        dest.writeInt(mNrFrequencyRange);
        dest.writeInt(mNrFrequencyRangeSIM2);
    }

    /**
     * Overwrites this instance from a Parcel produced by writeToParcel. mTimeStamp and
     * mLocationInfo must already exist, because they read themselves in place rather than being
     * replaced. When the SIM2 flag reads as false, the SIM2 identity fields are not touched, so on
     * a fresh instance they stay null and false.
     */
    public void readFromParcel(Parcel in) {
        // A new list replaces any previous cells rather than having the parcel's cells appended to
        // them.
        mCellInfo = new ArrayList<MyCellInfo>();
        in.readTypedList(mCellInfo, MyCellInfo.CREATOR);
        mTimeStamp.readFromParcel(in);
        mLocationInfo.readFromParcel(in);
        mNetworkOperatorName = in.readString();
        mMcc = in.readString();
        mMnc = in.readString();
        mIsNetworkRoaming = in.readInt() != 0;
        mHasSIM2 = in.readInt() != 0;
        if (mHasSIM2) {
            mNetworkOperatorNameSIM2 = in.readString();
            mMccSIM2 = in.readString();
            mMncSIM2 = in.readString();
            mIsNetworkRoamingSIM2 = in.readInt() != 0;
        }
        mVoiceNetworkType = in.readInt();
        mDataNetworkType = in.readInt();
        mNetworkType = in.readInt();
        mCallState = in.readInt();
        mDataState = in.readInt();
        mVoiceNetworkTypeSIM2 = in.readInt();
        mDataNetworkTypeSIM2 = in.readInt();
        mCallStateSIM2 = in.readInt();
        mDefaultDataSIM = in.readInt();
        mCarrierAggregation = in.readInt();
        mCarrierAggregationSIM2 = in.readInt();
        mCellBandwidthString = in.readString();
        mCellBandwidthStringSIM2 = in.readString();
        mNrStateCS = in.readInt();
        mNrStateCSSIM2 = in.readInt();
        mNrStatePS = in.readInt();
        mNrStatePSSIM2 = in.readInt();
        mNrFrequencyRange = in.readInt();
        mNrFrequencyRangeSIM2 = in.readInt();
    }
    
    /**
     * Custom Java serialization. The cell list is written as a count followed, for each cell, by
     * an integer type tag and the cell object. Tags are 0 GSM, 1 CDMA, 2 WCDMA, 3 LTE, 4 TD-SCDMA
     * and 5 NR. A cell of any other class gets -1 and no object. The remaining fields follow in
     * the order readObject expects, with strings written by writeUTF.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        int i;
        int size = mCellInfo.size();
        out.writeInt(size);
        for(i = 0; i < size; i++) {
            MyCellInfo ci = mCellInfo.get(i);
            // The concrete classes are tested one after another, so the first matching instanceof
            // decides the tag.
            if (ci instanceof MyCellInfoLte) {
                out.writeInt(3);
                out.writeObject(ci);
            } else if (ci instanceof MyCellInfoWcdma) {
                out.writeInt(2);
                out.writeObject(ci);
            } else if (ci instanceof MyCellInfoGsm) {
                out.writeInt(0);
                out.writeObject(ci);
            } else if (ci instanceof MyCellInfoCdma) {
                out.writeInt(1);
                out.writeObject(ci);
            } else if (ci instanceof MyCellInfoTdscdma) {
                out.writeInt(4);
                out.writeObject(ci);
            } else if (ci instanceof MyCellInfoNr) {
                out.writeInt(5);
                out.writeObject(ci);
            } else {
                // Only the tag is written here. readObject matches no branch for -1 and reads
                // nothing, so the cell is dropped while the stream stays aligned.
                out.writeInt(-1);
            }
        }
        // Time stamp and location are written as whole objects, unlike the Parcel path, where they
        // write their own fields.
        out.writeObject(mTimeStamp);
        out.writeObject(mLocationInfo);
        out.writeUTF(mNetworkOperatorName);
        out.writeUTF(mMcc);
        out.writeUTF(mMnc);
        out.writeBoolean(mIsNetworkRoaming);
        // As in the Parcel path, this flag decides whether the four SIM2 identity values follow.
        out.writeBoolean(mHasSIM2);
        if (mHasSIM2) {
            out.writeUTF(mNetworkOperatorNameSIM2);
            out.writeUTF(mMccSIM2);
            out.writeUTF(mMncSIM2);
            out.writeBoolean(mIsNetworkRoamingSIM2);
        }
        out.writeInt(mVoiceNetworkType);
        out.writeInt(mDataNetworkType);
        out.writeInt(mNetworkType);
        out.writeInt(mCallState);
        out.writeInt(mDataState);
        out.writeInt(mVoiceNetworkTypeSIM2);
        out.writeInt(mDataNetworkTypeSIM2);
        out.writeInt(mCallStateSIM2);
        out.writeInt(mDefaultDataSIM);
        out.writeInt(mCarrierAggregation);
        out.writeInt(mCarrierAggregationSIM2);
        out.writeUTF(mCellBandwidthString);
        out.writeUTF(mCellBandwidthStringSIM2);
        out.writeInt(mNrStateCS);
        out.writeInt(mNrStateCSSIM2);
        out.writeInt(mNrStatePS);
        out.writeInt(mNrStatePSSIM2);
        out.writeInt(mNrFrequencyRange);
        out.writeInt(mNrFrequencyRangeSIM2);
    }
    
    /**
     * Mirrors writeObject field for field. The list is presized to the stored count, but cells
     * tagged -1 are skipped, so the list can end up shorter than that count. Each tagged object is
     * cast to its concrete class, so a stream whose tag and object disagree fails with
     * ClassCastException.
     */
    private void readObject(ObjectInputStream in)
    		throws IOException, ClassNotFoundException {
        int i;
        int size = in.readInt();
        mCellInfo = new ArrayList<MyCellInfo>(size);
        for(i = 0; i < size; i++) {
            int cellType = in.readInt();
            if (cellType == 3) {
                MyCellInfoLte cellInfoLte = (MyCellInfoLte) in.readObject();
                mCellInfo.add(cellInfoLte);
            } else if (cellType == 2) {
                MyCellInfoWcdma cellInfoWcdma = (MyCellInfoWcdma) in.readObject();
                mCellInfo.add(cellInfoWcdma);
            } else if (cellType == 0) {
                MyCellInfoGsm cellInfoGsm = (MyCellInfoGsm) in.readObject();
                mCellInfo.add(cellInfoGsm);
            } else if (cellType == 1) {
                MyCellInfoCdma cellInfoCdma = (MyCellInfoCdma) in.readObject();
                mCellInfo.add(cellInfoCdma);
            } else if (cellType == 4) {
                MyCellInfoTdscdma cellInfoTdscdma = (MyCellInfoTdscdma) in.readObject();
                mCellInfo.add(cellInfoTdscdma);
            } else if (cellType == 5) {
                MyCellInfoNr cellInfoNr = (MyCellInfoNr) in.readObject();
                mCellInfo.add(cellInfoNr);
            }
        }
        mTimeStamp = (TimeStamp) in.readObject();
        mLocationInfo = (LocationInfo) in.readObject();
        mNetworkOperatorName = in.readUTF();
        mMcc = in.readUTF();
        mMnc = in.readUTF();
        mIsNetworkRoaming = in.readBoolean();
        mHasSIM2 = in.readBoolean();
        // The SIM2 identity is read only when the flag says it was written; otherwise those fields
        // keep their Java defaults from deserialization.
        if (mHasSIM2) {
            mNetworkOperatorNameSIM2 = in.readUTF();
            mMccSIM2 = in.readUTF();
            mMncSIM2 = in.readUTF();
            mIsNetworkRoamingSIM2 = in.readBoolean();
        }
        mVoiceNetworkType = in.readInt();
        mDataNetworkType = in.readInt();
        mNetworkType = in.readInt();
        mCallState = in.readInt();
        mDataState = in.readInt();
        mVoiceNetworkTypeSIM2 = in.readInt();
        mDataNetworkTypeSIM2 = in.readInt();
        mCallStateSIM2 = in.readInt();
        mDefaultDataSIM = in.readInt();
        mCarrierAggregation = in.readInt();
        mCarrierAggregationSIM2 = in.readInt();
        mCellBandwidthString = in.readUTF();
        mCellBandwidthStringSIM2 = in.readUTF();
        mNrStateCS = in.readInt();
        mNrStateCSSIM2 = in.readInt();
        mNrStatePS = in.readInt();
        mNrStatePSSIM2 = in.readInt();
        mNrFrequencyRange = in.readInt();
        mNrFrequencyRangeSIM2 = in.readInt();
    }
}
