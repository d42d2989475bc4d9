/*
 * Renders network snapshots into the overview screen and turns differences between successive
 * snapshots into event text. printAll is the entry point: for live prints it stores the snapshot
 * as the session's initial state and, when a view exists, picks a multi-SIM layout from
 * MainActivity settings. It then hands the same snapshot to the operator, network, location and
 * cell printers, and finally stores it as the previous snapshot that the next call compares
 * against. The printers write views only while a view exists and replay is false. The operator,
 * network and cell printers raise events through MainActivity.addEvent whenever eventProcess is
 * set and an earlier baseline exists. Per-session state lives in the SessionInfo's
 * mOverviewFragmentInfo, and onViewCreated redraws from it, so a recreated view shows the stored
 * snapshot again.
 */
package net.sf.zalvetro.rxmonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import java.util.LinkedList;
import java.util.List;

/**
 * Fragment that owns no network data itself: every value it shows comes from a NetworkInfo
 * snapshot passed to printAll, and every comparison baseline lives in the SessionInfo it is given,
 * so several sessions can be printed through the same instance.
 */
public class OverviewFragment extends Fragment {
    /**
     * Set true in onViewCreated and false in onDestroyView; every printer checks it before calling
     * getView(), because a Fragment returns null from getView() outside that window.
     */
    boolean hasView = false;
    /**
     * Created together with the view in onCreateView, filled with registered cells by
     * printCellInfo and asked for cell help by the row click handler; it is only touched while
     * hasView is true, so it always belongs to the current view.
     */
    CellAdapter mCellAdapter = null;
    /**
     * When true the location group stays visible even without location data, showing "no data"
     * texts instead of disappearing.
     */
    boolean mUseGPS = false;
    /**
     * Session whose snapshots this fragment displays; null until setSession is called or
     * onViewCreated falls back to the live session. printAll compares it by reference to decide
     * whether to switch layouts.
     */
    SessionInfo mSessionInfo = null;
    boolean mRecordCellChange;

    /**
     * Only replaces the reference; nothing is redrawn here, so the new session appears on the next
     * onViewCreated or on the next printAll that passes this same session.
     */
    public void setSession(SessionInfo sessionInfo) {
        mSessionInfo = sessionInfo;
    }

    /**
     * Only stores the flag. onCreateView applies it to the location group when the view is
     * inflated and printLocationInfo re-applies it on each live print, so a change becomes visible
     * at the next of those two.
     */
    public void setGPS(boolean gps) {
        if (gps == mUseGPS) {
            return;
        }
        mUseGPS = gps;
    }

    /**
     * Static so the static label helpers such as getNetworkTypeString can resolve strings; it
     * resolves through MainActivity.getMain() rather than through this fragment's own context.
     */
    private static String myGetString(int resId) {
        return MainActivity.getMain().getString(resId);
    }

    /**
     * Inflates the layout and prepares the cell list, but prints no data; onViewCreated does that
     * once hasView is set, because the printers refuse to touch views before then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mFragmentView = inflater.inflate(R.layout.overview_fragment, container, false);

        // The initial visibility follows mUseGPS only; printLocationInfo later also shows the
        // group when GPS is off but location data exists.
        View location = mFragmentView.findViewById(R.id.group_location);
        if (mUseGPS == true) {
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
        }

        // A fresh adapter per created view, so rows from an earlier view are never carried over;
        // printCellInfo refills it on the next live print.
        mCellAdapter = new CellAdapter(getActivity());
        ListView list_registered = (ListView) mFragmentView.findViewById(R.id.list_registered);
        list_registered.setAdapter(mCellAdapter);
        // A tap on a row asks the adapter for help on the cell at that position, so the row order
        // must match the order printCellInfo added the cells.
        list_registered.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mCellAdapter.showCellHelp(position);
            }
        });

        return mFragmentView;
    }

    /**
     * Sets hasView before printing so the printers find the view, then redraws the stored initial
     * snapshot with its stored event flag and the session's freeze value, with replay false so the
     * views are actually written.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hasView = true;

        // Falls back to MainActivity's live session when setSession was never called, so a
        // fragment created without a session shows live data.
        if (mSessionInfo == null) {
            mSessionInfo = MainActivity.getMain().getLiveSessionInfo();
        }

        // If no live snapshot was stored yet, mInitialNetworkInfo is null and printAll returns at
        // once, leaving the layout exactly as inflated.
        printAll(mSessionInfo, mSessionInfo.mOverviewFragmentInfo.mInitialNetworkInfo, false,
                mSessionInfo.mOverviewFragmentInfo.mInitialEventProcess,
                mSessionInfo.mFreezePosition);
    }

    /**
     * Clearing hasView here lets later printAll calls keep storing state and raising events for
     * the session while skipping every view update.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasView = false;
    }

    /**
     * True when either SIM has a voice, data or combined type in the LTE or NR family and that SIM
     * reports a carrier-aggregation value other than the Integer.MAX_VALUE sentinel. Because the
     * NR state passed is MAX_VALUE, LTE is never promoted to NR here. Example: SIM1 on LTE with CA
     * MAX_VALUE and SIM2 data on NR with CA 0 gives true through SIM2.
     */
    private boolean showCarrierAggregation(NetworkInfo info) {
        boolean showCA = false;
        if (getNetworkTypeClass(info.getNetworkType(), Integer.MAX_VALUE) == TelephonyManager.NETWORK_TYPE_LTE ||
                getNetworkTypeClass(info.getVoiceNetworkType(), Integer.MAX_VALUE) == TelephonyManager.NETWORK_TYPE_LTE ||
                getNetworkTypeClass(info.getDataNetworkType(), Integer.MAX_VALUE) == TelephonyManager.NETWORK_TYPE_LTE ||
                getNetworkTypeClass(info.getNetworkType(), Integer.MAX_VALUE) == TelephonyManager.NETWORK_TYPE_NR ||
                getNetworkTypeClass(info.getVoiceNetworkType(), Integer.MAX_VALUE) == TelephonyManager.NETWORK_TYPE_NR ||
                getNetworkTypeClass(info.getDataNetworkType(), Integer.MAX_VALUE) == TelephonyManager.NETWORK_TYPE_NR) {
            if (info.getCarrierAggregation() != Integer.MAX_VALUE) {
                showCA = true;
            }
        }
        // SIM2 is checked independently of SIM1 and only on its voice and data types, since the
        // snapshot exposes no combined network type for SIM2.
        if (info.hasSIM2()) {
            if (getNetworkTypeClass(info.getVoiceNetworkTypeSIM2(), Integer.MAX_VALUE) == TelephonyManager.NETWORK_TYPE_LTE ||
                    getNetworkTypeClass(info.getDataNetworkTypeSIM2(), Integer.MAX_VALUE) == TelephonyManager.NETWORK_TYPE_LTE ||
                    getNetworkTypeClass(info.getVoiceNetworkTypeSIM2(), Integer.MAX_VALUE) == TelephonyManager.NETWORK_TYPE_NR ||
                    getNetworkTypeClass(info.getDataNetworkTypeSIM2(), Integer.MAX_VALUE) == TelephonyManager.NETWORK_TYPE_NR) {
                if (info.getCarrierAggregationSIM2() != Integer.MAX_VALUE) {
                    showCA = true;
                }
            }
        }
        return showCA;
    }

    /**
     * This will display information in Overview view. With data network,
     * cell information, event, etc
     */

    public void printAll(SessionInfo info, NetworkInfo nInfo, boolean replay, boolean eventProcess, int freeze) {
        // A null snapshot returns before anything is stored, so the initial snapshot, the previous
        // snapshot and the cell baseline all keep their old values. With replay true no view is
        // written, and events are still raised and passed the replay flag; freeze -1 hides the
        // freeze banner.
        if (nInfo == null) {
            return;
        }

        // The PHONE_TYPE_* constants serve here as layout codes, as the branches below show: NONE
        // shows SIM1 only, GSM shows one chosen SIM in the single layout, CDMA uses the narrow
        // side-by-side block for both SIMs, and SIP adds SIM2 rows to the wide layout. They stay
        // NONE on replay, without a view, or for another session, which sends every printer down
        // the single-SIM path.
        int loc_multiSIMDisplayMode = TelephonyManager.PHONE_TYPE_NONE;
        int loc_multiSIMDisplaySIM = TelephonyManager.PHONE_TYPE_NONE;

        // Only live prints become the initial snapshot, so onViewCreated redraws the latest live
        // state and never a replayed one.
        if (!replay) {
            info.mOverviewFragmentInfo.mInitialNetworkInfo = nInfo;
            info.mOverviewFragmentInfo.mInitialEventProcess = eventProcess;

            // This is a reference comparison; a print for a different session still updates that
            // session's stored state, but it does not choose a multi-SIM layout.
            if (hasView && (info == mSessionInfo)) {
                View v = getView();
                View freeze_block = v.findViewById(R.id.block_overview_freeze);
                // -1 hides the banner; any other value is formatted together with the snapshot's
                // time string into the banner text.
                if (freeze == -1) {
                    freeze_block.setVisibility(View.GONE);
                } else {
                    String text = String.format(getString(R.string.overview_freeze_text), freeze, nInfo.getTimeStamp().getTimeString());
                    ((TextView) v.findViewById(R.id.text_overview_freeze)).setText(text);
                    freeze_block.setVisibility(View.VISIBLE);
                }

                /*
                 * This sets up working on multi SIM displays
                 * It determines the Multi SIM usage and which SIM to display
                 */

                if (nInfo.hasSIM2()) {
                    // The display mode is read only when the snapshot has a second SIM, and the
                    // chosen SIM only in GSM mode; the other modes show both SIMs, so the SIM
                    // value stays NONE for them.
                    loc_multiSIMDisplayMode = MainActivity.getMain().getMultiSIMDisplayMode();
                    if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_GSM) {
                        loc_multiSIMDisplaySIM = MainActivity.getMain().getMultiSIMDisplaySIM();
                    }
                }

                // CDMA mode swaps the single wide block for the narrow block, which holds operator
                // and service columns for both SIMs.
                if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_CDMA) {
                    v.findViewById(R.id.block_narrow).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.block_single_wide).setVisibility(View.GONE);

                    // The narrow carrier-aggregation row is toggled here with the same test that
                    // printNetworkInfo repeats when it fills the row.
                    View block_n_service_ca = v.findViewById(R.id.block_n_service_ca);
                    if (showCarrierAggregation(nInfo)) {
                        block_n_service_ca.setVisibility(View.VISIBLE);
                    } else {
                        block_n_service_ca.setVisibility(View.GONE);
                    }

                    View operator = v.findViewById(R.id.block_n_operator);
                    View services = v.findViewById(R.id.block_n_service);
                    // The operator and service blocks are made equally wide by giving the narrower
                    // one the wider one's width. Example: operator 300 px and services 250 px give
                    // services a fixed 300 px width with wrap-content height; equal widths change
                    // neither.
                    int operator_w = operator.getWidth();
                    int services_w = services.getWidth();
                    // A width of 0 means the block has not been laid out yet, as on the first
                    // print from onViewCreated; posting the work runs it after the queued layout
                    // pass, when real widths can be measured.
                    if (operator_w == 0) {
                        operator.post(new Runnable() {
                            @Override
                            public void run() {
                                // The widths are read again inside the runnable because only the
                                // values measured at run time are meaningful; the values read
                                // earlier were taken before layout.
                                View operator = v.findViewById(R.id.block_n_operator);
                                View services = v.findViewById(R.id.block_n_service);

                                int operator_w = operator.getWidth();
                                int services_w = services.getWidth();

                                if (operator_w > services_w) {
                                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(operator_w, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    services.setLayoutParams(p);
                                } else if (services_w > operator_w) {
                                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(services_w, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    operator.setLayoutParams(p);
                                }
                            }
                        });
                    } else if (operator_w > services_w) {
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(operator_w, LinearLayout.LayoutParams.WRAP_CONTENT);
                        services.setLayoutParams(p);
                    } else if (services_w > operator_w) {
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(services_w, LinearLayout.LayoutParams.WRAP_CONTENT);
                        operator.setLayoutParams(p);
                    }
                } else {
                    // Every mode other than CDMA uses the single wide block, and the SIM2 rows
                    // inside it are shown or hidden by the printers.
                    v.findViewById(R.id.block_narrow).setVisibility(View.GONE);
                    v.findViewById(R.id.block_single_wide).setVisibility(View.VISIBLE);
                }
            } else {
                // With no view, or when printing for another session, the printers must take the
                // single-SIM path, so both codes are kept at NONE.
                loc_multiSIMDisplayMode = TelephonyManager.PHONE_TYPE_NONE;
                loc_multiSIMDisplaySIM = TelephonyManager.PHONE_TYPE_NONE;
            }
        }

        mRecordCellChange = true;
        // Each printer compares against mPreviousNetworkInfo, so all four must run before that
        // field is replaced below; replacing it first would make every comparison see the current
        // snapshot and raise nothing.
        printOperatorInfo(info, nInfo, replay, eventProcess, loc_multiSIMDisplayMode, loc_multiSIMDisplaySIM);
        printNetworkInfo(info, nInfo, replay, eventProcess, loc_multiSIMDisplayMode, loc_multiSIMDisplaySIM);
        // The location printer takes no SIM codes because location is not tied to a SIM.
        printLocationInfo(info, nInfo, replay, eventProcess);
        printCellInfo(info, nInfo, replay, eventProcess, loc_multiSIMDisplayMode, loc_multiSIMDisplaySIM);

        // Update the previous NetworkInfo after everything is printed
        if (eventProcess) {
            // The baseline moves only on event-processing prints. Example: snapshot A printed with
            // events, B without, then C with events: C is compared against A, not B.
            info.mOverviewFragmentInfo.mPreviousNetworkInfo = nInfo;
        }
    }

    // Deal with the Location information
    private void printLocationInfo(SessionInfo info, NetworkInfo nInfo, boolean replay, boolean eventProcess) {
        if (nInfo == null) {
            return;
        }

        // Currently no critical event processing required for Location
        if (!hasView) {
            // No view accessible
            return;
        }

        // Replay doesn't display location information
        if (replay) {
            return;
        }

        // Location data comes from the same snapshot, so its age is measured against that
        // snapshot's time stamp rather than the current clock.
        View v = getView();
        LocationInfo location = nInfo.getLocationInfo();
        View frame = v.findViewById(R.id.group_location);

        // The group is hidden only when GPS use is off and there is no data; with GPS on it stays
        // visible and shows the no-data texts.
        if (!mUseGPS && !location.hasData()) {
            frame.setVisibility(View.GONE);
            return;
        } else {
            frame.setVisibility(View.VISIBLE);
        }

        String gps_text;
        // Float.MAX_VALUE accuracy marks a missing GPS reading; missing data or a missing reading
        // both fall to the no-data text.
        if (location.hasData() && (location.getGPSAccuracy() != Float.MAX_VALUE)) {
            // A negative difference, where the fix is newer than the snapshot, is clamped to 0 so
            // no age suffix appears.
            long age = nInfo.getTimeStamp().getTimeValue() - location.getGPSTime();
            if (age < 0) {
                age = 0;
            }
            float accuracy = location.getGPSAccuracy();
            // Both numbers are rounded to whole values. Example: accuracy 12.6 gives 13, and 12.6
            // × 3.28084 = 41.34 gives 41.
            gps_text = String.format(getString(R.string.overview_location_accuracy), Math.round(accuracy), Math.round(accuracy * 3.28084));
            // The age suffix appears only above 1000 and uses integer division. Example: 5500
            // gives 5, while exactly 1000 adds no suffix.
            if (age > 1000) {
                gps_text += " ";
                gps_text += String.format(getString(R.string.overview_location_age), age/1000);
            }
        } else {
            gps_text = getString(R.string.overview_location_no_data);
        }
        ((TextView) v.findViewById(R.id.text_location_gps)).setText(gps_text);

        String network_text;
        // The network-based fix follows the same rules as the GPS fix: missing data, the
        // Float.MAX_VALUE accuracy sentinel, the clamping at 0 and the suffix above 1000.
        if (location.hasData() && (location.getNetworkAccuracy() != Float.MAX_VALUE)) {
            long age = nInfo.getTimeStamp().getTimeValue() - location.getNetworkTime();
            if (age < 0) {
                age = 0;
            }
            float accuracy = location.getNetworkAccuracy();
            network_text = String.format(getString(R.string.overview_location_accuracy), Math.round(accuracy), Math.round(accuracy * 3.28084));
            if (age > 1000) {
                network_text += " ";
                network_text += String.format(getString(R.string.overview_location_age), age/1000);
            }
        } else {
            network_text = getString(R.string.overview_location_no_data);
        }
        ((TextView) v.findViewById(R.id.text_location_network)).setText(network_text);
    }

    // Deal with the operator information
    private void printOperatorInfo(SessionInfo info, NetworkInfo nInfo, boolean replay, boolean eventProcess, int loc_multiSIMDisplayMode, int loc_multiSIMDisplaySIM) {
        // The operator values are computed even without a view or during replay, because the event
        // block below needs them.
        if (nInfo == null) {
            return;
        }

        /*
         * This step get required operator information depending on multiSIM status
         * These variables are used when updating view and event processing
         */

        View v = (hasView && !replay) ? getView() : null;

        // nullToNA turns null and empty values into the not_available text, so the comparisons
        // below treat null and empty alike and formatting never receives null.
        String name = nullToNA(nInfo.getNetworkOperatorName());
        String mcc = nullToNA(nInfo.getMcc());
        String mnc = nullToNA(nInfo.getMnc());
        String roaming = toYesNo(nInfo.isNetworkRoaming());
        // The SIM2 values stay null without a second SIM. They are read only in CDMA and SIP
        // modes, which printAll selects only when the snapshot has SIM2, or in the event block
        // guarded by hasSIM2.
        String name2 = null;
        String mcc2 = null;
        String mnc2 = null;
        String roaming2 = null;

        if (nInfo.hasSIM2()) {
            name2 = nullToNA(nInfo.getNetworkOperatorNameSIM2());
            mcc2 = nullToNA(nInfo.getMccSIM2());
            mnc2 = nullToNA(nInfo.getMncSIM2());
            roaming2 = toYesNo(nInfo.isNetworkRoamingSIM2());
        }

        if (v != null) {
            // NONE shows SIM1 only and hides the separate SIM2 operator rows.
            if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_NONE) {
                ((TextView) v.findViewById(R.id.text_operator_name)).setText(name);
                ((TextView) v.findViewById(R.id.text_operator_mcc)).setText(mcc);
                ((TextView) v.findViewById(R.id.text_operator_mnc)).setText(mnc);
                ((TextView) v.findViewById(R.id.text_roaming)).setText(roaming);
                v.findViewById(R.id.sim2_sep_operator).setVisibility(View.GONE);
                v.findViewById(R.id.sim2_operator).setVisibility(View.GONE);
            } else if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_GSM) {
                TextView v2;

                v2 = (TextView) v.findViewById(R.id.text_operator_name);
                // GSM mode reuses the SIM1 rows: selection 2 shows SIM2 values, and any other
                // selection shows SIM1.
                if (loc_multiSIMDisplaySIM == 2) {
                    v2.setText(name2);
                } else {
                    v2.setText(name);
                }

                v2 = (TextView) v.findViewById(R.id.text_operator_mcc);
                if (loc_multiSIMDisplaySIM == 2) {
                    v2.setText(mcc2);
                } else {
                    v2.setText(mcc);
                }

                v2 = (TextView) v.findViewById(R.id.text_operator_mnc);
                if (loc_multiSIMDisplaySIM == 2) {
                    v2.setText(mnc2);
                } else {
                    v2.setText(mnc);
                }

                v2 = (TextView) v.findViewById(R.id.text_roaming);
                if (loc_multiSIMDisplaySIM == 2) {
                    v2.setText(roaming2);
                } else {
                    v2.setText(roaming);
                }

                v.findViewById(R.id.sim2_sep_operator).setVisibility(View.GONE);
                v.findViewById(R.id.sim2_operator).setVisibility(View.GONE);
            } else if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_CDMA) {
                ((TextView) v.findViewById(R.id.text_n_operator_name)).setText(name);
                // MCC and MNC share one field in the narrow layout. Example: "123" and "45" give
                // "123-45"; two missing values give the not_available text twice around the dash.
                String name_mcc_mnc = mcc + "-" + mnc;
                ((TextView) v.findViewById(R.id.text_n_operator_mcc_mnc)).setText(name_mcc_mnc);
                ((TextView) v.findViewById(R.id.text_n_roaming)).setText(roaming);

                ((TextView) v.findViewById(R.id.text_n_operator_name2)).setText(name2);
                String name_mcc_mnc2 = mcc2 + "-" + mnc2;
                ((TextView) v.findViewById(R.id.text_n_operator_mcc_mnc2)).setText(name_mcc_mnc2);
                ((TextView) v.findViewById(R.id.text_n_roaming2)).setText(roaming2);
            } else if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_SIP) {
                ((TextView) v.findViewById(R.id.text_operator_name)).setText(name);
                ((TextView) v.findViewById(R.id.text_operator_mcc)).setText(mcc);
                ((TextView) v.findViewById(R.id.text_operator_mnc)).setText(mnc);
                ((TextView) v.findViewById(R.id.text_roaming)).setText(roaming);

                // SIP mode keeps SIM1 in the normal rows and reveals a second set of rows below
                // for SIM2.
                v.findViewById(R.id.sim2_sep_operator).setVisibility(View.VISIBLE);
                v.findViewById(R.id.sim2_operator).setVisibility(View.VISIBLE);

                ((TextView) v.findViewById(R.id.text_operator_name2)).setText(name2);
                ((TextView) v.findViewById(R.id.text_operator_mcc2)).setText(mcc2);
                ((TextView) v.findViewById(R.id.text_operator_mnc2)).setText(mnc2);
                ((TextView) v.findViewById(R.id.text_roaming2)).setText(roaming2);
            }
        }

        // Events need a baseline, so the first event-processing print after a session starts only
        // becomes the baseline and raises nothing.
        if (eventProcess && (info.mOverviewFragmentInfo.mPreviousNetworkInfo != null)) {
            NetworkInfo prevNI = info.mOverviewFragmentInfo.mPreviousNetworkInfo;
            String pname = nullToNA(prevNI.getNetworkOperatorName());
            String pmcc = nullToNA(prevNI.getMcc());
            String pmnc = nullToNA(prevNI.getMnc());

            String event = "";

            // A change in any of name, MCC or MNC counts; before and after are each formatted with
            // event_operator_name and wrapped by event_operator_change.
            if (!(name.equals(pname) && mcc.equals(pmcc) && mnc.equals(pmnc))) {
                String before = String.format(myGetString(R.string.event_operator_name), pname, pmcc, pmnc);
                String after = String.format(myGetString(R.string.event_operator_name), name, mcc, mnc);
                event = String.format(myGetString(R.string.event_operator_change), before, after);
            }

            // A roaming change is appended on a new line of the same text, so each SIM produces at
            // most one addEvent call here.
            if (nInfo.isNetworkRoaming() != prevNI.isNetworkRoaming()) {
                String proam = toYesNo(prevNI.isNetworkRoaming());
                if (event.length() != 0) {
                    event += "\n";
                }
                event += String.format(myGetString(R.string.event_roaming_change), proam, roaming);
            }

            if (event.length() != 0) {
                // The event is stamped with the snapshot's time, not the time of printing, so
                // replayed events keep their recorded times.
                MainActivity.getMain().addEvent(info, nInfo.getTimeStamp(), event, replay);
            }

            // SIM2 is compared only when both snapshots have SIM2, so a second SIM appearing or
            // disappearing raises no operator event.
            if (nInfo.hasSIM2() && prevNI.hasSIM2()) {
                String pname2 = nullToNA(prevNI.getNetworkOperatorNameSIM2());
                String pmcc2 = nullToNA(prevNI.getMccSIM2());
                String pmnc2 = nullToNA(prevNI.getMncSIM2());

                // The text is reset so the SIM2 change is added as its own event, separate from
                // SIM1's.
                event = "";
                if (!(name2.equals(pname2) && mcc2.equals(pmcc2) && mnc2.equals(pmnc2))) {
                    String before = String.format(myGetString(R.string.event_operator_name), pname2, pmcc2, pmnc2);
                    String after = String.format(myGetString(R.string.event_operator_name), name2, mcc2, mnc2);
                    event = String.format(myGetString(R.string.event_operator_change), before, after);
                }
                if (nInfo.isNetworkRoamingSIM2() != prevNI.isNetworkRoamingSIM2()) {
                    String proam2 = toYesNo(prevNI.isNetworkRoamingSIM2());
                    if (event.length() != 0) {
                        event += "\n";
                    }
                    event += String.format(myGetString(R.string.event_roaming_change), proam2, roaming2);
                }

                if (event.length() != 0) {
                    MainActivity.getMain().addEvent(info, nInfo.getTimeStamp(), event, replay);
                }
            }
        }
    }

    // Helper functions

    private static String getNetworkTypeString(int networkType, int nrState, int frequencyRange) {
        // Maps a TelephonyManager network type to a label; nrState and frequencyRange matter only
        // for LTE and NR, and any type not listed, including the Integer.MAX_VALUE sentinel, gives
        // the unknown text.
        String s = null;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                s = myGetString(R.string.network_type_gprs);
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                s = myGetString(R.string.network_type_edge);
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                s = myGetString(R.string.network_type_umts);
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                s = myGetString(R.string.network_type_cdma);
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                s = myGetString(R.string.network_type_evdo_0);
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                s = myGetString(R.string.network_type_evdo_a);
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                s = myGetString(R.string.network_type_1xrtt);
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                s = myGetString(R.string.network_type_hsdpa);
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                s = myGetString(R.string.network_type_hsupa);
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                s = myGetString(R.string.network_type_hspa);
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                s = myGetString(R.string.network_type_iden);
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                s = myGetString(R.string.network_type_evdo_b);
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                // NR state 3 marks an LTE connection with NR (NSA)
                if (nrState == 3) {
                    // Ranges 1 to 4 map to the low, mid, high and mmwave texts; any other value
                    // leaves the description empty and selects the plain NSA label. Example: LTE
                    // with NR state 3 and range 2 gives network_type_nr_nsa_fr filled with the mid
                    // text.
                    String frequencyRange_desc = "";
                    if (frequencyRange > 0 && frequencyRange <= 4) {
                        if (frequencyRange == 1) {
                            frequencyRange_desc = myGetString(R.string.nr_fr_low);
                        } else if (frequencyRange == 2) {
                            frequencyRange_desc = myGetString(R.string.nr_fr_mid);
                        } else if (frequencyRange == 3) {
                            frequencyRange_desc = myGetString(R.string.nr_fr_high);
                        } else if (frequencyRange == 4) {
                            frequencyRange_desc = myGetString(R.string.nr_fr_mmwave);
                        }
                    }
                    if (frequencyRange_desc.equals("")) {
                        s = myGetString(R.string.network_type_nr_nsa);
                    } else {
                        s = String.format(myGetString(R.string.network_type_nr_nsa_fr), frequencyRange_desc);
                    }
                } else {
                    s = myGetString(R.string.network_type_lte);
                }
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                s = myGetString(R.string.network_type_ehrpd);
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                s = myGetString(R.string.network_type_hspap);
                break;
            case TelephonyManager.NETWORK_TYPE_GSM:
                s = myGetString(R.string.network_type_gsm);
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                s = myGetString(R.string.network_type_td_scdma);
                break;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                s = myGetString(R.string.network_type_iwlan);
                break;
            case TelephonyManager.NETWORK_TYPE_NR: {
                // The NR range mapping matches the LTE-with-NR branch. Example: range 4 gives
                // network_type_nr_fr with the mmwave text, while range 0 or 5 gives the plain NR
                // label.
                String frequencyRange_desc = "";
                if (frequencyRange > 0 && frequencyRange <= 4) {
                    if (frequencyRange == 1) {
                        frequencyRange_desc = myGetString(R.string.nr_fr_low);
                    } else if (frequencyRange == 2) {
                        frequencyRange_desc = myGetString(R.string.nr_fr_mid);
                    } else if (frequencyRange == 3) {
                        frequencyRange_desc = myGetString(R.string.nr_fr_high);
                    } else if (frequencyRange == 4) {
                        frequencyRange_desc = myGetString(R.string.nr_fr_mmwave);
                    }
                }
                if (frequencyRange_desc.equals("")) {
                    s = myGetString(R.string.network_type_nr);
                } else {
                    s = String.format(myGetString(R.string.network_type_nr_fr), frequencyRange_desc);
                }
                break;
            }
            default:
                s = myGetString(R.string.unknown);
                break;
        }
        return s;
    }

    /**
     * Labels the combined network type without NR state or frequency range, so LTE is always the
     * plain LTE label; printNetworkInfo uses it when neither voice nor data type is reported.
     */
    private static String getNetworkTypeStringOld(int networkType) {
        String s = null;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                s = myGetString(R.string.network_type_gprs);
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                s = myGetString(R.string.network_type_edge);
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                s = myGetString(R.string.network_type_umts);
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                s = myGetString(R.string.network_type_cdma);
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                s = myGetString(R.string.network_type_evdo_0);
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                s = myGetString(R.string.network_type_evdo_a);
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                s = myGetString(R.string.network_type_1xrtt);
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                s = myGetString(R.string.network_type_hsdpa);
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                s = myGetString(R.string.network_type_hsupa);
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                s = myGetString(R.string.network_type_hspa);
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                s = myGetString(R.string.network_type_iden);
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                s = myGetString(R.string.network_type_evdo_b);
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                s = myGetString(R.string.network_type_lte);
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                s = myGetString(R.string.network_type_ehrpd);
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                s = myGetString(R.string.network_type_hspap);
                break;
            case TelephonyManager.NETWORK_TYPE_GSM:
                s = myGetString(R.string.network_type_gsm);
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                s = myGetString(R.string.network_type_td_scdma);
                break;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                s = myGetString(R.string.network_type_iwlan);
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                s = myGetString(R.string.network_type_nr);
                break;
            default:
                s = myGetString(R.string.unknown);
                break;
        }
        return s;
    }

    /**
     * Colours follow the type's family with dark or light variants chosen from MainActivity's
     * theme. LTE with NR state 3 takes the NR colour, matching the NSA label from
     * getNetworkTypeString. The method needs getResources(), so it works only while the fragment
     * is attached.
     */
    public int getNetworkTypeColor(int networkType, int nrState) {
        int color = 0;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                if (MainActivity.getMain().isDarkTheme()) {
                    color = ResourcesCompat.getColor(getResources(), R.color.cellGSMDark, null);
                } else {
                    color = ResourcesCompat.getColor(getResources(), R.color.cellGSMLight, null);
                }
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                if (MainActivity.getMain().isDarkTheme()) {
                    color = ResourcesCompat.getColor(getResources(), R.color.cellWCDMADark, null);
                } else {
                    color = ResourcesCompat.getColor(getResources(), R.color.cellWCDMALight, null);
                }
                break;
            // The CDMA family has one colour for both themes.
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                color = ResourcesCompat.getColor(getResources(), R.color.cellCDMA, null);
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                if (nrState == 3) {
                    if (MainActivity.getMain().isDarkTheme()) {
                        color = ResourcesCompat.getColor(getResources(), R.color.cellNRDark, null);
                    } else {
                        color = ResourcesCompat.getColor(getResources(), R.color.cellNRLight, null);
                    }
                } else {
                    if (MainActivity.getMain().isDarkTheme()) {
                        color = ResourcesCompat.getColor(getResources(), R.color.cellLTEDark, null);
                    } else {
                        color = ResourcesCompat.getColor(getResources(), R.color.cellLTELight, null);
                    }
                }
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                if (MainActivity.getMain().isDarkTheme()) {
                    color = ResourcesCompat.getColor(getResources(), R.color.cellNRDark, null);
                } else {
                    color = ResourcesCompat.getColor(getResources(), R.color.cellNRLight, null);
                }
                break;
            // Unlisted types and the Integer.MAX_VALUE sentinel fall here and take the
            // other-network colour.
            default:
                if (MainActivity.getMain().isDarkTheme()) {
                    color = ResourcesCompat.getColor(getResources(), R.color.networkOtherDark, null);
                } else {
                    color = ResourcesCompat.getColor(getResources(), R.color.networkOtherLight, null);
                }
                break;
        }
        return color;
    }

    // Helper
    private String toCarrierAggregationString(int network_type_voice, int network_type_data, int carrierAggregation, String bandwidth) {
        // Returns an empty string when neither voice nor data is in the LTE or NR family, so a
        // caller whose row is visible can show blank text for that SIM.
        String s = "";
        if (getNetworkTypeClass(network_type_voice, Integer.MAX_VALUE) != TelephonyManager.NETWORK_TYPE_LTE &&
                getNetworkTypeClass(network_type_data, Integer.MAX_VALUE) != TelephonyManager.NETWORK_TYPE_LTE &&
                getNetworkTypeClass(network_type_voice, Integer.MAX_VALUE) != TelephonyManager.NETWORK_TYPE_NR &&
                getNetworkTypeClass(network_type_data, Integer.MAX_VALUE) != TelephonyManager.NETWORK_TYPE_NR) {
            return s;
        }
        // MAX_VALUE gives unknown and 0 gives no. Any other value is not shown itself; the
        // displayed count comes from the numbers found in the bandwidth string.
        if (carrierAggregation == Integer.MAX_VALUE) {
            s = getString(R.string.ca_unknown);
        } else if (carrierAggregation == 0) {
            s = getString(R.string.ca_no);
        } else {
            // An empty bandwidth string gives a plain "yes" because no per-carrier widths are
            // available.
            if (bandwidth.length() == 0) {
                s = getString(R.string.ca_yes);
            } else {
                int count = 0;

                // The bandwidth string is read as a list of decimal numbers separated by any
                // non-digit characters. Each number is divided by 1000 for display. For example,
                // "20000,10000" gives two parts built from 20 and 10 and is shown through
                // ca_details with a count of 2. A value such as 1400 goes through ca_bandwidth1 as
                // 1.4 instead.
                for (int i = 0; i < bandwidth.length();) {
                    // Find next number
                    int start = i;
                    int end = i;
                    // The scan stops at the first non-digit, so end marks one past the last digit
                    // of this number.
                    for (end = start; end < bandwidth.length(); end++) {
                        if (!(bandwidth.charAt(end) >= '0' && bandwidth.charAt(end) <= '9')) {
                            break;
                        }
                    }
                    // This can only happen at the start of the string, since the skip loop below
                    // always stops on a digit or at the end. Example: ",20000" gives unknown.
                    if (end <= start) {
                        // Unknown format
                        return getString(R.string.ca_unknown);
                    }
                    String digits = bandwidth.substring(start, end);
                    int value = 0;
                    try {
                        // A number too large for an int throws here and turns the whole result
                        // into unknown. Example: "3000000000".
                        value = Integer.parseInt(digits);
                    } catch (Exception xe) {
                        return getString(R.string.ca_unknown);
                    }
                    if (s.length() != 0) {
                        s += "+";
                    }
                    String bandWidthApprox = "";
                    // Whole thousands use the integer template, others the one-decimal template.
                    // Example: 15000 gives 15 through ca_bandwidth, while 1500 goes to
                    // ca_bandwidth1 as 1.5.
                    if (value % 1000 == 0) {
                        bandWidthApprox = String.format(getString(R.string.ca_bandwidth), value / 1000);
                    } else {
                        bandWidthApprox = String.format(getString(R.string.ca_bandwidth1), ((double) value)/1000);
                    }
                    s += bandWidthApprox;
                    count += 1;

                    // Skip the separator up to the next digit
                    for (i = end; i < bandwidth.length(); i++) {
                        if (bandwidth.charAt(i) >= '0' && bandwidth.charAt(i) <= '9') {
                            break;
                        }
                    }
                }

                // With one number the built text is dropped for a plain yes, so "20000" shows
                // ca_yes. With more numbers, ca_details gets the count and the joined parts;
                // "20000,10000,5000" gives 3 and three parts joined by "+".
                if (count == 0) {
                    s = getString(R.string.ca_no);
                } else if (count == 1) {
                    s = getString(R.string.ca_yes);
                } else {
                    s = String.format(getString(R.string.ca_details), count, s);
                }
            }
        }
        return s;
    }

    // Network information
    private void printNetworkInfo(SessionInfo info, NetworkInfo nInfo, boolean replay, boolean eventProcess, int loc_multiSIMDisplayMode, int loc_multiSIMDisplaySIM) {
        // The method shows network types, carrier aggregation, call state and data state for the
        // chosen layout, and raises events by comparing each value with pNInfo.
        if (nInfo == null) {
            return;
        }

        // This is the baseline printAll keeps; it is null until the first event-processing print,
        // and every event block here checks for that.
        NetworkInfo pNInfo = info.mOverviewFragmentInfo.mPreviousNetworkInfo;

        View v = (hasView && !replay) ? getView() : null;

        // Integer.MAX_VALUE in these fields marks a value the snapshot did not report, as the
        // checks below rely on.
        int network_type_voice = nInfo.getVoiceNetworkType();
        int network_type_data = nInfo.getDataNetworkType();
        int network_type_voice_SIM2 = nInfo.getVoiceNetworkTypeSIM2();
        int network_type_data_SIM2 = nInfo.getDataNetworkTypeSIM2();
        int network_type_old = nInfo.getNetworkType();
        int call_state = nInfo.getCallState();
        int call_state_SIM2 = nInfo.getCallStateSIM2();
        int data_state = nInfo.getDataState();
        int carrierAggregation = nInfo.getCarrierAggregation();
        int carrierAggregationSIM2 = nInfo.getCarrierAggregationSIM2();
        String bandwidth = nInfo.getCellBandwidthString();
        String bandwidthSIM2 = nInfo.getCellBandwidthStringSIM2();
        int nrStateCS = nInfo.getNrStateCS();
        int nrStateCSSIM2 = nInfo.getNrStateCSSIM2();
        int nrStatePS = nInfo.getNrStatePS();
        int nrStatePSSIM2 = nInfo.getNrStatePSSIM2();
        int nrFrequencyRange = nInfo.getNrFrequencyRange();
        int nrFrequencyRangeSIM2 = nInfo.getNrFrequencyRangeSIM2();

        boolean hasSIM2Services = false;
        // A second SIM counts only if it reports a voice type, data type or call state. Otherwise
        // the mode is forced to NONE for the rest of this method, hiding SIM2 service rows. The
        // parameter is a local copy, so the other printers keep the caller's mode.
        if (nInfo.hasSIM2() && (network_type_voice_SIM2 != Integer.MAX_VALUE
                || network_type_data_SIM2 != Integer.MAX_VALUE
                || call_state_SIM2 != Integer.MAX_VALUE)) {
            hasSIM2Services =  true;
        } else {
            loc_multiSIMDisplayMode = TelephonyManager.PHONE_TYPE_NONE;
        }

        if (v != null) {
            // NONE and GSM hide the SIM2 service rows and SIP shows them; CDMA leaves them alone
            // because it draws into the narrow block instead.
            if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_NONE
                    || loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_GSM) {
                v.findViewById(R.id.sim2_sep_services).setVisibility(View.GONE);
                v.findViewById(R.id.sim2_services).setVisibility(View.GONE);
            } else if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_SIP) {
                v.findViewById(R.id.sim2_sep_services).setVisibility(View.VISIBLE);
                v.findViewById(R.id.sim2_services).setVisibility(View.VISIBLE);
            }
        }

        String text;

        // When neither voice nor data type is reported, the legacy combined type is shown with the
        // old labels; the CS NR state only affects its colour.
        if ((network_type_voice == Integer.MAX_VALUE) && (network_type_data == Integer.MAX_VALUE)) {
            // The view check is combined with the four known modes, so any other mode value skips
            // this fallback display.
            if ((v != null) && ((loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_NONE)
                    || (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_GSM)
                    || (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_CDMA)
                    || (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_SIP))) {
                v.findViewById(R.id.network_voice).setVisibility(View.GONE);
                v.findViewById(R.id.network_data).setVisibility(View.GONE);
                v.findViewById(R.id.network_old).setVisibility(View.VISIBLE);

                ((TextView) v.findViewById(R.id.text_network_type)).setText(getNetworkTypeStringOld(network_type_old));
                ((TextView) v.findViewById(R.id.text_network_type)).setTextColor(getNetworkTypeColor(network_type_old, nrStateCS));
            }
            // In this fallback only the combined type is compared, so NR state changes raise no
            // event here.
            if (eventProcess && (pNInfo != null) && (pNInfo.getNetworkType() != network_type_old)) {
                text = String.format(myGetString(R.string.event_network_type_change),
                        getNetworkTypeStringOld(pNInfo.getNetworkType()),
                        getNetworkTypeStringOld(network_type_old));
                MainActivity.getMain().addEvent(info, nInfo.getTimeStamp(), text, replay);
            }
        } else {
            if (v != null) {
                // NONE shows SIM1: voice with the CS NR state, data with the PS NR state, and both
                // with SIM1's frequency range.
                if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_NONE) {
                    v.findViewById(R.id.network_voice).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.network_data).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.network_old).setVisibility(View.GONE);

                    ((TextView) v.findViewById(R.id.text_network_type_voice)).setText(getNetworkTypeString(network_type_voice, nrStateCS, nrFrequencyRange));
                    ((TextView) v.findViewById(R.id.text_network_type_voice)).setTextColor(getNetworkTypeColor(network_type_voice, nrStateCS));

                    ((TextView) v.findViewById(R.id.text_network_type_data)).setText(getNetworkTypeString(network_type_data, nrStatePS, nrFrequencyRange));
                    ((TextView) v.findViewById(R.id.text_network_type_data)).setTextColor(getNetworkTypeColor(network_type_data, nrStatePS));
                } else if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_GSM) {
                    v.findViewById(R.id.network_voice).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.network_data).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.network_old).setVisibility(View.GONE);

                    // GSM mode starts from SIM1 values and swaps all five to SIM2 when SIM 2 is
                    // selected, so the same rows show either SIM.
                    int n_network_type_voice = network_type_voice;
                    int n_network_type_data = network_type_data;
                    int n_nrStateCS = nrStateCS;
                    int n_nrStatePS = nrStatePS;

                    int n_nrFrequencyRange = nrFrequencyRange;
                    if (loc_multiSIMDisplaySIM == 2) {
                        n_network_type_voice = network_type_voice_SIM2;
                        n_network_type_data = network_type_data_SIM2;
                        n_nrStateCS = nrStateCSSIM2;
                        n_nrStatePS = nrStatePSSIM2;
                        n_nrFrequencyRange = nrFrequencyRangeSIM2;
                    }

                    ((TextView) v.findViewById(R.id.text_network_type_voice)).setText(getNetworkTypeString(n_network_type_voice, n_nrStateCS, n_nrFrequencyRange));
                    ((TextView) v.findViewById(R.id.text_network_type_voice)).setTextColor(getNetworkTypeColor(n_network_type_voice, n_nrStateCS));

                    ((TextView) v.findViewById(R.id.text_network_type_data)).setText(getNetworkTypeString(n_network_type_data, n_nrStatePS, n_nrFrequencyRange));
                    ((TextView) v.findViewById(R.id.text_network_type_data)).setTextColor(getNetworkTypeColor(n_network_type_data, n_nrStatePS));
                } else if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_CDMA) {
                    ((TextView) v.findViewById(R.id.text_n_network_type_voice)).setText(getNetworkTypeString(network_type_voice, nrStateCS, nrFrequencyRange));
                    ((TextView) v.findViewById(R.id.text_n_network_type_voice)).setTextColor(getNetworkTypeColor(network_type_voice, nrStateCS));

                    ((TextView) v.findViewById(R.id.text_n_network_type_data)).setText(getNetworkTypeString(network_type_data, nrStatePS, nrFrequencyRange));
                    ((TextView) v.findViewById(R.id.text_n_network_type_data)).setTextColor(getNetworkTypeColor(network_type_data, nrStatePS));

                    ((TextView) v.findViewById(R.id.text_n_network_type_voice2)).setText(getNetworkTypeString(network_type_voice_SIM2, nrStateCSSIM2, nrFrequencyRangeSIM2));
                    ((TextView) v.findViewById(R.id.text_n_network_type_voice2)).setTextColor(getNetworkTypeColor(network_type_voice_SIM2, nrStateCSSIM2));

                    ((TextView) v.findViewById(R.id.text_n_network_type_data2)).setText(getNetworkTypeString(network_type_data_SIM2, nrStatePSSIM2, nrFrequencyRangeSIM2));
                    ((TextView) v.findViewById(R.id.text_n_network_type_data2)).setTextColor(getNetworkTypeColor(network_type_data_SIM2, nrStatePSSIM2));
                } else if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_SIP) {
                    // SIP fills SIM1 rows and the SIM2 rows made visible above, each SIM with its
                    // own NR states and frequency range.
                    v.findViewById(R.id.network_voice).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.network_data).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.network_old).setVisibility(View.GONE);

                    ((TextView) v.findViewById(R.id.text_network_type_voice)).setText(getNetworkTypeString(network_type_voice, nrStateCS, nrFrequencyRange));
                    ((TextView) v.findViewById(R.id.text_network_type_voice)).setTextColor(getNetworkTypeColor(network_type_voice, nrStateCS));

                    ((TextView) v.findViewById(R.id.text_network_type_data)).setText(getNetworkTypeString(network_type_data, nrStatePS, nrFrequencyRange));
                    ((TextView) v.findViewById(R.id.text_network_type_data)).setTextColor(getNetworkTypeColor(network_type_data, nrStatePS));

                    ((TextView) v.findViewById(R.id.text_network_type_voice2)).setText(getNetworkTypeString(network_type_voice_SIM2, nrStateCSSIM2, nrFrequencyRangeSIM2));
                    ((TextView) v.findViewById(R.id.text_network_type_voice2)).setTextColor(getNetworkTypeColor(network_type_voice_SIM2, nrStateCSSIM2));

                    ((TextView) v.findViewById(R.id.text_network_type_data2)).setText(getNetworkTypeString(network_type_data_SIM2, nrStatePSSIM2, nrFrequencyRangeSIM2));
                    ((TextView) v.findViewById(R.id.text_network_type_data2)).setTextColor(getNetworkTypeColor(network_type_data_SIM2, nrStatePSSIM2));
                }
            }

            // SIM1 voice and data changes are joined into one event. A change in type counts, and
            // so does a move into or out of NR state 3. Example: voice on LTE both times with CS
            // state going 0 to 3 raises a voice change from the LTE label to the NSA label.
            if (eventProcess && (pNInfo != null)) {
                String event = "";

                // The before label uses the previous snapshot's own NR state and frequency range,
                // so it shows what was displayed then.
                if ((pNInfo.getVoiceNetworkType() != network_type_voice) || (nrDifferentType(pNInfo.getNrStateCS(), nrStateCS))) {
                    event = String.format(myGetString(R.string.event_voice_network_type_change),
                            getNetworkTypeString(pNInfo.getVoiceNetworkType(), pNInfo.getNrStateCS(), pNInfo.getNrFrequencyRange()),
                            getNetworkTypeString(network_type_voice, nrStateCS, nrFrequencyRange));
                }
                if ((pNInfo.getDataNetworkType() != network_type_data) || (nrDifferentType(pNInfo.getNrStatePS(), nrStatePS))) {
                    text = String.format(myGetString(R.string.event_data_network_type_change),
                            getNetworkTypeString(pNInfo.getDataNetworkType(), pNInfo.getNrStatePS(), pNInfo.getNrFrequencyRange()),
                            getNetworkTypeString(network_type_data, nrStatePS, nrFrequencyRange));
                    if (event.length() > 0) {
                        event += "\n";
                    }
                    event += text;
                }
                if (event.length() != 0) {
                    MainActivity.getMain().addEvent(info, nInfo.getTimeStamp(), event, replay);
                }

                // SIM2 services
                if (hasSIM2Services) {
                    event = "";
                    if ((pNInfo.getVoiceNetworkTypeSIM2() != network_type_voice_SIM2) || (nrDifferentType(pNInfo.getNrStateCSSIM2(), nrStateCSSIM2))) {
                        text = String.format(myGetString(R.string.event_voice_network_type_change),
                                getNetworkTypeString(pNInfo.getVoiceNetworkTypeSIM2(), pNInfo.getNrStateCSSIM2(), pNInfo.getNrFrequencyRangeSIM2()),
                                getNetworkTypeString(network_type_voice_SIM2, nrStateCSSIM2, nrFrequencyRangeSIM2));
                        event = text;
                    }
                    if ((pNInfo.getDataNetworkTypeSIM2() != network_type_data_SIM2) || (nrDifferentType(pNInfo.getNrStatePSSIM2(), nrStatePSSIM2))) {
                        text = String.format(myGetString(R.string.event_data_network_type_change),
                                getNetworkTypeString(pNInfo.getDataNetworkTypeSIM2(), pNInfo.getNrStatePSSIM2(), pNInfo.getNrFrequencyRangeSIM2()),
                                getNetworkTypeString(network_type_data_SIM2, nrStatePSSIM2, nrFrequencyRangeSIM2));
                        if (event.length() > 0) {
                            event += "\n";
                        }
                        event += text;
                    }
                    if (event.length() != 0) {
                        MainActivity.getMain().addEvent(info, nInfo.getTimeStamp(), event, replay);
                    }
                }
            }
        }

        // Row visibility uses showCarrierAggregation over both SIMs while the text is computed per
        // SIM, so a SIM outside LTE or NR can show an empty text in a visible row.
        if (v != null) {
            if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_NONE) {
                if (showCarrierAggregation(nInfo)) {
                    v.findViewById(R.id.carrier_aggregation).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.text_carrier_aggregation)).setText(toCarrierAggregationString(network_type_voice, network_type_data, carrierAggregation, bandwidth));
                } else {
                    v.findViewById(R.id.carrier_aggregation).setVisibility(View.GONE);
                }
            } else if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_GSM) {
                if (showCarrierAggregation(nInfo)) {
                    v.findViewById(R.id.carrier_aggregation).setVisibility(View.VISIBLE);
                    String text2 = "";
                    // GSM mode shows only the selected SIM's aggregation; any selection other than
                    // 2 shows SIM1.
                    if (loc_multiSIMDisplaySIM == 2) {
                        text2 = toCarrierAggregationString(network_type_voice_SIM2, network_type_data_SIM2, carrierAggregationSIM2, bandwidthSIM2);
                    } else {
                        text2 = toCarrierAggregationString(network_type_voice, network_type_data, carrierAggregation, bandwidth);
                    }
                    ((TextView) v.findViewById(R.id.text_carrier_aggregation)).setText(text2);
                } else {
                    v.findViewById(R.id.carrier_aggregation).setVisibility(View.GONE);
                }
            } else if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_CDMA) {
                // The narrow layout toggles its block and both SIM texts together, so the two
                // columns always appear or disappear as a pair.
                if (showCarrierAggregation(nInfo)) {
                    v.findViewById(R.id.block_n_service_ca).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.text_n_carrier_aggregation).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.text_n_carrier_aggregation2).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.text_n_carrier_aggregation)).setText(toCarrierAggregationString(network_type_voice, network_type_data, carrierAggregation, bandwidth));
                    ((TextView) v.findViewById(R.id.text_n_carrier_aggregation2)).setText(toCarrierAggregationString(network_type_voice_SIM2, network_type_data_SIM2, carrierAggregationSIM2, bandwidthSIM2));
                } else {
                    v.findViewById(R.id.block_n_service_ca).setVisibility(View.GONE);
                    v.findViewById(R.id.text_n_carrier_aggregation).setVisibility(View.GONE);
                    v.findViewById(R.id.text_n_carrier_aggregation2).setVisibility(View.GONE);
                }
            } else if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_SIP) {
                // SIP shows both aggregation rows whenever the combined test passes.
                if (showCarrierAggregation(nInfo)) {
                    v.findViewById(R.id.carrier_aggregation).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.carrier_aggregation2).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.text_carrier_aggregation)).setText(toCarrierAggregationString(network_type_voice, network_type_data, carrierAggregation, bandwidth));

                    TextView caView2 = ((TextView) v.findViewById(R.id.text_carrier_aggregation2));
                    caView2.setText(toCarrierAggregationString(network_type_voice_SIM2, network_type_data_SIM2, carrierAggregationSIM2, bandwidthSIM2));
                } else {
                    v.findViewById(R.id.carrier_aggregation).setVisibility(View.GONE);
                    v.findViewById(R.id.carrier_aggregation2).setVisibility(View.GONE);
                }
            }
        }

        // Call state changes raise one event per SIM, each a separate entry, unlike the joined
        // voice and data text above.
        if (eventProcess && (pNInfo != null)) {
            if (pNInfo.getCallState() != call_state) {
                text = String.format(myGetString(R.string.event_call_state_change),
                        toCallStateString(pNInfo.getCallState()),
                        toCallStateString(call_state));
                MainActivity.getMain().addEvent(info, nInfo.getTimeStamp(), text, replay);
            }
            // Extra event for multiSIM device
            if (hasSIM2Services) {
                if (pNInfo.getCallStateSIM2() != call_state_SIM2) {
                    text = String.format(myGetString(R.string.event_call_state_change),
                            toCallStateString(pNInfo.getCallStateSIM2()),
                            toCallStateString(call_state_SIM2));
                    MainActivity.getMain().addEvent(info, nInfo.getTimeStamp(), text, replay);
                }
            }
        }

        // The call state shown follows the same per-mode choice as the network types above.
        if (v != null) {
            if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_NONE) {
                ((TextView) v.findViewById(R.id.text_call_state)).setText(toCallStateString(call_state));
            } else if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_GSM) {
                TextView v2 = ((TextView) v.findViewById(R.id.text_call_state));
                if (loc_multiSIMDisplaySIM == 2) {
                    v2.setText(toCallStateString(call_state_SIM2));
                } else {
                    v2.setText(toCallStateString(call_state));
                }
            } else if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_CDMA) {
                ((TextView) v.findViewById(R.id.text_n_call_state)).setText(toCallStateString(call_state));
                ((TextView) v.findViewById(R.id.text_n_call_state2)).setText(toCallStateString(call_state_SIM2));
            } else if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_SIP) {
                ((TextView) v.findViewById(R.id.text_call_state)).setText(toCallStateString(call_state));
                TextView v2 = (TextView) v.findViewById(R.id.text_call_state2);
                v2.setText(toCallStateString(call_state_SIM2));
            }
        }

        // Data state is shown for the default data SIM
        String text_data_state = toDataStateString(data_state);
        // The data state is formatted once and placed according to the mode and the snapshot's
        // default data SIM.
        if (v != null) {
            if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_NONE) {
                v.findViewById(R.id.sim1_data_state).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.text_data_state)).setText(text_data_state);
            } else if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_GSM) {
                v.findViewById(R.id.sim1_data_state).setVisibility(View.VISIBLE);
                TextView v2 = (TextView) v.findViewById(R.id.text_data_state);
                // In GSM mode a SIM label is added when the default data SIM is 1 or 2; any other
                // value shows the plain state. Example: Connected with default 2 fills
                // overview_services_data_state_sim with "Connected" and sim_number formatted with
                // 2.
                int defaultDataSIM = nInfo.getDefaultDataSIM();
                String text_data_state_sim = text_data_state;
                if ((defaultDataSIM == 1)
                        || (defaultDataSIM == 2)) {
                    text_data_state_sim = String.format(myGetString(R.string.overview_services_data_state_sim), text_data_state, getSIMString(defaultDataSIM));
                }
                v2.setText(text_data_state_sim);
            } else if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_CDMA) {
                TextView v2 = null;
                int defaultDataSIM = nInfo.getDefaultDataSIM();
                // The narrow layout shows the single data state in the SIM2 column only for
                // default 2; any other value uses the SIM1 column, and the other column is hidden.
                if (defaultDataSIM == 2) {
                    v.findViewById(R.id.text_n_data_state).setVisibility(View.GONE);
                    v2 = (TextView) v.findViewById(R.id.text_n_data_state2);
                    v2.setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.text_n_data_state2).setVisibility(View.GONE);
                    v2 = (TextView) v.findViewById(R.id.text_n_data_state);
                    v2.setVisibility(View.VISIBLE);
                }
                v2.setText(text_data_state);
            } else if (loc_multiSIMDisplayMode == TelephonyManager.PHONE_TYPE_SIP) {
                TextView v2;
                int defaultDataSIM = nInfo.getDefaultDataSIM();
                // SIP uses the same rule as the narrow layout, switching whole rows instead of
                // text views.
                if (defaultDataSIM == 2) {
                    v.findViewById(R.id.sim1_data_state).setVisibility(View.GONE);
                    v.findViewById(R.id.sim2_data_state).setVisibility(View.VISIBLE);
                    v2 = (TextView) v.findViewById(R.id.text_data_state2);
                } else {
                    v.findViewById(R.id.sim1_data_state).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.sim2_data_state).setVisibility(View.GONE);
                    v2 = (TextView) v.findViewById(R.id.text_data_state);
                }
                v2.setText(text_data_state);
            }
        }

        // Only one data state exists per snapshot, so a single event covers it whichever SIM
        // carries data.
        if (eventProcess && (pNInfo != null)) {
            if (pNInfo.getDataState() != data_state) {
                text = String.format(myGetString(R.string.event_data_state_change),
                        toDataStateString(pNInfo.getDataState()),
                        text_data_state);
                MainActivity.getMain().addEvent(info, nInfo.getTimeStamp(), text, replay);
            }
        }
    }

    /**
     * Refreshes the registered-cell list for live prints, then diffs the registered cells against
     * the session's stored list and raises add, remove or change events.
     */
    public void printCellInfo(SessionInfo info, NetworkInfo nInfo, boolean replay, boolean eventProcess, int loc_multiSIMDisplayMode, int loc_multiSIMDisplaySIM) {
        if (nInfo == null) {
            return;
        }

        // The cell list may be null; the display then empties and event processing stops before
        // any baseline update.
        List<MyCellInfo> allCell = nInfo.getCellInfo();

        if (hasView && !replay) {
            // Update information to view
            mCellAdapter.setNotifyOnChange(false);
            // Per-change notification is switched off before clearing, so clear and each add do
            // not refresh the list separately; one notifyDataSetChanged follows the batch.
            mCellAdapter.clear();

            if (allCell == null) {
                mCellAdapter.notifyDataSetChanged();
            } else {
                for (int i = 0; i < allCell.size(); i++) {
                    MyCellInfo cell = allCell.get(i);

                    // Only registered cells are listed, and in GSM mode only those belonging to
                    // the selected SIM.
                    if (cell.isRegistered()) {
                        if (loc_multiSIMDisplayMode != TelephonyManager.PHONE_TYPE_GSM) {
                            mCellAdapter.add(cell);
                        } else {
                            int simNumber = cell.getSIM();
                            // SIM number 0 passes every selection. Example: with SIM 2 selected,
                            // cells marked 0 and 2 are listed and cells marked 1 are dropped.
                            if ((simNumber == 0) || (simNumber == loc_multiSIMDisplaySIM)) {
                                mCellAdapter.add(cell);
                            }
                        }
                    }
                }
                mCellAdapter.notifyDataSetChanged();
            }
        }

        // Returning here skips the baseline update, so the stored registered cells stay for the
        // next comparison.
        if (allCell == null) {
            return;
        }

        // Work on from here is for eventProcess

        LinkedList<MyCellInfo> registeredCell = new LinkedList<MyCellInfo>();
        // The event list takes registered cells from all SIMs, not just the one displayed, so
        // events cover cells hidden by the GSM-mode filter.
        for (int i = 0; i < allCell.size(); i++) {
            MyCellInfo cell = allCell.get(i);
            if (cell.isRegistered()) {
                registeredCell.add(cell);
            }
        }

        // Prints without event processing leave oldRegisteredCell untouched, matching how printAll
        // keeps the previous snapshot.
        if (!eventProcess) {
            return;
        }

        // On the first event-processing print no list is stored yet, so nothing is compared and
        // the new list only becomes the baseline below.
        LinkedList<MyCellInfo> oldRegisteredCell = info.mOverviewFragmentInfo.oldRegisteredCell;
        if (oldRegisteredCell != null) {
            int old_size = oldRegisteredCell.size();
            int new_size = registeredCell.size();
            // Each entry holds the index of its matching cell on the other side, or -1 when no
            // match was found.
            int oldMatched[] = new int[old_size];
            int newMatched[] = new int[new_size];

            for (int i = 0; i < old_size; i++) {
                oldMatched[i] = -1;
            }
            for (int i = 0; i < new_size; i++) {
                newMatched[i] = -1;
            }

            // Every pair is compared and a later match overwrites an earlier one. Example: old [A,
            // B] and new [B, C] give oldMatched [-1, 0] and newMatched [1, -1]. With old [A] and
            // new [A, A], both new entries point at 0, so no event is raised.
            for (int i = 0; i < old_size; i++) {
                for (int j = 0; j < new_size; j++) {
                    if (isCellEquals(oldRegisteredCell.get(i), registeredCell.get(j))) {
                        oldMatched[i] = j;
                        newMatched[j] = i;
                    }
                }
            }
            int old_notMatched = 0;
            for (int i = 0; i < old_size; i++) {
                if (oldMatched[i] == -1) {
                    old_notMatched++;
                }
            }
            int new_notMatched = 0;
            for (int i = 0; i < new_size; i++) {
                if (newMatched[i] == -1) {
                    new_notMatched++;
                }
            }
            // An event is raised only when at least one cell on either side is unmatched.
            if ((old_notMatched != 0) || (new_notMatched != 0)) {
                String event = "";

                boolean sameOperator = true;
                // The operator counts as the same only when both lists are non-empty and every old
                // and new cell has the first old cell's MCC and MNC text. In that case
                // getEventCellInfo leaves MCC and MNC out of the text.
                if ((old_size == 0) || (new_size == 0)) {
                    sameOperator = false;
                } else {
                    // getMccString gives the system ID for CDMA and the literal "N/A" for NR,
                    // TD-SCDMA and other types, so such cells compare equal on these values.
                    String mcc = nullToNA(getMccString(oldRegisteredCell.get(0)));
                    String mnc = nullToNA(getMncString(oldRegisteredCell.get(0)));
                    for (int i = 1; i < old_size; i++) {
                        if (!(nullToNA(getMccString(oldRegisteredCell.get(i))).equals(mcc) &&
                                nullToNA(getMncString(oldRegisteredCell.get(i))).equals(mnc))) {
                            sameOperator = false;
                            break;
                        }
                    }
                    if (sameOperator) {
                        for (int i = 0; i < new_size; i++) {
                            if (!(nullToNA(getMccString(registeredCell.get(i))).equals(mcc) &&
                                    nullToNA(getMncString(registeredCell.get(i))).equals(mnc))) {
                                sameOperator = false;
                                break;
                            }
                        }
                    }
                }
                // Exactly one unmatched cell on each side reads as one cell replacing another,
                // with before and after texts.
                if ((old_notMatched == 1) && (new_notMatched == 1)) {
                    String temp = "";
                    // The loop stops at the first -1; one exists because the count is 1.
                    int old_idx = 0;
                    for (old_idx = 0; old_idx < old_size; old_idx++) {
                        if (oldMatched[old_idx] == -1) {
                            break;
                        }
                    }
                    int new_idx = 0;
                    for (new_idx = 0; new_idx < new_size; new_idx++) {
                        if (newMatched[new_idx] == -1) {
                            break;
                        }
                    }
                    temp += getEventCellInfo(oldRegisteredCell.get(old_idx), !sameOperator);
                    String before = temp;

                    temp = "";
                    temp += getEventCellInfo(registeredCell.get(new_idx), !sameOperator);
                    String after = temp;

                    event = String.format(myGetString(R.string.event_registered_cell_change), before, after);
                } else {
                    String temp = "";
                    // Only new cells are unmatched, so an add event lists them all, joined by ",
                    // ".
                    if (old_notMatched == 0) {
                        for (int i = 0; i < new_size; i++) {
                            if (newMatched[i] == -1) {
                                if (temp.length() > 0) {
                                    temp += ", ";
                                }
                                temp += getEventCellInfo(registeredCell.get(i), !sameOperator);
                            }
                        }
                        event = String.format(myGetString(R.string.event_registered_cell_add), temp);
                    } else if (new_notMatched == 0) {
                        for (int i = 0; i < old_size; i++) {
                            if (oldMatched[i] == -1) {
                                if (temp.length() > 0) {
                                    temp += ", ";
                                }
                                temp += getEventCellInfo(oldRegisteredCell.get(i), !sameOperator);
                            }
                        }
                        event = String.format(myGetString(R.string.event_registered_cell_remove), temp);
                    } else {
                        // Several unmatched cells on at least one side, such as two old and one
                        // new, become one change event with both lists.
                        for (int i = 0; i < old_size; i++) {
                            if (oldMatched[i] == -1) {
                                if (temp.length() > 0) {
                                    temp += ", ";
                                }
                                temp += getEventCellInfo(oldRegisteredCell.get(i), !sameOperator);
                            }
                        }
                        String before = temp;

                        temp = "";
                        for (int i = 0; i < new_size; i++) {
                            if (newMatched[i] == -1) {
                                if (temp.length() > 0) {
                                    temp += ", ";
                                }
                                temp += getEventCellInfo(registeredCell.get(i), !sameOperator);
                            }
                        }
                        String after = temp;

                        event = String.format(myGetString(R.string.event_registered_cell_change), before, after);
                    }
                }
                if (event.length() > 0) {
                    MainActivity.getMain().addEvent(info, nInfo.getTimeStamp(), event, replay);
                }
            }
        }
        // Reached only on event-processing prints with a non-null cell list; it stores this
        // snapshot's registered cells as the next baseline.
        info.mOverviewFragmentInfo.oldRegisteredCell = registeredCell;
    }


    // Helper functions
    private String toYesNo(boolean b) {
        // Resolves through myGetString, so the texts follow the app's string resources.
        if (b) {
            return myGetString(R.string.yes);
        } else {
            return myGetString(R.string.no);
        }
    }
    private String nullToNA(String s) {
        // Null and empty both give the not_available text, so callers can compare results with
        // equals without null checks.
        if ((s == null) || (s.length() == 0)) {
            return myGetString(R.string.not_available);
        }
        return s;
    }
    private String toCallStateString(int call_state) {
        String s = "";
        // Unlisted values, including the Integer.MAX_VALUE sentinel, give the unknown text.
        switch (call_state) {
            case TelephonyManager.CALL_STATE_IDLE:
                s = myGetString(R.string.call_state_idle);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                s = myGetString(R.string.call_state_ringing);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                s = myGetString(R.string.call_state_offhook);
                break;
            default:
                s = myGetString(R.string.unknown);
                break;
        }
        return s;
    }
    private String toDataStateString(int data_state) {
        String s = "";
        // The four data states map to fixed English words and everything else, including the
        // sentinel, to the unknown text; the result is both displayed and used in event text.
        switch (data_state) {
            case TelephonyManager.DATA_DISCONNECTED:
                s = "Disconnected";
                break;
            case TelephonyManager.DATA_CONNECTING:
                s = "Connecting";
                break;
            case TelephonyManager.DATA_CONNECTED:
                s = "Connected";
                break;
            case TelephonyManager.DATA_SUSPENDED:
                s = "Suspended";
                break;
            default:
                s = myGetString(R.string.unknown);
                break;
        }
        return s;
    }
    private String intToString(int i) {
        // Integer.MAX_VALUE and negative values give the not_available text. Example: -1 and
        // MAX_VALUE both show as not available, while 0 shows "0".
        if ((i != Integer.MAX_VALUE) && (i >= 0)) {
            return Integer.toString(i);
        } else {
            return myGetString(R.string.not_available);
        }
    }

    private String longToString(long i) {
        // The long counterpart of intToString, used for the NR cell identity, which is read as a
        // long.
        if ((i != Long.MAX_VALUE) && (i >= 0)) {
            return Long.toString(i);
        } else {
            return myGetString(R.string.not_available);
        }
    }

    private String intToStringExpand(int i, int divisor, int template) {
        // The template receives the whole value, the quotient and the remainder. Example: 1234567
        // with divisor 256 gives 4822 and 135; 301 with divisor 3 gives 100 and 1.
        if ((i != Integer.MAX_VALUE) && (i >= 0)) {
            int left = i/divisor;
            int right = i%divisor;
            return String.format(myGetString(template), Integer.toString(i), Integer.toString(left), Integer.toString(right));
        } else {
            return myGetString(R.string.not_available);
        }
    }

    // Event processing
    private boolean isCellEquals(MyCellInfo c1, MyCellInfo c2) {
        // Two cells are equal only if they are the same subclass and all of that type's identity
        // fields match; cells of different types never match.
        if (c1 instanceof MyCellInfoLte) {
            if (!(c2 instanceof MyCellInfoLte)) {
                return false;
            }
            MyCellIdentityLte id1 = ((MyCellInfoLte) c1).getCellIdentity();
            MyCellIdentityLte id2 = ((MyCellInfoLte) c2).getCellIdentity();

            // LTE compares TAC, CI and PCI plus the MCC and MNC strings.
            boolean tacDifferent = (id1.getTac() != id2.getTac());
            boolean cidDifferent = (id1.getCi() != id2.getCi());
            boolean pciDifferent = (id1.getPci() != id2.getPci());
            boolean mccDifferent = !id1.mccStringEquals(id2);
            boolean mncDifferent = !id1.mncStringEquals(id2);

            if (tacDifferent || cidDifferent || pciDifferent ||
                    mccDifferent || mncDifferent) {
                return false;
            } else {
                return true;
            }
        } else if (c1 instanceof MyCellInfoWcdma) {
            if (!(c2 instanceof MyCellInfoWcdma)) {
                return false;
            }
            MyCellIdentityWcdma id1 = ((MyCellInfoWcdma)c1).getCellIdentity();
            MyCellIdentityWcdma id2 = ((MyCellInfoWcdma)c2).getCellIdentity();

            // WCDMA compares LAC, CID and PSC plus MCC and MNC.
            boolean lacDifferent = (id1.getLac() != id2.getLac());
            boolean cidDifferent = (id1.getCid() != id2.getCid());
            boolean pscDifferent = (id1.getPsc() != id2.getPsc());
            boolean mccDifferent = !id1.mccStringEquals(id2);
            boolean mncDifferent = !id1.mncStringEquals(id2);

            if (lacDifferent || cidDifferent || pscDifferent ||
                    mccDifferent || mncDifferent) {
                return false;
            } else {
                return true;
            }
        } else if (c1 instanceof MyCellInfoGsm) {
            if (!(c2 instanceof MyCellInfoGsm)) {
                return false;
            }
            MyCellIdentityGsm id1 = ((MyCellInfoGsm)c1).getCellIdentity();
            MyCellIdentityGsm id2 = ((MyCellInfoGsm)c2).getCellIdentity();

            // GSM compares only LAC and CID besides MCC and MNC.
            boolean lacDifferent = (id1.getLac() != id2.getLac());
            boolean cidDifferent = (id1.getCid() != id2.getCid());
            boolean mccDifferent = !id1.mccStringEquals(id2);
            boolean mncDifferent = !id1.mncStringEquals(id2);

            if (lacDifferent || cidDifferent ||
                    mccDifferent || mncDifferent) {
                return false;
            } else {
                return true;
            }
        } else if (c1 instanceof MyCellInfoCdma) {
            if (!(c2 instanceof MyCellInfoCdma)) {
                return false;
            }
            MyCellIdentityCdma id1 = ((MyCellInfoCdma)c1).getCellIdentity();
            MyCellIdentityCdma id2 = ((MyCellInfoCdma)c2).getCellIdentity();

            // CDMA identity uses system, network and base station IDs and has no MCC or MNC check.
            boolean systemIdDifferent = (id1.getSystemId() != id2.getSystemId());
            boolean networkIdDifferent = (id1.getNetworkId() != id2.getNetworkId());
            boolean basestationIdDifferent = (id1.getBasestationId() != id2.getBasestationId());

            if (systemIdDifferent || networkIdDifferent || basestationIdDifferent) {
                return false;
            } else {
                return true;
            }
        } else if (c1 instanceof MyCellInfoNr) {
            if (!(c2 instanceof MyCellInfoNr)) {
                return false;
            }
            MyCellIdentityNr id1 = ((MyCellInfoNr) c1).getCellIdentity();
            MyCellIdentityNr id2 = ((MyCellInfoNr) c2).getCellIdentity();

            // NR compares TAC, NCI and PCI plus MCC and MNC.
            boolean tacDifferent = (id1.getTac() != id2.getTac());
            boolean nciDifferent = (id1.getNci() != id2.getNci());
            boolean pciDifferent = (id1.getPci() != id2.getPci());
            boolean mccDifferent = !id1.mccStringEquals(id2);
            boolean mncDifferent = !id1.mncStringEquals(id2);

            if (tacDifferent || nciDifferent || pciDifferent ||
                    mccDifferent || mncDifferent) {
                return false;
            } else {
                return true;
            }
        } else if (c1 instanceof MyCellInfoTdscdma) {
            if (!(c2 instanceof MyCellInfoTdscdma)) {
                return false;
            }
            MyCellIdentityTdscdma id1 = ((MyCellInfoTdscdma)c1).getCellIdentity();
            MyCellIdentityTdscdma id2 = ((MyCellInfoTdscdma)c2).getCellIdentity();

            // TD-SCDMA compares LAC, CID and CPID plus MCC and MNC.
            boolean lacDifferent = (id1.getLac() != id2.getLac());
            boolean cidDifferent = (id1.getCid() != id2.getCid());
            boolean cpidDifferent = (id1.getCpid() != id2.getCpid());
            boolean mccDifferent = !id1.mccStringEquals(id2);
            boolean mncDifferent = !id1.mncStringEquals(id2);

            if (lacDifferent || cidDifferent || cpidDifferent ||
                    mccDifferent || mncDifferent) {
                return false;
            } else {
                return true;
            }
        }
        // Not covered, must be other than standard known type
        return false;
    }

    /**
     * Builds a "type: details" text through event_cell_info. showMncMcc puts MCC and MNC, or SID
     * and NID for CDMA, in front. Channel numbers are appended on API 24 and later, except NR,
     * which always gets one, and CDMA, which never does.
     */
    public String getEventCellInfo(MyCellInfo cellInfo, boolean showMncMcc) {
        String event;
        if (cellInfo instanceof MyCellInfoLte) {
            MyCellInfoLte c1 = (MyCellInfoLte)cellInfo;

            String type = myGetString(R.string.lte);
            String cell = "";

            // The LTE text shows TAC plain, CI expanded by 256 and PCI expanded by 3. Example: CI
            // 1234567 gives 4822 and 135.
            cell = String.format(myGetString(R.string.event_cell_lte),
                    intToString(c1.getCellIdentity().getTac()),
                    intToStringExpand(c1.getCellIdentity().getCi(), 256, R.string.event_cell_expand_eci),
                    intToStringExpand(c1.getCellIdentity().getPci(), 3, R.string.event_cell_expand_pci));

            if (showMncMcc) {
                // The prefix uses the raw MCC and MNC strings without nullToNA, unlike the
                // operator comparisons.
                String mncMcc = String.format(myGetString(R.string.event_cell_mcc_mnc), c1.getCellIdentity().getMccString(), c1.getCellIdentity().getMncString());
                cell = mncMcc + " " + cell;
            }

            // The channel number is added only on API 24 (N) and later; earlier devices get the
            // text without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String freq = String.format(myGetString(R.string.event_cell_lte_freq),
                        intToString(c1.getCellIdentity().getEarfcn()));
                cell = cell + " " + freq;
            }

            event = String.format(myGetString(R.string.event_cell_info), type, cell);
        } else if (cellInfo instanceof MyCellInfoWcdma) {
            MyCellInfoWcdma c1 = (MyCellInfoWcdma)cellInfo;

            String type = myGetString(R.string.wcdma);
            // WCDMA expands CID by 65536. Example: 131075 gives 2 and 3.
            String cell = String.format(myGetString(R.string.event_cell_wcdma),
                    intToString(c1.getCellIdentity().getLac()),
                    intToStringExpand(c1.getCellIdentity().getCid(), 65536, R.string.event_cell_expand_lcid),
                    intToString(c1.getCellIdentity().getPsc()));
            if (showMncMcc) {
                String mncMcc = String.format(myGetString(R.string.event_cell_mcc_mnc), c1.getCellIdentity().getMccString(), c1.getCellIdentity().getMncString());
                cell = mncMcc + " " + cell;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String freq = String.format(myGetString(R.string.event_cell_wcdma_freq),
                        intToString(c1.getCellIdentity().getUarfcn()));
                cell = cell + " " + freq;
            }
            event = String.format(myGetString(R.string.event_cell_info), type, cell);
        } else if (cellInfo instanceof MyCellInfoGsm) {
            MyCellInfoGsm c1 = (MyCellInfoGsm)cellInfo;

            String type = myGetString(R.string.gsm);
            String cell = "";
            // GSM shows LAC and CID without any expansion.
            cell = String.format(myGetString(R.string.event_cell_gsm),
                    intToString(c1.getCellIdentity().getLac()),
                    intToString(c1.getCellIdentity().getCid()));
            if (showMncMcc) {
                String mncMcc = String.format(myGetString(R.string.event_cell_mcc_mnc), c1.getCellIdentity().getMccString(), c1.getCellIdentity().getMncString());
                cell = mncMcc + " " + cell;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String freq = String.format(myGetString(R.string.event_cell_gsm_freq),
                        intToString(c1.getCellIdentity().getArfcn()));
                cell = cell + " " + freq;
            }

            event = String.format(myGetString(R.string.event_cell_info), type, cell);
        } else if (cellInfo instanceof MyCellInfoCdma) {
            MyCellInfoCdma c1 = (MyCellInfoCdma)cellInfo;

            String type = myGetString(R.string.cdma);
            String cell = "";

            // CDMA shows the base station ID; the operator prefix uses system and network IDs,
            // matching how isCellEquals identifies CDMA cells.
            cell = String.format(myGetString(R.string.event_cell_cdma),
                    intToString(c1.getCellIdentity().getBasestationId()));
            if (showMncMcc) {
                String mncMcc = String.format(myGetString(R.string.event_cell_sid_nid),
                        intToString(c1.getCellIdentity().getSystemId()),
                        intToString(c1.getCellIdentity().getNetworkId()));
                cell = mncMcc + " " + cell;
            }
            event = String.format(myGetString(R.string.event_cell_info), type, cell);
        } else if (cellInfo instanceof MyCellInfoNr) {
            MyCellInfoNr c1 = (MyCellInfoNr) cellInfo;

            String type = myGetString(R.string.nr);
            // NR formats its cell identity with longToString and always appends its channel
            // number, with no API check.
            String cell = String.format(myGetString(R.string.event_cell_nr),
                    intToString(c1.getCellIdentity().getTac()),
                    longToString(c1.getCellIdentity().getNci()),
                    intToStringExpand(c1.getCellIdentity().getPci(), 3, R.string.event_cell_expand_pci));
            if (showMncMcc) {
                String mncMcc = String.format(myGetString(R.string.event_cell_mcc_mnc), c1.getCellIdentity().getMccString(), c1.getCellIdentity().getMncString());
                cell = mncMcc + " " + cell;
            }

            String freq = String.format(myGetString(R.string.event_cell_nr_freq),
                    intToString(c1.getCellIdentity().getNrarfcn()));
            cell = cell + " " + freq;

            event = String.format(myGetString(R.string.event_cell_info), type, cell);
        } else if (cellInfo instanceof MyCellInfoTdscdma) {
            MyCellInfoTdscdma c1 = (MyCellInfoTdscdma)cellInfo;

            String type = myGetString(R.string.tdscdma);
            // TD-SCDMA expands CID by 65536 like WCDMA and shows the CPID plain.
            String cell = String.format(myGetString(R.string.event_cell_tdscdma),
                    intToString(c1.getCellIdentity().getLac()),
                    intToStringExpand(c1.getCellIdentity().getCid(), 65536, R.string.event_cell_expand_lcid),
                    intToString(c1.getCellIdentity().getCpid()));
            if (showMncMcc) {
                String mncMcc = String.format(myGetString(R.string.event_cell_mcc_mnc), c1.getCellIdentity().getMccString(), c1.getCellIdentity().getMncString());
                cell = mncMcc + " " + cell;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String freq = String.format(myGetString(R.string.event_cell_tdscdma_freq),
                        intToString(c1.getCellIdentity().getUarfcn()));
                cell = cell + " " + freq;
            }
            event = String.format(myGetString(R.string.event_cell_info), type, cell);
        } else {
            // Any other subclass is reported by the unknown text alone.
            event = myGetString(R.string.unknown);
        }
        return event;
    }
    public String getSIMString(int simNumber) {
        // Fills sim_number with the SIM index, used for the data-state label in GSM mode.
        return String.format(myGetString(R.string.sim_number), simNumber);
    }

    public String getMccString(MyCellInfo c) {
        // CDMA yields its system ID through intToString; NR, TD-SCDMA and other types yield the
        // literal "N/A", which nullToNA keeps as it is because it is not empty.
        if (c instanceof MyCellInfoLte) {
            return ((MyCellInfoLte)c).getCellIdentity().getMccString();
        } else if (c instanceof MyCellInfoWcdma) {
            return ((MyCellInfoWcdma)c).getCellIdentity().getMccString();
        } else if (c instanceof MyCellInfoGsm) {
            return ((MyCellInfoGsm)c).getCellIdentity().getMccString();
        } else if (c instanceof MyCellInfoCdma) {
            return intToString(((MyCellInfoCdma)c).getCellIdentity().getSystemId());
        } else {
            return "N/A";
        }
    }

    public String getMncString(MyCellInfo c) {
        // CDMA yields its network ID; the fallback matches getMccString, so both values of such
        // cells compare equal in the same-operator test.
        if (c instanceof MyCellInfoLte) {
            return ((MyCellInfoLte)c).getCellIdentity().getMncString();
        } else if (c instanceof MyCellInfoWcdma) {
            return ((MyCellInfoWcdma)c).getCellIdentity().getMncString();
        } else if (c instanceof MyCellInfoGsm) {
            return ((MyCellInfoGsm)c).getCellIdentity().getMncString();
        } else if (c instanceof MyCellInfoCdma) {
            return intToString(((MyCellInfoCdma)c).getCellIdentity().getNetworkId());
        } else {
            return "N/A";
        }
    }

    public void showOperatorHelp() {
        // Shows the operator help as HTML: API 24 and later pass FROM_HTML_MODE_LEGACY, older
        // versions use the one-argument fromHtml. The OK listener is empty because a dialog button
        // dismisses the dialog on its own.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(R.string.overview_operator_dialog_title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            alertDialogBuilder.setMessage(Html.fromHtml(myGetString(R.string.overview_operator_dialog_message), Html.FROM_HTML_MODE_LEGACY));
        } else {
            alertDialogBuilder.setMessage(Html.fromHtml(myGetString(R.string.overview_operator_dialog_message)));
        }
        alertDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void showServicesHelp() {
        // Same dialog pattern as the operator help, with the services title and message.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(R.string.overview_services_dialog_title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            alertDialogBuilder.setMessage(Html.fromHtml(myGetString(R.string.overview_services_dialog_message), Html.FROM_HTML_MODE_LEGACY));
        } else {
            alertDialogBuilder.setMessage(Html.fromHtml(myGetString(R.string.overview_services_dialog_message)));
        }
        alertDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void showLocationHelp() {
        // Same dialog pattern, with the location title and message.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(R.string.overview_location_dialog_title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            alertDialogBuilder.setMessage(Html.fromHtml(myGetString(R.string.overview_location_dialog_message), Html.FROM_HTML_MODE_LEGACY));
        } else {
            alertDialogBuilder.setMessage(Html.fromHtml(myGetString(R.string.overview_location_dialog_message)));
        }
        alertDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // Maps a network type to a representative type of its family
    public static int getNetworkTypeClass(int networkType, int nrState) {
        // Families: GPRS, EDGE and GSM map to GSM; UMTS, the HSPA variants and TD-SCDMA to UMTS;
        // the CDMA and EVDO variants to CDMA. LTE maps to NR only with NR state 3, and every
        // caller in this class passes MAX_VALUE, so LTE stays LTE there. IWLAN, iDEN and unknown
        // values give NETWORK_TYPE_UNKNOWN.
        switch(networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return TelephonyManager.NETWORK_TYPE_GSM;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return TelephonyManager.NETWORK_TYPE_UMTS;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return TelephonyManager.NETWORK_TYPE_CDMA;
            case TelephonyManager.NETWORK_TYPE_LTE:
                if (nrState == 3) {
                    return TelephonyManager.NETWORK_TYPE_NR;
                }
                return TelephonyManager.NETWORK_TYPE_LTE;
            case TelephonyManager.NETWORK_TYPE_NR:
                return TelephonyManager.NETWORK_TYPE_NR;
            default:
                return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /**
     * True when exactly one of the two states is 3. Example: (3, 0) gives true, (0, 1) gives false
     * because neither is 3, and (3, 3) gives false.
     */
    private boolean nrDifferentType(int state1, int state2) {
        if (state1 == 3) { // NR state 3 marks an NR (NSA) connection
            if (state2 != 3) {
                return true;
            }
        } else {
            if (state2 == 3) {
                return true;
            }
        }
        return false;
    }
}
