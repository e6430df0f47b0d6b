package cn.teltevel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The home banner: a ViewPager paging the three banner images. Each page is an ImageFragment,
 * which opens its banner page when tapped.
 */
@SuppressLint("ValidFragment")
public class BannerFragment extends Fragment {
	/**
	 * Page order follows this array, and its length is the page count the adapter reports.
	 */
	private static final int[] BANNERS = {R.drawable.banner01, R.drawable.banner02, R.drawable.banner03};

	private Context context;

	public BannerFragment(Context context) {
		super();
		this.context = context;
	}

	/** Used when the system recreates the fragment; the pages then take the host themselves. */
	public BannerFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_banner, container, false);
		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager1);
		// FragmentPagerAdapter builds each page once and keeps it in the fragment manager, so
		// getItem runs only for pages it does not yet hold.
		viewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// position runs from 0 to BANNERS.length - 1. context is null when this fragment
				// came from the no-argument constructor.
				return new ImageFragment(BANNERS[position], context, position);
			}

			@Override
			public int getCount() {
				return BANNERS.length;
			}
		});
		return rootView;
	}
}
