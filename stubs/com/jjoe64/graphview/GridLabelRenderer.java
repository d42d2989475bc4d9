// Stand-in for the chart library's GridLabelRenderer, written from this project's calls.
package com.jjoe64.graphview;

/**
 * Holds the axis titles that GraphView draws left of and below the plot area.
 */
public class GridLabelRenderer {
    String mVerticalAxisTitle = null;
    String mHorizontalAxisTitle = null;

    public void setVerticalAxisTitle(String title) {
        mVerticalAxisTitle = title;
    }

    public void setHorizontalAxisTitle(String title) {
        mHorizontalAxisTitle = title;
    }
}
