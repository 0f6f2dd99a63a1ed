/*
 * Logs in as user 10001 before every test, then drives the notice list, the chat with one user,
 * the block list and a system message page through Robolectric-built activities. Server answers
 * arrive asynchronously, so each step waits on a visible result with ArticleTest.waitFor instead
 * of asserting at once. chatFromNotices builds on notices(), so every chat test starts from a
 * notice list already checked to hold two conversations in a known order. Changes a test makes on
 * the server, such as sent messages or a block, are read back by building fresh activities rather
 * than by reusing the old ones.
 */
package com.tallario._fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.tallario._activity.ArticleTest;
import com.tallario.R;
import com.tallario._activity.BlockListActivity;
import com.tallario._activity.MessageActivity;
import com.tallario._activity.MsgActivity;
import com.tallario._activity.NanDuApplication;
import com.tallario._activity.NoticeActivity;
import com.tallario._bean.MessageBean;
import com.tallario._bean.NoticeBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/** Notices (conversations), the chat with one user, the block list and a system message, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class NoticeAndChatTest {

    private final NanDuApplication app = (NanDuApplication) RuntimeEnvironment.getApplication();

    @Before
    public void login() throws Exception {
        // The server is started before the login so that the token comes from its store. Saving
        // the token and uid on the application makes later pages send their requests as user
        // 10001.
        StubServer.start();
        app.saveUserTokenAndUid(StubServer.store.meTabLogin("10001"), "10001");
    }

    /**
     * Returns the first fragment in the activity's support manager that is an instance of type, so
     * subclasses match too. A missing fragment fails with an AssertionError naming the type,
     * rather than surfacing later as a null dereference.
     */
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Reads each row's username through getItem2 in adapter order, so comparing the result with a
     * list checks both the names and their order.
     */
    private static List<String> people(NoticeFragment notices) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < notices.getDataCount(); i++) names.add(((NoticeBean.DataEntity) notices.getItem2(i)).username);
        return names;
    }

    /**
     * setup() runs the activity through create, start and resume. The list fills only after the
     * server answers, so this waits for at least one row. An account with no notices would never
     * satisfy the wait.
     */
    private NoticeFragment notices() throws Exception {
        NoticeActivity page = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        NoticeFragment notices = fragment(page, NoticeFragment.class);
        ArticleTest.waitFor(() -> notices.getDataCount() > 0);
        return notices;
    }

    /**
     * Opens the first conversation and returns its chat once messages have loaded. Robolectric
     * only records the started intent, so the chat is built here from that same intent, which
     * carries the touid extra "a1".
     */
    private MessageActivity chatFromNotices() throws Exception {
        NoticeFragment notices = notices();
        assertEquals(Arrays.asList("城事观察", "科技前沿"), people(notices));
        // The tall screen from @Config gives the RecyclerView room to lay out its rows.
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
        notices.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(notices.getActivity()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("a1", open.getStringExtra("touid"));
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        ArticleTest.waitFor(() -> fragment(chat, MessageFragment.class).getDataCount() > 0);
        return chat;
    }

    /**
     * Position 0 holds the newest message: a message that has just been sent shows up there in the
     * tests below.
     */
    private static MessageBean.DataEntity.MsglistEntity newest(MessageActivity chat) {
        return (MessageBean.DataEntity.MsglistEntity) fragment(chat, MessageFragment.class).getItem2(0);
    }

    @Test
    public void aSentTextAndPictureAreReadBackInTheChat() throws Exception {
        MessageActivity chat = chatFromNotices();
        assertEquals("感谢关注城事观察，每天早上八点更新。", newest(chat).text);

        chat.messageInput.setText("请问明天几点更新？");
        chat.findViewById(R.id.iv_message_fly).performClick();
        ArticleTest.waitFor(() -> "请问明天几点更新？".equals(newest(chat).text));

        // The read permission is granted before the picture tap, so that tap is expected to start
        // the ACTION_PICK intent checked next.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.iv_message_pic).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Writes a real 300x200 PNG into the cache directory. The same width and height are
        // expected back in the uploaded image's URL as "/300x200_".
        File picture = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Hands the picked file's URI to the chat as the pick intent's result, the way a gallery
        // would return it.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ArticleTest.waitFor(() -> "image".equals(newest(chat).msgtype));
        assertTrue(newest(chat).imgurl.contains("/300x200_"));

        // read back from the server when the chat opens again
        MessageActivity again = Robolectric.buildActivity(MessageActivity.class, chat.getIntent()).setup().get();
        // At least three messages are expected: the seeded greeting, the sent text and the
        // picture.
        ArticleTest.waitFor(() -> fragment(again, MessageFragment.class).getDataCount() >= 3);
        MessageBean.DataEntity.MsglistEntity picMsg = newest(again), text = (MessageBean.DataEntity.MsglistEntity) fragment(again, MessageFragment.class).getItem2(1);
        assertEquals("image", picMsg.msgtype);
        // fromme is 1 for a message sent by the logged-in user.
        assertEquals(1, picMsg.fromme);
        assertEquals("请问明天几点更新？", text.text);
        View picRow = fragment(again, MessageFragment.class).getRecyclerView().findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, picRow.findViewById(R.id.tv_pic).getVisibility());
    }

    @Test
    public void aBlockedUsersMessagesAreNotListedUntilUnblocked() throws Exception {
        MessageActivity chat = chatFromNotices();
        // The right action-bar button opens a popup window, which is read from the application's
        // shadow because it is not part of the activity's view tree.
        chat.findViewById(R.id.ll_actionbar_right).performClick();
        TextView block = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popup_block);
        assertEquals("屏蔽", block.getText().toString());
        block.performClick();
        ArticleTest.waitFor(() -> chat.findViewById(R.id.ll_shielding).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_shielding).getVisibility());

        // notices() builds a new notice page, so the list is fetched again after the block and
        // must now leave out the blocked user.
        assertEquals(Arrays.asList("科技前沿"), people(notices()));

        NoticeActivity noticePage = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        noticePage.findViewById(R.id.ll_actionbar_right).performClick();
        Intent open = shadowOf(noticePage).getNextStartedActivity();
        assertEquals(BlockListActivity.class.getName(), open.getComponent().getClassName());
        BlockListActivity blockList = Robolectric.buildActivity(BlockListActivity.class, open).setup().get();
        BlockListFragment blocked = fragment(blockList, BlockListFragment.class);
        // the first row shows the blocked user once the answer has come
        ArticleTest.waitFor(() -> blocked.getRecyclerView().findViewHolderForAdapterPosition(0) != null
                && blocked.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title) != null);
        View row = blocked.getRecyclerView().findViewHolderForAdapterPosition(0).itemView;
        assertEquals("城事观察", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // Tapping the row's block button unblocks that user. The row then leaves the list, and the
        // notice list shows both users again.
        row.findViewById(R.id.tv_block).performClick();
        ArticleTest.waitFor(() -> blocked.getDataCount() == 0);
        assertEquals(0, blocked.getDataCount());
        assertEquals(Arrays.asList("城事观察", "科技前沿"), people(notices()));
    }

    @Test
    public void aSystemMessageShowsWithItsLinkOpeningTheWebPage() throws Exception {
        // Opens the system message with id "n1" directly, without going through the notice list.
        MsgActivity msg = Robolectric.buildActivity(MsgActivity.class, new Intent(app, MsgActivity.class).putExtra("id", "n1")).setup().get();
        TextView title = msg.findViewById(R.id.tv_activity_msg_main_title);
        ArticleTest.waitFor(() -> title.length() > 0);
        // Reads the server's seed file relative to the working directory. The expected title is
        // that of the first entry in its "notices" array, so "n1" must be that entry.
        JSONObject seed = new JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/seed.json")), "UTF-8"));
        assertEquals(seed.getJSONArray("notices").getJSONObject(0).getString("title"), title.getText().toString());
        TextView content = msg.findViewById(R.id.tv_activity_msg_main_content);
        android.text.Spanned text = (android.text.Spanned) content.getText();
        // Exactly one clickable span is expected in the content. Its onClick is called directly
        // instead of simulating a touch on the text.
        android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(content);
        Intent web = shadowOf(msg).getNextStartedActivity();
        assertEquals("http://m.newsapp.example/act/summer", web.getStringExtra("url"));
        // The loading view must no longer be shown once the content has arrived.
        assertFalse(msg.findViewById(R.id.ll_loading).isShown());
    }
}
