/*
 * A full-screen product photo that loads one image at 900x900 into a PhotoView, which supports
 * zooming. The image is given through newInstance as a plain field and kept across recreation
 * through the saved state, restored in onCreateView before onViewCreated loads it. The progress
 * bar is hidden only after a successful load.
 */
package ru.torletor.lentochka.presentation.good;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.GoodsItem;

/**
 * Страницa фоток товара
 */
public class PhotoFragment extends Fragment {
    /**
     * Filled by newInstance or from the saved state; the layout is used only while it is non-null.
     */
    public GoodsItem.Image image;

    public static PhotoFragment newInstance(GoodsItem.Image image) {
        PhotoFragment fragment = new PhotoFragment();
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
        if (savedInstanceState != null) {
            // Restored before onViewCreated, which needs image for the URL.
            image = (GoodsItem.Image)savedInstanceState.getSerializable("image");
        }

        View view = inflater.inflate(R.layout.fragment_photoview, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PhotoView imageView = view.findViewById(R.id.image);
        ProgressBar progressBar = view.findViewById(R.id.progressImage);

        // When image is null nothing is loaded and the progress bar stays visible.
        if (image != null) {
            // "{size}" in the URL template is replaced with "900x900", the same size the pager
            // pages use.
            Picasso.get().load(image.ResampleUrl.replace("{size}", "900x900")).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                // On failure the progress bar stays visible and nothing is logged.
                @Override
                public void onError(Exception ex) {
                }
            });
        }
    }
}
