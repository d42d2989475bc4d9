/*
 * Receives one merged cell list per poll from both SIMs.
 */
package net.sf.zalvetro.rxmonitor;

import java.util.List;

public abstract class MultiSIMCellInfoCallback {
    public abstract void onCellInfo(List<MyCellInfo> listCellInfo);
}
