/*
 * Supplies a ViewPager2 with one ImageFragment per product image, hosted under the given parent
 * fragment; the page count is the list size, and the list is kept by reference, so the caller's
 * later changes to it show up in the count.
 */
package ru.torletor.lentochka.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.presentation.good.ImageFragment;

public class GoodsImagePreviewAdapter extends FragmentStateAdapter {

	private ArrayList<GoodsItem.Image> images;

	public GoodsImagePreviewAdapter(Fragment fragment, ArrayList<GoodsItem.Image> images) {
		super(fragment);
		this.images = images;
	}

	@NonNull
	@Override
	public Fragment createFragment(int position) {
		return ImageFragment.newInstance(images.get(position));
	}

	@Override
	public int getItemCount() {
		return images.size();
	}


}
