/*
 * Tests the app's picture screens: a large photo opened by the article page's JavaScript call, the
 * older LargePhoto screen, the album viewer reached from a link channel or an intent, and saving
 * from the album and from a message picture's long-press menu. It borrows ArticleTest's static
 * helpers to build an article, call into its web view, take the next started intent, open a
 * channel, search views and wait. PICTURES is the three-picture list passed both to the page's
 * JavaScript hook and to the album's intents. Setup only starts StubServer, so store state is not
 * reset between these tests.
 */
package com.tallario._activity;

import static com.tallario._activity.ArticleTest.app;
import static com.tallario._activity.ArticleTest.article;
import static com.tallario._activity.ArticleTest.find;
import static com.tallario._activity.ArticleTest.js;
import static com.tallario._activity.ArticleTest.next;
import static com.tallario._activity.ArticleTest.openChannel;
import static com.tallario._activity.ArticleTest.waitFor;
import static com.tallario._activity.ArticleTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallario.R;
import com.tallario.common.AppConstants;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The article's pictures: one large photo from a tap in the page, the album viewer and saving a photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
    /**
     * The order matters: index 1 is the second of three pictures, which the captions show as 2/3
     * or 2 / 3, and the save test names its file after the third.
     */
    static final String[] PICTURES = {"http://static.news.example/img/doc1003a.png", "http://static.news.example/img/doc1003b.png", "http://static.news.example/img/doc1003c.png"};

    @Before
    public void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void pictureTappedInTheArticleOpensLarge() throws Exception {
        NewsActivityNew page = article("1003");
        // This calls the page's "imgindexx2" hook with the three pictures and a start index of 1.
        js(web(page), "imgindexx2", PICTURES, 1);
        // The started activity appears only after the JavaScript call's effect has run on the main
        // looper.
        waitFor(() -> org.robolectric.Shadows.shadowOf(page).peekNextStartedActivity() != null);
        Intent open = next(page);
        assertEquals(PhotoLargeActivity.class.getName(), open.getComponent().getClassName());
        PhotoLargeActivity large = Robolectric.buildActivity(PhotoLargeActivity.class, open).setup().get();
        // The caption is the one-based position, a slash, the count and two spaces, followed by
        // the picture's info text.
        assertEquals("2/3  试飞在零下40度环境下进行。", ((TextView) large.findViewById(R.id.tv_photo_large_info)).getText().toString());
    }

    @Test
    public void olderLargePhotoScreenShowsThePhotoItIsGiven() throws Exception {
        Intent open = new Intent(app(), com.tallario.LargePhoto.class).putExtra("smallPhotoSrc", PICTURES[0]).putExtra("largePhotoSrc", PICTURES[0]);
        com.tallario.LargePhoto large = Robolectric.buildActivity(com.tallario.LargePhoto.class, open).setup().get();
        ImageView photo = large.findViewById(R.id.photoLargePhoto);
        // The ImageView starts with the wallpaper drawable, so a different resource id means the
        // given photo has replaced it.
        waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.wallpaper);
        assertTrue(shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.wallpaper);
    }

    @Test
    public void linkChannelsPageOpensItsPicturesInTheAlbum() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View pages = openChannel(main, "图集");
        // Both the web view and its first loaded URL appear asynchronously after the channel
        // opens.
        waitFor(() -> find(pages, WebView.class) != null && shadowOf(find(pages, WebView.class)).getLastLoadedUrl() != null);
        WebView channel = find(pages, WebView.class);
        assertEquals("https://m.mp.newsportal.example/channel/album.html", shadowOf(channel).getLastLoadedUrl());
        js(channel, "imgindexx2", PICTURES, 1);
        PhotoActivity album = Robolectric.buildActivity(PhotoActivity.class, next(main)).setup().get();
        // The album viewer writes its counter with spaces around the slash and starts at index 1,
        // the second picture.
        assertEquals("2 / 3", ((TextView) album.findViewById(R.id.PhotoCount)).getText().toString());
    }

    @Test
    public void albumViewerSavesThePhotoOnScreen() throws Exception {
        // the channel page's web view opens its pictures in the album viewer
        Intent open = new Intent(app(), PhotoActivity.class).putExtra("list", PICTURES).putExtra("idx", 2)
                .putExtra("docid", "1003").putExtra("info", "试飞在零下40度环境下进行。").putExtra("src", "news").putExtra("doctype", 1);
        PhotoActivity album = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        // With "idx" set to 2, the counter shows the third picture.
        assertEquals("3 / 3", ((TextView) album.findViewById(R.id.PhotoCount)).getText().toString());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The saved file's name is the downloadDir string followed by the URL's hashCode and
        // ".png".
        File saved = new File(AppConstants.downloadDir + PICTURES[2].hashCode() + ".png");
        album.findViewById(R.id.iv_activity_pic_download).performClick();
        waitFor(() -> saved.length() > 0);
        assertTrue(saved.exists());
        // 0x89 is the first byte of the PNG signature, so the saved bytes are the image itself and
        // not an error page.
        assertEquals((byte) 0x89, Files.readAllBytes(saved.toPath())[0]);
        // A second save of the same picture finds the file and shows the file-exists toast.
        album.findViewById(R.id.iv_activity_pic_download).performClick();
        assertEquals(app().getString(R.string.str_file_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumViewerOpensWhenTheIntentNamesNoStartPicture() throws Exception {
        // Without an "idx" extra, the test checks only that the screen stays open with its counter
        // view present.
        Intent open = new Intent(app(), PhotoActivity.class).putExtra("list", PICTURES)
                .putExtra("docid", "1003").putExtra("info", "试飞在零下40度环境下进行。").putExtra("src", "news").putExtra("doctype", 1);
        PhotoActivity album = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        assertTrue(!album.isFinishing() && album.findViewById(R.id.PhotoCount) != null);
    }

    @Test
    public void messagePictureIsSavedFromItsLongPressMenu() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // a picture in a message opens with its address
        Intent open = new Intent(app(), APhotoActivity.class).putExtra("imgurl", "http://static.news.example/img/640x480_msg1.png");
        APhotoActivity photo = Robolectric.buildActivity(APhotoActivity.class, open).setup().get();
        // The bitmap must already be in the cache before the long press, so the menu has something
        // to save.
        waitFor(() -> com.tallario.utils.FileUtil.getCachedBitmap("http://static.news.example/img/640x480_msg1.png") != null);
        // a long press on the photo
        long now = android.os.SystemClock.uptimeMillis();
        // Only ACTION_DOWN is dispatched. Idling a full second lets the long-press timeout fire
        // and open the popup menu.
        photo.findViewById(R.id.pv_big).dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_popup_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Here the file is named by the URL's last path segment, unlike the album viewer's
        // hashCode name.
        assertTrue(new File(AppConstants.downloadDir, "640x480_msg1.png").exists());
    }
}
