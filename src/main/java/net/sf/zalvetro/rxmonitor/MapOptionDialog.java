/*
 * Shows a single-choice list of map modes, marks the index stored by setMapType, and on a tap
 * hands the tapped index to the first MyMapFragment in the same fragment manager, then closes. The
 * index is passed on unchanged, so the item order here and the numbering that setMapConfig expects
 * must stay in step.
 */
package net.sf.zalvetro.rxmonitor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Lets the user pick the map mode. The list follows the free index of
 * MyMapFragment.freeIndexToMode, and the choice goes to the map's setMapConfig.
 */
public class MapOptionDialog extends DialogFragment
{
    private static final String ARG_MAP_TYPE = "map_type";

    /**
     * mapType is the free index of the current mode; it is kept in the arguments so a recreated
     * dialog still marks it.
     */
    public void setMapType(int mapType)
    {
        // setMapType must run before the dialog is shown, because onCreateDialog reads the value
        // through requireArguments, which throws if no arguments were set.
        Bundle args = new Bundle();
        args.putInt(ARG_MAP_TYPE, mapType);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Same order as freeIndexToMode: 0 network type, then modes 4 to 9.
        String[] items = {
                getString(R.string.map_mode_network_type),
                getString(R.string.chart_label_registered),
                getString(R.string.map_legend_rxlev),
                getString(R.string.map_legend_rsrq),
                getString(R.string.map_legend_rxqual),
                getString(R.string.map_legend_lte_ta),
                getString(R.string.map_legend_gsm_ta)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.map_mode_title);
        // The stored index marks the current row; which, in onClick, is the tapped row's position
        // in items, from 0 to 6.
        builder.setSingleChoiceItems(items, requireArguments().getInt(ARG_MAP_TYPE),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The map page was shown with the same fragment manager as this dialog.
                        for (Fragment fragment : getParentFragmentManager().getFragments()) {
                            if (fragment instanceof MyMapFragment) {
                                ((MyMapFragment) fragment).setMapConfig(which);
                                break;
                            }
                        }
                        // Runs whether or not a MyMapFragment was found, so a tap with no map page
                        // present just closes the dialog.
                        dismiss();
                    }
                });
        return builder.create();
    }
}
