/*
 * Lists the users returned by a ScanInfoRequest sent from initViews and shows their count in the
 * title bar. onResult passes either the list or a failure code to messageHandler. On success the
 * handler swaps the scanList field, updates the count and notifies ScanAdapter, whose methods all
 * read that field. Each row shows one ScanInfo's user name.
 */
package com.pridevio.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.ScanInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.ScanInfoRequest;

import java.util.ArrayList;
import java.util.List;

public class QRScanActivity extends BaseActivity {

	
	private TextView backButton;
	private TextView titleView;
	private TextView countView;
	private ListView listView;
	/**
	 * Starts empty so the adapter reports zero rows until a result arrives; the handler then
	 * replaces it with a new list rather than filling this one.
	 */
	private List<ScanInfo> scanList = new ArrayList<ScanInfo>();
	private ScanAdapter scanAdapter;
	
	/**
	 * Stores the list from onResult and updates the count and the list on the thread that
	 * constructed the activity.
	 */
	private Handler messageHandler = new Handler() {  
	    public void handleMessage(Message msg) {  
	    	switch (msg.what) {
			case 174:
				// msg.obj carries the list from getScanInfos, and size() on the next line needs it
				// to be non-null.
				scanList = (List<ScanInfo>) msg.obj;
				countView.setText("人数:"+scanList.size());
				scanAdapter.notifyDataSetChanged();
				break;
			case 175:
				// Failure leaves the current list and count unchanged.
				Toast.makeText(QRScanActivity.this, "获取失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
				
				break;
			default:
				break;
			}
	    }  
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_scan_activity);
		initViews();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onResult(int requestType, ApiRequest request) {
		switch (requestType) {
		case 174:
			// The handler replaces the list reference instead of filling the old list. The adapter reads
			// the scanList field on every call, so it sees the new list after
			// notifyDataSetChanged.
			messageHandler.obtainMessage(174, ((ScanInfoRequest) request).getScanInfos()).sendToTarget();
			break;
		case 175:
			messageHandler.sendEmptyMessage(175);
			break;
		default:
			break;
		}

	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("已领取奖品用户");

		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		// The title bar's common button is reused as the count label.
		countView = (TextView) findViewById(R.id.btn_common);
		countView.setVisibility(View.VISIBLE);
		countView.setText("人数:0");
		
		listView = (ListView) findViewById(R.id.scan_list);
		scanAdapter = new ScanAdapter(this);
		listView.setAdapter(scanAdapter);
		// The request is sent once, when the views are built; null and 3 are passed to
		// ScanInfoRequest as they stand.
		dispatchRequest(new ScanInfoRequest(this, null, 3), this);
	}

	@Override
	public void checkNetwork() {

	}

	class ScanAdapter extends BaseAdapter {

		private String[] cachedNames;
		private LayoutInflater inflater;
		private Context context;

		public ScanAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// Reads the field on every call, so the count follows whichever list the handler last
			// stored.
			return scanList.size();
		}

		@Override
		public Object getItem(int position) {
			return scanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is passed in.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.qr_scan_item, null);
			}
			ScanInfo scanInfo = scanList.get(position);
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
			}
			// The name view is looked up on every call, so a recycled row always shows the current
			// item's name.
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_scan);
			viewHolder.nameView.setText(scanInfo.getUserName());
			return convertView;
		}

	}

	public class ViewHolder {
		TextView nameView;

	}

}
