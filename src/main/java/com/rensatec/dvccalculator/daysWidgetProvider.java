/*
 * Renders a home-screen countdown widget showing how many days remain until a stored date, with a
 * title, text colour, icon and background that can be customised. onUpdate rebuilds every instance
 * of this provider from the private "WIDGET" shared preferences and from PNG files in the app's
 * "imageDir" directory. It reads those files through loadImageFromStorage and falls back to
 * bundled drawables when a file is absent. Tapping any part of the widget opens MainActivity.
 */
package com.rensatec.dvccalculator;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Implementation of App Widget functionality.
 */
public class daysWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The appWidgetIds argument is ignored; every placed instance of this provider is looked
        // up and redrawn, so all copies always show identical content.
        ComponentName thisWidget = new ComponentName(context,
                daysWidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int widgetId : allWidgetIds) {

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);

            // Defaults are used when a key is absent: an empty title and date, and white text.
            SharedPreferences pref = context.getSharedPreferences("WIDGET", Context.MODE_PRIVATE);
            String title = pref.getString("TITLE","");
            int txtColor = pref.getInt("TEXTCOLOR", Color.WHITE);
            String strDate = pref.getString("DATE","");
            // -1 marks "no date"; a parsed date in the past also yields a negative count, and both
            // reach the final else branch.
            int days = -1;

            if(!title.isEmpty()){
                remoteViews.setTextViewText(R.id.textViewDaysLabel, title);
            }
            else{
                remoteViews.setTextViewText(R.id.textViewDaysLabel, "Going Home");
            }

            LocalDate dateTo = null;
            if(!strDate.isEmpty()) {
                // Joda parses an ISO date string such as "2030-06-15" and throws
                // IllegalArgumentException on malformed text. daysBetween counts whole days from
                // today, so a date three days ahead gives 3 and shows "3 Days".
                dateTo = new LocalDate(strDate);
                days = Days.daysBetween(new LocalDate(), dateTo).getDays();
            }

            // dateTo is non-null in the three non-negative branches, because days only becomes 0
            // or more after a date has been parsed.
            if(days == 1){
                remoteViews.setTextViewText(R.id.textViewDaysLeft, "Tomorrow");
                // The pattern gives the full weekday, abbreviated month, two-digit day and
                // four-digit year.
                remoteViews.setTextViewText(R.id.textViewDateFrom, dateTo.toString("EEEE, MMM dd, yyyy"));
            }
            else if(days == 0){
                remoteViews.setTextViewText(R.id.textViewDaysLeft, "Today");
                remoteViews.setTextViewText(R.id.textViewDateFrom, dateTo.toString("EEEE, MMM dd, yyyy"));
            }
            else if(days > 0){
                remoteViews.setTextViewText(R.id.textViewDaysLeft, days + " Days");
                remoteViews.setTextViewText(R.id.textViewDateFrom, dateTo.toString("EEEE, MMM dd, yyyy"));
            }
            else{
                remoteViews.setTextViewText(R.id.textViewDaysLeft, "---");
                remoteViews.setTextViewText(R.id.textViewDateFrom, "No upcoming date set");
            }
            remoteViews.setTextColor(R.id.textViewDaysLabel, txtColor);
            remoteViews.setTextColor(R.id.textViewDaysLeft, txtColor);
            remoteViews.setTextColor(R.id.textViewDateFrom, txtColor);

            // A null bitmap means the file was missing or could not be decoded, so the bundled
            // launcher icon is shown instead.
            Bitmap b = loadImageFromStorage(context, "ICON.png");
            if(b != null){
                remoteViews.setImageViewBitmap(R.id.imageViewIcon, b);
            }
            else{
                remoteViews.setImageViewResource(R.id.imageViewIcon, R.drawable.ic_launcher);
            }

            Bitmap x = loadImageFromStorage(context, "BACKGROUND.png");
            if(x != null){
                remoteViews.setImageViewBitmap(R.id.imageViewBackground, x);
            }
            else{
                remoteViews.setImageViewResource(R.id.imageViewBackground, R.drawable.bg1);
            }

            Intent configIntent = new Intent(context, MainActivity.class);
            // With request code 0 and FLAG_UPDATE_CURRENT, all instances share one PendingIntent.
            // FLAG_IMMUTABLE stops the receiving side from altering the intent.
            PendingIntent configPendingIntent = PendingIntent.getActivity(context,0,configIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.widgetLayout, configPendingIntent);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    /**
     * Left empty, so resizing a widget does not trigger a redraw.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
    }

    /**
     * Reads the named file from the app-private directory returned by getDir, which creates the
     * directory if it is absent. A missing file raises FileNotFoundException, which the catch
     * turns into a null result; if decodeStream cannot decode the data, it also returns null.
     */
    private Bitmap loadImageFromStorage(Context ctx, String filename) {
        ContextWrapper cw = new ContextWrapper(ctx);
        Bitmap b = null;
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        try {
            File f=new File(directory, filename);
            FileInputStream fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis);
            fis.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return b;
    }
}
