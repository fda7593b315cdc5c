/*
 * Shows a help screen with a title, a back button and a list of two fixed help topics; tapping a
 * topic opens HelpListDetailActivity with the tapped position. onCreate finds the views and
 * installs the adapter, then checkNetwork fills helpItems with the topic strings and notifies the
 * adapter, so the adapter must exist before that call.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class HelpListActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private TextView titleView;
    private TextView backButton;
    private ListView helpListView;

    private HelpListAdapter adapter;
    /**
     * Replaced as a whole by checkNetwork rather than filled in place; the adapter reads this
     * field on every call, so it sees the new list after notifyDataSetChanged.
     */
    private List<String> helpItems;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_list);
        initViews();
        checkNetwork();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_back :
                finish();
                // Closing by the back button uses the same slide-to-right exit animation as
                // onBackPressed.
                overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
                break;
        }
    }

    @Override
    public void initViews()
    {
        titleView = (TextView)findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("帮助");
        backButton = (TextView)findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        helpListView = (ListView)findViewById(R.id.help_listview);
        adapter = new HelpListAdapter();
        helpListView.setAdapter(adapter);
        helpListView.setOnItemClickListener(this);
    }

    @Override
    public void checkNetwork()
    {
        // Order matters: HelpListDetailActivity picks its layout from the position, 0 for the
        // first entry and 1 for the second.
        List<String> data = new ArrayList<String>();
        data.add("学情分析功能介绍");
        data.add("如何使用专注模式");
        helpItems = data;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResult(int event, ApiRequest param)
    {

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l)
    {
        Intent intent = new Intent(this, HelpListDetailActivity.class);
        // The list row position is the only extra; the detail screen reads it with a default of 0.
        intent.putExtra(HelpListDetailActivity.EXTRA_POSITION, i);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
    }

    private class HelpListAdapter extends BaseAdapter
    {
        public HelpListAdapter()
        {

        }
        @Override
        public int getCount()
        {
            // Zero while helpItems is null, which keeps the list empty between setAdapter and
            // checkNetwork.
            return helpItems == null ? 0 : helpItems.size();
        }

        @Override
        public Object getItem(int i)
        {
            return helpItems.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup)
        {
            // Reuses a recycled row when one is passed in, inflating item_help_list only for new
            // rows.
            if (view == null)
            {
                view = getLayoutInflater().inflate(R.layout.item_help_list, null, false);
            }

            TextView textView = (TextView)view.findViewById(R.id.item_help_list_content);
            textView.setText(helpItems.get(position));

            return view;
        }
    }
}
