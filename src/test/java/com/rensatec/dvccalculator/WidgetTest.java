/*
 * Places one days widget next to a started MainActivity, then drives the activity's widget
 * buttons, menu items, dialogs and image picks and checks the widget views. Stored choices are
 * also checked in the "WIDGET" SharedPreferences. Before each test, placeWidget starts the
 * activity and creates the widget. Helpers select menu items, confirm dialogs, answer the image
 * picker with a generated PNG and push a date straight into the preferences before broadcasting an
 * update. Widget views are looked up again on each call rather than held.
 */
package com.rensatec.dvccalculator;

import static com.rensatec.dvccalculator.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    final LocalDate today = new LocalDate();
    MainActivity a;
    ShadowAppWidgetManager widgets;
    int widgetId;

    @Before
    public void placeWidget() {
        a = MainActivityTest.start();
        widgets = shadowOf(AppWidgetManager.getInstance(a));
        widgetId = widgets.createWidget(daysWidgetProvider.class, R.layout.widget_layout);
    }

    TextView widgetText(int id) {
        return (TextView) widgets.getViewFor(widgetId).findViewById(id);
    }

    Bitmap widgetImage(int id) {
        return ((BitmapDrawable) ((ImageView) widgets.getViewFor(widgetId).findViewById(id)).getDrawable()).getBitmap();
    }

    void menu(int id) {
        // Selects the item by id directly, without inflating the menu, then idles so posted work
        // runs.
        a.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void setDateFromButtonAndMenu() {
        a.findViewById(R.id.buttonSetDate).performClick();
        idle();
        assertEquals("The date for widget has been set.", ShadowToast.getTextOfLatestToast());
        // The button stores the arrival as a yyyy-MM-dd string under DATE.
        assertEquals(today.toString("yyyy-MM-dd"), a.getSharedPreferences("WIDGET", 0).getString("DATE", ""));
        // With the stored date equal to today, the widget says "Today" instead of a day count.
        assertEquals("Today", widgetText(R.id.textViewDaysLeft).getText().toString());
        a.findViewById(R.id.buttonStepNext).performClick();
        // The menu item stores the activity's current arrival, which was stepped to tomorrow.
        menu(R.id.action_widget_from);
        assertEquals("Tomorrow", widgetText(R.id.textViewDaysLeft).getText().toString());
        assertEquals(today.plusDays(1).toString("EEEE, MMM dd, yyyy"), widgetText(R.id.textViewDateFrom).getText().toString());
    }

    void setTitle(String title) {
        menu(R.id.action_widget_title);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(title);
        clickOk(dialog);
    }

    @Test
    public void titleDialogNamesWidget() {
        setTitle("Beach Trip");
        assertEquals("Beach Trip", widgetText(R.id.textViewDaysLabel).getText().toString());
        // An empty title makes the widget fall back to "Going Home".
        setTitle("");
        assertEquals("Going Home", widgetText(R.id.textViewDaysLabel).getText().toString());
    }

    @Test
    public void textColourOpensOnStoredColourAndReachesWidget() {
        menu(R.id.action_widget_textcolor);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // The dialog opens with the stored colour checked, White at this point.
        assertEquals("White", list.getItemAtPosition(list.getCheckedItemPosition()));
        // Item 2 is Red in the list White, Black, Red.
        shadowOf(dialog).clickOnItem(2);
        clickOk(dialog);
        assertEquals(Color.RED, a.getSharedPreferences("WIDGET", 0).getInt("TEXTCOLOR", 0));
        assertEquals(Color.RED, widgetText(R.id.textViewDaysLeft).getCurrentTextColor());
        assertEquals("The color for widget text has been set.", ShadowToast.getTextOfLatestToast());
        menu(R.id.action_widget_textcolor);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reopening checks the colour that is now stored, so the dialog reads back TEXTCOLOR.
        assertEquals("Red", dialog.getListView().getItemAtPosition(dialog.getListView().getCheckedItemPosition()));
        // Cancel hands nothing on.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The preference still holds Red after Cancel.
        assertEquals(Color.RED, a.getSharedPreferences("WIDGET", 0).getInt("TEXTCOLOR", 0));
    }

    void pickImage(int item, int width, int height) {
        menu(item);
        // The menu item starts an ACTION_PICK for images and waits for a result, which Robolectric
        // records instead of launching.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank PNG of the requested size stands in for the picked image.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/picked/" + item);
        // The content resolver serves those bytes for the uri, so the activity can open it as a
        // real pick.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivers RESULT_OK with the uri as onActivityResult would receive it.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    File imageFile(String name) {
        return new File(a.getDir("imageDir", 0), name);
    }

    @Test
    public void pickedImagesAreScaledSavedAndShown() {
        pickImage(R.id.action_widget_icon, 600, 400);
        assertEquals("The icon for widget has been set.", ShadowToast.getTextOfLatestToast());
        assertTrue(imageFile("ICON.png").exists());
        // 600x400 is brought to about 65535 pixels with its aspect kept.
        assertEquals(313, widgetImage(R.id.imageViewIcon).getWidth());
        assertEquals(209, widgetImage(R.id.imageViewIcon).getHeight());
        pickImage(R.id.action_widget_background, 100, 50);
        assertTrue(imageFile("BACKGROUND.png").exists());
        // The 100 × 50 background is expected at its own width of 100.
        assertEquals(100, widgetImage(R.id.imageViewBackground).getWidth());
    }

    @Test
    public void resetClearsWidgetSettings() {
        setTitle("Beach Trip");
        pickImage(R.id.action_widget_icon, 300, 300);
        menu(R.id.action_widget_reset);
        assertEquals("The widget has been reset to default.", ShadowToast.getTextOfLatestToast());
        // Reset deletes the saved icon file as well as the preferences.
        assertFalse(imageFile("ICON.png").exists());
        assertEquals("Going Home", widgetText(R.id.textViewDaysLabel).getText().toString());
        assertEquals(Color.WHITE, widgetText(R.id.textViewDaysLabel).getCurrentTextColor());
        // With the file gone, the widget shows a default icon 48 pixels wide.
        assertEquals(48, widgetImage(R.id.imageViewIcon).getWidth());
    }

    void showDate(LocalDate date) {
        // Writing the preference directly skips the activity, so only the provider's own reading
        // of DATE is tested.
        a.getSharedPreferences("WIDGET", 0).edit().putString("DATE", date.toString("yyyy-MM-dd")).commit();
        // An explicit update broadcast for this widget id makes the provider redraw it.
        a.sendBroadcast(new Intent(a, daysWidgetProvider.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        idle();
    }

    @Test
    public void widgetCountsDaysAndOpensApp() {
        // A new widget with no stored date shows "---" and a no-date line.
        assertEquals("---", widgetText(R.id.textViewDaysLeft).getText().toString());
        assertEquals("No upcoming date set", widgetText(R.id.textViewDateFrom).getText().toString());
        showDate(today.plusDays(12));
        // A date 12 days ahead is shown as "12 Days".
        assertEquals("12 Days", widgetText(R.id.textViewDaysLeft).getText().toString());
        showDate(today);
        assertEquals("Today", widgetText(R.id.textViewDaysLeft).getText().toString());
        showDate(today.minusDays(1));
        // A past date counts as no upcoming date, just like an unset one.
        assertEquals("---", widgetText(R.id.textViewDaysLeft).getText().toString());
        assertEquals("No upcoming date set", widgetText(R.id.textViewDateFrom).getText().toString());
        View widget = widgets.getViewFor(widgetId);
        // The click fires the widget layout's pending intent.
        widget.findViewById(R.id.widgetLayout).performClick();
        idle();
        // The launch is recorded on the application rather than on the activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
