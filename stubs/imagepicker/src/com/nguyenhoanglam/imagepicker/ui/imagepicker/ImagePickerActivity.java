// Stand-in for ImagePicker's picker screen (com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity),
// which is not served: a plain list of the image files in the device's pictures folder, under the title that the
// builder was given; a tap on one returns it as the library does (RESULT_OK, extra "ImagePickerImages" holding a
// one-image list). No camera, folders or multiple selection.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImagePickerActivity extends Activity {
    static final String EXTRA_TITLE = "ImagePickerTitle";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextSize(20);
        title.setPadding(pad, pad, pad, pad);
        list.addView(title);
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)"));
        if (files == null) files = new File[0];
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            Image image = new Image(i + 1, files[i].getName(), files[i].getAbsolutePath());
            TextView row = new TextView(this);
            row.setText(image.getName());
            row.setTextSize(16);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(v -> {
                ArrayList<Image> images = new ArrayList<>();
                images.add(image);
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(ImagePicker.EXTRA_IMAGES, images));
                finish();
            });
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
