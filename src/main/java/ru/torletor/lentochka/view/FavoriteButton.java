/*
 * Hides this image view at construction when AppUtils.isLoggedIn() is false; the check runs only
 * once, so later login changes don't affect it.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import ru.torletor.lentochka.AppUtils;

public class FavoriteButton extends AppCompatImageView {
    public FavoriteButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (!AppUtils.isLoggedIn()) {
            setVisibility(View.GONE);
        }
    }
}
