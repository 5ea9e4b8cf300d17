/*
 * A crop dialog for a picked image. When the view is created, the image file is decoded at reduced
 * size, rotated or mirrored according to its EXIF orientation, and shown in the crop view. Apply
 * crops the image, writes it as a JPEG into a private app directory on a background thread, then
 * posts an AvatarCroppedEvent with the file path and closes. The picked Image is stored in the
 * saved instance state so that a recreated dialog can reload it.
 */
package ru.torletor.lentochka.fragment.cabinet;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;

import com.fenrozo.android.krop.KropView;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.events.AvatarCroppedEvent;

import timber.log.Timber;

public class CropPhotoDialogFragment extends DialogFragment {

    /**
     * Used on tablets only, in dp.
     */
    private final static int DIALOG_WIDTH = 360;
    private final static int DIALOG_HEIGHT = 360;

    private View closeButton;
    private View applyButton;
    private KropView cropView;
    private View progress;

    /**
     * Set by newInstance and restored in onCreateView after recreation, before onViewCreated reads
     * its path.
     */
    private Image image;

    public static CropPhotoDialogFragment newInstance (Image image) {
        CropPhotoDialogFragment fragment = new CropPhotoDialogFragment();
        fragment.setStyle(STYLE_NO_FRAME, R.style.BaseDialog);
        fragment.image = image;
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        if (getDialog() == null) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (getDialog().getWindow() != null) {
            // Tablets get a 360 dp square, for example 1080 x 1080 px at density 3. Phones fill
            // the screen.
            if (getResources().getBoolean(R.bool.isTablet))
                getDialog().getWindow().setLayout((int) (DIALOG_WIDTH * metrics.density), (int) (DIALOG_HEIGHT * metrics.density));
            else
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            image = savedInstanceState.getParcelable("image");
        }
        return inflater.inflate(R.layout.fragment_crop_photo, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Requested while the dialog is created, before its content view is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The window resizes when the soft keyboard appears.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.toolbar_title);
        title.setText("Сохранить аватар");
        cropView = view.findViewById(R.id.crop_view);
        applyButton = view.findViewById(R.id.applyButton);
        closeButton = view.findViewById(R.id.closeButton);
        progress = view.findViewById(R.id.progress);
        closeButton.setOnClickListener(v -> {
            dismiss();
        });

        applyButton.setOnClickListener(v -> {
            getCrop();
        });

        // Decoding runs on the calling thread, and decodeSampledBitmapFromFile hides the progress
        // view when it finishes.
        progress.setVisibility(View.VISIBLE);
        // A width of 0 leaves the width unconstrained, so only the 1024 px height limits the
        // sampling.
        cropView.setBitmap(decodeSampledBitmapFromFile(image.getPath(), 0, 1024));
    }

    private Bitmap decodeSampledBitmapFromFile(String path,
                                               int reqWidth, int reqHeight) {

        // Наконец рассчитать значение inSampleSize
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills options.outWidth and outHeight and does not allocate pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For a 4000 x 3000 image: half the height is 1500, and 1500 >= 1024 doubles the sample
        // size to 2. Then 750 < 1024 stops the loop, so the image decodes at about 2000 x 1500.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Декодировать растровое изображение с настоящим размер
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // Прочтите значение ориентации EXIF на вашем экземпляре ExifInterface
        try {
            // If EXIF cannot be read, the decoded bitmap is returned without rotation.
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);


        // Создайте представление с соответствующим вращением путем считывания
        // Его свойства.
            Matrix matrix = new Matrix();
            // Normal or undefined orientations leave the matrix as identity.
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    // Mirrors around the bitmap's centre.
                    matrix.postScale(-1, 1, bitmap.getWidth()/2, bitmap.getHeight()/2);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.postScale(1, -1, bitmap.getWidth()/2, bitmap.getHeight()/2);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    // Transpose is a 90-degree rotation followed by a horizontal mirror.
                    matrix.postRotate(90);
                    matrix.postScale(-1, 1, bitmap.getWidth()/2, bitmap.getHeight()/2);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.postRotate(270);
                    matrix.postScale(-1, 1, bitmap.getWidth()/2, bitmap.getHeight()/2);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
            // Only EXIF orientations 2 to 8 (from FLIP_HORIZONTAL to ROTATE_270) create a new
            // bitmap, with filtering on.
            if (orientation >= ExifInterface.ORIENTATION_FLIP_HORIZONTAL &&
                    orientation <= ExifInterface.ORIENTATION_ROTATE_270) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            Timber.e(e);
        }

        progress.setVisibility(View.GONE);
        return bitmap;
    }

    private int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Значения с сырого изображения
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within the requested size decode at full resolution with a sample size of
        // 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Вычислить самый крупный inSampleSize значение, которое является степенью 2 и держит
            // both значения больше чем требуемая высота и ширина.
            if (reqWidth == 0) {
                // The factor only ever doubles, so the result is a power of two. The loop stops
                // once the sampled size would be smaller than the request.
                while ((halfHeight / inSampleSize) >= reqHeight) {
                    inSampleSize *= 2;
                }
            } else if (reqHeight == 0) {
                while ((halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            } else {
                // Both dimensions must stay at or above the request for the factor to double.
                while ((halfHeight / inSampleSize) >= reqHeight
                        && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            }
        }

        return inSampleSize;
    }

    /**
     * Disabling the crop view blocks edits while the file is written on a worker thread.
     */
    private void saveBitmapAndCloseDialog(Bitmap bmp) {
        progress.setVisibility(View.VISIBLE);
        cropView.setEnabled(false);
        new Thread(() -> {
            String filePath = saveToInternalStorage(bmp);
            // If the fragment is no longer attached when the write ends, no event is posted and
            // the dialog is not dismissed.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    cropView.setEnabled(true);
                    EventBus.getDefault().post(new AvatarCroppedEvent(filePath));
                    dismiss();
                });
            }
        }).start();
    }

    private void getCrop() {
        try {
            // getCroppedBitmap can throw IllegalArgumentException; it is logged and the dialog
            // stays open.
            Bitmap cropped = cropView.getCroppedBitmap();
            saveBitmapAndCloseDialog(cropped);
        }catch (IllegalArgumentException e){
            Timber.e(e);
        }

    }

    private String saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getContext());
        // Создание imageDir
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // The fixed file name means each save replaces the previous avatar file.
        File mypath=new File(directory,"avatar.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Запись изображения в файл в формате JPEG
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            // The stream is closed in finally, so it is also released when compress throws.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Timber.e(e);
            }
        }
        // The same directory and file name as mypath, given as an absolute path for the event.
        return directory.getAbsolutePath()+"/avatar.jpg";
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "image" key that onCreateView reads back.
        outState.putParcelable("image", image);
    }
}
