/*
 * Shows the cells of one network snapshot in two lists, registered and unregistered, with a
 * one-line count of unregistered neighbors per network type. onCreateView builds both adapters and
 * links taps to cell help. onViewCreated marks the view as present, falls back to the live session
 * from MainActivity when none was set, and draws that session's initial network info. printAll
 * handles every later update: it does nothing without a view, sets the freeze note only for this
 * fragment's own session, and hands the cells to printCellInfo, which refills both adapters and
 * builds the count line.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

public class NeighborsFragment extends Fragment
{
    /**
     * Set true in onViewCreated and false in onDestroyView; printAll checks it so updates that
     * arrive while no view exists are dropped instead of touching missing views.
     */
    boolean hasView = false;

    /**
     * Both adapters are created anew in each onCreateView and are refilled from scratch by
     * printCellInfo on every update.
     */
    CellAdapter mCellAdapterRegistered = null;
    CellAdapter mCellAdapterUnregistered = null;

    /**
     * Session shown by this fragment, compared by reference in printAll and printCellInfo to
     * decide whether the freeze note and count line are changed.
     */
    SessionInfo mSessionInfo = null;

    public NeighborsFragment()
    {
    }

    /**
     * Takes effect on the initial draw only if called before onViewCreated; otherwise that step
     * uses the live session.
     */
    public void setSession(SessionInfo sessionInfo)
    {
        mSessionInfo = sessionInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.neighbors_fragment, container, false);

        mCellAdapterRegistered = new CellAdapter(getActivity());
        ListView listView1 = (ListView) view.findViewById(R.id.list_registered2);
        listView1.setAdapter(mCellAdapterRegistered);

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes the registered adapter in the order printCellInfo added
                // cells, which is the order of the network info's cell list.
                mCellAdapterRegistered.showCellHelp(position);
            }
        });

        mCellAdapterUnregistered = new CellAdapter(getActivity());
        ListView listView2 = (ListView) view.findViewById(R.id.list_unregistered);
        listView2.setAdapter(mCellAdapterUnregistered);

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                mCellAdapterUnregistered.showCellHelp(position);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hasView = true;

        // With no session set, the live session is used and kept, so later printAll calls must
        // pass that same object for the freeze note to update.
        if (mSessionInfo == null) mSessionInfo = MainActivity.getMain().getLiveSessionInfo();
        // The first draw uses the session's initial network info and its stored freeze position,
        // with skipUpdate false so it is not skipped.
        printAll(mSessionInfo, mSessionInfo.mOverviewFragmentInfo.mInitialNetworkInfo, false, mSessionInfo.mFreezePosition);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // After this, printAll returns early, and the adapters keep their last contents until the
        // next view is created.
        hasView = false;
    }

    // A freezePosition of -1 hides the freeze note; otherwise the note shows the frozen position and its time.
    public void printAll(SessionInfo sessionInfo, NetworkInfo networkInfo, boolean skipUpdate, int freezePosition)
    {
        // A null snapshot leaves the lists and the text exactly as they were.
        if (networkInfo == null) return;
        // Passing skipUpdate true, or calling before the view exists, changes nothing.
        if (hasView && !skipUpdate)
        {
            // These stay 0 unless a second SIM is reported, and mode 0 disables the per-SIM filter
            // in printCellInfo.
            int activeSIMDisplayMode = 0;
            int activeSIM = 0;

            // Freeze note if active
            if (hasView && sessionInfo == mSessionInfo)
            {
                View view = getView();
                View freezeBlock = view.findViewById(R.id.block_neighbor_freeze);
                if (freezePosition == -1)
                {
                    freezeBlock.setVisibility(View.GONE);
                }
                else
                {
                    // For example, a freezePosition of 42 fills the text's two slots with 42 and
                    // the snapshot's time string.
                    String displayString = String.format(getString(R.string.overview_freeze_text), freezePosition, networkInfo.getTimeStamp().getTimeString());
                    ((TextView) view.findViewById(R.id.text_neighbor_freeze)).setText(displayString);
                    freezeBlock.setVisibility(View.VISIBLE);
                }
            }

            if (networkInfo.hasSIM2())
            {
                activeSIMDisplayMode = MainActivity.getMain().getMultiSIMDisplayMode();
                // The chosen SIM is read only in mode 1, the only mode in which printCellInfo
                // filters by SIM.
                if (activeSIMDisplayMode == 1) activeSIM = MainActivity.getMain().getMultiSIMDisplaySIM();
            }

            printCellInfo(sessionInfo, networkInfo, activeSIMDisplayMode, activeSIM);
        }
    }

    // Fills the registered and unregistered cell lists and shows a summary of the unregistered
    // neighbor counts per network type.
    private void printCellInfo(SessionInfo sessionInfo, NetworkInfo networkInfo, int multiSIMDisplayMode, int multiSIMDisplaySIM)
    {
        List<MyCellInfo> cellList = networkInfo.getCellInfo();
        // Change notification is turned off during the refill; both return paths below call
        // notifyDataSetChanged once for each adapter.
        mCellAdapterRegistered.setNotifyOnChange(false);
        mCellAdapterUnregistered.setNotifyOnChange(false);
        mCellAdapterRegistered.clear();
        mCellAdapterUnregistered.clear();

        // A null cell list empties both lists and hides the count line instead of showing stale
        // neighbors.
        if (cellList == null)
        {
            if (hasView && sessionInfo == mSessionInfo) getView().findViewById(R.id.text_neighbor_count).setVisibility(View.GONE);
            mCellAdapterRegistered.notifyDataSetChanged();
            mCellAdapterUnregistered.notifyDataSetChanged();
            return;
        }

        int gsmUnregisteredCount = 0;
        int wcdmaUnregisteredCount = 0;
        int cdmaUnregisteredCount = 0;
        int lteUnregisteredCount = 0;
        int tdscdmaUnregisteredCount = 0;
        int nrUnregisteredCount = 0;

        // The ChartData type codes, matching the switch cases and the fixed loop below; typeInvalid
        // means none seen. Only the first two registered cells set these. A third registered cell
        // of another type is still listed but does not affect the order.
        int firstRegisteredNetworkType = ChartData.typeInvalid;
        int secondRegisteredNetworkType = ChartData.typeInvalid;

        for (int c = 0; c < cellList.size(); c++)
        {
            MyCellInfo cellInfo = cellList.get(c);
            int cellDualSIM = cellInfo.getSIM();
            // For example, with mode 1 and SIM 1 selected, a cell with getSIM 2 is skipped, while
            // cells with getSIM 0 or 1 are listed.
            if ((multiSIMDisplayMode == 1) && (cellDualSIM != 0) && cellDualSIM != multiSIMDisplaySIM) continue; // is other SIM, no display

            if (cellInfo.isRegistered())
            {
                mCellAdapterRegistered.add(cellInfo);
                // A cell of none of the six checked subclasses still fills this slot's turn but
                // leaves it invalid, so the next registered cell is checked for the same slot.
                if (firstRegisteredNetworkType == ChartData.typeInvalid)
                {
                    if (cellInfo instanceof MyCellInfoGsm) firstRegisteredNetworkType = ChartData.typeGSM;
                    else if (cellInfo instanceof MyCellInfoWcdma) firstRegisteredNetworkType = ChartData.typeWCDMA;
                    else if (cellInfo instanceof MyCellInfoLte) firstRegisteredNetworkType = ChartData.typeLTE;
                    else if (cellInfo instanceof MyCellInfoCdma) firstRegisteredNetworkType = ChartData.typeCDMA;
                    else if (cellInfo instanceof MyCellInfoTdscdma) firstRegisteredNetworkType = ChartData.typeTDSCDMA;
                    else if (cellInfo instanceof MyCellInfoNr) firstRegisteredNetworkType = ChartData.typeNR;
                }
                else if (secondRegisteredNetworkType == ChartData.typeInvalid)
                {
                    // Reached only for registered cells after the first slot has been set.
                    if (cellInfo instanceof MyCellInfoGsm) secondRegisteredNetworkType = ChartData.typeGSM;
                    else if (cellInfo instanceof MyCellInfoWcdma) secondRegisteredNetworkType = ChartData.typeWCDMA;
                    else if (cellInfo instanceof MyCellInfoLte) secondRegisteredNetworkType = ChartData.typeLTE;
                    else if (cellInfo instanceof MyCellInfoCdma) secondRegisteredNetworkType = ChartData.typeCDMA;
                    else if (cellInfo instanceof MyCellInfoTdscdma) secondRegisteredNetworkType = ChartData.typeTDSCDMA;
                    else if (cellInfo instanceof MyCellInfoNr) secondRegisteredNetworkType = ChartData.typeNR;
                }
            }
            else
            {
                mCellAdapterUnregistered.add(cellInfo);
                // An unregistered cell of none of the six subclasses is still listed but counted
                // under no type.
                if (cellInfo instanceof MyCellInfoGsm) gsmUnregisteredCount++;
                else if (cellInfo instanceof MyCellInfoWcdma) wcdmaUnregisteredCount++;
                else if (cellInfo instanceof MyCellInfoLte) lteUnregisteredCount++;
                else if (cellInfo instanceof MyCellInfoCdma) cdmaUnregisteredCount++;
                else if (cellInfo instanceof MyCellInfoTdscdma) tdscdmaUnregisteredCount++;
                else if (cellInfo instanceof MyCellInfoNr) nrUnregisteredCount++;
            }
        }

        // Network types of the registered cells are listed first, then the remaining ones
        String gsmDisplay = "";
        String wcdmaDisplay = "";
        String cdmaDisplay = "";
        String lteDisplay = "";
        String tdscdmaDisplay = "";
        String nrDisplay = "";
        // Only types with at least one unregistered cell get text; for example, 3 LTE neighbors
        // format neighbor_lte with 3.
        if (gsmUnregisteredCount > 0) gsmDisplay = String.format(getString(R.string.neighbor_gsm), gsmUnregisteredCount);
        if (wcdmaUnregisteredCount > 0) wcdmaDisplay = String.format(getString(R.string.neighbor_wcdma), wcdmaUnregisteredCount);
        if (cdmaUnregisteredCount > 0) cdmaDisplay =  String.format(getString(R.string.neighbor_cdma), cdmaUnregisteredCount);
        if (lteUnregisteredCount > 0) lteDisplay =  String.format(getString(R.string.neighbor_lte), lteUnregisteredCount);
        if (tdscdmaUnregisteredCount > 0) tdscdmaDisplay =  String.format(getString(R.string.neighbor_tdscdma), tdscdmaUnregisteredCount);
        if (nrUnregisteredCount > 0) nrDisplay = String.format(getString(R.string.neighbor_nr), nrUnregisteredCount);

        String display = "";
        // When every count is zero, display stays empty and the count line is hidden below.
        if (gsmUnregisteredCount != 0 || wcdmaUnregisteredCount != 0 || cdmaUnregisteredCount != 0 || lteUnregisteredCount != 0 || tdscdmaUnregisteredCount != 0 || nrUnregisteredCount != 0)
        {
            // The first registered cell's type goes first in the line, but only if that type also
            // has unregistered neighbors.
            if (firstRegisteredNetworkType != ChartData.typeInvalid)
            {
                switch (firstRegisteredNetworkType)
                {
                    case ChartData.typeGSM: if (gsmUnregisteredCount > 0) display = padString(display) + gsmDisplay; break;
                    case ChartData.typeCDMA: if (cdmaUnregisteredCount > 0) display = padString(display) + cdmaDisplay; break;
                    case ChartData.typeWCDMA: if (wcdmaUnregisteredCount > 0) display = padString(display) + wcdmaDisplay; break;
                    case ChartData.typeLTE: if (lteUnregisteredCount > 0) display = padString(display) + lteDisplay; break;
                    case ChartData.typeTDSCDMA: if (tdscdmaUnregisteredCount > 0) display = padString(display) + tdscdmaDisplay; break;
                    case ChartData.typeNR: if (nrUnregisteredCount > 0) display = padString(display) + nrDisplay; break;
                }
            }

            // The second type is skipped when it equals the first, so two registered LTE cells put
            // LTE in the line only once.
            if (secondRegisteredNetworkType != ChartData.typeInvalid && secondRegisteredNetworkType != firstRegisteredNetworkType)
            {
                switch (secondRegisteredNetworkType)
                {
                    case ChartData.typeGSM: if (gsmUnregisteredCount > 0) display = padString(display) + gsmDisplay; break;
                    case ChartData.typeCDMA: if (cdmaUnregisteredCount > 0) display = padString(display) + cdmaDisplay; break;
                    case ChartData.typeWCDMA: if (wcdmaUnregisteredCount > 0) display = padString(display) + wcdmaDisplay; break;
                    case ChartData.typeLTE: if (lteUnregisteredCount > 0) display = padString(display) + lteDisplay; break;
                    case ChartData.typeTDSCDMA: if (tdscdmaUnregisteredCount > 0) display = padString(display) + tdscdmaDisplay; break;
                    case ChartData.typeNR: if (nrUnregisteredCount > 0) display = padString(display) + nrDisplay; break;
                }
            }

            // Remaining network types in fixed order
            for (int i = 0; i < ChartData.typeNumber; i++)
            {
                // Types already written for the registered cells are skipped so that no type
                // appears twice.
                if (i == firstRegisteredNetworkType) continue;
                if (i == secondRegisteredNetworkType) continue;

                switch (i)
                {
                    case ChartData.typeGSM: if (gsmUnregisteredCount > 0) display = padString(display) + gsmDisplay; break;
                    case ChartData.typeCDMA: if (cdmaUnregisteredCount > 0) display = padString(display) + cdmaDisplay; break;
                    case ChartData.typeWCDMA: if (wcdmaUnregisteredCount > 0) display = padString(display) + wcdmaDisplay; break;
                    case ChartData.typeLTE: if (lteUnregisteredCount > 0) display = padString(display) + lteDisplay; break;
                    case ChartData.typeTDSCDMA: if (tdscdmaUnregisteredCount > 0) display = padString(display) + tdscdmaDisplay; break;
                    case ChartData.typeNR: if (nrUnregisteredCount > 0) display = padString(display) + nrDisplay; break;
                }
            }

            // For example, registered LTE then NR, with unregistered counts GSM 2, LTE 3 and NR 1,
            // gives LTE text, two spaces, NR text, two spaces, GSM text, wrapped in neighbor_list.
            display = String.format(getString(R.string.neighbor_list), display);
        }

        // Unlike the freeze note, this line is updated without checking that the session matches.
        TextView tv = (TextView) getView().findViewById(R.id.text_neighbor_count);
        if (display.length() == 0)
        {
            tv.setVisibility(View.GONE);
        }
        else
        {
            tv.setText(display);
            tv.setVisibility(View.VISIBLE);
        }

        mCellAdapterRegistered.notifyDataSetChanged();
        mCellAdapterUnregistered.notifyDataSetChanged();
    }

    /**
     * Adds the two-space separator only after existing text, so the first entry has no leading
     * spaces.
     */
    private String padString(String s)
    {
        if (s.length() != 0) s += "  ";
        return s;
    }
}
