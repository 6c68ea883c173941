/*
 * Language picker: a RecyclerView lists the entries of the languageArray resource. Tapping row n
 * stores locals[n] through Store and posts the string event "EVENT_REFRESH_LANGUAGE" on the
 * default EventBus. The stored code is read back with Store.getLanguageLocal, which
 * PdfViewActivity uses to choose its help file. The toolbar's left title goes back.
 */
package com.norribex.meterboxprobes.rightfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.norribex.meterboxprobes.R;
import com.norribex.meterboxprobes.adapter.LanguageAdapter;
import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.listener.OnItemClickListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 切换语言
 */
public class LanguageActivity extends BaseActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private TextView toolbartitle;
    private TextView toolbarLeftTitle;

    private RecyclerView mRecy;
    private LanguageAdapter mAdapter;

    private String [] languages;
    /**
     * Indexed by list position, so the row order in languageArray must match this order: row 0
     * stores "en" and row 1 stores "zh_rCN".
     */
    final String[] locals = {"en", "zh_rCN"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.language_layout);

        initView();
    }

    private void initView() {
        //toolbar
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbartitle=(TextView)findViewById(R.id.toolbar_title);
        toolbarLeftTitle=(TextView)findViewById(R.id.toolbar_left_title);
        toolbarLeftTitle.setOnClickListener(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        //语言列表
        languages = getResources().getStringArray(R.array.languageArray);
        // Copies the resource array into the ArrayList that the adapter constructor takes.
        ArrayList<String> languageList = new ArrayList<>();
        for (String string : languages) {
            languageList.add(string);
        }

        mRecy=  (RecyclerView) findViewById(R.id.language_recy);
        mAdapter = new LanguageAdapter(this, languageList);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        mRecy.setLayoutManager(layoutManager);
        mRecy.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View content) {
                // The locale is saved before the event is posted, and Store uses commit, which
                // writes synchronously, so code that reacts to the event already reads the new
                // value.
                Store.setLanguageLocal(LanguageActivity.this, locals[position]);
                EventBus.getDefault().post("EVENT_REFRESH_LANGUAGE");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_left_title:
                onBackPressed();
            break;
        }
    }
}
