package net.sf.zalvetro.rxmonitor;

import net.sf.zalvetro.rxmonitor.NetworkInfo;

/**
 * Interface of MonitorService to its clients: the queue of samples and the service's settings.
 */
interface IMonitorService {
    int getDataCount();
    NetworkInfo getSingleData();
    List<NetworkInfo> getOldData(int maxNumber);
    List<NetworkInfo> getAllData();
    void setGPS(boolean gps);
    void setShowNumber(boolean showNumber);
    void setStatusOnly(boolean statusOnly);
    boolean getStatusOnly();
    String getLogFilename();
    boolean isErrorWriteFile();
    void setSaveLog(String filename);
}
