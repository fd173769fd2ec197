package com.talrarex.CUF.util.extension;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Funkcje dotyczace dni swiatecznych
 */
public class HolidaysFunctions {

	/**
	 * @param day sprawdzany dzien
	 * @param holidays dni swiateczne (null - ustawowe dni wolne w Polsce w roku sprawdzanego dnia)
	 * @return pozycja dnia na liscie dni swiatecznych lub -1, gdy dzien nie jest swietem
	 */
	public static int checkHoliday(Calendar day, List<Calendar> holidays) {
		if (holidays == null) {
			holidays = getHolidays(day.get(Calendar.YEAR));
		}
		for (int i = 0; i < holidays.size(); i++) {
			Calendar holiday = holidays.get(i);
			if (holiday.get(Calendar.YEAR) == day.get(Calendar.YEAR)
					&& holiday.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Ustawowe dni wolne w Polsce: swieta stale oraz ruchome (Wielkanoc, Poniedzialek Wielkanocny,
	 * Zeslanie Ducha Swietego, Boze Cialo)
	 */
	private static List<Calendar> getHolidays(int year) {
		List<Calendar> holidays = new ArrayList<Calendar>();
		int[][] fixed = { { 1, 1 }, { 1, 6 }, { 5, 1 }, { 5, 3 }, { 8, 15 }, { 11, 1 }, { 11, 11 }, { 12, 25 }, { 12, 26 } };
		for (int[] date : fixed) {
			holidays.add(new GregorianCalendar(year, date[0] - 1, date[1]));
		}
		// Wigilia jest dniem wolnym od 2025 r.
		if (year >= 2025) {
			holidays.add(new GregorianCalendar(year, Calendar.DECEMBER, 24));
		}
		Calendar easter = getEaster(year);
		for (int days : new int[] { 0, 1, 49, 60 }) {
			Calendar holiday = (Calendar) easter.clone();
			holiday.add(Calendar.DAY_OF_YEAR, days);
			holidays.add(holiday);
		}
		return holidays;
	}

	/** Niedziela Wielkanocna (algorytm Meeusa/Jonesa/Butchera dla kalendarza gregorianskiego) */
	private static Calendar getEaster(int year) {
		int a = year % 19;
		int b = year / 100;
		int c = year % 100;
		int d = b / 4;
		int e = b % 4;
		int f = (b + 8) / 25;
		int g = (b - f + 1) / 3;
		int h = (19 * a + b - d - g + 15) % 30;
		int i = c / 4;
		int k = c % 4;
		int l = (32 + 2 * e + 2 * i - h - k) % 7;
		int m = (a + 11 * h + 22 * l) / 451;
		int month = (h + l - 7 * m + 114) / 31;
		int day = (h + l - 7 * m + 114) % 31 + 1;
		return new GregorianCalendar(year, month - 1, day);
	}
}
