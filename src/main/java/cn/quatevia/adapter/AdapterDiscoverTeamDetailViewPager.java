package cn.quatevia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The team detail's pages: the same fragment pages as the discover screen's.
 */
public class AdapterDiscoverTeamDetailViewPager extends AdapterDiscoverViewPager {

    public AdapterDiscoverTeamDetailViewPager(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}
