/*
 * One page of a product-photo pager. It loads a single image at 900x900 into an image view with a
 * placeholder and posts a GoodImageClickEvent when the image is tapped. The image arrives through
 * newInstance as a plain field and survives recreation through the saved state. onCreateView
 * restores it before onViewCreated uses it, and the progress bar is hidden whether loading
 * succeeds or fails.
 */
package ru.torletor.lentochka.presentation.good;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.events.GoodImageClickEvent;

import timber.log.Timber;

/**
 * Страницы листания фоток товара
 */
public class ImageFragment extends Fragment {
    /**
     * Set directly by newInstance rather than through arguments, so only onSaveInstanceState
     * carries it across recreation.
     */
    public GoodsItem.Image image;

    public static ImageFragment newInstance(GoodsItem.Image image) {
        ImageFragment fragment = new ImageFragment();
        fragment.image = image;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("image", image);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // This restore must happen before onViewCreated, which reads image to build the URL.
        if (savedInstanceState != null) {
            image = (GoodsItem.Image)savedInstanceState.getSerializable("image");
        }

        View view = inflater.inflate(R.layout.fragment_goods_image_preview, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatImageView imageView = view.findViewById(R.id.image);
        ProgressBar progressBar = view.findViewById(R.id.progressImage);

        imageView.setOnClickListener(v -> EventBus.getDefault().post(new GoodImageClickEvent()));

        // A null image or a null ResampleUrl raises NullPointerException inside this block; it is
        // logged, and no load is started.
        try {
            // The "{size}" placeholder in ResampleUrl is replaced with "900x900" to request that
            // resolution.
            Picasso.get()
                    .load(image.ResampleUrl.replace("{size}", "900x900"))
                    .placeholder(R.drawable.placeholder_good_photo)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            progressBar.setVisibility(View.GONE);
                            Timber.e(e);
                        }
                    });
        } catch (NullPointerException e) {
            Timber.e(e);
        }
    }
}
