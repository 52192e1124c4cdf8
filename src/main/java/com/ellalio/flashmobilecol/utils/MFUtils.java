/*
 * Static helpers shared by the app's screens: dp-to-pixel conversion, a literal-separator string
 * splitter, date formatting and parsing to and from epoch milliseconds, full-screen one-button
 * popups built from a single layout, amount formatting, lookup of localized messages by resource
 * name, and conversion of model lists into CharSequence arrays for pickers. No state is kept
 * between calls. Each date helper builds its own SimpleDateFormat, so no formatter is shared.
 * getDaysLeft is the only helper that calls another one: it parses through processDate.
 */
package com.ellalio.flashmobilecol.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.delegates.MFListenerOnClickButton;
import com.ellalio.flashmobilecol.models.MFCity;
import com.ellalio.flashmobilecol.models.MFOperator;
import com.ellalio.flashmobilecol.models.MFState;
import com.ellalio.flashmobilecol.models.MFTicketCategory;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MFUtils {

    /**
     * Loads the font from the app's assets on each call, creating a new Typeface every time.
     */
    public static Typeface getFontTitle(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "sofiapro-light.otf");
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel: at density 1.5, 3 dp gives 4.5 + 0.5 = 5 px.
     */
    public static int getSizeDp(Context ctx, int size) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (size * scale + 0.5f);
    }

    /**
     * Splits on a literal separator, not a regex as String.split uses, and keeps empty inner
     * parts. One leading separator is dropped and a trailing one is added if absent, so each part
     * ends at a separator. "a,,b" with "," becomes "a,,b," and yields ["a", "", "b"]. An empty
     * input yields a single empty string.
     */
    public static String[] split(String stringToSplit, String separator) {
        if (stringToSplit == null)
            throw new IllegalArgumentException("Input string cannot be null.");
        if (separator == null || separator.length() <= 0)
            throw new IllegalArgumentException("Delimeter cannot be null or empty.");

        if (stringToSplit.startsWith(separator)) {
            stringToSplit = stringToSplit.substring(separator.length());
        }

        if (!stringToSplit.endsWith(separator)) {
            stringToSplit += separator;
        }

        // The first pass counts separators, which equals the number of parts because the string
        // now ends with one; the array is sized from this count before the second pass fills it.
        int partCount = 0;
        for (int i = 0; (i = stringToSplit.indexOf(separator, i)) != -1; i += separator.length()) {
            partCount++;
        }

        String[] returnValue = new String[partCount];

        int beginIndex = 0;
        int endIndex;
        int stringArrayIndex = 0;
        while ((endIndex = stringToSplit.indexOf(separator, beginIndex)) != -1) {
            returnValue[stringArrayIndex] = stringToSplit.substring(beginIndex, endIndex);
            stringArrayIndex++;
            beginIndex = endIndex + separator.length();
        }

        return returnValue;
    }

    /**
     * Only checks that some text sits on each side of an "@"; because the groups are greedy,
     * "a@b@c" also matches.
     */
    public static boolean IsValidEmail(String email) {
        Pattern pattern = Pattern.compile("^(.+)@(.+)$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Formats with the caller's pattern in the device's default time zone and locale.
     */
    public static String getDateFormatted(String format, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setLenient(false);
        return sdf.format(date);
    }

    /**
     * Same as the Date overload with the arguments swapped; the long is boxed and passed to format
     * as a Number of epoch milliseconds.
     */
    public static String getDateFormatted(long date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setLenient(false);
        return sdf.format(date);
    }

    /**
     * Formats in the device's default time zone; the Z is literal text from the pattern.
     */
    public static String parseDate(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setLenient(false);
        return sdf.format(date);
    }

    /**
     * The pattern comes from the localized date_format string resource.
     */
    public static String getDateToForm(long timestamp, Context ctx) {
        SimpleDateFormat sdf = new SimpleDateFormat(ctx.getString(R.string.date_format));
        sdf.setLenient(false);
        return sdf.format(timestamp);
    }

    public static String getDateToStatus(long timestamp, Context ctx) {
        SimpleDateFormat sdf = new SimpleDateFormat(ctx.getString(R.string.date_format));
        sdf.setLenient(false);
        return sdf.format(timestamp);
    }

    /**
     * Appends 24-hour time with seconds to the localized date pattern.
     */
    public static String getDateToHistorical(long timestamp, Context ctx) {
        SimpleDateFormat sdf = new SimpleDateFormat(ctx.getString(R.string.date_format) + " HH:mm:ss");
        sdf.setLenient(false);
        return sdf.format(timestamp);
    }

    /**
     * Parses the text in UTC and returns epoch milliseconds. On any parse failure the stack trace
     * is printed and 0 is returned.
     */
    public static long processDate(String date, String format) {
        SimpleDateFormat timeFormat = new SimpleDateFormat(format);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long response = 0;
        try {
            Date d = timeFormat.parse(date);
            return d.getTime();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Adds add calendar days, or goes back when add is negative, with month rollover handled by
     * Calendar: day 30 of a 31-day month plus 3 gives day 2 of the next month.
     */
    public static Date getDate(Date date, int add) {
        Calendar fecha = Calendar.getInstance();
        fecha.setTime(date);
        fecha.add(Calendar.DATE, add);
        return fecha.getTime();
    }

    /**
     * Expects ISO text with milliseconds and a Z suffix. Integer division drops partial days, so
     * 36 hours left gives 1. Past instants clamp to 0, and so does unparseable text, because
     * processDate then returns 0.
     */
    public static long getDaysLeft(String expireDate) {
        long sdf = processDate(expireDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        long now = System.currentTimeMillis();
        long diffInMilliseconds = sdf - now;
        long days = diffInMilliseconds  / (86400 * 1000);
        return days > 0 ? days : 0;
    }

    /**
     * Full-screen popup with a single button labelled buttonText. The listener runs first, and the
     * dialog dismisses itself only when cancelable is true; otherwise it stays shown after the
     * click.
     */
    public static void showMessageRedirect(Context ctx, String msg, String buttonText, MFListenerOnClickButton listener, boolean cancelable) {
        final Dialog dialog = new Dialog(ctx, R.style.theme_blanco);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup);
        dialog.setCancelable(cancelable);

        // The params are copied from the window here but applied only after show(), which makes
        // the dialog fill the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The shared popup layout also has an image and a cancel button; both are hidden so only
        // the text and the accept button show.
        ImageView image = (ImageView) dialog.findViewById(R.id.imagen_popup);
        image.setVisibility(View.GONE);

        TextView txt = (TextView) dialog.findViewById(R.id.texto_popup);
        txt.setText(msg);

        final Button cnc = (Button) dialog.findViewById(R.id.cancelar_button);
        cnc.setVisibility(View.GONE);

        final Button aceptar = (Button) dialog.findViewById(R.id.aceptar_button);
        aceptar.setText(buttonText);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
                if (cancelable) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Same popup as showMessageRedirect, but with the continuar label, always cancelable, and a
     * button that only dismisses. Any exception while building or showing the popup is swallowed,
     * and then nothing appears.
     */
    public static void showMessage(final Context ctx, String msg) {
        try {
            final Dialog dialog = new Dialog(ctx, R.style.theme_blanco);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup);
            dialog.setCancelable(true);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

            ImageView image = (ImageView) dialog.findViewById(R.id.imagen_popup);
            image.setVisibility(View.GONE);

            TextView txt = (TextView) dialog.findViewById(R.id.texto_popup);
            txt.setText(msg);

            final Button cnc = (Button) dialog.findViewById(R.id.cancelar_button);
            cnc.setVisibility(View.GONE);

            final Button aceptar = (Button) dialog.findViewById(R.id.aceptar_button);
            aceptar.setText(ctx.getString(R.string.continuar));
            aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.getWindow().setAttributes(lp);
        } catch (Exception e) {}
    }

    /**
     * Groups thousands and prints no decimals, using the default locale's separators. With
     * UNNECESSARY, format throws when the value has a fractional part, and the catch keeps the
     * String.valueOf text. So 1500000.0 gives "1,500,000" with comma grouping, but 1500.5 gives
     * "1500.5".
     */
    public static String formatAmount(double value) {
        String result = String.valueOf(value);

        try {
            DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
            decimalFormat.setRoundingMode(RoundingMode.UNNECESSARY);
            result = decimalFormat.format(value);
        } catch(Exception ex) {
            Log.e("E", "E");
        }
        return result;
    }

    /**
     * Looks up a string resource named device_status_ plus the message with spaces turned into
     * underscores; "Not Found" looks up device_status_Not_Found. getIdentifier returns 0 when no
     * such resource exists, and then the unknown-error text plus the raw message is returned.
     */
    public static String processDeviceStatusMessage(Context ctx, String message) {
        String key = "device_status_" + message.replaceAll(" ", "_");
        int resourceId = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
        if(resourceId>0) {
            return ctx.getString(resourceId);
        } else {
            return ctx.getString(R.string.error_UnknownError) + ": " + message;
        }
    }

    /**
     * Same lookup as processDeviceStatusMessage, with the error_ prefix.
     */
    public static String processErrorMessage(Context ctx, String message) {
        String key = "error_" + message.replaceAll(" ", "_");
        int resourceId = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
        if(resourceId>0) {
            return ctx.getString(resourceId);
        } else {
            return ctx.getString(R.string.error_UnknownError) + ": " + message;
        }
    }

    /**
     * Collects each state's name in list order, for use as picker items.
     */
    public static CharSequence[] getCSEstados(Context ctx, ArrayList<MFState> listaEstados) {
        List<CharSequence> le = new ArrayList<CharSequence>();
        for (int i=0; i < listaEstados.size(); i++) {
            le.add(listaEstados.get(i).getName());
        }
        return (CharSequence[]) le.toArray(new CharSequence[le.size()]);
    }

    /**
     * Same as getCSEstados, for cities.
     */
    public static CharSequence[] getCSCities(Context ctx, ArrayList<MFCity> listaEstados) {
        List<CharSequence> le = new ArrayList<CharSequence>();
        for (int i=0; i < listaEstados.size(); i++) {
            le.add(listaEstados.get(i).getName());
        }
        return (CharSequence[]) le.toArray(new CharSequence[le.size()]);
    }

    /**
     * Returns operator names in list order. A null list gives an empty array, because size()
     * throws before the empty array is replaced.
     */
    public static CharSequence[] prepareOperators(ArrayList<MFOperator> operators) {
        CharSequence[] sequences = new CharSequence[0];
        try {
            sequences = new CharSequence[operators.size()];
            for (int i=0; i < operators.size(); i++) {
                sequences[i] = operators.get(i).getName();
            }
        } catch (Exception e) {
        }
        return sequences;
    }

    /**
     * Same as prepareOperators, for ticket categories.
     */
    public static CharSequence[] prepareTicketsCategories(ArrayList<MFTicketCategory> categories) {
        CharSequence[] sequences = new CharSequence[0];
        try {
            sequences = new CharSequence[categories.size()];
            for (int i=0; i < categories.size(); i++) {
                sequences[i] = categories.get(i).getName();
            }
        } catch (Exception e) {
        }
        return sequences;
    }

}
