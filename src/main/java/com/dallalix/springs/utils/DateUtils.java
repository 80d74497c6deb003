/*
 * Date and time-zone helpers built on SimpleDateFormat and TimeZone: comparing and formatting
 * dates, day and minute differences, and converting a month-abbreviated time string from a chosen
 * zone to the device zone. getTimeByTimeZoneId relies on the private pair getMonthByAbbr and
 * getAbbrByMonth, which must stay inverse to each other for its round trip to work.
 * getTimeZoneIdByName and getTimeZoneNameById hold two hand-written tables mapping display labels
 * to zone ids and back. getNationalData reads the stored language setting through PreferencesUtils
 * to decide whether to localize. Each method builds its own formatter, so no formatter is shared
 * between calls.
 */
package com.dallalix.springs.utils;

import android.annotation.SuppressLint;

import androidx.annotation.RequiresApi;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Instance method using the ICU calendar, which is only available from API 24; it returns the
     * day of month in the default zone.
     */
    @RequiresApi(api = 24)
    public int getDay(Date date) {
        android.icu.util.Calendar calendar = android.icu.util.Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(android.icu.util.Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns 1 when DATE1 is earlier, -1 when later and 0 when equal; both strings must match
     * "yyyy-MM-dd HH:mm". Both are parsed in the same default zone, so the zone does not change
     * the order.
     */
    public static int compareDate(String DATE1, String DATE2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() < dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() > dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * Format date to specified string
     *
     * @param date   Date object of wait for Format
     * @param format String of date format,like "yyyy-MM-dd"
     * @return String of formate date
     */
    public static String format(Date date, String format) {
        // A null date gives an empty string instead of an exception; the pattern is applied with
        // the default locale and zone.
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Maps a month number without a leading zero, as the "M" pattern produces, to the abbreviation
     * set that getMonthByAbbr accepts; anything else gives null.
     */
    private static String getAbbrByMonth(String month) {
        switch (month) {
            case "1":
                return "JAN";
            case "2":
                return "FEB";
            case "3":
                return "MAR";
            case "4":
                return "APR";
            case "5":
                return "MAY";
            case "6":
                return "JUNE";
            case "7":
                return "JULY";
            case "8":
                return "AUG";
            case "9":
                return "SEPT";
            case "10":
                return "OCT";
            case "11":
                return "NOV";
            case "12":
                return "DEC";
            default:
                return null;
        }
    }

    //get device's timezone short display name.
    public static String getCurrentTimeZoneDisplayName() {
        TimeZone tz = TimeZone.getDefault();
        // Passing false asks for the standard-time name even while daylight saving is in effect.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    //get device's timezone id.
    public static String getCurrentTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    /**
     * Counts days inclusively from elapsed milliseconds. The same instant counts as 1, and an end
     * 36 hours after the start gives 1 + 1 = 2. Any end before the start gives -1, not a negative
     * count. Days are fixed 86,400,000 ms periods, and integer division drops partial days.
     */
    public static long getDayDiff(Date startDate, Date endDate) {

        long days = 0;
        if (endDate.getTime() < startDate.getTime())
            days = -1;
        else if (endDate.getTime() == startDate.getTime())
            days = 1;
        else
            days = 1 + (endDate.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24);

        return days;
    }

    /**
     * Inverse of getAbbrByMonth, returning a two-digit month so the result fits the "MM" parse
     * pattern; unknown text gives null.
     */
    private static String getMonthByAbbr(String abbr) {
        switch (abbr) {
            case "JAN":
                return "01";
            case "FEB":
                return "02";
            case "MAR":
                return "03";
            case "APR":
                return "04";
            case "MAY":
                return "05";
            case "JUNE":
                return "06";
            case "JULY":
                return "07";
            case "AUG":
                return "08";
            case "SEPT":
                return "09";
            case "OCT":
                return "10";
            case "NOV":
                return "11";
            case "DEC":
                return "12";
            default:
                return null;
        }
    }

    /**
     * Parses a "yyyy-MM-dd" string. Only when the stored language_type is "en_US" and parsing
     * worked is it rewritten in the medium English style; otherwise the input comes back
     * unchanged.
     */
    public static String getNationalData(String dataStr) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date data = null;
        try {
            data = simpleDateFormat.parse(dataStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Locale en = Locale.ENGLISH;
        String languageType = PreferencesUtils.getString("springs_data", "language_type", "");
        String nationalData = null;
        if ("en_US".equals(languageType) && data != null) {
            nationalData = DateFormat.getDateInstance(DateFormat.MEDIUM, en).format(data);
        } else {
            nationalData = dataStr;
        }
        return nationalData;
    }

    @SuppressLint("SimpleDateFormat")
    public static ArrayList<String> getTimeByTimeZoneId(String time, String timezoneId) {
        String month = getMonthByAbbr(time.split(" ")[0]);
        String date = month + time.substring(time.split(" ")[0].length());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM dd,yyyy HH:mm");
        // An id that TimeZone does not know falls back to GMT instead of failing.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezoneId));
        Date stringDate = new Date();
        try {
            stringDate = simpleDateFormat.parse(date);
            // This second formatter has no zone set, so the instant is rendered in the device's
            // default zone. The single "M" drops the leading zero so the month matches
            // getAbbrByMonth's keys.
            String timeFormat = "yyyy M dd HH:mm";
            SimpleDateFormat resultDateFormat = new SimpleDateFormat(timeFormat);
            String resultTime = resultDateFormat.format(stringDate);
            String m_month = resultTime.split(" ")[1];
            String abbrByMonth = getAbbrByMonth(m_month);
            ArrayList<String> timeList = new ArrayList<>();
            // Splitting "yyyy M dd HH:mm" on spaces gives year, month, day and time; the list
            // holds "ABBR dd,yyyy" followed by "HH:mm".
            timeList.add(abbrByMonth + " " + resultTime.split(" ")[2] + "," + resultTime.split(" ")[0]);
            timeList.add(resultTime.split(" ")[3]);
            return timeList;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a fresh map on each call from display labels to zone ids. Labels come in two styles,
     * UTC-offset and plain country names. Callers may change the returned map freely.
     */
    public static HashMap<String, String> getTimeZoneIdByName() {
        HashMap<String, String> timeZoneNameAndId = new HashMap<>();

        timeZoneNameAndId.put("(UTC -01:00)Azores", "Atlantic/Azores");
        timeZoneNameAndId.put("(UTC -02:00)Mid-Atlantic", "America/Noronha");
        timeZoneNameAndId.put("(UTC -03:00)Buenos Aires", "America/Argentina/Buenos_Aires");
        timeZoneNameAndId.put("(UTC -04:00)Santiago", "America/Santiago");
        timeZoneNameAndId.put("(UTC -05:00)New York,Washington,Toronto", "America/Toronto");
        timeZoneNameAndId.put("(UTC -06:00)Chicago", "America/Chicago");
        timeZoneNameAndId.put("(UTC -07:00)Phoenix", "America/Phoenix");
        timeZoneNameAndId.put("(UTC -08:00)Los Angeles,Vancouver", "America/Vancouver");
        timeZoneNameAndId.put("(UTC -09:00)Anchorage", "America/Anchorage");
        timeZoneNameAndId.put("(UTC -10:00)Honolulu", "Pacific/Honolulu");
        timeZoneNameAndId.put("(UTC -11:00)Midway", "Pacific/Midway");
        timeZoneNameAndId.put("(UTC -12:00)Mid-Pacific", "Etc/GMT+12");
        timeZoneNameAndId.put("(UTC +01:00)Paris,Berlin,Geneva,Oslo", "Europe/Paris");
        timeZoneNameAndId.put("(UTC +02:00)Athens", "Europe/Athens");
        timeZoneNameAndId.put("(UTC +03:00)Moscow", "Europe/Moscow");
        timeZoneNameAndId.put("(UTC +04:00)Dubai", "Asia/Dubai");
        timeZoneNameAndId.put("(UTC +05:00)New Delhi", "Asia/Oral");
        timeZoneNameAndId.put("(UTC +06:00)Almaty", "Asia/Almaty");
        timeZoneNameAndId.put("(UTC +07:00)Bangkok", "Asia/Bangkok");
        timeZoneNameAndId.put("(UTC +08:00)Beijing,Shanghai", "Asia/Shanghai");
        timeZoneNameAndId.put("(UTC +09:00)Tokyo", "Asia/Tokyo");
        timeZoneNameAndId.put("(UTC +10:00)Sydney", "Australia/Sydney");
        timeZoneNameAndId.put("(UTC +11:00)Solomon Islands", "Pacific/Noumea");
        timeZoneNameAndId.put("(UTC +12:00)Wellington", "Asia/Anadyr");


        timeZoneNameAndId.put("America", "America/New_York");
        timeZoneNameAndId.put("Britain", "Europe/London");
        timeZoneNameAndId.put("Australia", "Australia/Sydney");
        timeZoneNameAndId.put("France", "Europe/Paris");
        timeZoneNameAndId.put("Beijing,Shanghai", "Asia/Shanghai");
        timeZoneNameAndId.put("South Korea", "Asia/Seoul");
        timeZoneNameAndId.put("Germany", "Europe/Berlin");
        timeZoneNameAndId.put("Japan", "Asia/Tokyo");
        timeZoneNameAndId.put("Spain", "Europe/Madrid");
        timeZoneNameAndId.put("Portugal", "Europe/Lisbon");
        timeZoneNameAndId.put("Italy", "Europe/Rome");
        timeZoneNameAndId.put("Thailand", "Asia/Bangkok");

        return timeZoneNameAndId;
    }

    /**
     * Reverse of getTimeZoneIdByName. Five ids appear in both groups: Australia/Sydney,
     * Europe/Paris, Asia/Shanghai, Asia/Tokyo and Asia/Bangkok. The later put wins, so these map
     * to the country-style label, and their offset-style labels cannot be recovered from this map.
     */
    public static HashMap<String, String> getTimeZoneNameById() {
        HashMap<String, String> timeZoneIdAndName = new HashMap<>();
        timeZoneIdAndName.put("Atlantic/Azores", "(UTC -01:00)Azores");
        timeZoneIdAndName.put("America/Noronha", "(UTC -02:00)Mid-Atlantic");
        timeZoneIdAndName.put("America/Argentina/Buenos_Aires", "(UTC -03:00)Buenos Aires");
        timeZoneIdAndName.put("America/Santiago", "(UTC -04:00)Santiago");
        timeZoneIdAndName.put("America/Toronto", "(UTC -05:00)New York,Washington,Toronto");
        timeZoneIdAndName.put("America/Chicago", "(UTC -06:00)Chicago");
        timeZoneIdAndName.put("America/Phoenix", "(UTC -07:00)Phoenix");
        timeZoneIdAndName.put("America/Vancouver", "(UTC -08:00)Los Angeles,Vancouver");
        timeZoneIdAndName.put("America/Anchorage", "(UTC -09:00)Anchorage");
        timeZoneIdAndName.put("Pacific/Honolulu", "(UTC -10:00)Honolulu");
        timeZoneIdAndName.put("Pacific/Midway", "(UTC -11:00)Midway");
        timeZoneIdAndName.put("Etc/GMT+12", "(UTC -12:00)Mid-Pacific");
        timeZoneIdAndName.put("Europe/Paris", "(UTC +01:00)Paris,Berlin,Geneva,Oslo");
        timeZoneIdAndName.put("Europe/Athens", "(UTC +02:00)Athens");
        timeZoneIdAndName.put("Europe/Moscow", "(UTC +03:00)Moscow");
        timeZoneIdAndName.put("Asia/Dubai", "(UTC +04:00)Dubai");
        timeZoneIdAndName.put("Asia/Oral", "(UTC +05:00)New Delhi");
        timeZoneIdAndName.put("Asia/Almaty", "(UTC +06:00)Almaty");
        timeZoneIdAndName.put("Asia/Bangkok", "(UTC +07:00)Bangkok");
        timeZoneIdAndName.put("Asia/Shanghai", "(UTC +08:00)Beijing,Shanghai");
        timeZoneIdAndName.put("Asia/Tokyo", "(UTC +09:00)Tokyo");
        timeZoneIdAndName.put("Australia/Sydney", "(UTC +10:00)Sydney");
        timeZoneIdAndName.put("Pacific/Noumea", "(UTC +11:00)Solomon Islands");
        timeZoneIdAndName.put("Asia/Anadyr", "(UTC +12:00)Wellington");

        timeZoneIdAndName.put("America/New_York", "America");
        timeZoneIdAndName.put("Europe/London", "Britain");
        timeZoneIdAndName.put("Australia/Sydney", "Australia");
        timeZoneIdAndName.put("Europe/Paris", "France");
        timeZoneIdAndName.put("Asia/Shanghai", "Beijing,Shanghai");
        timeZoneIdAndName.put("Asia/Seoul", "South Korea");
        timeZoneIdAndName.put("Europe/Berlin", "Germany");
        timeZoneIdAndName.put("Asia/Tokyo", "Japan");
        timeZoneIdAndName.put("Europe/Madrid", "Spain");
        timeZoneIdAndName.put("Europe/Lisbon", "Portugal");
        timeZoneIdAndName.put("Europe/Rome", "Italy");
        timeZoneIdAndName.put("Asia/Bangkok", "Thailand");

        return timeZoneIdAndName;
    }

    /**
     * Whole minutes from smdate to bdate, truncated toward zero: 90 seconds later gives 1, and 90
     * seconds earlier gives -1. A null date is caught and returns 0, as does a count outside int
     * range that makes Integer.parseInt throw.
     */
    public static int minutesBetween(Date smdate, Date bdate) throws ParseException {

        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(smdate);
            long time1 = cal.getTimeInMillis();
            cal.setTime(bdate);
            long time2 = cal.getTimeInMillis();
            long between_minutes = (time2 - time1) / (1000 * 60);

            return Integer.parseInt(String.valueOf(between_minutes));
        } catch (Exception e) {
            return 0;
        }
    }
}
