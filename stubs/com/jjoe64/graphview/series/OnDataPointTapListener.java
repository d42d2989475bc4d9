// Stand-in for the chart library's OnDataPointTapListener, written from this project's calls.
package com.jjoe64.graphview.series;

/**
 * Told which point of which series a tap on the graph landed nearest to.
 */
public interface OnDataPointTapListener {
    void onTap(Series series, DataPointInterface dataPoint);
}
