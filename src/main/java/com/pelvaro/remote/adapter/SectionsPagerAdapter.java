/*
 * Supplies the pages of a view pager, mapping each position to a fragment made by that type's
 * newInstance with the position passed in. The state-saving base adapter keeps each fragment's
 * saved state as pages leave and return.
 */
package com.pelvaro.remote.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelvaro.remote.fragment.AbstractFragment;
import com.pelvaro.remote.fragment.ArrowFragment;
import com.pelvaro.remote.fragment.MainFragment;
import com.pelvaro.remote.fragment.MediaFragment;
import com.pelvaro.remote.fragment.NumPadFragment;
import com.pelvaro.remote.fragment.ShortcutFragment;

public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * getCount returns this, so it must match the positions getItem handles.
	 */
	private static int COUNT = 5;

	public SectionsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		AbstractFragment fragment;

		// Positions 1 to 4 give media, shortcut, arrow and number pad; 0 and any other position
		// fall back to the main fragment.
		switch (position) {
		case 1:
			fragment = MediaFragment.newInstance(position);
			break;
		case 2:
			fragment = ShortcutFragment.newInstance(position);
			break;
		case 3:
			fragment = ArrowFragment.newInstance(position);
			break;
		case 4:
			fragment = NumPadFragment.newInstance(position);
			break;
		default:
			fragment = MainFragment.newInstance(position);
			break;
		}

		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// forces the pager to recreate its pages on data set change
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return COUNT;
	}
}
