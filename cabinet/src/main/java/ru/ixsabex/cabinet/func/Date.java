package ru.ixsabex.cabinet.func;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ru.ixsabex.cabinet.Authorization;

public class Date {
    /**
     * Writes the label " (dd.MM.yyyy)" for today into period[0] and returns the start of today as
     * "yyyy-MM-dd 00:00:00".
     */
    static public String getStartCur(String[] period){
        
        Calendar startPeriod = Calendar.getInstance();
        String start = new SimpleDateFormat("dd.MM.yyyy").format(startPeriod.getTime());
        period[0] = " (" + start + ")";
        start = new SimpleDateFormat("yyyy-MM-dd").format(startPeriod.getTime());
        return start + " 00:00:00";
    }
    
    /**
     * period[0] is both input and output. It selects the period ("month", "week", or anything else
     * for a day) and is then overwritten with the label for that period.
     */
    static public String getStartLast(String[] period){
        
        Calendar startPeriod = Calendar.getInstance();
        if (period[0].equals("month")){ //месяц
            // Steps back DAY_OF_MONTH-1 days, for example from the 17th back 16 days to the 1st.
            startPeriod.add(Calendar.DATE, -(startPeriod.get(Calendar.DAY_OF_MONTH)-1));
            String start = new SimpleDateFormat("dd.MM.yyyy").format(startPeriod.getTime());
            period[0] = " (\u0441 " + start + ")";
            start = new SimpleDateFormat("yyyy-MM-dd").format(startPeriod.getTime());
            return start + " 00:00:00";
        } else if (period[0].equals("week")) {//неделю
            // (DAY_OF_WEEK+5)%7 is the number of days since Monday: Sunday (1) gives 6, Monday (2)
            // gives 0, Wednesday (4) gives 2.
            startPeriod.add(Calendar.DAY_OF_YEAR, -((startPeriod.get(Calendar.DAY_OF_WEEK)+5)%7));
            String start = new SimpleDateFormat("dd.MM.yyyy").format(startPeriod.getTime());
            period[0] = " (c " + start + ")";
            start = new SimpleDateFormat("yyyy-MM-dd").format(startPeriod.getTime());
            return start + " 00:00:00";
        } else { //день
            // Starts exactly 24 hours ago and keeps the current time of day. Fields are not
            // zero-padded, so minute 7 prints as "7". The returned string is in d.M.yyyy order,
            // not the SQL form of the other branches.
            startPeriod.add(Calendar.DAY_OF_YEAR, -1);
            String start = startPeriod.get(Calendar.DAY_OF_MONTH) + "." +
                        (startPeriod.get(Calendar.MONTH)+1) + "." +
                        startPeriod.get(Calendar.YEAR) + " " +
                        startPeriod.get(Calendar.HOUR_OF_DAY) + ":" +
                        startPeriod.get(Calendar.MINUTE) + ":" +
                        startPeriod.get(Calendar.SECOND);
            period[0] = "ие сутки (начало периода " + start + ")";
            return start;
        }
    }
    /**
     * Запись времени в строку в формате dd MMM yyyy HH:mm
     * @param date полученное из бд значение даты, со временем
     * @return дата в строке
     */
    static public String formatWithHours(java.util.Date date){
        
        // Month names come from the JVM default locale.
        return new SimpleDateFormat("dd MMM yyyy HH:mm").format(date);
    }
    /**
     * Форматирование даты, полученной в формате ISO8601, в вид
     * 'yyyy-mm-dd hh:mi:00'.
     * @param date строка со значением даты. 'yyyy-mm-ddThh:mi'
     * @return значение даты, со временем
     */
    static public String dateFromWeb(String date){
        
        // Needs at least 16 characters, with the date at 0-9 and hh:mi at 11-15. Shorter input
        // throws StringIndexOutOfBoundsException. Seconds are always set to 00.
        return date.substring(0, 10) + " " + date.substring(11, 16) + ":00";
    }
    /**
     * Форматирование даты, полученной из БД, в ISO8601.
     * <b>Формат результата:</b> 'yyyy-mm-dd<b>T</b>hh:mi'
     * @param date строка со значением из БД. 'yyyy-mm-dd hh:mi:ss.0'
     * @return значение даты, со временем
     */
    static public String dateToWeb(String date){
        
        // Drops the seconds and the fraction, so "yyyy-mm-dd hh:mi:ss.0" becomes
        // "yyyy-mm-ddThh:mi".
        return date.substring(0, 10) + "T" + date.substring(11, 16);
    }
    /**
     * Получение строки с текущем временем в формате: yyyy-mm-dd hh:mi:ss
     * @return строка с временем
     */
    static public String current(){
        
        Calendar currentDate = Calendar.getInstance();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
            currentDate.getTime());
    }
    /**
     * Получение времени разблокировки учетной записи относительно 
     * блокируемой попытки в формате: hh:mi
     * @param lastAttemp дата блокируемой попытки
     * @return строка с временем разблокировки
     */
    static public String getUnblockTime(Calendar lastAttemp){
        
        Calendar unblockTime = Calendar.getInstance();
        unblockTime.set(lastAttemp.get(Calendar.YEAR),
                lastAttemp.get(Calendar.MONTH),
                lastAttemp.get(Calendar.DAY_OF_MONTH),
                lastAttemp.get(Calendar.HOUR_OF_DAY),
                lastAttemp.get(Calendar.MINUTE));
        // For example, a blocking attempt at 23:50 shows 00:05, because the Calendar rolls over
        // into the next day.
        unblockTime.add(Calendar.MINUTE, Authorization.BLOCK_TIME);
        
        return new SimpleDateFormat("HH:mm").format(unblockTime.getTime());
    }
}
