/*
 * Serves a fixed set of prebuilt fragments to a FragmentPagerAdapter pager: overview, neighbors,
 * chart, map, events and files at positions 0 to 5. The files page is counted only while the
 * has-files flag is set. A tag is kept for each position, taken from the constructor and replaced
 * with the fragment's actual tag each time the pager instantiates that page, so callers can find a
 * page's live fragment by position.
 */
package net.sf.zalvetro.rxmonitor;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class RxMonitorPagerAdapter extends FragmentPagerAdapter
{
    private Context mContext;

    /**
     * Indexed by page position 0 to 5, in the same order as getItem and getPageTitle.
     */
    private String mFragmentTagArray[];

    private Fragment mOverviewFragment;
    private Fragment mNeighborsFragment;
    private Fragment mChartFragment;
    private Fragment mMapFragment;
    private Fragment mEventsFragment;
    private Fragment mFilesFragment;

    private boolean mHasFilesFragment;

    public RxMonitorPagerAdapter(FragmentManager fm, Context context, Fragment overviewFragment, Fragment neighborsFragment, Fragment chartFragment, Fragment mapFragment, Fragment eventsFragment, Fragment filesFragment, String overviewTag, String neighborsTag, String chartTag, String mapTag, String eventsTag, String filesTag, boolean hasFiles)
    {
        super(fm);
        mContext = context;

        mOverviewFragment = overviewFragment;
        mNeighborsFragment = neighborsFragment;
        mChartFragment = chartFragment;
        mMapFragment = mapFragment;
        mEventsFragment = eventsFragment;
        mFilesFragment = filesFragment;

        mHasFilesFragment = hasFiles;

        mFragmentTagArray = new String[6];
        mFragmentTagArray[0] = overviewTag;
        mFragmentTagArray[1] = neighborsTag;
        mFragmentTagArray[2] = chartTag;
        mFragmentTagArray[3] = mapTag;
        mFragmentTagArray[4] = eventsTag;
        mFragmentTagArray[5] = filesTag;
    }

    @Override
    public Fragment getItem(int position)
    {
        if (position == 0) return mOverviewFragment;
        if (position == 1) return mNeighborsFragment;
        if (position == 2) return mChartFragment;
        if (position == 3) return mMapFragment;
        if (position == 4) return mEventsFragment;
        // Any position from 5 up returns the files fragment; getCount keeps the pager within 0 to
        // 4 while that page is hidden.
        return mFilesFragment;
    }

    @Override
    public int getCount()
    {
        return mHasFilesFragment ? 6 : 5;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        if (position == 0) return mContext.getString(R.string.page_overview);
        if (position == 1) return mContext.getString(R.string.page_neighbors);
        if (position == 2) return mContext.getString(R.string.page_chart);
        if (position == 3) return mContext.getString(R.string.page_map);
        if (position == 4) return mContext.getString(R.string.page_events);
        return mContext.getString(R.string.page_files);
    }

    public void setHasFilesFragment(boolean hasFilesFragment)
    {
        if (mHasFilesFragment != hasFilesFragment)
        {
            mHasFilesFragment = hasFilesFragment;
            // The pager is notified only on a real change, so setting the same value again costs
            // nothing.
            notifyDataSetChanged();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // FragmentPagerAdapter may return a fragment that the FragmentManager already holds, for
        // example one restored after recreation, instead of the one from getItem, so its real tag
        // is recorded.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragmentTagArray[position] = fragment.getTag();
        return fragment;
    }

    /**
     * Returns the tag passed to the constructor until the pager has instantiated that position.
     */
    public String getPositionTag(int position)
    {
        return mFragmentTagArray[position];
    }
}
