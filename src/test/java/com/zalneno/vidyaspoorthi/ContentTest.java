/*
 * Drives the parent app's content screens under Robolectric against the fake server SERVER:
 * circulars, assignments, report cards and the album gallery. Each test logs in with a child,
 * starts a screen, waits for the server's answers, then checks the drawn rows and what a tap leads
 * to, be it a download request, a dialog, a toast or the next activity. Server rows are edited
 * before a screen starts so that it takes a given branch. The requests the server recorded show
 * which calls the screen made.
 */
package com.zalneno.vidyaspoorthi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalneno.vidyaspoorthi.activities.AlbumActivity;
import com.zalneno.vidyaspoorthi.activities.AssignmentActivity;
import com.zalneno.vidyaspoorthi.activities.CircularActivity;
import com.zalneno.vidyaspoorthi.activities.FullScreenImageActivity;
import com.zalneno.vidyaspoorthi.activities.GalleryActivity;
import com.zalneno.vidyaspoorthi.activities.ReportcardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class ContentTest extends AppTest {

    @Test
    public void circularsListAndDownloadTheirFile() {
        loggedInWithChild();
        CircularActivity screen = start(CircularActivity.class);
        awaitAnswers();

        ListView list = screen.findViewById(R.id.activity_circular_listview);
        assertEquals(2, rowCount(list));
        View withFile = row(list, 0);
        assertTrue(text(withFile).contains("Winter uniform | Category: General | Winter uniform is allowed from next week."));
        // The second circular has no file, so its icon is hidden with INVISIBLE rather than
        // removed, keeping its place in the row.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.list_item_circular_icon).getVisibility());

        withFile.findViewById(R.id.list_item_circular_icon).performClick();
        // The tap queues a download whose URL is the server base followed by the circular's
        // relative file path.
        assertEquals(SERVER.baseUrl() + "uploads/circulars/winter-uniform.pdf", lastDownload().toString());
    }

    @Test
    public void assignmentsListAndDownloadThoseWithAFile() {
        loggedInWithChild();
        AssignmentActivity screen = start(AssignmentActivity.class);
        awaitAnswers();

        ListView list = screen.findViewById(R.id.activity_assignment_listview);
        assertEquals(2, rowCount(list));
        View withFile = row(list, 0);
        assertTrue(text(withFile).startsWith("Fractions worksheet | Teacher: Meena Rao"));
        // An assignment without a file drops its download button with GONE, unlike circulars,
        // which use INVISIBLE.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.list_item_assignment_download).getVisibility());

        withFile.findViewById(R.id.list_item_assignment_download).performClick();
        assertEquals(SERVER.baseUrl() + "uploads/assignments/fractions.pdf", lastDownload().toString());
    }

    @Test
    public void reportCardsOfTheFirstYearAcknowledgeDownloadAndPickAYear() {
        loggedInWithChild();
        // Built through a controller instead of start() so the test can pause and resume the same
        // activity around a running download.
        ActivityController<ReportcardActivity> controller = Robolectric.buildActivity(ReportcardActivity.class).setup();
        ReportcardActivity screen = controller.get();
        awaitAnswers();

        // The header shows the first year from the server, and that year's report cards load
        // without a tap.
        assertEquals("Academic Year : 2026-2027", text(screen.findViewById(R.id.activity_report_card_list_select_year)));
        ListView list = screen.findViewById(R.id.activity_report_card_list_listview);
        assertEquals(2, rowCount(list));
        assertTrue(text(row(list, 0)).startsWith("Term 1 Examination"));

        row(list, 0).findViewById(R.id.list_item_report_card_imageview_view).performClick();
        assertEquals(SERVER.baseUrl() + "uploads/reportcards/RC1-term1.pdf", lastDownload().toString());
        // Left and come back to while the download runs, its end still stops the spinner; one
        // that ends while away stops it on return.
        controller.pause().resume();
        // Resuming must not clear the spinner while the download is still outstanding.
        assertTrue(spinnerShowing());
        // A completion broadcast with no download id is enough to stop the spinner; idling the
        // main looper lets the receiver run before the check.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(spinnerShowing());
        row(list, 0).findViewById(R.id.list_item_report_card_imageview_view).performClick();
        controller.pause();
        DownloadManager manager = (DownloadManager) screen.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Marks the newest queued request as successful while the activity is paused and sends no
        // broadcast, so only the check made on resume can stop the spinner.
        shadowOf(shadowOf(manager).getRequest(shadowOf(manager).getRequestCount() - 1)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        controller.resume();
        assertFalse(spinnerShowing());
        row(list, 1).findViewById(R.id.list_item_report_card_imageview_view).performClick();
        // The second exam's report card is missing, so an alert appears and the last download
        // stays the first row's file.
        assertEquals("Report card not found. Please contact admin...", alertMessage());
        assertEquals(SERVER.baseUrl() + "uploads/reportcards/RC1-term1.pdf", lastDownload().toString());

        row(list, 1).findViewById(R.id.list_item_report_card_ack).performClick();
        awaitAnswers();
        assertEquals("Report card acknowledged", ShadowToast.getTextOfLatestToast());
        // Acknowledging reloads the list, so the exam list has been fetched twice: once on start
        // and once after the acknowledgement.
        assertEquals(2, SERVER.requests("examination_api/exam_list").size());
        // The stored ack value is a date and a time split at the first space; they become the last
        // two fields of the row text.
        String[] ack = SERVER.rows("exam").get(1).get("ack").split(" ", 2);
        View acknowledged = row(list, 1);
        assertEquals("Unit Test 2 | " + SERVER.rows("exam").get(1).get("exam_start") + " - " + SERVER.rows("exam").get(1).get("exam_end")
                + " | Acknowledged by Ramesh Kumar | " + ack[0] + " | " + ack[1], text(acknowledged));
        assertEquals(View.GONE, acknowledged.findViewById(R.id.list_item_report_card_ack).getVisibility());
        // Only the acknowledged row loses its button, and the first row can still be acknowledged.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.list_item_report_card_ack).getVisibility());

        screen.findViewById(R.id.activity_report_card_list_select_year).performClick();
        assertEquals("Select Year", text(ShadowDialog.getLatestDialog().findViewById(R.id.title_text)));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_instalment_listview)).performItemClick(null, 1, 1);
        awaitAnswers();
        assertEquals("Academic Year : 2025-2026", text(screen.findViewById(R.id.activity_report_card_list_select_year)));
        assertEquals(1, rowCount(list));
        assertTrue(text(row(list, 0)).endsWith("Acknowledged by Ramesh Kumar | 20-03-2026 | 07:05 PM"));
    }

    @Test
    public void aNullAnswerEmptiesTheListAndADeactivatedParentIsLoggedOut() {
        loggedInWithChild();
        // A third year is added so that picking it at position 2 brings back no report cards,
        // which swaps the list for the empty view.
        SERVER.rows("year").add(Map.of("id", "3", "name", "2024-2025", "school", "1"));
        ReportcardActivity screen = start(ReportcardActivity.class);
        awaitAnswers();
        screen.findViewById(R.id.activity_report_card_list_select_year).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_instalment_listview)).performItemClick(null, 2, 2);
        awaitAnswers();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_report_card_list_empty_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_report_card_list_listview).getVisibility());

        // With the parent deactivated on the server, the next report-card load logs the user out
        // even before the alert is confirmed.
        SERVER.rows("parent").get(0).put("active", "0");
        screen = start(ReportcardActivity.class);
        awaitAnswers();
        assertTrue(alertMessage().contains("Parent app deactivated"));
        assertEquals("false", prefs().getString("is_logged_in", ""));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(screen::isFinishing);
    }

    @Test
    public void aSchoolWithoutYearsAsksAgainOnATap() {
        loggedInWithChild();
        SERVER.rows("year").clear();
        ReportcardActivity screen = start(ReportcardActivity.class);
        awaitAnswers();
        // With no years there is nothing to ask report cards for, so the exam list is never
        // requested.
        assertTrue(SERVER.requests("examination_api/exam_list").isEmpty());

        screen.findViewById(R.id.activity_report_card_list_select_year).performClick();
        awaitAnswers();
        // The tap fetches the years again instead of opening an empty dialog, giving two getyears
        // requests in all.
        assertEquals(2, SERVER.requests("parentapi/getyears").size());
    }

    @Test
    public void galleryPagesYearsAlbumsAndImages() {
        loggedInWithChild();
        AlbumActivity albums = start(AlbumActivity.class);
        // The grid is looked up repeatedly until it is present and filled, since it is not there
        // right after start.
        waitUntil(() -> albums.findViewById(R.id.fragment_album_grid_view) != null
                && rowCount((GridView) albums.findViewById(R.id.fragment_album_grid_view)) > 0);

        TabLayout tabs = albums.findViewById(R.id.activity_album_tablayout);
        // There are two tabs, one for each year the server holds.
        assertEquals(2, tabs.getTabCount());
        assertEquals("2026-2027", tabs.getTabAt(0).getText().toString());
        GridView grid = albums.findViewById(R.id.fragment_album_grid_view);
        assertEquals(2, rowCount(grid));
        assertEquals("Sports Day", text(row(grid, 0)));
        // A row that was loading an album's cover, rebound to an album without one, shows the
        // gallery icon.
        ImageView cover = grid.getAdapter().getView(1, row(grid, 0), grid).findViewById(R.id.list_item_album_image);
        // A missing drawable maps to 0 so the assertion fails with a value instead of throwing.
        assertEquals(R.mipmap.ic_gallery, cover.getDrawable() == null ? 0 : shadowOf(cover.getDrawable()).getCreatedFromResId());

        grid.performItemClick(null, 0, 0);
        GalleryActivity gallery = follow(GalleryActivity.class);
        awaitAnswers();
        // The tapped album's id reaches the gallery as the cat_id extra.
        assertEquals("A1", gallery.getIntent().getStringExtra("cat_id"));
        GridView images = gallery.findViewById(R.id.activity_gallery_grid_view);
        assertEquals(3, rowCount(images));

        images.performItemClick(null, 1, 1);
        FullScreenImageActivity full = follow(FullScreenImageActivity.class);
        ViewPager pager = full.findViewById(R.id.fragment_grid_full_view_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager holds all three images of the album and opens at the tapped position, 1.
        assertEquals(1, pager.getCurrentItem());
    }
}
