package me.yokeyword.fragmentation.anim;

/**
 * Stand-in for Fragmentation's DefaultHorizontalAnimator: pages slide in and out sideways, with
 * the platform's slide animations.
 */
public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        super(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
