/*
 * Shows a fixed screen built from the fragment_left_five layout. onCreateView inflates it without
 * attaching it, and initView finds the segmented radio bar, its three buttons and the four bottom
 * menu entries. It then hides the second radio button and the stop entry and relabels the third
 * button with the control string. No listeners are set and no data passes through.
 */
package com.norribex.meterboxprobes.leftfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.norribex.meterboxprobes.R;
import com.norribex.meterboxprobes.base.BaseSupportFragment;
import com.norribex.meterboxprobes.view.SegmentedGroup;

public class LeftFiveFragment extends BaseSupportFragment {

    private RelativeLayout bottom_menu_setting_rl;
    private RelativeLayout bottom_menu_edit_rl;
    private RelativeLayout bottom_menu_stop_rl;
    private RelativeLayout bottom_menu_share_rl;
    private RadioButton top_radio_one;
    private RadioButton top_radio_two;
    private RadioButton top_radio_three;
    private SegmentedGroup top_radiogroup;

    /**
     * Creates the fragment with an empty argument Bundle; nothing here reads arguments back.
     */
    public static LeftFiveFragment newInstance() {
        Bundle args = new Bundle();
        LeftFiveFragment fragment = new LeftFiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // The false flag leaves attaching the root to the container to the fragment manager.
        View mRootView = inflater.inflate(R.layout.fragment_left_five, container, false);

        initView(mRootView);

        return mRootView;
    }

    /**
     * A layout missing any of these ids leaves a null field, and the visibility and text calls
     * below would then throw.
     */
    private void initView(View mRootView) {
        top_radiogroup = (SegmentedGroup) mRootView.findViewById(R.id.top_radiogroup);
        top_radio_one = (RadioButton) mRootView.findViewById(R.id.top_radio_one);
        top_radio_two = (RadioButton) mRootView.findViewById(R.id.top_radio_two);
        top_radio_three = (RadioButton) mRootView.findViewById(R.id.top_radio_three);


        bottom_menu_setting_rl = (RelativeLayout) mRootView.findViewById(R.id.bottom_menu_setting_rl);
        bottom_menu_edit_rl = (RelativeLayout) mRootView.findViewById(R.id.bottom_menu_edit_rl);
        bottom_menu_stop_rl = (RelativeLayout) mRootView.findViewById(R.id.bottom_menu_stop_rl);
        bottom_menu_share_rl = (RelativeLayout) mRootView.findViewById(R.id.bottom_menu_share_rl);


        // GONE drops the second button from layout, so the segmented bar shows only the first and
        // third.
        top_radio_two.setVisibility(View.GONE);
        bottom_menu_stop_rl.setVisibility(View.GONE);
        // Replaces whatever text the layout gave the third button, on every view creation.
        top_radio_three.setText(R.string.control);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
