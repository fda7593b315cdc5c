/*
 * One news item: its text, its likes and its comments, with a comment box.
 */
package com.pridevio.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.LoginActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.model.response.news.RsNewsCommentModel;
import com.pridevio.model.response.news.RsNewsContentModel;
import com.pridevio.request.ApiRequest;
import com.pridevio.request2.CommentLikeRequest;
import com.pridevio.request2.CommentListRequest;
import com.pridevio.request2.CommentPubRequest;
import com.pridevio.request2.NewsDetailRequest;
import com.pridevio.request2.NewsLikeRequest;
import com.pridevio.request2.NewsUnlikeRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extra "newsId" (int). The item comes from NewsDetailRequest and its comments, newest first,
 * from CommentListRequest. 赞 likes or unlikes the item (NewsLikeRequest / NewsUnlikeRequest); a
 * comment's 赞 likes it (CommentLikeRequest); 发送 posts the box's text (CommentPubRequest) and
 * reloads the comments. Liking and commenting need an account; a guest goes to the login screen.
 */
public class NewsContentActivity extends BaseActivity {

	public static final String EXTRA_NEWS_ID = "newsId";

	/**
	 * 0 when the extra is missing; every request below sends this value as "newsId".
	 */
	private int newsId;
	/**
	 * Null until message 202 arrives; the like button ignores clicks until then, and cases 208 and
	 * 210 rely on it being set by that time.
	 */
	private RsNewsContentModel news;
	/**
	 * Replaced wholesale on each 204, and a row's index here is the arg1 that comes back with 206.
	 */
	private final List<RsNewsCommentModel.Comment> comments = new ArrayList<RsNewsCommentModel.Comment>();
	/**
	 * createTime values are taken as milliseconds since the epoch, via new Date(long).
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private TextView titleView;
	private TextView infoView;
	private TextView bodyView;
	private TextView likeView;
	private TextView commentCountView;
	private LinearLayout commentContainer;
	private EditText commentInput;

	/**
	 * Created on the main thread, so the request classes' messages run here on that thread; each
	 * success code (202–212, even) carries its model or nothing in obj, and each odd code 203–213
	 * carries a String to toast.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 202:
				news = (RsNewsContentModel) msg.obj;
				showNews();
				break;
			case 204:
				// Clear before addAll so a reload replaces the rows rather than appending; a null
				// list leaves zero comments.
				comments.clear();
				RsNewsCommentModel model = (RsNewsCommentModel) msg.obj;
				if (model.list != null) {
					comments.addAll(model.list);
				}
				// The server's total is kept only once the item is loaded; before that
				// showComments falls back to the number of rows.
				if (news != null) {
					news.commentCount = model.total;
				}
				showComments();
				break;
			case 206:
				// arg1 is the row position given to CommentLikeRequest.like; the range check
				// covers a list that was reloaded or shrank meanwhile.
				if (msg.arg1 >= 0 && msg.arg1 < comments.size()) {
					comments.get(msg.arg1).likeCount++;
					showComments();
				}
				break;
			case 208:
				// The count is changed locally rather than by reloading the item.
				news.liked = true;
				news.likeCount++;
				showLikes();
				break;
			case 210:
				news.liked = false;
				// Math.max keeps the count from going below 0, e.g. 0 stays 0 rather than -1.
				news.likeCount = Math.max(0, news.likeCount - 1);
				showLikes();
				break;
			case 212:
				// The box is emptied before reloading so the posted text is not sent twice by
				// accident.
				commentInput.setText("");
				showToast("评论成功");
				loadComments();
				break;
			case 203:
			case 205:
			case 207:
			case 209:
			case 211:
			case 213:
				showToast((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_content);
		newsId = getIntent().getIntExtra(EXTRA_NEWS_ID, 0);
		initViews();
		Map<String, String> params = new HashMap<String, String>();
		params.put("newsId", String.valueOf(newsId));
		// The item and its comments are requested side by side, so 202 and 204 may arrive in
		// either order; hence the null checks in 204 and showComments.
		new NewsDetailRequest(this, handler).load(params);
		loadComments();
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText("资讯");
		titleView = (TextView) findViewById(R.id.news_title);
		infoView = (TextView) findViewById(R.id.news_info);
		bodyView = (TextView) findViewById(R.id.news_body);
		likeView = (TextView) findViewById(R.id.news_like);
		commentCountView = (TextView) findViewById(R.id.news_comment_count);
		commentContainer = (LinearLayout) findViewById(R.id.news_comments);
		commentInput = (EditText) findViewById(R.id.news_comment_input);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.news_comment_send).setOnClickListener(this);
		likeView.setOnClickListener(this);
	}

	private void loadComments() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("newsId", String.valueOf(newsId));
		new CommentListRequest(this, handler).load(params);
	}

	private void showNews() {
		titleView.setText(news.title);
		infoView.setText(news.author + "  " + dateFormat.format(new Date(news.createTime)));
		bodyView.setText(news.content);
		showLikes();
	}

	private void showLikes() {
		likeView.setText((news.liked ? "已赞 " : "赞 ") + news.likeCount);
		likeView.setSelected(news.liked);
	}

	private void showComments() {
		// For example, a total of 45 with 20 rows loaded shows "评论 45"; without the item it would
		// show "评论 20".
		commentCountView.setText("评论 " + (news != null ? news.commentCount : comments.size()));
		// Every row is rebuilt from comments on each call, so a single like change redraws the
		// whole list.
		commentContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < comments.size(); i++) {
			final RsNewsCommentModel.Comment comment = comments.get(i);
			// Final copies let the click listener keep this row's comment and position.
			final int position = i;
			View row = inflater.inflate(R.layout.item_news_comment, commentContainer, false);
			((TextView) row.findViewById(R.id.comment_user)).setText(comment.userName);
			((TextView) row.findViewById(R.id.comment_content)).setText(comment.content);
			((TextView) row.findViewById(R.id.comment_time)).setText(dateFormat.format(new Date(comment.createTime)));
			TextView like = (TextView) row.findViewById(R.id.comment_like);
			like.setText("赞 " + comment.likeCount);
			like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (askLogin()) {
						return;
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("commentId", String.valueOf(comment.id));
					// The position travels with the request so case 206 knows which row to bump.
					new CommentLikeRequest(NewsContentActivity.this, handler).like(params, position);
				}
			});
			commentContainer.addView(row);
		}
	}

	/** True (and the login screen opened) when nobody is logged in. */
	private boolean askLogin() {
		// A stored UserInfo means logged in; askLogin returns false and the caller goes on with
		// its request.
		if (ClientApplication.getInstance().getDataManager().getUserInfo(this) != null) {
			return false;
		}
		showToast("请先登录");
		startActivity(new Intent(this, LoginActivity.class));
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.news_like:
			// Whether news.liked is set decides which request is sent, so the same button likes
			// and unlikes.
			if (news == null || askLogin()) {
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("newsId", String.valueOf(newsId));
			if (news.liked) {
				new NewsUnlikeRequest(this, handler).unlike(params);
			} else {
				new NewsLikeRequest(this, handler).like(params);
			}
			break;
		case R.id.news_comment_send:
			// The empty check comes before the login check, so blank text only toasts and never
			// opens the login screen.
			String content = commentInput.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				showToast("请输入评论内容");
			} else if (!askLogin()) {
				Map<String, String> form = new HashMap<String, String>();
				form.put("newsId", String.valueOf(newsId));
				form.put("content", content);
				new CommentPubRequest(this, handler).publish(form);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void checkNetwork() {
	}

	@Override
	public void onResult(int status, ApiRequest request) {
	}
}
