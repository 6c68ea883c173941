/*
 * Shows a fixed screen built from the fragment_left_eight layout. onCreateView inflates it without
 * attaching it to the container, and initView then looks up the segmented radio bar, its three
 * buttons and the four bottom menu entries and keeps them in fields. The only changes made are
 * hiding the whole radio bar and the stop entry; no listeners are attached and no data flows in or
 * out. The lookups repeat on every view creation, so the fields always point at the latest
 * inflated view.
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

public class LeftEightFragment extends BaseSupportFragment {

    private RelativeLayout bottom_menu_setting_rl;
    private RelativeLayout bottom_menu_edit_rl;
    private RelativeLayout bottom_menu_stop_rl;
    private RelativeLayout bottom_menu_share_rl;
    private RadioButton top_radio_one;
    private RadioButton top_radio_two;
    private RadioButton top_radio_three;
    private SegmentedGroup top_radiogroup;
    private View bottom_layout;
    private View radio_layout;

    /**
     * Creates the fragment with an empty argument Bundle; no code here reads any arguments back.
     */
    public static LeftEightFragment newInstance() {
        Bundle args = new Bundle();
        LeftEightFragment fragment = new LeftEightFragment();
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


        // Passing false leaves attaching the view to the fragment manager, which adds the returned
        // root to the container itself.
        View mRootView = inflater.inflate(R.layout.fragment_left_eight, container, false);

        initView(mRootView);

        return mRootView;
    }

    /**
     * Each findViewById result is stored as is, so a layout lacking one of these ids leaves that
     * field null, and the setVisibility calls below would then throw.
     */
    private void initView(View mRootView) {
        radio_layout = mRootView.findViewById(R.id.radio_layout);
        bottom_layout = mRootView.findViewById(R.id.bottom_menu_layout);

        top_radiogroup = (SegmentedGroup) mRootView.findViewById(R.id.top_radiogroup);
        top_radio_one = (RadioButton) mRootView.findViewById(R.id.top_radio_one);
        top_radio_two = (RadioButton) mRootView.findViewById(R.id.top_radio_two);
        top_radio_three = (RadioButton) mRootView.findViewById(R.id.top_radio_three);


        bottom_menu_setting_rl = (RelativeLayout) mRootView.findViewById(R.id.bottom_menu_setting_rl);
        bottom_menu_edit_rl = (RelativeLayout) mRootView.findViewById(R.id.bottom_menu_edit_rl);
        bottom_menu_stop_rl = (RelativeLayout) mRootView.findViewById(R.id.bottom_menu_stop_rl);
        bottom_menu_share_rl = (RelativeLayout) mRootView.findViewById(R.id.bottom_menu_share_rl);

        // GONE, unlike INVISIBLE, removes the radio bar and the stop entry from layout so they
        // take no space.
        radio_layout.setVisibility(View.GONE);
        bottom_menu_stop_rl.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
