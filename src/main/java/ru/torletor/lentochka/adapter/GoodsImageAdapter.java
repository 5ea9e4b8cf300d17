/*
 * Pages through a product's images in a ViewPager with FragmentStatePagerAdapter, building one
 * PhotoFragment per image on demand and mapping existing pages back to positions by the image they
 * show.
 */
package ru.torletor.lentochka.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.presentation.good.PhotoFragment;

import timber.log.Timber;

public class GoodsImageAdapter extends FragmentStatePagerAdapter {

	/**
	 * Starts empty so the constructor without images gives zero pages.
	 */
	private ArrayList<GoodsItem.Image> images = new ArrayList<>();

	public GoodsImageAdapter(FragmentManager fm) {
		super(fm);
	}

	public GoodsImageAdapter(FragmentManager fm, ArrayList<GoodsItem.Image> images) {
		super(fm);
		this.images = images;
	}

	@Override
	public Fragment getItem(int position) {
		return PhotoFragment.newInstance(images.get(position));
	}

	@Override
	public int getItemPosition(@NonNull Object object) {
		final PhotoFragment photoFragment = (PhotoFragment) object;
		final GoodsItem.Image currentImage = photoFragment.image;
		final int currentImageIndex = this.images.indexOf(currentImage);
		if (currentImageIndex >= 0) {
			return currentImageIndex;
		} else {
			return POSITION_NONE;
		}
	}

	@NonNull
	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	/**
	 * Fills the {size} placeholder of the resample URL template with 48x48.
	 */
	public String getImageSmallUrl(int position) {
		return images.get(position).ResampleUrl.replace("{size}", "48x48");
	}

	@Override
	public int getCount() {
		try {
			// The list is null if null was passed to the constructor; the caught exception then
			// reports zero pages.
			return images.size();
		} catch (NullPointerException e) {
			Timber.e(e);
			return 0;
		}
	}
}
