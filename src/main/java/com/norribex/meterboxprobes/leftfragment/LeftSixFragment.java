/*
 * Inflates the fragment_left_six layout, stores a segmented radio group, three radio buttons and
 * four bottom-menu containers as fields, then hides the radio area and the bottom menu. No click
 * or check listeners are attached, so the fragment only shows the rest of the layout.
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

public class LeftSixFragment extends BaseSupportFragment {

    private View radio_layout, bottom_layout;
    private SegmentedGroup top_radiogroup;
    private RadioButton top_radio_one, top_radio_two, top_radio_three;
    private RelativeLayout bottom_menu_setting_rl, bottom_menu_edit_rl, bottom_menu_stop_rl, bottom_menu_share_rl;

    /**
     * Attaches an empty argument bundle, so getArguments() returns a bundle rather than null.
     */
    public static LeftSixFragment newInstance() {
        Bundle args = new Bundle();

        LeftSixFragment fragment = new LeftSixFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the container only supplies layout parameters here.
        View view = inflater.inflate(R.layout.fragment_left_six, container, false);
        initView(view);
        return view;
    }

    /**
     * Every lookup runs before the visibility change, so the fields hold the children even though
     * their parents start hidden.
     */
    private void initView(View view) {
        radio_layout = view.findViewById(R.id.radio_layout);
        bottom_layout = view.findViewById(R.id.bottom_menu_layout);

        top_radiogroup = (SegmentedGroup) view.findViewById(R.id.top_radiogroup);
        top_radio_one = (RadioButton) view.findViewById(R.id.top_radio_one);
        top_radio_two = (RadioButton) view.findViewById(R.id.top_radio_two);
        top_radio_three = (RadioButton) view.findViewById(R.id.top_radio_three);
        bottom_menu_setting_rl = (RelativeLayout) view.findViewById(R.id.bottom_menu_setting_rl);
        bottom_menu_edit_rl = (RelativeLayout) view.findViewById(R.id.bottom_menu_edit_rl);
        bottom_menu_stop_rl = (RelativeLayout) view.findViewById(R.id.bottom_menu_stop_rl);
        bottom_menu_share_rl = (RelativeLayout) view.findViewById(R.id.bottom_menu_share_rl);

        // GONE rather than INVISIBLE, so both containers take no space and the rest of the layout
        // fills the screen.
        radio_layout.setVisibility(View.GONE);
        bottom_layout.setVisibility(View.GONE);
    }




    @Override
    public void onDetach() {
        super.onDetach();
    }

}
