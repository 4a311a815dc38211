/*
 * Exercises DiscoveryManagerActivity against the stub server under Robolectric: label tabs,
 * paging, pull to refresh, replies and deletes. Replies arrive asynchronously, so checks poll with
 * waitUntil, not straight after a click. The static helpers list, count, tip and row reach into
 * the ViewPager's current fragment and its PullToRefreshListView. pull and scrollToEnd produce
 * real touch and scroll input, so the list's own gesture handling triggers loads. openDiscovery
 * logs in and waits for the first page, and the other tests build on it.
 */
package com.dorridex.shopping.discovery;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.discovery.DiscoveryManagerActivity;
import com.dorridex.shopping.activity.ui.login.LoginActivity;
import com.dorridex.shopping.bean.discovery.TipsBean;
import com.dorridex.shopping.util.UserManager;
import com.dorridex.shopping.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discovery tabs and their lists: labels from the server, cursor paging, pull to refresh. */
public class DiscoveryListTest extends AppTestSupport {

    /** Job: the main screen's discovery tab opens one tab for all tips and one per label, ten at a time. */
    @Test
    public void discoveryTabShowsLabelTabsAndPagesByCursor() {
        loginAs("13800000001");
        MainFragmentActivity main = open(MainFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class));
        main.findViewById(R.id.tab2).performClick();
        DiscoveryManagerActivity a = open(DiscoveryManagerActivity.class, nextStarted());
        // The indicator's first child holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(0);
        waitUntil("tabs", () -> tabs.getChildCount() == 4);
        assertEquals("全部 美食 活动 闲置", titles(tabs));
        PullToRefreshListView all = list(a, 0);
        // The first page holds ten tips, newest first (T112).
        waitUntil("first page", () -> count(all) == 10);
        assertEquals("T112", tip(all, 0).getTipsId());
        // Loading more only triggers from the end of the list, so it is scrolled there before the
        // upward drag.
        scrollToEnd(all.getRefreshableView());
        pull(all, -400);
        // Two more tips give 12, the last being T101; a pull down afterwards reloads only the
        // first ten.
        waitUntil("next page", () -> count(all) == 12);
        assertEquals("T101", tip(all, 11).getTipsId());
        pull(all, 400);
        waitUntil("refreshed", () -> count(all) == 10);

        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        PullToRefreshListView food = list(a, 1);
        waitUntil("food tips", () -> count(food) == 6);
        for (int i = 0; i < 6; i++) {
            assertEquals("美食", tip(food, i).getTypeName());
        }
    }

    /** Logged in while the user info has not arrived yet: discovery still opens with its tabs. */
    @Test
    public void discoveryOpensBeforeUserInfoArrives() {
        // Only a token is stored, with no user object, which is the state right after login before
        // the user info returns.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setAccessToken(server.store.issueToken("U1001"));
        DiscoveryManagerActivity a = open(DiscoveryManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscoveryManagerActivity.class));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(0);
        waitUntil("tabs", () -> tabs.getChildCount() == 4);
    }

    /** Job: the home page's tips block, like the tab, asks for a login first when nobody is logged in. */
    @Test
    public void homeTipsBlockAsksForLoginFirst() {
        MainFragmentActivity main = open(MainFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class));
        main.findViewById(R.id.discovery_layout).performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The extra carries the id of the discovery tab, so the login screen receives the tab that
        // was asked for.
        assertEquals(R.id.tab2, login.getIntExtra("action", 0));
    }

    /** Job: reply to a tip through the bottom input panel; the list reloads with the reply. */
    @Test
    public void replyToTipReloadsListWithReply() {
        DiscoveryManagerActivity a = openDiscovery();
        PullToRefreshListView all = list(a, 0);
        row(all, "T111").findViewById(R.id.tips_reply_tv).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.input_layout).getVisibility());
        ((EditText) a.findViewById(R.id.content_et)).setText("算我一个");
        a.findViewById(R.id.send_btn).performClick();
        waitUntil("reply sent", () -> "评论发表成功".equals(lastToast()));
        assertEquals(View.GONE, a.findViewById(R.id.input_layout).getVisibility());
        // row builds a fresh view each call, so polling it reflects the reloaded data. A reply
        // reads as name, colon, content.
        waitUntil("list reloaded", () -> replies(row(all, "T111")).equals("小明：算我一个"));
    }

    /** Rules of the input panel: empty text and emoji refused, a server refusal keeps the list, back closes it first. */
    @Test
    public void replyPanelRefusesEmptyTextAndEmojiAndBackClosesIt() {
        DiscoveryManagerActivity a = openDiscovery();
        PullToRefreshListView all = list(a, 0);
        row(all, "T111").findViewById(R.id.tips_reply_tv).performClick();
        EditText input = a.findViewById(R.id.content_et);
        a.findViewById(R.id.send_btn).performClick();
        assertEquals("内容不能为空", lastToast());
        input.setText("ab");
        input.setSelection(1);
        // Inserting a surrogate pair at position 1 is refused: the text stays "ab" and a toast
        // explains why.
        input.getText().insert(1, "\uD83D\uDE00");
        assertEquals("ab", input.getText().toString());
        assertEquals("不支持输入表情符号", lastToast());

        // With T111 gone from the store, the server refuses the reply; the toast count is taken
        // first so that any new toast ends the wait.
        server.store.remove("tips", server.store.find("tips", "tipsId", "T111"));
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(R.id.send_btn).performClick();
        waitUntil("refusal", () -> ShadowToast.shownToastCount() > toasts);
        assertNotEquals("评论发表成功", lastToast());
        assertTrue(server.store.where("tipsEvaluates", "tipsId", "T111").isEmpty());
        assertEquals(10, count(all));

        // Back closes the input panel first and leaves the activity open.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, a.findViewById(R.id.input_layout).getVisibility());
        assertFalse(a.isFinishing());
    }

    /** Job: load more replies of a tip, answer someone's reply, delete my own reply. */
    @Test
    public void moreRepliesAnswerAReplyAndDeleteMine() {
        DiscoveryManagerActivity a = openDiscovery();
        PullToRefreshListView all = list(a, 0);
        row(all, "T112").findViewById(R.id.tips_more_tv).performClick();
        // Expanding shows all five replies and hides the more button.
        waitUntil("all replies", () -> evaluates(row(all, "T112")).getChildCount() == 5);
        assertEquals(View.GONE, row(all, "T112").findViewById(R.id.tips_more_tv).getVisibility());

        // In the stub data the fourth reply is E204; item 0 of the dialog that opens deletes it.
        evaluates(row(all, "T112")).getChildAt(3).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil("reply deleted", () -> evaluates(row(all, "T112")).getChildCount() == 4);
        assertEquals("操作成功", lastToast());
        assertNull(server.store.find("tipsEvaluates", "tipsEvaluateId", "E204"));

        evaluates(row(all, "T112")).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.input_layout).getVisibility());
        ((EditText) a.findViewById(R.id.content_et)).setText("同意");
        a.findViewById(R.id.send_btn).performClick();
        waitUntil("reply sent", () -> "评论发表成功".equals(lastToast()));
        JsonObject reply = server.store.find("tipsEvaluates", "content", "同意");
        // Answering the first reply records that reply's author, U1002, as replyUserId.
        assertEquals("U1002", Store.str(reply, "replyUserId"));
    }

    /** Job: delete my own tip; others' tips offer no delete. */
    @Test
    public void deleteOwnTipOnly() {
        DiscoveryManagerActivity a = openDiscovery();
        PullToRefreshListView all = list(a, 0);
        // T112 belongs to someone else, so its delete is hidden; T106 belongs to the logged-in
        // user.
        assertEquals(View.GONE, row(all, "T112").findViewById(R.id.tips_delete_tv).getVisibility());
        row(all, "T106").findViewById(R.id.tips_delete_tv).performClick();
        waitUntil("tip deleted", () -> count(all) == 9);
        assertEquals("操作成功", lastToast());
        assertNull(server.store.find("tips", "tipsId", "T106"));
    }

    static DiscoveryManagerActivity openDiscovery() {
        loginAs("13800000001");
        DiscoveryManagerActivity a = open(DiscoveryManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscoveryManagerActivity.class));
        // list returns null until the pager has an adapter and the fragment has a view, so the
        // wait checks for null before counting.
        waitUntil("tips", () -> list(a, 0) != null && count(list(a, 0)) == 10);
        return a;
    }

    /** The row the list shows for the tip. */
    static View row(PullToRefreshListView list, String tipsId) {
        ListView l = list.getRefreshableView();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (tip(list, i).getTipsId().equals(tipsId)) {
                // A null convertView makes the adapter build a new view each time rather than
                // return the one on screen.
                return l.getAdapter().getView(i, null, l);
            }
        }
        throw new AssertionError("no row for " + tipsId);
    }

    private static ViewGroup evaluates(View row) {
        return row.findViewById(R.id.tips_evaluate_layout);
    }

    private static String replies(View row) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < evaluates(row).getChildCount(); i++) {
            // Replies are joined with "|", for example "a|b" for two.
            out.append(i == 0 ? "" : "|").append(((TextView) evaluates(row).getChildAt(i)).getText());
        }
        return out.toString();
    }

    static PullToRefreshListView list(DiscoveryManagerActivity a, int tab) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Returns null while the tabs are not loaded yet or the tab does not exist.
        if (pager.getAdapter() == null || pager.getAdapter().getCount() <= tab) {
            return null;
        }
        pager.setCurrentItem(tab);
        // setCurrentItem plus idle lets the pager create the tab's fragment view. This relies on
        // getItem returning that shown fragment; a fresh fragment would have no view, and null
        // would be returned.
        idle();
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return page == null ? null : (PullToRefreshListView) page.findViewById(R.id.pulltorefreshlistview);
    }

    static int count(PullToRefreshListView list) {
        ListView l = list.getRefreshableView();
        // -1 means that no adapter is set yet, which keeps "not loaded" apart from an empty list
        // (0).
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    static TipsBean tip(PullToRefreshListView list, int position) {
        return (TipsBean) list.getRefreshableView().getAdapter().getItem(position);
    }

    static void scrollToEnd(ListView list) {
        waitUntil("list at its end", () -> {
            // Each poll scrolls half the list's height, until the last item is visible and its
            // bottom fits inside the list.
            list.scrollListBy(list.getHeight() / 2);
            idle();
            View last = list.getChildAt(list.getChildCount() - 1);
            return list.getLastVisiblePosition() == list.getCount() - 1 && last.getBottom() <= list.getHeight();
        });
    }

    /** Drags the list by dy pixels (positive pulls down) and lets go. */
    static void pull(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        // The drag starts near the top (y 20) to pull down and low (y 600) to pull up. For dy
        // -400, the moves go to 500, 400, 300 and 200, and the finger lifts at 200.
        int y = dy > 0 ? 20 : 600;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y + dy, 0));
        idle();
    }

    private static String titles(ViewGroup tabs) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Tab titles are joined with single spaces.
            out.append(i == 0 ? "" : " ").append(((TextView) tabs.getChildAt(i)).getText());
        }
        return out.toString();
    }
}
