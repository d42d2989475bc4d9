package net.sf.zalvetro.rxmonitor;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

/**
 * Fragment whose shown methods build map legends: a title, a row of color blocks, and a row of
 * value labels under the blocks.
 */
public class MyMapFragment extends Fragment implements CustomFrameLayout.IDragCallback {

    /**
     * Builds the RSRQ legend, with one block per value from -20 to -3. The incoming minWidth is
     * overwritten before use; block and label widths come only from the measured "-20" label.
     */
    private void setLegendRSRQ(ViewGroup v, Context ctx, int minWidth, int margin) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout lllegend = new LinearLayout(ctx);
        lllegend.setLayoutParams(layoutParams);
        lllegend.setOrientation(LinearLayout.VERTICAL);

        LinearLayout lllegendContent = new LinearLayout(ctx);
        lllegendContent.setLayoutParams(layoutParams);
        lllegendContent.setOrientation(LinearLayout.HORIZONTAL);
        lllegendContent.setPaddingRelative(0, margin, 0, 0);
        LinearLayout lllegendText = new LinearLayout(ctx);
        lllegendText.setLayoutParams(layoutParams);
        lllegendText.setOrientation(LinearLayout.HORIZONTAL);
        lllegendText.setPaddingRelative(0, 0, 0, 0);

        TextView tvLegend = new TextView(ctx);
        tvLegend.setText(getString(R.string.map_legend_rsrq));
        tvLegend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvLegend.setPaddingRelative(0, 0, margin, 0);
        tvLegend.setGravity(Gravity.CENTER);
        // The title goes straight into v, before the block/label container is added at the end, so
        // it comes first in v's child order.
        v.addView(tvLegend);
        TextView tvMin;
        tvMin = new TextView(ctx);
        tvMin.setText(String.format("%1$d", -20));
        tvMin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvMin.setPaddingRelative(0, 0, 0, 0);
        // A MeasureSpec of 0 is UNSPECIFIED with size 0, so this measures the label's natural
        // width with no constraint.
        tvMin.measure(0, 0);
        // Rounds the width up to an even number strictly greater than the measured width, e.g. 31
        // -> (15+1)*2 = 32 and 30 -> 32.
        minWidth = ((tvMin.getMeasuredWidth() / 2 + 1) * 2);
        tvMin.setWidth(minWidth);
        tvMin.setGravity(Gravity.CENTER_HORIZONTAL);


        int rsrqfill;
        rsrqfill = getRSRQColorFill(-20);
        // AND-ing the alpha byte with 0x77 turns an opaque fill into the same RGB at alpha 0x77.
        // This translucent color is passed first and the full fill second.
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-19);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-18);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-17);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-16);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-15);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-14);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-13);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-12);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-11);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-10);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-9);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-8);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-7);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-6);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-5);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-4);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-3);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);

        // The label row starts with "-20" under the first block. Each later label is three blocks
        // wide and centered on its own block. For example, "-18" spans m..4m and is centered at
        // 2.5m, the middle of block index 2. "-3" is centered at 17.5m, the middle of block index
        // 17.
        lllegendText.addView(tvMin);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", -18), minWidth * 3);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", -15), minWidth * 3);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", -12), minWidth * 3);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", -9), minWidth * 3);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", -6), minWidth * 3);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", -3), minWidth * 3);

        lllegend.addView(lllegendContent);
        lllegend.addView(lllegendText);
        v.addView(lllegend);
    }

    /**
     * Builds the RxQual legend, with one block per value from 7 down to 0. Blocks and labels have
     * the same width, so each label sits directly under its block.
     */
    private void setLegendRxQual(ViewGroup v, Context ctx, int minWidth, int margin) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout lllegend = new LinearLayout(ctx);
        lllegend.setLayoutParams(layoutParams);
        lllegend.setOrientation(LinearLayout.VERTICAL);

        LinearLayout lllegendContent = new LinearLayout(ctx);
        lllegendContent.setLayoutParams(layoutParams);
        lllegendContent.setOrientation(LinearLayout.HORIZONTAL);
        lllegendContent.setPaddingRelative(0, margin, 0, 0);
        LinearLayout lllegendText = new LinearLayout(ctx);
        lllegendText.setLayoutParams(layoutParams);
        lllegendText.setOrientation(LinearLayout.HORIZONTAL);
        lllegendText.setPaddingRelative(0, 0, 0, 0);

        TextView tvLegend = new TextView(ctx);
        tvLegend.setText(getString(R.string.map_legend_rxqual));
        tvLegend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvLegend.setPaddingRelative(0, 0, margin, 0);
        tvLegend.setGravity(Gravity.CENTER);
        v.addView(tvLegend);
        TextView tvMin;
        tvMin = new TextView(ctx);
        tvMin.setText(String.format("%1$d", 7));
        tvMin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvMin.setPaddingRelative(0, 0, 0, 0);
        tvMin.measure(0, 0);
        // The block width is three times the rounded width of the "7" label, because the even
        // rounding on its own would be very narrow for a single digit.
        minWidth = (tvMin.getMeasuredWidth() / 2 + 1) * 2 * 3;
        // Sets a floor of 8 * margin, so short labels still give blocks at least this wide.
        minWidth = minWidth >= margin * 8 ? minWidth : margin * 8;
        tvMin.setWidth(minWidth);
        tvMin.setGravity(Gravity.CENTER_HORIZONTAL);


        int rxqualfill;

        rxqualfill = getRxQualColorFill(7);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rxqualfill, rxqualfill, minWidth, margin * 2);
        rxqualfill = getRxQualColorFill(6);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rxqualfill, rxqualfill, minWidth, margin * 2);
        rxqualfill = getRxQualColorFill(5);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rxqualfill, rxqualfill, minWidth, margin * 2);
        rxqualfill = getRxQualColorFill(4);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rxqualfill, rxqualfill, minWidth, margin * 2);
        rxqualfill = getRxQualColorFill(3);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rxqualfill, rxqualfill, minWidth, margin * 2);
        rxqualfill = getRxQualColorFill(2);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rxqualfill, rxqualfill, minWidth, margin * 2);
        rxqualfill = getRxQualColorFill(1);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rxqualfill, rxqualfill, minWidth, margin * 2);
        rxqualfill = getRxQualColorFill(0);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rxqualfill, rxqualfill, minWidth, margin * 2);

        // There are 8 blocks and 8 labels, each minWidth wide, so both rows are 8 * minWidth long.
        lllegendText.addView(tvMin);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 6), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 5), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 4), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 3), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 2), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 1), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 0), minWidth);

        lllegend.addView(lllegendContent);
        lllegend.addView(lllegendText);
        v.addView(lllegend);
    }

    /**
     * Builds the LTE TA legend, with blocks from 400 down to 0 in descending order. The first
     * label is the map_legend_max string rather than a number, and it also sets the width.
     */
    private void setLegendLTETA(ViewGroup v, Context ctx, int minWidth, int margin) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout lllegend = new LinearLayout(ctx);
        lllegend.setLayoutParams(layoutParams);
        lllegend.setOrientation(LinearLayout.VERTICAL);

        LinearLayout lllegendContent = new LinearLayout(ctx);
        lllegendContent.setLayoutParams(layoutParams);
        lllegendContent.setOrientation(LinearLayout.HORIZONTAL);
        lllegendContent.setPaddingRelative(0, margin, 0, 0);
        LinearLayout lllegendText = new LinearLayout(ctx);
        lllegendText.setLayoutParams(layoutParams);
        lllegendText.setOrientation(LinearLayout.HORIZONTAL);
        lllegendText.setPaddingRelative(0, 0, 0, 0);

        TextView tvLegend = new TextView(ctx);
        tvLegend.setText(getString(R.string.map_legend_lte_ta));
        tvLegend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvLegend.setPaddingRelative(0, 0, margin, 0);
        tvLegend.setGravity(Gravity.CENTER);
        v.addView(tvLegend);
        TextView tvMin;
        tvMin = new TextView(ctx);
        tvMin.setText(getString(R.string.map_legend_max));
        tvMin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvMin.setPaddingRelative(0, 0, 0, 0);
        tvMin.measure(0, 0);
        // The result is even, so the minWidth / 2 spacer below is exact.
        minWidth = ((tvMin.getMeasuredWidth() / 2 + 1) * 2);
        tvMin.setWidth(minWidth);
        tvMin.setGravity(Gravity.CENTER_HORIZONTAL);


        // Because of the half-width spacer, the max label is centered on the left edge of block
        // 400. Each label from 400 through 4 is centered on the right edge of its own block, e.g.
        // label 400 spans m..2m with center 1.5m, and block 400 spans 0.5m..1.5m.
        int ltetafill;
        // empty half-width spacer so the color blocks line up under the labels
        addLineLegend(lllegendContent, ctx, 0, 0, minWidth / 2, margin * 2);
        ltetafill = getLTETAColorFill(400);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(200);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(100);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(80);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(60);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(40);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(20);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(10);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(8);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(6);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(4);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(2);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(1);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(0);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);

        // Row lengths with m = minWidth. Blocks take 0.5m + 14m = 14.5m. Labels take m (max) + 11m
        // (400..4) + 2 * 0.75m (2, 1) + m (0) = 14.5m. Changing any block or label width breaks
        // this match.
        lllegendText.addView(tvMin);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 400), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 200), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 100), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 80), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 60), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 40), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 20), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 10), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 8), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 6), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 4), minWidth);
        // The labels "2" and "1" take three quarters of a block each; this is what makes the label
        // row 14.5m instead of 15m. The integer division rounds down, e.g. m = 30 gives 22.
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 2), minWidth * 3 / 4);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 1), minWidth * 3 / 4);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 0), minWidth);

        lllegend.addView(lllegendContent);
        lllegend.addView(lllegendText);
        v.addView(lllegend);
    }

    /**
     * Builds the GSM TA legend, with blocks from 50 down to 0 in descending order. Its layout
     * matches the LTE TA legend: a max label first, then a half-width spacer in front of the
     * blocks.
     */
    private void setLegendGSMTA(ViewGroup v, Context ctx, int minWidth, int margin) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout lllegend = new LinearLayout(ctx);
        lllegend.setLayoutParams(layoutParams);
        lllegend.setOrientation(LinearLayout.VERTICAL);

        LinearLayout lllegendContent = new LinearLayout(ctx);
        lllegendContent.setLayoutParams(layoutParams);
        lllegendContent.setOrientation(LinearLayout.HORIZONTAL);
        lllegendContent.setPaddingRelative(0, margin, 0, 0);
        LinearLayout lllegendText = new LinearLayout(ctx);
        lllegendText.setLayoutParams(layoutParams);
        lllegendText.setOrientation(LinearLayout.HORIZONTAL);
        lllegendText.setPaddingRelative(0, 0, 0, 0);

        TextView tvLegend = new TextView(ctx);
        tvLegend.setText(getString(R.string.map_legend_gsm_ta));
        tvLegend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvLegend.setPaddingRelative(0, 0, margin, 0);
        tvLegend.setGravity(Gravity.CENTER);
        v.addView(tvLegend);
        TextView tvMin;
        tvMin = new TextView(ctx);
        tvMin.setText(getString(R.string.map_legend_max));
        tvMin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvMin.setPaddingRelative(0, 0, 0, 0);
        tvMin.measure(0, 0);
        minWidth = ((tvMin.getMeasuredWidth() / 2 + 1) * 2);
        tvMin.setWidth(minWidth);
        tvMin.setGravity(Gravity.CENTER_HORIZONTAL);


        // Row lengths with m = minWidth. Blocks take 0.5m + 14m = 14.5m. Labels take m (max) + 8m
        // (50..8) + 2 * 0.75m (6, 4) + 4m (3..0) = 14.5m.
        int gsmtafill;
        // empty half-width spacer so the color blocks line up under the labels
        addLineLegend(lllegendContent, ctx, 0, 0, minWidth / 2, margin * 2);
        gsmtafill = getGSMTAColorFill(50);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(40);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(30);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(20);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(16);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(12);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(10);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(8);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(6);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(4);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(3);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(2);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(1);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(0);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);

        lllegendText.addView(tvMin);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 50), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 40), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 30), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 20), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 16), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 12), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 10), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 8), minWidth);
        // Here the two shortened labels are "6" and "4", not "2" and "1" as in the LTE legend.
        // Together they pull the row in by the half block added by the spacer.
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 6), minWidth * 3 / 4);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 4), minWidth * 3 / 4);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 3), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 2), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 1), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 0), minWidth);

        lllegend.addView(lllegendContent);
        lllegend.addView(lllegendText);
        v.addView(lllegend);
    }

}
