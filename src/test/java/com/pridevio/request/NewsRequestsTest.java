package com.pridevio.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.model.response.BannerResponse;
import com.pridevio.model.response.news.RsNewsCommentModel;
import com.pridevio.model.response.news.RsNewsContentModel;
import com.pridevio.model.response.news.RsNewsListModel;
import com.pridevio.request2.CommentListRequest;
import com.pridevio.request2.CommentPubRequest;
import com.pridevio.request2.NewsDetailRequest;
import com.pridevio.request2.NewsLikeRequest;
import com.pridevio.request2.NewsListRequest;
import com.pridevio.request2.NewsUnlikeRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Handler-style requests: the news feed, likes, comments and the hall's banners. */
@RunWith(RobolectricTestRunner.class)
public class NewsRequestsTest {

	private ClientApplication app;
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() {
		TestSupport.startBackend();
		app = ClientApplication.getInstance();
		TestSupport.loginPupil("duzhe");
	}

	private static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private int read;

	/** Waits for the next message not read yet and returns it. */
	private Message next() {
		TestSupport.idleUntil(messages, read + 1);
		assertTrue("a message arrived", messages.size() > read);
		return messages.get(read++);
	}

	@Test
	public void newsAreListedByTypeAndPage() {
		new NewsListRequest(app, handler).load(params("type", "2", "pageNum", "1", "pageSize", "2"));
		Message first = next();
		assertEquals(200, first.what);
		RsNewsListModel page = (RsNewsListModel) first.obj;
		assertEquals(2, page.getList().size());
		assertEquals(3, page.total);
		assertEquals("错题本的三种用法", page.getList().get(0).title);

		new NewsListRequest(app, handler).load(params("type", "2", "pageNum", "2", "pageSize", "2"));
		assertEquals(1, ((RsNewsListModel) next().obj).getList().size());
	}

	@Test
	public void aNewsItemIsLikedOnceAndUnlikedOnce() {
		Map<String, String> item = params("newsId", "2");
		new NewsLikeRequest(app, handler).like(item);
		assertEquals(208, next().what);
		new NewsLikeRequest(app, handler).like(item);
		Message twice = next();
		assertEquals(209, twice.what);
		assertEquals("已经赞过了", twice.obj);

		new NewsDetailRequest(app, handler).load(item);
		Message detail = next();
		assertEquals(202, detail.what);
		RsNewsContentModel content = (RsNewsContentModel) detail.obj;
		assertTrue(content.liked);
		assertEquals(11, content.likeCount);
		assertFalse(content.content.isEmpty());

		new NewsUnlikeRequest(app, handler).unlike(item);
		assertEquals(210, next().what);
		new NewsUnlikeRequest(app, handler).unlike(item);
		assertEquals(211, next().what);
	}

	@Test
	public void aPublishedCommentIsListedFirst() {
		new CommentPubRequest(app, handler).publish(params("newsId", "2", "content", "  "));
		assertEquals(213, next().what);
		new CommentPubRequest(app, handler).publish(params("newsId", "2", "content", "我每周日复习错题"));
		assertEquals(212, next().what);

		new CommentListRequest(app, handler).load(params("newsId", "2"));
		Message list = next();
		assertEquals(204, list.what);
		RsNewsCommentModel comments = (RsNewsCommentModel) list.obj;
		assertEquals(3, comments.total);
		assertEquals("我每周日复习错题", comments.list.get(0).content);
	}

	@Test
	public void hallBannersArriveBetweenTheProgressMessages() {
		new BannerRequest(app, handler).send();
		assertEquals(50, next().what);
		assertEquals(51, next().what);
		Message banners = next();
		assertEquals(100, banners.what);
		List<BannerResponse.Banner> list = ((BannerResponse) banners.obj).getBanners();
		assertEquals(2, list.size());
		assertEquals("兴趣部落开张啦", list.get(0).getTitle());
	}
}
