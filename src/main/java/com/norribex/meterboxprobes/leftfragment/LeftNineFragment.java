/*
 * Builds the ninth left-hand panel. newInstance creates the fragment with an empty argument
 * bundle. onCreateView inflates its layout and hands the view to initView, which looks up a
 * segmented group of three radio buttons and four bottom menu rows. Of these, only the second
 * radio button and the stop row are changed: both are hidden. No listeners are attached here.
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

/**
 * 左界面 第9个部分
 */

public class LeftNineFragment extends BaseSupportFragment {

    private SegmentedGroup top_radiogroup;
    private RadioButton top_radio_one,top_radio_two,top_radio_three;
    private RelativeLayout bottom_menu_setting_rl,bottom_menu_edit_rl,bottom_menu_stop_rl,bottom_menu_share_rl;

    /**得到leftNine实例*/
    public static LeftNineFragment newInstance() {
        // An empty bundle is still set, so getArguments() returns a bundle rather than null.
        Bundle args = new Bundle();
        LeftNineFragment fragment = new LeftNineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only delegates to the superclass; there is no extra setup on attach.
     */
    @Override
    public void onAttach(Context context) {//activity 传入
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_left_nine,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        top_radiogroup = (SegmentedGroup)view.findViewById(R.id.top_radiogroup);
        top_radio_one = (RadioButton)view.findViewById(R.id.top_radio_one);
        top_radio_two = (RadioButton)view.findViewById(R.id.top_radio_two);
        top_radio_three = (RadioButton)view.findViewById(R.id.top_radio_three);
        bottom_menu_setting_rl = (RelativeLayout) view.findViewById(R.id.bottom_menu_setting_rl);
        bottom_menu_edit_rl = (RelativeLayout) view.findViewById(R.id.bottom_menu_edit_rl);
        bottom_menu_stop_rl = (RelativeLayout) view.findViewById(R.id.bottom_menu_stop_rl);
        bottom_menu_share_rl = (RelativeLayout) view.findViewById(R.id.bottom_menu_share_rl);

        // GONE, unlike INVISIBLE, also removes these views from layout, so the remaining buttons
        // and rows close up the gap.
        top_radio_two.setVisibility(View.GONE);
        bottom_menu_stop_rl.setVisibility(View.GONE);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
