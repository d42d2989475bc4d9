// Stand-in for the chart library's LegendRenderer, written from this project's calls.
package com.jjoe64.graphview;

/**
 * Legend settings: whether it is shown, its offset in pixels from the top left corner of the plot
 * area, and its text size in pixels.
 */
public class LegendRenderer {
    boolean mVisible = false;
    int mFixedX = 0;
    int mFixedY = 0;
    private float mTextSize;

    LegendRenderer(float textSize) {
        mTextSize = textSize;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setFixedPosition(int x, int y) {
        mFixedX = x;
        mFixedY = y;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }
}
