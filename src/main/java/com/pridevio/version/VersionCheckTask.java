/*
 * Checks the server for a newer version of the app and offers its download.
 */
package com.pridevio.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks versionUpdateServlet for the newest version of the app's channel. When it is newer than
 * the installed one a dialog offers the download (its page opens in the browser). A check the
 * user asked for (auto false) also says when the app is up to date or the check failed; an
 * automatic one stays quiet then.
 */
public class VersionCheckTask extends AsyncTask<Void, Void, JSONObject> {

	private Context context;
	private boolean auto;
	private int installedCode;

	public VersionCheckTask(Context context, boolean auto) {
		this.context = context;
		this.auto = auto;
	}

	@Override
	protected JSONObject doInBackground(Void... voids) {
		try {
			try {
				installedCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				installedCode = 0;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("versionCode", String.valueOf(installedCode));
			map.put("channelId", CommonUtils.getChannelId(context));
			String result = NetworkUtils.get(new ApiRequest(ServerConfig.versionUpdateUrl), map);
			if (TextUtils.isEmpty(result)) {
				return null;
			}
			JSONObject json = new JSONObject(result);
			return json.optInt("flag", 1) == 0 ? json : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject version) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (version == null) {
			if (!auto) {
				Toast.makeText(context, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (version.optInt("versionCode") <= installedCode) {
			if (!auto) {
				Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		final String url = TextUtils.isEmpty(version.optString("downloadUrl")) ? ServerConfig.appDownloadUrl
				: version.optString("downloadUrl");
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + version.optString("versionName"))
				.setMessage(version.optString("description"))
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
