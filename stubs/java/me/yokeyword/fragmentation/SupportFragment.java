package me.yokeyword.fragmentation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Stand-in for Fragmentation's SupportFragment: a support fragment that knows its host activity
 * as _mActivity and may carry its own animator for when SupportActivity.start() shows it.
 */
public class SupportFragment extends Fragment {
    protected FragmentActivity _mActivity;
    FragmentAnimator fragmentAnimator;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    /**
     * null leaves the page to the activity's animator.
     */
    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        this.fragmentAnimator = fragmentAnimator;
    }
}
