package com.pridevio.data;

import android.content.Context;
import android.os.Handler;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectManager;
import com.pridevio.request.GradeListRequest;
import com.pridevio.request.ThreadPoolManager;

import java.io.File;

/**
 * Prepares local data while the start screen shows, on a thread of its own: makes the picture
 * directories, opens the database, reads the session and asks the server for the grade list
 * when none is stored. When done it sends message 1 to the given handler.
 */
public class StartupLoader {

	/** Sent to the handler when loading is done. */
	private static final int MSG_LOADED = 1;

	private final Context context;
	private final Handler handler;

	public StartupLoader(Context context, Handler handler) {
		this.context = context.getApplicationContext();
		this.handler = handler;
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				new File(Event.ROOT_DIR).mkdirs();
				new File(Event.TEMP_DIR).mkdirs();
				new File(Event.TOPIC_INFO_CACHE_DIR).mkdirs();

				SubjectManager.initialize();
				DataManager dataManager = ClientApplication.getInstance().getDataManager();
				if (dataManager.getGradeList(context).isEmpty()) {
					ThreadPoolManager.getInstance().execute(new GradeListRequest(context));
				}
				handler.sendEmptyMessage(MSG_LOADED);
			}
		}, "StartupLoader").start();
	}
}
