package ru.torletor.lentochka.presentation.good

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import ru.torletor.lentochka.R
import ru.torletor.lentochka.adapter.GoodsImageAdapter
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.fragment.BaseFragment

/**
 * Full-screen gallery of a good's images: one zoomable PhotoFragment page per image.
 */
class ImageGoodsFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_image_goods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The images travel in the arguments, so a recreated fragment shows them again. Null
        // images give an empty pager.
        @Suppress("UNCHECKED_CAST")
        val images = arguments?.getSerializable(IMAGES) as? ArrayList<GoodsItem.Image> ?: ArrayList()
        view.findViewById<ViewPager>(R.id.imagesPager).adapter = GoodsImageAdapter(childFragmentManager, images)
        view.findViewById<View>(R.id.closeButton).setOnClickListener { baseActivity.popBackStackOld() }
    }

    companion object {
        private const val IMAGES = "images"

        @JvmStatic
        fun newInstance(images: ArrayList<GoodsItem.Image>?): ImageGoodsFragment {
            val fragment = ImageGoodsFragment()
            fragment.arguments = Bundle().apply { putSerializable(IMAGES, images) }
            return fragment
        }
    }
}
