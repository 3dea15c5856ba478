/*
 * Checks the record screens under Robolectric against the test server: notifications, monthly
 * attendance, the event calendar, leave applications and the day's timetable. Dates in the seeded
 * data and in the assertions are relative to today and formatted with DATE, so the tests hold
 * whatever day they run. The helpers read the custom calendar's grid cell by cell and find a cell
 * of the shown month by its text. They also answer the newest date picker and then let the main
 * looper run, so the app's listener has acted before the test continues. Several tests feed a
 * cell's view back to the adapter as a recycled view to check that marks and colours are reset.
 */
package com.zalneno.vidyaspoorthi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zalneno.vidyaspoorthi.activities.AttendanceActivity;
import com.zalneno.vidyaspoorthi.activities.CalendarActivity;
import com.zalneno.vidyaspoorthi.activities.LeaveActivity;
import com.zalneno.vidyaspoorthi.activities.LeaveApplicationActivity;
import com.zalneno.vidyaspoorthi.activities.NotificationActivity;
import com.zalneno.vidyaspoorthi.activities.OnlineAttendanceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordsTest extends AppTest {

    /**
     * Day, month and four-digit year separated by dashes, the form in which the screens show dates
     * and the server receives them.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /**
     * Collects the text of every grid cell in order, including cells of the neighbouring months,
     * for contains checks.
     */
    private static List<String> cells(View calendar) {
        GridView grid = calendar.findViewById(R.id.calendar_custom_view_grid);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < rowCount(grid); i++) {
            cells.add(text(row(grid, i)));
        }
        return cells;
    }

    /**
     * The position of the grid's cell of this month that shows the text.
     */
    private static int position(GridView grid, String shown) {
        // Cells of the neighbouring months can show the same day number, so only cells whose
        // disabled overlay is GONE count as this month's.
        for (int i = 0; i < rowCount(grid); i++) {
            View cell = row(grid, i);
            if (text(cell).equals(shown) && cell.findViewById(R.id.disabled_view).getVisibility() == View.GONE) {
                return i;
            }
        }
        // A day that cannot be found fails the test instead of returning an unusable index.
        throw new AssertionError("no cell " + shown);
    }

    private static void pickDate(LocalDate date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker counts months from 0, so March, month 3, is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the app's date listener run before the next step reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationsSplitDateAndTime() {
        loggedInWithChild();
        NotificationActivity screen = start(NotificationActivity.class);
        awaitAnswers();

        ListView list = screen.findViewById(R.id.activity_notification_listview);
        // Two rows are expected for the logged-in child, and row 0 joins its type, yesterday's
        // date, the time and the text.
        assertEquals(2, rowCount(list));
        assertEquals("Notification | " + LocalDate.now().minusDays(1).format(DATE) + " | 10:15 AM | Parent-teacher meeting on Saturday at 10 AM.",
                text(row(list, 0)));

        // Student 502 has no notifications, so the empty view must replace the list.
        prefs().edit().putString("student_id", "502").commit();
        screen = start(NotificationActivity.class);
        awaitAnswers();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_notification_empty_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_notification_listview).getVisibility());
    }

    @Test
    public void attendanceCountsTheMonthAndLoadsAnotherOne() {
        loggedInWithChild();
        AttendanceActivity screen = start(AttendanceActivity.class);
        awaitAnswers();

        // This month's totals are three present, one absent and one holiday, alongside the A and
        // HD marks in the grid.
        assertEquals("3", text(screen.findViewById(R.id.activity_attendance_present_count)));
        assertEquals("1", text(screen.findViewById(R.id.activity_attendance_absent_count)));
        assertEquals("1", text(screen.findViewById(R.id.activity_attendance_holiday_count)));
        View calendar = screen.findViewById(R.id.activity_attendance_calendar);
        assertTrue(cells(calendar).contains("2 | A"));
        assertTrue(cells(calendar).contains("3 | HD"));
        // A marked cell recycled for an unmarked day loses the mark.
        GridView grid = calendar.findViewById(R.id.calendar_custom_view_grid);
        // Passing the 2 | A cell as the recycled view for the 25th's position must yield plain 25,
        // so a reused marked cell loses its mark.
        assertEquals("25", text(grid.getAdapter().getView(position(grid, "25"), row(grid, position(grid, "2 | A")), grid)));

        // The previous arrow loads the month before, and its counts replace these ones.
        calendar.findViewById(R.id.calendar_custom_view_previous).performClick();
        awaitAnswers();
        assertEquals("1", text(screen.findViewById(R.id.activity_attendance_present_count)));
        assertEquals("1", text(screen.findViewById(R.id.activity_attendance_absent_count)));
        assertEquals("0", text(screen.findViewById(R.id.activity_attendance_holiday_count)));
        assertTrue(cells(calendar).contains("10 | A"));
        // The mark on the 2nd from the newer month must not linger after the switch.
        assertTrue(!cells(calendar).contains("2 | A"));
    }

    @Test
    public void calendarColoursTheMonthsEventsAndListsThem() {
        loggedInWithChild();
        // A break that runs through the whole of last month.
        SERVER.rows("event").add(Map.of("school", "1", "category", "Exams", "title", "Long break",
                "from_date", LocalDate.now().minusMonths(2).withDayOfMonth(25).format(DATE), "to_date", LocalDate.now().withDayOfMonth(2).format(DATE)));
        // The added event starts on the 25th two months ago and ends on this month's 2nd, so it
        // spans all of last month and the first two days of this one.
        CalendarActivity screen = start(CalendarActivity.class);
        awaitAnswers();

        ListView events = screen.findViewById(R.id.activity_calendar_listview);
        // Four events fall in this month, and row 1 ends with the day and title of the holiday on
        // the 15th.
        assertEquals(4, rowCount(events));
        assertTrue(text(row(events, 1)).endsWith(" 15 | Founders' Day holiday"));
        GridView grid = screen.findViewById(R.id.calendar_custom_view_grid);
        // The holiday's cell on the 15th gets a solid colour fill, and its exact ARGB value is
        // checked.
        assertEquals(0xFFF83838, ((ColorDrawable) row(grid, position(grid, "15")).findViewById(R.id.single_cell_main_layout).getBackground()).getColor());
        // The holiday's cell recycled for a day without events loses its colour.
        String plain = LocalDate.now().getDayOfMonth() == 25 ? "26" : "25";
        // The plain day is 25, or 26 when today is the 25th, so it is never today; recycling the
        // 15th's cell for it must clear the background to null.
        assertEquals(null, grid.getAdapter().getView(position(grid, plain), row(grid, position(grid, "15")), grid)
                .findViewById(R.id.single_cell_main_layout).getBackground());

        // Last month lists two events with Science exhibition first, and its cell on the 20th
        // carries a colour fill.
        screen.findViewById(R.id.calendar_custom_view_previous).performClick();
        awaitAnswers();
        assertEquals(2, rowCount(events));
        assertTrue(text(row(events, 0)).endsWith("Science exhibition"));
        assertEquals(0xFF3E61B0, ((ColorDrawable) row(grid, position(grid, "20")).findViewById(R.id.single_cell_main_layout).getBackground()).getColor());
    }

    @Test
    public void anAppliedLeaveJoinsTheListAsPending() {
        loggedInWithChild();
        // Keeping the controller lets the test pause and later resume the list screen, so coming
        // back from the application can reload it.
        ActivityController<LeaveActivity> leaves = Robolectric.buildActivity(LeaveActivity.class).setup();
        awaitAnswers();
        ListView list = leaves.get().findViewById(R.id.activity_leave_listview);
        // Three leaves are listed, and the status cells of rows 0 and 2 are checked for their fill
        // colours.
        assertEquals(3, rowCount(list));
        View approved = row(list, 0);
        assertEquals(0xFF1BA51E, ((ColorDrawable) approved.findViewById(R.id.list_item_leave_textview_status).getBackground()).getColor());
        assertEquals(0xFFFE3018, ((ColorDrawable) row(list, 2).findViewById(R.id.list_item_leave_textview_status).getBackground()).getColor());

        leaves.get().findViewById(R.id.activity_leave_button_apply).performClick();
        // Pausing mirrors the list going behind the application screen, so the resume further down
        // runs the list's reload.
        leaves.pause();
        LeaveApplicationActivity apply = follow(LeaveApplicationActivity.class);
        apply.findViewById(R.id.activity_leave_application_button_send).performClick();
        // Checks run message first, then both dates; tapping the to-date before choosing a
        // from-date is refused.
        assertEquals("Please enter a message...", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.activity_leave_application_edittext)).setText("Fever");
        apply.findViewById(R.id.activity_leave_application_button_send).performClick();
        assertEquals("Please select from date and to date...", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.activity_leave_application_to_layout).performClick();
        assertEquals("Please select from date...", ShadowToast.getTextOfLatestToast());

        // The from-date is two days ahead and the to-date three days ahead; then the from-date
        // moves to five days ahead, after the chosen to-date.
        LocalDate from = LocalDate.now().plusDays(2);
        apply.findViewById(R.id.activity_leave_application_from_layout).performClick();
        pickDate(from);
        apply.findViewById(R.id.activity_leave_application_to_layout).performClick();
        pickDate(from.plusDays(1));
        // A from-date after the chosen to-date drops the to-date.
        from = from.plusDays(3);
        apply.findViewById(R.id.activity_leave_application_from_layout).performClick();
        pickDate(from);
        // The dropped to-date shows its placeholder again, and sending is refused as though none
        // had been picked.
        assertEquals("To: select date", text(apply.findViewById(R.id.activity_leave_application_textview_to_date)));
        apply.findViewById(R.id.activity_leave_application_button_send).performClick();
        assertEquals("Please select from date and to date...", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.activity_leave_application_to_layout).performClick();
        // The to-date becomes one day after the new from-date, six days ahead of today.
        pickDate(from.plusDays(1));
        apply.findViewById(R.id.activity_leave_application_button_send).performClick();
        awaitAnswers();
        assertEquals("Leave applied successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(apply.isFinishing());

        leaves.resume();
        awaitAnswers();
        // The resumed list shows the new leave last, with both dates and a PENDING status.
        assertEquals(4, rowCount(list));
        String added = text(row(list, 3));
        // The row text doubles as the failure message, so a mismatch shows what was listed.
        assertTrue(added, added.startsWith("From: " + from.format(DATE) + " | To: " + from.plusDays(1).format(DATE) + " | "));
        assertTrue(added, added.endsWith(" | PENDING"));
    }

    @Test
    public void timetableShowsTodaysPeriodsBreaksAndMarks() {
        loggedInWithChild();
        OnlineAttendanceActivity screen = start(OnlineAttendanceActivity.class);
        awaitAnswers();

        // The timetable opens on today's date.
        assertEquals("Date: " + LocalDate.now().format(DATE), text(screen.findViewById(R.id.activity_online_att_select_date)));
        ListView periods = screen.findViewById(R.id.activity_online_att_listview);
        assertEquals(6, rowCount(periods));
        // Six rows are shown for today: a period gives start, end, subject and, where present, a
        // mark such as P, while breaks show only their name.
        assertEquals("08:30 AM\n09:15 AM | Mathematics | P", text(row(periods, 0)));
        assertEquals("10:00 AM\n10:15 AM | Snack Break", text(row(periods, 2)));
        assertEquals("12:00 PM\n12:45 PM | Lunch Break", text(row(periods, 4)));
        assertEquals("02:30 PM\n03:15 PM | Kannada", text(row(periods, 5)));

        LocalDate other = LocalDate.now().plusDays(1);
        screen.findViewById(R.id.activity_online_att_select_date).performClick();
        pickDate(other);
        awaitAnswers();
        // Index 1 is the second request to the timetable path, the first being today's when the
        // screen opened.
        Map<String, String> asked = SERVER.requests("parentapi/onlineAttendance").get(1);
        assertEquals(other.format(DATE), asked.get("date"));
        // java.time numbers Monday 1 to Sunday 7, and modulo 7 turns Sunday into 0, so Saturday
        // sends 6 and Sunday sends 0.
        assertEquals(String.valueOf(other.getDayOfWeek().getValue() % 7), asked.get("day_no"));
        // The next day's first period carries no attendance mark.
        assertEquals("08:30 AM\n09:15 AM | Mathematics", text(row(periods, 0)));
    }

    @Test
    public void aDayWithoutTimetableShowsNoRecords() {
        loggedInWithChild();
        // With no period rows, the server has no timetable to return for the day.
        SERVER.rows("period").clear();
        OnlineAttendanceActivity screen = start(OnlineAttendanceActivity.class);
        awaitAnswers();

        // Both an alert and the empty view report the empty day.
        assertEquals("No records found...", alertMessage());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_online_att_empty_view).getVisibility());
    }
}
