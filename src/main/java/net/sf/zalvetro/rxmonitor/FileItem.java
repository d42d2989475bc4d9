/*
 * Represents one entry of the file list: either a live logging item, whose names are filled in
 * later through setLiveItemDatabaseFilename, or a historical file whose names and directory flag
 * are fixed when it is constructed. Metadata about the file sits in a separate inner Details
 * object, which stays null until one of the setDetails overloads attaches it. Details is a
 * non-static inner class, so every instance is bound to an enclosing FileItem. Only its
 * description and summary can change after it is constructed.
 */
package net.sf.zalvetro.rxmonitor;

public class FileItem {

  private boolean mLiveItem;      // true => live logging item, filename set later
  private String mFilename;       // filename without extension
  private String mFullFilename;   // filename with extension
  /**
   * Set only by the historical constructor; a live item always reports false.
   */
  private boolean mPublicDir;
  /**
   * Null until setDetails runs, so callers of getDetails must handle null.
   */
  private Details mDetails;

  public FileItem() {
    // For creating a live logging item
    mLiveItem = true;
    mFilename = null;
    mFullFilename = null;
    mPublicDir = false;
    mDetails = null;
  }

  public FileItem(String filename, String fullFilename, boolean publicDir) {
    // For creating a historical file item
    mLiveItem = false;
    mFilename = filename;
    mFullFilename = fullFilename;
    mPublicDir = publicDir;
    mDetails = null;
  }

  public boolean isLiveItem() {
    return mLiveItem;
  }

  /**
   * Does nothing for a historical item, so its names can never be replaced. On a live item it may
   * be called any number of times, and the last call wins.
   */
  public void setLiveItemDatabaseFilename(String filename, String fullFilename) {
    if (isLiveItem()) {
      mFilename = filename;
      mFullFilename = fullFilename;
    }
  }

  public boolean isPublicDir() {
    return mPublicDir;
  }

  public String getFilename() {
    return mFilename;
  }

  public String getFullFilename() {
    return mFullFilename;
  }

  public Details getDetails() {
    return mDetails;
  }

  public void setDetails(Details details) {
    mDetails = details;
  }

  /**
   * Always builds a fresh Details and replaces the previous one, so a reference a caller already
   * holds keeps the old values.
   */
  public void setDetails(int numSamples, String description, String summary, 
                         long timeStart, long timeStop,
                         double latitudeMin, double latitudeMax, 
                         double longitudeMin, double longitudeMax) {
    mDetails = new Details(numSamples,
                           description, summary,
                           timeStart, timeStop,
                           latitudeMin, latitudeMax, 
                           longitudeMin, longitudeMax);
  }

  /**
   * The constructors are package-private, so only code in this package can create one, and
   * creation needs an enclosing FileItem instance.
   */
  public class Details {

    private int mNumSamples;
    private String mDescription;
    private String mSummary;
    private long mTimeStart;
    private long mTimeStop;
    private double mLatitudeMin;
    private double mLatitudeMax;
    private double mLongitudeMin;
    private double mLongitudeMax;

    /**
     * Defaults are -1 for the sample count and both times, and Double.MAX_VALUE for all four
     * bounds, so each minimum equals its maximum until real values are given.
     */
    Details() {
      mNumSamples = -1;
      mDescription = null;
      mSummary = null;
      mTimeStart = -1;
      mTimeStop = -1;
      mLatitudeMin = Double.MAX_VALUE;
      mLatitudeMax = Double.MAX_VALUE;
      mLongitudeMin = Double.MAX_VALUE;
      mLongitudeMax = Double.MAX_VALUE;
    }

    Details(int numSamples, String description, String summary, 
            long timeStart, long timeStop,
            double latitudeMin, double latitudeMax,
            double longitudeMin, double longitudeMax) {
      mNumSamples = numSamples;
      mDescription = description;
      mSummary = summary;
      mTimeStart = timeStart;
      mTimeStop = timeStop;
      mLatitudeMin = latitudeMin;
      mLatitudeMax = latitudeMax;
      mLongitudeMin = longitudeMin;
      mLongitudeMax = longitudeMax;
    }

    public int getNumSamples() {
      return mNumSamples;
    }

    public String getDescription() {
      return mDescription;
    }

    public String getSummary() {
      return mSummary;
    }

    public long getTimeStart() {
      return mTimeStart;
    }

    public long getTimeStop() {
      return mTimeStop;
    }

    public double getLatitudeMin() {
      return mLatitudeMin;
    }

    public double getLatitudeMax() {
      return mLatitudeMax;
    }

    public double getLongitudeMin() {
      return mLongitudeMin;
    }

    public double getLongitudeMax() {
      return mLongitudeMax;
    }

    /**
     * Description and summary are the only fields with setters; every other value is fixed by the
     * constructor.
     */
    public void setDescription(String desc) {
      mDescription = desc;
    }

    public void setSummary(String summary) {
      mSummary = summary;
    }

  }

}
