/*
 * Starts MainActivity as a launcher would, places one instance of the days widget and reports what
 * both show. The widget's text is printed and its PNG saved under target/. The screen is walked
 * for visible text, printed in view order, then drawn to a PNG under target/. The widget is laid
 * out by hand at a fixed 110 dp square before the same two steps. Native graphics mode is set so
 * that drawing produces real pixels.
 */
package com.rensatec.dvccalculator;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The README's start command: Robolectric hosts the app. Starts MainActivity as a launcher does,
 * places one widget, prints what both show and saves each as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        // Creating the widget runs the provider's update for it, so its view shows real content.
        int widgetId = widgets.createWidget(daysWidgetProvider.class, R.layout.widget_layout);

        View screen = activity.getWindow().getDecorView();
        System.out.println("== Main screen");
        print(screen);
        save(screen, "target/main-screen.png");

        View widget = widgets.getViewFor(widgetId);
        // 110 dp converted to pixels for the current screen density.
        int size = (int) (110 * activity.getResources().getDisplayMetrics().density);
        // The widget view is never attached to a window, so it has no size until it is measured
        // and laid out here; without this its width stays 0.
        widget.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, size, size);
        System.out.println("== Widget");
        print(widget);
        save(widget, "target/widget.png");
    }

    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            CharSequence text = ((TextView) view).getText();
            // Empty text is skipped so the output holds only visible words.
            if (text.length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            // Recursion reaches every nested view in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void save(View view, String path) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so the view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so target/ must already exist.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + path + ")");
    }
}
