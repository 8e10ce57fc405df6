/*
 * Robolectric tests of the event's activity feed screen, run end to end against a stub backend
 * that each test starts fresh and stops afterwards. Each test opens the event, picks the feed from
 * the drawer, and then acts through views, dialogs, menu items and faked activity results. It then
 * checks both the rows on screen and the records the stub server holds or the requests it logged.
 * The row helpers lay out the RecyclerView before reading rows, because view holders exist only
 * for laid-out positions. They read through the activity field, which openFeed sets, so they only
 * work after a feed is open.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.PlatformBack;
import com.quaverix.event.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformBack.class)
public class ActivityFeedMICEFragmentTest {
    /**
     * The Robolectric application, used here for string resources, the cache directory, the
     * content resolver and the package manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A fresh stub backend for each test, so posts, likes or comments written by one test do not
     * reach the next.
     */
    private BackendServer server;
    /**
     * Set by openFeed; the view helpers read through it, so they fail with a null reference if
     * called before a feed is opened.
     */
    private EventDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Attendee.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openFeed() {
        openFeed(true);
    }

    /** Alice opens her summit from the event list, then the Activity Feed from its drawer. */
    private void openFeed(boolean serverUp) {
        activity = Attendee.openEvent("Quaverix Summit 2027");
        // Stopping the server after the event has loaded but before the feed is picked leaves only
        // the feed's own request without a reply.
        if (!serverUp) {
            server.stop();
        }
        Attendee.pick(EventDetailActivity.activityFeedMICE);
    }

    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.activity_feed_mice_recycle_view);
        // measure(0, 0) passes UNSPECIFIED specs of size zero, and the layout that follows sets
        // fixed 480 by 4000 bounds; without this layout pass no rows are bound and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private View post(int position) {
        // Throws a NullPointerException when that position is not laid out, so the test fails at
        // the row lookup rather than in a later assertion.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsTheServersPostsNewestFirst() {
        openFeed();
        // The stub server seeds three posts; the "1 likes" and "1 comments" texts show counts are
        // formatted the same for one as for many.
        assertEquals(3, list().getAdapter().getItemCount());
        View first = post(0);
        assertEquals("Alice Tan", text(first, R.id.feed_attendee_name_tv));
        assertEquals("Our team's booth is B12, drop by for a demo.", text(first, R.id.feed_detail));
        assertEquals("1 likes", text(first, R.id.feed_total_like));
        assertEquals(View.VISIBLE, first.findViewById(R.id.feed_media).getVisibility());
        assertEquals("Bob J. Lim", text(post(1), R.id.feed_attendee_name_tv));
        assertEquals("1 comments", text(post(1), R.id.feed_total_comment));
    }

    @Test
    public void newPostWithPhotoReachesTheServerAndHeadsTheFeed() throws Exception {
        openFeed();
        activity.findViewById(R.id.submit_new_feed_action_button).performClick();
        // Idling the main looper runs work posted by the button click, so the new-post fields
        // below exist before they are filled in.
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.new_feed_edit_text)).setText("Hall B coffee is the best");
        activity.findViewById(R.id.upload_image_layout).performClick();
        // Choosing add-photo starts a picker activity, which never runs here; the test answers its
        // recorded intent below instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_sheet_add_photo).performClick();
        File photo = new File(context.getCacheDir(), "coffee.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 64 by 48 JPEG is written so the later size check can tell an image that came
            // back with its sides swapped, which would read 48x64.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // receiveResult hands the picker's recorded intent back to the activity with RESULT_OK and
        // the file Uri as its data, as a gallery pick would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        shadowOf(activity).clickMenuItem(R.id.create_new_submit);
        assertEquals(context.getString(R.string.uploading_new_feed), ShadowToast.getTextOfLatestToast());
        // The server-side assertions below rely on the post and its media having reached the stub
        // server once Drive.services() returns.
        Drive.services();

        // where filters a server table by a field's value; getJSONObject(0) throws if the post was
        // not stored, and the ids then tie it to attendee 502 and event 102.
        JSONObject stored = BackendServer.where(server.list("activity_feeds"), "feeds", "Hall B coffee is the best").getJSONObject(0);
        assertEquals("502", stored.getString("event_attendee_id"));
        assertEquals("102", stored.getString("event_id"));
        // Exactly one media record must point at the new post's id, so a duplicated or missing
        // upload fails here.
        assertEquals(1, BackendServer.where(server.list("activity_feed_media"), "event_activity_feed_id", stored.getString("id")).length());
        assertEquals(3 + 1, list().getAdapter().getItemCount());
        assertEquals("Hall B coffee is the best", text(post(0), R.id.feed_detail));
        assertEquals(View.VISIBLE, post(0).findViewById(R.id.feed_media).getVisibility());

        // The photo comes back from the server as picked, unturned
        ImageView media = post(0).findViewById(R.id.feed_media);
        // Polls at most 100 times at 50 ms, about five seconds, idling the main looper each time
        // so an image load finished off the main thread can set its drawable; the loop ends as
        // soon as a drawable is present.
        for (int wait = 0; wait < 100 && media.getDrawable() == null; wait++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Bitmap shown = ((BitmapDrawable) media.getDrawable()).getBitmap();
        // Width and height are compared as one string so a failure shows both sides at once, e.g.
        // 48x64 for a swapped image.
        assertEquals(64 + "x" + 48, shown.getWidth() + "x" + shown.getHeight());
        post(0).findViewById(R.id.feed_bottom_view_share_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_twitter_layout).performClick();
        // Nothing in this test registers an app that could take the share, so the app must report
        // the missing client in a toast.
        assertEquals("You don't seem to have twitter installed on this device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraWritesThroughTheAppsProviderAndThePhotoShows() throws Exception {
        // The camera permission is granted and a capture activity registered with the package
        // manager, so the app finds a camera to launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                ShadowResolveInfo.newResolveInfo("Camera", "com.example.camera", "com.example.camera.Capture"));
        openFeed();
        activity.findViewById(R.id.submit_new_feed_action_button).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.upload_image_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_sheet_take_pic).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // The camera must be given a content Uri of the app's own provider and write permission
        // through the intent flag; a file Uri would fail these checks.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.quaverix.event.provider", output.getAuthority());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The test acts as the camera by writing the JPEG through the content resolver to the Uri
        // the app supplied.
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the app must take the photo from the Uri it passed
        // in EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_feed_selected_photo).getVisibility());
        activity.onBackPressed(); // the screen's receiver goes with it, not on to the next test's posts
    }

    @Test
    public void likeReachesTheServerAndShows() throws Exception {
        openFeed();
        post(1).findViewById(R.id.feed_bottom_view_fav_layout).performClick();
        Drive.services();

        // Post row 1 is expected to be feed 701 on the server; the like must belong to attendee
        // 502 and store is_shown as the string "true".
        JSONArray likes = BackendServer.where(server.list("activity_feed_favourites"), "event_activity_feed_id", "701");
        assertEquals("502", likes.getJSONObject(0).getString("event_attendee_id"));
        assertEquals("true", likes.getJSONObject(0).getString("is_shown"));
        assertEquals("1 likes", text(post(1), R.id.feed_total_like));
        // The icon is identified by the resource its drawable was created from, which
        // Robolectric's drawable shadow records.
        assertEquals(R.drawable.agenda_bottom_fav_filled,
                shadowOf(((ImageView) post(1).findViewById(R.id.feed_bottom_view_fav_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void commentReachesTheServerAndShows() throws Exception {
        openFeed();
        post(0).findViewById(R.id.feed_bottom_view_comment_layout).performClick();
        // Tapping the comment area opens an AlertDialog that holds both the input field and the
        // list of comments.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_new_comment_edit_text)).setText("Count me in");
        dialog.findViewById(R.id.submit_appointment_icon).performClick();
        Drive.services();

        // Post row 0 is expected to be feed 702 on the server.
        JSONObject comment = BackendServer.where(server.list("activity_feed_comments"), "event_activity_feed_id", "702").getJSONObject(0);
        assertEquals("Count me in", comment.getString("comment"));
        assertEquals("502", comment.getString("event_attendee_id"));
        // The new comment is the first child of the dialog's list, so the list refreshed without
        // the dialog being reopened.
        View row = ((ViewGroup) dialog.findViewById(R.id.pop_feed_fav_list_view)).getChildAt(0);
        assertEquals("Count me in", text(row, R.id.pop_comment_list_comment_text_view));
        assertEquals("1 comments", text(post(0), R.id.feed_total_comment));
    }

    @Test
    public void shareOpensFacebooksShareDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        openFeed();
        post(1).findViewById(R.id.feed_bottom_view_share_layout).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet for this post hides its Instagram entry; only the Facebook entry is tapped.
        assertEquals(View.GONE, sheet.findViewById(R.id.share_instagram_layout).getVisibility());
        sheet.findViewById(R.id.share_facebook_layout).performClick();

        // The Facebook SDK's share dialog runs as an activity, so the started component's class
        // name is enough to identify it.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
    }

    @Test
    public void emptyCommentIsRefused() {
        openFeed();
        post(0).findViewById(R.id.feed_bottom_view_comment_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The submit icon is tapped with the comment field left empty.
        dialog.findViewById(R.id.submit_appointment_icon).performClick();
        Drive.services();

        assertEquals("No text", ShadowToast.getTextOfLatestToast());
        // lastRequest returns null when no request of that name was logged, which is how the test
        // sees nothing was sent.
        assertNull(server.lastRequest("submit_activity_feed_comment"));
    }

    @Test
    public void emptyPostShowsEmptyFeedAndSendsNothing() {
        openFeed();
        activity.findViewById(R.id.submit_new_feed_action_button).performClick();
        ShadowLooper.idleMainLooper();
        // Submitted with neither text nor photo set.
        shadowOf(activity).clickMenuItem(R.id.create_new_submit);
        Drive.services();

        assertEquals(context.getString(R.string.empty_feed), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("submit_activity_feed"));
    }

    @Test
    public void likeWithoutNetworkSaysSoAndSendsNothing() {
        openFeed();
        // The network is cut only after the feed has loaded, so the rows exist to be tapped.
        Attendee.noNetwork();
        post(1).findViewById(R.id.feed_bottom_view_fav_layout).performClick();
        Drive.services();

        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("submit_activity_feed_favorite"));
        // The count stays at "0 likes", so no like is shown before the server confirms it.
        assertEquals("0 likes", text(post(1), R.id.feed_total_like));
    }

    @Test
    public void noReplyLeavesTheFeedEmptyWithoutSpinner() {
        openFeed(false);

        // Without a reply the progress view is hidden and the list never receives an adapter,
        // rather than an empty one.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_feed_mice_progress_view).getVisibility());
        assertNull(((RecyclerView) activity.findViewById(R.id.activity_feed_mice_recycle_view)).getAdapter());
    }
}
