package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Stand-in for Fragmentation's SupportActivity: starts SupportFragment pages over the page on top,
 * in that page's container, on the support fragment back stack (one entry per started page, named
 * by its class). Launch mode 2 (single task) brings an already started page back by popping the
 * pages started after it. Back presses are the activity's own (onBackPressed is not touched).
 */
public class SupportActivity extends AppCompatActivity {
    private static final int STANDARD = 0;
    private static final int SINGLETASK = 2;

    private FragmentAnimator fragmentAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentAnimator = onCreateFragmentAnimator();
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    /**
     * null turns the animations of started pages off.
     */
    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        this.fragmentAnimator = fragmentAnimator;
    }

    /**
     * The added page of exactly this class, or null.
     */
    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == fragmentClass) {
                return fragmentClass.cast(fragment);
            }
        }
        return null;
    }

    /**
     * The page added last, or null when there is none.
     */
    public SupportFragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof SupportFragment) {
                return (SupportFragment) fragments.get(i);
            }
        }
        return null;
    }

    public void start(SupportFragment toFragment) {
        start(toFragment, STANDARD);
    }

    public void start(SupportFragment toFragment, int launchMode) {
        FragmentManager fm = getSupportFragmentManager();
        fm.executePendingTransactions();
        String name = toFragment.getClass().getName();
        if (launchMode == SINGLETASK && fm.getFragments().contains(toFragment)) {
            fm.popBackStackImmediate(name, 0);
            return;
        }
        SupportFragment top = getTopFragment();
        FragmentTransaction ft = fm.beginTransaction();
        FragmentAnimator animator = toFragment.fragmentAnimator != null ? toFragment.fragmentAnimator : fragmentAnimator;
        if (animator != null) {
            ft.setCustomAnimations(animator.getEnter(), animator.getExit(), animator.getPopEnter(), animator.getPopExit());
        }
        ft.add(top.getId(), toFragment, name).hide(top).addToBackStack(name).commitAllowingStateLoss();
    }
}
