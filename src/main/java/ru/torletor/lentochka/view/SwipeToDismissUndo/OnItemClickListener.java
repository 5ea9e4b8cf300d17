package ru.torletor.lentochka.view.SwipeToDismissUndo;

import android.view.View;

/**
 * Tap on a row of a swipeable list. view is the innermost view with an id under the finger (or the
 * row itself), so one listener can tell the undo and delete buttons from the row's content.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
