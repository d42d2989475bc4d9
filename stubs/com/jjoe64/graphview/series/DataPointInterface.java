// Stand-in for the chart library's DataPointInterface, written from this project's calls.
package com.jjoe64.graphview.series;

/**
 * One point of a series.
 */
public interface DataPointInterface {
    double getX();
    double getY();
}
