/*
 * Exercises CommentActivity as an article page opens it, against StubServer, and reads results
 * from CommentsFragmentNew's loaded data, toasts, alert dialogs and the server's stored comments.
 * The helpers at the end set the path the tests share. comments taps the article's comment button
 * and builds the activity from the started intent, and list finds the list fragment. publish opens
 * the reply dialog fragment tagged "NewsFragment" and sends text, while pick drives the image
 * selector and hands its result back to the screen. Tests that post call ArticleTest's signIn
 * first, because a guest's send leads to the login screen instead.
 */
package com.tallario._fragment;

import static com.tallario._activity.ArticleTest.article;
import static com.tallario._activity.ArticleTest.next;
import static com.tallario._activity.ArticleTest.signIn;
import static com.tallario._activity.ArticleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.tallario.R;
import com.tallario._activity.CommentActivity;
import com.tallario._activity.ImagesSelectorActivity;
import com.tallario._activity.LoginActivity;
import com.tallario._activity.NewsActivityNew;
import com.tallario._bean.CommentsBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The comment screen as the article's comment button opens it: the list and its pages, praise, posting, and the count on the article. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Before
    public void server() throws Exception {
        // Every test loads or posts through the server, so it is started before each one.
        StubServer.start();
    }

    @Test
    public void commentButtonOpensTheNewestCommentsPageByPage() throws Exception {
        CommentActivity screen = comments(article("1001"));
        CommentsFragmentNew list = list(screen);
        // Comments load asynchronously, and the first page holds 10 entries with the newest first.
        waitFor(() -> list.getDataCount() > 0);
        List<String> first = texts(list);
        assertEquals(10, first.size());
        assertEquals("新线开通太方便了，周末就去坐一趟。", first.get(0));
        // Scrolling far past the end makes the list fetch its next page. Article 1001's comments
        // bring the count from 10 to 12, so the second page adds 2.
        list.recyclerView.scrollBy(0, 100000);
        waitFor(() -> list.getDataCount() > 10);
        assertEquals(12, list.getDataCount());
        assertEquals("刚坐完，车厢很新很干净。", texts(list).get(11));
    }

    @Test
    public void praiseCountsOncePerReader() throws Exception {
        CommentActivity screen = comments(article("1001"));
        CommentsFragmentNew list = list(screen);
        // This waits until the first row is bound and has its praise button, because a click
        // before binding would find no view.
        waitFor(() -> list.recyclerView.getChildCount() > 0 && list.recyclerView.getChildAt(0).findViewById(R.id.ll_item_reply_ding) != null);
        CommentsBean.DataEntity top = (CommentsBean.DataEntity) list.getItem2(0);
        // praise_num is a string and is parsed to compare counts: a value of 5 before the tap is
        // expected as "6" after the refresh.
        int before = Integer.parseInt(top.praise_num);
        View ding = list.recyclerView.getChildAt(0).findViewById(R.id.ll_item_reply_ding);
        ding.performClick();
        // The tap counts as handled once the comment's id appears in AppConstants.followedIds.
        waitFor(() -> com.tallario.common.AppConstants.followedIds.contains(top.id));
        assertTrue(com.tallario.common.AppConstants.followedIds.contains(top.id));
        list.onRefresh();
        // After the refresh the first item must differ from top, so the count is read from the
        // reloaded bean and not the stale one.
        waitFor(() -> list.getDataCount() > 0 && !list.getItem2(0).equals(top));
        assertEquals(String.valueOf(before + 1), ((CommentsBean.DataEntity) list.getItem2(0)).praise_num);
    }

    @Test
    public void guestsCommentSendsThemToLogin() throws Exception {
        CommentActivity screen = comments(article("1001"));
        // The screen is opened without signIn, so the send goes to the login screen and not to the
        // server.
        publish(screen, "写得好");
        Intent login = next(screen);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries NewsActivityNew.REQUEST_ACTIVITY_LOGIN_COMMENT under
        // "newspager_type".
        assertEquals(NewsActivityNew.REQUEST_ACTIVITY_LOGIN_COMMENT, login.getIntExtra("newspager_type", 0));
    }

    @Test
    public void postedCommentAppearsInTheListAndRaisesTheArticlesCount() throws Exception {
        signIn();
        NewsActivityNew page = article("1002");
        // Article 1002 starts without comments, so its count view is hidden.
        assertEquals(View.GONE, page.tvCommentNum.getVisibility());
        CommentActivity screen = comments(page);
        CommentsFragmentNew list = list(screen);
        publish(screen, "外贸数据超出预期");
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The article page's count changes straight after the post, before any reload: it goes
        // from hidden to "1" and turns visible.
        assertEquals("1", page.tvCommentNum.getText().toString());
        assertEquals(View.VISIBLE, page.tvCommentNum.getVisibility());
        list.onRefresh();
        waitFor(() -> list.getDataCount() > 0);
        // After the refresh the new comment comes first, under the signed-in reader's name.
        assertEquals("外贸数据超出预期", texts(list).get(0));
        assertEquals("南风读者", ((CommentsBean.DataEntity) list.getItem2(0)).username);
    }

    @Test
    public void liveArticlePostsACommentWithAPicture() throws Exception {
        signIn();
        java.io.File photo = photo("street");

        NewsActivityNew page = article("1030");
        // a live article's reply opens the live chat box with its picture button
        page.llReply.performClick();
        // The live chat box is a ZhiboDialog nested in one of the page's fragments, so dialog
        // searches the child fragment managers and the test polls until it is attached.
        waitFor(() -> dialog(page) != null);
        com.tallario.dialogfragment.ZhiboDialog chat = dialog(page);
        chat.getDialog().findViewById(R.id.iv_choose_pic).performClick();
        // The picture button starts the selector for a result, so the started intent is read from
        // the for-result record.
        Intent choose = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(ImagesSelectorActivity.class.getName(), choose.getComponent().getClassName());
        ImagesSelectorActivity selector = Robolectric.buildActivity(ImagesSelectorActivity.class, choose).setup().get();
        // the tap on the photo's tile (the gallery of this machine is empty)
        selector.onImageClick(new com.tallario.imageselector.model.ImageItem(photo.getPath()));
        selector.findViewById(R.id.selector_done).performClick();
        // The selector returns the ticked paths under "selector_results": here a list with only
        // the photo's path.
        assertEquals(java.util.Collections.singletonList(photo.getPath()), shadowOf(selector).getResultIntent().getStringArrayListExtra("selector_results"));
        // receiveResult hands the selector's result to the page as onActivityResult would, which
        // attaches the picture to the open chat box.
        shadowOf(page).receiveResult(choose, android.app.Activity.RESULT_OK, shadowOf(selector).getResultIntent());

        ((EditText) chat.getDialog().findViewById(R.id.ed_talk)).setText("现场人很多");
        chat.getDialog().findViewById(R.id.tv_published).performClick();
        waitForSentAlert();
        // Reads back the newest comment of article 1030 through the server's HTTP API. The
        // uploaded picture is expected under the static image URL prefix.
        org.json.JSONObject latest = new org.json.JSONObject(com.tallario._activity.ArticleTest.post("http://api.newsapp.example/friends.php?m=Comment&a=latest", "docid=1030&page=1"))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("现场人很多", latest.getString("comment"));
        assertTrue(latest.getString("imgurl").startsWith("http://static.news.example/img/upload"));
    }

    @Test
    public void liveCommentScreenPostsAMessageWithAPicture() throws Exception {
        signIn();
        java.io.File photo = photo("platform");

        CommentActivity screen = comments(article("1030"));
        pick(screen, liveChat(screen), photo, R.id.selector_done);

        publish(screen, "站台上很热闹");
        waitForSentAlert();
        org.json.JSONObject sent = null;
        // Reads the server's in-memory store directly. The loop keeps the last comment with
        // matching text.
        for (org.json.JSONObject c : StubServer.store.comments("1030")) if (c.getString("comment").equals("站台上很热闹")) sent = c;
        assertTrue("the message is posted", sent != null);
        assertTrue(sent.optString("imgurl").startsWith("http://static.news.example/img/upload"));
    }

    @Test
    public void aPictureTickedInACancelledPickerIsNotReturnedByTheNextOne() throws Exception {
        java.io.File photo = photo("crowd");
        CommentActivity screen = comments(article("1030"));
        DialogFragment chat = liveChat(screen);
        // The photo is ticked, but the picker is left with cancel.
        pick(screen, chat, photo, R.id.selector_cancel);

        chat.getDialog().findViewById(R.id.iv_choose_pic).performClick();
        Intent again = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The second picker must start with an empty preselection, so a tick from the cancelled
        // picker is not carried over.
        assertTrue(again.getStringArrayListExtra("selector_initial_selected_list").isEmpty());
        ImagesSelectorActivity second = Robolectric.buildActivity(ImagesSelectorActivity.class, again).setup().get();
        second.findViewById(R.id.selector_done).performClick();
        // Confirming without ticking anything returns an empty list, not the earlier photo.
        assertEquals(new ArrayList<String>(), shadowOf(second).getResultIntent().getStringArrayListExtra("selector_results"));
    }

    /** A small picture in the app's DCIM folder, with the permission to read pictures granted. */
    private static java.io.File photo(String name) throws Exception {
        java.io.File photo = new java.io.File(com.tallario._activity.ArticleTest.app().getFilesDir(), "DCIM/" + name + ".png");
        photo.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(photo);
        // A real 64 by 48 PNG is written, so code that decodes or uploads the file gets valid
        // image data.
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(com.tallario._activity.ArticleTest.app()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        return photo;
    }

    /** Waits for the live chat's "sent" alert. */
    private static void waitForSentAlert() throws Exception {
        // No alert exists until one is shown, so the latest dialog is checked for null before its
        // message is read. The wait ends only when that message equals the sent text.
        waitFor(() -> "发送成功".equals(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    /** The live chat box that the live article's comment screen opens from its reply button. */
    private static DialogFragment liveChat(CommentActivity screen) throws Exception {
        // The reply button opens the chat box as a dialog fragment tagged "NewsFragment". The
        // fragment is added asynchronously, so the test polls for the tag.
        screen.findViewById(R.id.ll_activity_news_pager_reply).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("NewsFragment") != null);
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("NewsFragment");
    }

    /** Opens the chat box's picture picker, ticks the photo and leaves the picker by the button. */
    private static void pick(CommentActivity screen, DialogFragment chat, java.io.File photo, int button) {
        chat.getDialog().findViewById(R.id.iv_choose_pic).performClick();
        Intent choose = shadowOf(screen).getNextStartedActivityForResult().intent;
        ImagesSelectorActivity selector = Robolectric.buildActivity(ImagesSelectorActivity.class, choose).setup().get();
        selector.onImageClick(new com.tallario.imageselector.model.ImageItem(photo.getPath()));
        selector.findViewById(button).performClick();
        // The selector's own result code is passed on, so a cancel reaches the screen as a cancel
        // and a confirm as a success.
        shadowOf(screen).receiveResult(choose, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    /**
     * Searches one level down only, in the child fragments of each of the page's fragments.
     * Returns null while the chat box is not attached, which the caller polls on.
     */
    static com.tallario.dialogfragment.ZhiboDialog dialog(NewsActivityNew page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            for (Fragment d : f.getChildFragmentManager().getFragments()) if (d instanceof com.tallario.dialogfragment.ZhiboDialog) return (com.tallario.dialogfragment.ZhiboDialog) d;
        }
        return null;
    }

    /** Taps the article's comment button and opens what it starts. */
    static CommentActivity comments(NewsActivityNew page) {
        page.llComment.performClick();
        // next returns the intent the button started. The assertion fails the test if that intent
        // is not for CommentActivity.
        Intent open = next(page);
        assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(CommentActivity.class, open).setup().get();
    }

    static CommentsFragmentNew list(CommentActivity screen) {
        // The test fails at once if the screen holds no CommentsFragmentNew.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (f instanceof CommentsFragmentNew) return (CommentsFragmentNew) f;
        throw new AssertionError("no comment list");
    }

    /** Writes a comment in the reply box the screen's bottom bar opens and sends it. */
    static void publish(CommentActivity screen, String text) throws Exception {
        screen.findViewById(R.id.ll_activity_news_pager_reply).performClick();
        // The reply box is added asynchronously and found by the same "NewsFragment" tag that
        // liveChat uses.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("NewsFragment") != null);
        DialogFragment reply = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("NewsFragment");
        View box = reply.getDialog().findViewById(R.id.ed_talk);
        ((EditText) box).setText(text);
        reply.getDialog().findViewById(R.id.tv_published).performClick();
    }

    static List<String> texts(CommentsFragmentNew list) {
        List<String> texts = new ArrayList<String>();
        // Collects the comment text of every loaded item in list order, casting each getItem2
        // result to CommentsBean.DataEntity.
        for (int i = 0; i < list.getDataCount(); i++) texts.add(((CommentsBean.DataEntity) list.getItem2(i)).comment);
        return texts;
    }
}
