/*
 * Shows the user's list of secrets and a link to create a new one. checkNetwork sends a
 * SecretListRequest and asks SubjectManager to refresh. When onResult receives code 111, it stores
 * the returned list in secrets and posts MSG_UPDATE_SECRETS, and handler then builds a new
 * SecretAdapter over that list on the main thread. Tapping a row opens the detail screen only for
 * readable secrets.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridevio.adapter.SecretAdapter;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.SecretListRequest;
import com.pridevio.common.SecretInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;

import java.util.ArrayList;
import java.util.List;

public class SecretActivity extends BaseActivity {
	private TextView titleView;
	private TextView backButton;
	private RelativeLayout createContainer;
	private ListView secretList;
	private UserInfo user;
	// 小秘密列表
	private List<SecretInfo> secrets = new ArrayList<SecretInfo>();
	private SecretAdapter secretAdapter;
	private LinearLayout listLayout;
	
	/**
	 * The only message code handler acts on; any other code is ignored.
	 */
	private static final int MSG_UPDATE_SECRETS = 1;
	
	 private Handler handler =new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_UPDATE_SECRETS:
				    // A new adapter is built each time because onResult replaces secrets with a
				    // fresh list. The adapter from initViews still holds the original empty list.
				    secretAdapter = new SecretAdapter(SecretActivity.this, secrets);
					secretList.setAdapter(secretAdapter);
					Log.d("SecretActivity", "111onUpdate----------------size:" + secrets.size());
					secretAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secret_activity);
		initViews();
		checkNetwork();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {

		case R.id.btn_back:
			finish();
			break;

		case R.id.create_secret_container:
			startActivity(new Intent(SecretActivity.this, CreateSecretActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void onResult(int action, ApiRequest request) {
		switch (action) {
		//获取小秘密列表成功
		case 111:
			// Only a SecretListRequest reply updates the list; any other action code or request
			// type is ignored and no update is posted.
			if (request instanceof SecretListRequest) {
				secrets = ((SecretListRequest)request).getSecrets();
				Log.d("SecretActivity", "onUpdate----------------size:" + secrets.size());
				handler.sendEmptyMessage(MSG_UPDATE_SECRETS);
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(R.string.secret_title);
		titleView.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		createContainer = (RelativeLayout) findViewById(R.id.create_secret_container);
		createContainer.setOnClickListener(this);
		secretList = (ListView) findViewById(R.id.all_secret_list);
		// Starts with the empty secrets list, so the ListView has an adapter before the request
		// returns.
		secretAdapter = new SecretAdapter(this, secrets);
		secretList.setAdapter(secretAdapter);
		secretAdapter.notifyDataSetChanged();

		// 点击可读的小秘密条目
		secretList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The row's SecretInfo is taken from the view's tag, not from secrets by
						// position, so this relies on SecretAdapter setting that tag. Tapping a
						// row that is not readable does nothing.
						SecretInfo secretInfo = (SecretInfo) view.getTag();
						if (secretInfo.readable) {
							// 打开小秘密查看详情
							Intent intent = new Intent(SecretActivity.this, SecretDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("secret_info", secretInfo);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
	}

	@Override
	public void checkNetwork() {
		user = ClientApplication.getInstance().getDataManager().getUserInfo(this);
		// user is read just before the request and passed to it whole; the list arrives later
		// through onResult.
		dispatchRequest(new SecretListRequest(user), this);
		
		// Called right after the request is dispatched; its result is not used by this screen.
		SubjectManager.getInstance().refresh();
	}
}
