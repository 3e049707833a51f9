/*
 * Drives MainActivity through Robolectric and checks what its views show after each user action.
 * Each test builds a new activity with start(), then acts through helpers that select spinner
 * items by text, click buttons and confirm date pickers. Each helper idles the main looper
 * afterwards, because spinner selections and dialog results are delivered as posted messages.
 * Expected point totals come from DBAdapter.getPoints for the same stay, so the tests check that
 * the screen agrees with the adapter rather than fixing chart numbers in place.
 */
package com.rensatec.dvccalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.Spinner;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Joda pattern the activity uses for its date labels, e.g. a full weekday name, abbreviated
     * month, two-digit day and four-digit year.
     */
    static final String FORMAT = "EEEE, MMM dd, yyyy";
    /**
     * Background colours the activity gives the booking-window labels, compared as whole ARGB
     * ints.
     */
    static final int RED = 0x1FFF0000, GREEN = 0x1F00FF00, YELLOW = 0xFFFFFF00;
    /**
     * Taken when the test instance is created; expected dates assume the activity runs on the same
     * calendar day.
     */
    final LocalDate today = new LocalDate();

    static MainActivity start() {
        // setup() takes the activity through create, start and resume.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the first spinner callbacks run, so the initial trip is calculated before
        // any assertion.
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int background(MainActivity a, int id) {
        // Assumes the label's background was set as a plain colour, which yields a ColorDrawable.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    static String selected(MainActivity a, int id) {
        return ((Spinner) a.findViewById(id)).getSelectedItem().toString();
    }

    static void choose(MainActivity a, int id, String name) {
        Spinner spinner = (Spinner) a.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every item is compared, so if two items share a name the last one is selected; an
            // unknown name selects nothing new.
            if (spinner.getItemAtPosition(i).toString().equals(name)) spinner.setSelection(i);
        }
        // setSelection only queues onItemSelected, so idling is needed for the activity to react.
        idle();
    }

    static void pick(MainActivity a, int buttonId, LocalDate date) {
        a.findViewById(buttonId).performClick();
        // The click opens a DatePickerDialog, taken here as the most recent dialog.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based while Joda months are 1-based, hence the minus one.
        dialog.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        // Only the positive button delivers the picked date to the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The total that DBAdapter's public call gives for the same stay. */
    static String points(MainActivity a, LocalDate from, int nights, int resort, int room, int view) {
        // The departure is arrival plus nights, and the ids are passed as strings as the adapter
        // expects.
        return new DBAdapter(a).getPoints(from.toString("yyyy-MM-dd"), from.plusDays(nights).toString("yyyy-MM-dd"),
                "" + resort, "" + room, "" + view);
    }

    @Test
    public void startShowsDefaultTrip() {
        // The shipped settings give resort 1, room 2, view 2, seven nights, arriving today.
        MainActivity a = start();
        assertEquals("Lakeside Lodge", selected(a, R.id.spinnerResort));
        assertEquals("Lakeside Lodge", text(a, R.id.buttonResortInfo));
        assertEquals("One Bedroom", selected(a, R.id.spinnerRoom));
        assertEquals("Preferred View", selected(a, R.id.spinnerView));
        assertEquals("7", selected(a, R.id.spinnerNights));
        assertEquals(today.toString(FORMAT), text(a, R.id.buttonArrival));
        assertEquals(today.plusDays(7).toString(FORMAT), text(a, R.id.buttonDeparture));
        assertEquals("Days until arrival: 0", text(a, R.id.textViewDaysTo));
        // With arrival today, the 11-month and 7-month dates are already behind us.
        assertEquals("11th Month has passed", text(a, R.id.textView11Month));
        assertEquals("7th Month has passed", text(a, R.id.textView7Month));
        // The 30-day date is today minus 30, already passed, so the label gets the RED background.
        assertEquals("30 days on " + today.minusDays(30).toString(FORMAT), text(a, R.id.textView30Day));
        assertEquals(RED, background(a, R.id.textView30Day));
        String total = points(a, today, 7, 1, 2, 2);
        assertEquals(total, text(a, R.id.textViewPoints));
        String breakdown = text(a, R.id.textViewBreakdown);
        // Seven nightly lines plus a separator line and a total line make 9 lines.
        assertEquals(9, breakdown.split("\n").length);
        assertTrue(breakdown.endsWith("-----\n" + total + " Points in Total\n"));
    }

    @Test
    public void choosingResortRefillsRoomsAndViews() {
        MainActivity a = start();
        choose(a, R.id.spinnerResort, "Harbor Villas");
        assertEquals("Harbor Villas", text(a, R.id.buttonResortInfo));
        Spinner rooms = (Spinner) a.findViewById(R.id.spinnerRoom);
        assertEquals(2, rooms.getCount());
        assertEquals("Studio", rooms.getItemAtPosition(0).toString());
        // Room 2 is charted at this resort, so the selection stays on One Bedroom.
        assertEquals("One Bedroom", selected(a, R.id.spinnerRoom));
        // View 2 is not charted at this resort, so its first view is chosen.
        assertEquals("Standard View", selected(a, R.id.spinnerView));
        assertEquals("Water View", ((Spinner) a.findViewById(R.id.spinnerView)).getItemAtPosition(1).toString());
        assertEquals(points(a, today, 7, 2, 2, 1), text(a, R.id.textViewPoints));
    }

    @Test
    public void choosingRoomOrViewRecalculates() {
        MainActivity a = start();
        String before = text(a, R.id.textViewPoints);
        choose(a, R.id.spinnerRoom, "Studio");
        assertEquals(points(a, today, 7, 1, 1, 2), text(a, R.id.textViewPoints));
        // Confirms the room change really changed the total, not just that both calls agree.
        assertNotEquals(before, text(a, R.id.textViewPoints));
        choose(a, R.id.spinnerView, "Standard View");
        assertEquals(points(a, today, 7, 1, 1, 1), text(a, R.id.textViewPoints));
    }

    @Test
    public void choosingNightsMovesDeparture() {
        MainActivity a = start();
        // For 3 nights the departure moves to today + 3.
        choose(a, R.id.spinnerNights, "3");
        assertEquals(today.plusDays(3).toString(FORMAT), text(a, R.id.buttonDeparture));
        assertEquals(points(a, today, 3, 1, 2, 2), text(a, R.id.textViewPoints));
        // Three nightly lines plus the separator and total give 5.
        assertEquals(5, text(a, R.id.textViewBreakdown).split("\n").length);
    }

    @Test
    public void stepButtonsMoveArrivalKeepingNights() {
        MainActivity a = start();
        // Stepping moves arrival and departure together, so the stay keeps its 7 nights.
        a.findViewById(R.id.buttonStepNext).performClick();
        assertEquals(today.plusDays(1).toString(FORMAT), text(a, R.id.buttonArrival));
        assertEquals(today.plusDays(8).toString(FORMAT), text(a, R.id.buttonDeparture));
        assertEquals(points(a, today.plusDays(1), 7, 1, 2, 2), text(a, R.id.textViewPoints));
        a.findViewById(R.id.buttonStepBack).performClick();
        a.findViewById(R.id.buttonStepBack).performClick();
        // One step forward and two back leave the arrival at today − 1.
        assertEquals(today.minusDays(1).toString(FORMAT), text(a, R.id.buttonArrival));
        assertEquals(today.plusDays(6).toString(FORMAT), text(a, R.id.buttonDeparture));
    }

    @Test
    public void arrivalPickerSetsNightsOnlyWithinThirtyBeforeDeparture() {
        MainActivity a = start();
        // Today + 3 is 4 nights before the departure at today + 7, so the departure stays and
        // nights becomes 4.
        pick(a, R.id.buttonArrival, today.plusDays(3));
        assertEquals("4", selected(a, R.id.spinnerNights));
        assertEquals(today.plusDays(7).toString(FORMAT), text(a, R.id.buttonDeparture));
        // 47 nights before the departure: the stay keeps its 4 nights and moves.
        pick(a, R.id.buttonArrival, today.minusDays(40));
        assertEquals("4", selected(a, R.id.spinnerNights));
        // The stay keeps its 4 nights, so the departure is today − 40 + 4 = today − 36.
        assertEquals(today.minusDays(36).toString(FORMAT), text(a, R.id.buttonDeparture));
        // After the departure: the stay moves too.
        pick(a, R.id.buttonArrival, today.plusDays(50));
        // Today + 50 lies after the departure, so the stay moves and ends at today + 54.
        assertEquals(today.plusDays(54).toString(FORMAT), text(a, R.id.buttonDeparture));
        assertEquals(points(a, today.plusDays(50), 4, 1, 2, 2), text(a, R.id.textViewPoints));
    }

    @Test
    public void departurePickerSetsNightsOnlyWithinThirtyAfterArrival() {
        MainActivity a = start();
        // Today + 10 is 10 nights after the arrival at today, which is within 30, so nights
        // becomes 10.
        pick(a, R.id.buttonDeparture, today.plusDays(10));
        assertEquals("10", selected(a, R.id.spinnerNights));
        assertEquals(today.toString(FORMAT), text(a, R.id.buttonArrival));
        // 100 nights after the arrival: the stay keeps its 10 nights and ends on the picked day.
        pick(a, R.id.buttonDeparture, today.plusDays(100));
        assertEquals("10", selected(a, R.id.spinnerNights));
        // The picked day stays the departure and the arrival is 100 − 10 = today + 90.
        assertEquals(today.plusDays(90).toString(FORMAT), text(a, R.id.buttonArrival));
        // Before the arrival: the same.
        pick(a, R.id.buttonDeparture, today.plusDays(80));
        // Today + 80 lies before the arrival at today + 90, so the arrival becomes today + 70.
        assertEquals(today.plusDays(70).toString(FORMAT), text(a, R.id.buttonArrival));
        assertEquals(points(a, today.plusDays(70), 10, 1, 2, 2), text(a, R.id.textViewPoints));
    }

    @Test
    public void datesWithoutChartShowNoPoints() {
        MainActivity a = start();
        // The chart has no rows for 2031, so the screen cannot show a total.
        pick(a, R.id.buttonArrival, new LocalDate(2031, 6, 2));
        // The screen shows "---" where the adapter call would give "0".
        assertEquals("---", text(a, R.id.textViewPoints));
        assertEquals("Points not available for selected dates\n", text(a, R.id.textViewBreakdown));
    }

    @Test
    public void bookingWindowLabels() {
        MainActivity a = start();
        pick(a, R.id.buttonArrival, today.plusDays(180));
        // An arrival exactly 180 days away puts the 180-day booking date on today, shown in
        // YELLOW.
        assertEquals("180 days is today, make some Reservations!", text(a, R.id.textView180Day));
        assertEquals(YELLOW, background(a, R.id.textView180Day));
        // The 60-day date is still ahead, today + 120, so it is shown in GREEN.
        assertEquals("60 days on " + today.plusDays(120).toString(FORMAT), text(a, R.id.textView60Day));
        assertEquals(GREEN, background(a, R.id.textView60Day));
        assertEquals("Days until arrival: 180", text(a, R.id.textViewDaysTo));
        pick(a, R.id.buttonArrival, today.plusDays(60));
        assertEquals("60 days is today, make some Reservations!", text(a, R.id.textView60Day));
        // With arrival at today + 60, the 180-day date has passed and turns RED.
        assertEquals(RED, background(a, R.id.textView180Day));
        pick(a, R.id.buttonArrival, today.plusDays(30));
        // An arrival 30 days away puts the 30-day date on today.
        assertEquals("30 days is today, reserve some Fast Passes!", text(a, R.id.textView30Day));
        assertEquals(YELLOW, background(a, R.id.textView30Day));
        pick(a, R.id.buttonArrival, today.plusDays(400));
        // Months are subtracted from the arrival with Joda date arithmetic, so the expected label
        // uses the same minusMonths call.
        assertEquals("11th Month on " + today.plusDays(400).minusMonths(11).toString(FORMAT), text(a, R.id.textView11Month));
        assertEquals(GREEN, background(a, R.id.textView11Month));
        assertEquals("7th Month on " + today.plusDays(400).minusMonths(7).toString(FORMAT), text(a, R.id.textView7Month));
    }

    @Test
    public void choicesComeBackOnNextStart() {
        MainActivity a = start();
        choose(a, R.id.spinnerResort, "Canyon Ridge");
        choose(a, R.id.spinnerRoom, "Two Bedroom");
        choose(a, R.id.spinnerNights, "5");
        a.findViewById(R.id.buttonStepNext).performClick();
        // A second activity reads the settings the first one saved, so every choice must have been
        // stored as it was made.
        MainActivity again = start();
        assertEquals("Canyon Ridge", selected(again, R.id.spinnerResort));
        assertEquals("Two Bedroom", selected(again, R.id.spinnerRoom));
        assertEquals("5", selected(again, R.id.spinnerNights));
        assertEquals(today.plusDays(1).toString(FORMAT), text(again, R.id.buttonArrival));
        // Canyon Ridge is resort 3 and Two Bedroom is room 3, with the saved view 2 and 5 nights
        // from tomorrow.
        assertEquals(points(a, today.plusDays(1), 5, 3, 3, 2), text(again, R.id.textViewPoints));
    }

    @Test
    public void resortInfoOpensResortUrl() {
        MainActivity a = start();
        choose(a, R.id.spinnerResort, "Canyon Ridge");
        a.findViewById(R.id.buttonResortInfo).performClick();
        // The click starts an activity rather than opening a dialog; Robolectric records the
        // intent instead of launching it.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/canyon-ridge", intent.getDataString());
    }

    @Test
    public void resetApplicationDataBringsBackDefaults() {
        MainActivity a = start();
        choose(a, R.id.spinnerNights, "3");
        // The menu item calls this, then ends the process.
        new DBAdapter(a).resetDatabase();
        // After the reset, a new start reads the shipped default of 7 nights.
        assertEquals("7", selected(start(), R.id.spinnerNights));
    }

    @Test
    public void aboutShowsDialog() {
        MainActivity a = start();
        RoboMenu menu = new RoboMenu(a);
        // The menu is inflated into a Robolectric menu so its items can be counted and selected.
        a.onCreateOptionsMenu(menu);
        assertEquals(8, menu.size());
        a.onOptionsItemSelected(menu.findItem(R.id.action_about));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About", shadowOf(dialog).getTitle().toString());
        assertEquals(R.drawable.ic_launcher, shadowOf(dialog).getIconId());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Spanned message = (Spanned) ((TextView) shadowOf(dialog).getView()).getText();
        // The About text must carry exactly one link span.
        assertEquals(1, message.getSpans(0, message.length(), URLSpan.class).length);
    }
}
