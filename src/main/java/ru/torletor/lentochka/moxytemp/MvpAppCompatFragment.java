package ru.torletor.lentochka.moxytemp;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.arellomobile.mvp.MvpDelegate;

/**
 * androidx Fragment that holds a Moxy {@link MvpDelegate}. Presenters live as long as the
 * fragment's place on screen: they survive a configuration change and a trip to the back stack,
 * and are destroyed when the fragment (or one of its parents) is removed or the activity
 * finishes.
 */
public class MvpAppCompatFragment extends Fragment {

    private boolean mIsStateSaved;
    private MvpDelegate<? extends MvpAppCompatFragment> mMvpDelegate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        mIsStateSaved = false;

        getMvpDelegate().onAttach();
    }

    @Override
    public void onResume() {
        super.onResume();

        mIsStateSaved = false;

        getMvpDelegate().onAttach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        mIsStateSaved = true;

        getMvpDelegate().onSaveInstanceState(outState);
        getMvpDelegate().onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();

        getMvpDelegate().onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getMvpDelegate().onDetach();
        getMvpDelegate().onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        boolean stateSaved = mIsStateSaved;
        mIsStateSaved = false;
        if (MvpAppCompatFragment.presentersEndWith(this, stateSaved)) {
            getMvpDelegate().onDestroy();
        }
    }

    /**
     * Whether a fragment's presenters end with its onDestroy. They do when the screen is left, so
     * every fragment on it goes away. A fragment destroyed after its state was saved is recreated
     * (rotation, process restore) and keeps its presenters, even when isRemoving() is true for a
     * back-stack entry. Otherwise they end when it or one of its parents is being removed.
     */
    static boolean presentersEndWith(Fragment fragment, boolean stateSaved) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null && activity.isFinishing()) return true;
        if (stateSaved) return false;
        for (Fragment f = fragment; f != null; f = f.getParentFragment()) {
            if (f.isRemoving()) return true;
        }
        return false;
    }

    /**
     * @return The {@link MvpDelegate} being used by this Fragment.
     */
    public MvpDelegate getMvpDelegate() {
        if (mMvpDelegate == null) {
            mMvpDelegate = new MvpDelegate<>(this);
        }

        return mMvpDelegate;
    }
}
