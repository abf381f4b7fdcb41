/*
 * Tells whether a date falls in one of the seasonal periods, read through the default time zone's
 * calendar. The fixed periods compare month*100+day against ranges, while Easter's window is
 * computed for the date's own year.
 */
package com.telvezo.android.cards.utils

import java.util.Calendar
import java.util.Date

private fun calendarOf(date: Date): Calendar = Calendar.getInstance().apply { time = date }

/** Month (1-12) * 100 + day of month. */
private fun monthDay(calendar: Calendar): Int =
    (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH)

/** From the week before Easter Sunday to Easter Monday. */
fun isEasterTime(date: Date): Boolean {
    val calendar = calendarOf(date)
    val year = calendar.get(Calendar.YEAR)
    // Gregorian Easter (anonymous algorithm).
    val a = year % 19
    val b = year / 100
    val c = year % 100
    val d = b / 4
    val e = b % 4
    val f = (b + 8) / 25
    val g = (b - f + 1) / 3
    val h = (19 * a + b - d - g + 15) % 30
    val i = c / 4
    val k = c % 4
    val l = (32 + 2 * e + 2 * i - h - k) % 7
    val m = (a + 11 * h + 22 * l) / 451
    // For example, 2024 gives h=4, l=5 and m=0, so 4+5+114=123 gives month 123/31=3 and day
    // 123%31+1=31, which is 31 March.
    val month = (h + l - 7 * m + 114) / 31
    val day = (h + l - 7 * m + 114) % 31 + 1
    val easter = Calendar.getInstance().apply { clear(); set(year, month - 1, day) }
    val dayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
    val easterDayOfYear = easter.get(Calendar.DAY_OF_YEAR)
    // The window runs by day of year from eight days before Easter to the day after it; Easter's
    // possible dates keep it inside one year.
    return dayOfYear in (easterDayOfYear - 7)..(easterDayOfYear + 1)
}

/** 10 to 20 August. */
fun isFerragostoTime(date: Date): Boolean = monthDay(calendarOf(date)) in 810..820

/** 25 October to 1 November. */
fun isHalloweenTime(date: Date): Boolean = monthDay(calendarOf(date)).let { it in 1025..1031 || it == 1101 }

/** 8 December to 6 January. */
fun isChristmasTime(date: Date): Boolean = monthDay(calendarOf(date)).let { it >= 1208 || it <= 106 }
