/*
 * Builds a screen whose layout holds a segmented three-option radio group and a four-item bottom
 * menu. initView hides both the radio row and the menu and attaches no listeners, so these views
 * are only bound.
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

public class LeftSevenFragment extends BaseSupportFragment {
    private SegmentedGroup top_radiogroup;
    private RadioButton top_radio_one,top_radio_two,top_radio_three;
    private RelativeLayout bottom_menu_setting_rl,bottom_menu_edit_rl,bottom_menu_stop_rl,bottom_menu_share_rl;
    private View radio_layout,bottom_layout;

    /**
     * The argument bundle attached here is empty.
     */
    public static LeftSevenFragment newInstance() {
        Bundle args = new Bundle();
        LeftSevenFragment fragment = new LeftSevenFragment();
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
        View view = inflater.inflate(R.layout.fragment_left_seven, container,false);
        initView(view);
        return view;
    }
    /**
     * Looks up every view once per inflated layout. Both containers are set to GONE, which hides
     * their children and takes no layout space.
     */
    private void initView(View view){
        radio_layout=view.findViewById(R.id.radio_layout);
        bottom_layout=view.findViewById(R.id.bottom_menu_layout);
        top_radiogroup=view.findViewById(R.id.top_radiogroup);
        top_radio_one=view.findViewById(R.id.top_radio_one);
        top_radio_two=view.findViewById(R.id.top_radio_two);
        top_radio_three=view.findViewById(R.id.top_radio_three);
        bottom_menu_setting_rl=view.findViewById(R.id.bottom_menu_setting_rl);
        bottom_menu_edit_rl=view.findViewById(R.id.bottom_menu_edit_rl);
        bottom_menu_stop_rl=view.findViewById(R.id.bottom_menu_stop_rl);
        bottom_menu_share_rl=view.findViewById(R.id.bottom_menu_share_rl);
        radio_layout.setVisibility(View.GONE);
        bottom_layout.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
