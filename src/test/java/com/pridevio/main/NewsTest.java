/*
 * Drives the news screens under Robolectric against the test backend. Each screen is built or
 * reached by a tap, and idleUntil polls until the backend's data shows up in the view texts. Each
 * started intent is taken in turn with nextStarted and checked by its target class and extras. The
 * counts expected below (5 items, 赞 10, 评论 3, 赞 7) depend on the data that backend serves.
 */
package com.pridevio.main;

import static com.pridevio.TestSupport.idleUntil;
import static com.pridevio.TestSupport.nextStarted;
import static com.pridevio.main.MainTestSupport.startMain;
import static com.pridevio.main.MainTestSupport.tapTab;
import static com.pridevio.TestSupport.target;
import static com.pridevio.main.MainTestSupport.texts;
import static com.pridevio.main.MainTestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pridevio.TestSupport;
import com.pridevio.activity.HallActivity;
import com.pridevio.activity.news.NewsContentActivity;
import com.pridevio.activity.news.NewsListActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * News: the news tab's list, one item with its likes and comments; the hall's banner and its two
 * news lists; a guest is sent to log in before liking.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Starts the backend before every test, so each test talks to it from the start.
	 */
	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	@Test
	public void newsTabOpensAnItemToLikeAndComment() {
		// Logs in first, so the like and comment below are sent as this pupil;
		// guestMustLogInToLike covers the guest case.
		TestSupport.loginPupil("xiaoming");
		MainActivity main = startMain();
		// Tab index 1 is the news tab; the list fills asynchronously, so its count is polled until
		// all five items are there.
		tapTab(main, 1);
		final ListView list = (ListView) main.findViewById(R.id.news_list);
		assertTrue(idleUntil(() -> list.getCount() == 5));
		texts(list);
		// The item is found by its title rather than a fixed index, so list order does not matter;
		// its position then drives an ordinary item click.
		int position = list.getPositionForView(viewWithText(list, "错题本的三种用法"));
		list.performItemClick(list.getChildAt(position), position, position);
		Intent opened = nextStarted(main);
		assertEquals(NewsContentActivity.class.getName(), target(opened));

		// Builds the content screen from the very intent the list started, so it shows the clicked
		// item.
		final NewsContentActivity news = Robolectric.buildActivity(NewsContentActivity.class, opened).setup().get();
		final View page = news.getWindow().getDecorView();
		// Waits until both a comment and the like label 赞 10 are on the page before checking the
		// body text.
		assertTrue(idleUntil(() -> texts(page).contains("每周复习这一条很有用！") && texts(page).contains("赞 10")));
		assertTrue(texts(page).contains("第一，错题当天整理；第二，每周复习一次；第三，考试前把同类题再做一遍。"));

		// A like toggles: the first click turns 赞 10 into 已赞 11, and the second click turns it
		// back to 赞 10.
		news.findViewById(R.id.news_like).performClick();
		assertTrue(idleUntil(() -> texts(page).contains("已赞 11")));
		news.findViewById(R.id.news_like).performClick();
		assertTrue(idleUntil(() -> texts(page).contains("赞 10")));

		((EditText) news.findViewById(R.id.news_comment_input)).setText("我也要整理错题");
		// Sending the typed text adds it to the page and raises the count label to 评论 3.
		news.findViewById(R.id.news_comment_send).performClick();
		assertTrue(idleUntil(() -> texts(page).contains("我也要整理错题") && texts(page).contains("评论 3")));

		// Each comment has its own like label, so the label is looked up within that comment's row
		// (the parent of its text) and not across the whole page.
		viewWithText((View) viewWithText(page, "我也在用错题本。").getParent(), "赞 0").performClick();
		assertTrue(idleUntil(() -> viewWithText((View) viewWithText(page, "我也在用错题本。").getParent(), "赞 1") != null));
	}

	@Test
	public void hallBannerOpensItsNewsAndTheTwoListsShowTheirKind() {
		// The banner pager stays hidden until its data loads, so the test waits for it to become
		// visible.
		final HallActivity hall = Robolectric.buildActivity(HallActivity.class).setup().get();
		final ViewPager pager = (ViewPager) hall.findViewById(R.id.banner_pager);
		assertTrue(idleUntil(() -> pager.getVisibility() == View.VISIBLE));
		// The page on screen is the child whose left edge equals the pager's scroll offset; with
		// scrollX 0 that is the child at left 0. Only that child is clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
		Intent banner = nextStarted(hall);
		assertEquals(NewsContentActivity.class.getName(), target(banner));
		// The banner must lead to news id 1; 0 is the default, so a missing extra fails the check.
		assertEquals(1, banner.getIntExtra(NewsContentActivity.EXTRA_NEWS_ID, 0));

		// The tile is found by its label; the started intent then builds a NewsListActivity to
		// check what that list holds.
		viewWithText(hall.getWindow().getDecorView(), "兴趣部落").performClick();
		Intent interest = nextStarted(hall);
		assertEquals(NewsListActivity.class.getName(), target(interest));
		final NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class, interest).setup().get();
		final View page = list.getWindow().getDecorView();
		assertTrue(idleUntil(() -> texts(page).contains("用乐高学几何") && texts(page).contains("天文社的观星夜")));
		List<String> texts = texts(page);
		assertTrue(texts.contains("兴趣部落"));
		// 错题本的三种用法 belongs to another list, so its absence shows this list is filtered by kind.
		assertFalse(texts.contains("错题本的三种用法"));

		viewWithText(hall.getWindow().getDecorView(), "学神攻略").performClick();
		Intent tips = nextStarted(hall);
		// Only the extras are checked for this tile: its title, and type 2 with 0 as the default.
		assertEquals("学神攻略", tips.getStringExtra("title"));
		assertEquals(2, tips.getIntExtra("type", 0));
	}

	@Test
	public void guestMustLogInToLike() {
		// No login here, so news id 3 opens for a guest.
		Intent intent = new Intent().putExtra(NewsContentActivity.EXTRA_NEWS_ID, 3);
		final NewsContentActivity news = Robolectric.buildActivity(NewsContentActivity.class, intent).setup().get();
		final View page = news.getWindow().getDecorView();
		assertTrue(idleUntil(() -> texts(page).contains("英语单词怎么记得牢")));

		// Sending with an empty input stops at a toast.
		news.findViewById(R.id.news_comment_send).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// A guest's like starts the login screen instead, and the count stays at 赞 7.
		news.findViewById(R.id.news_like).performClick();
		assertEquals("com.pridevio.activity.LoginActivity", target(nextStarted(news)));
		assertTrue(texts(page).contains("赞 7"));
	}
}
