/*
 * Formats a date with Android's DateFormat, then replaces each run of the letter f left in the
 * result with the milliseconds, zero-padded to the run's length.
 */
package cn.uc.gamesdk.logging;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LogDateFormat {
	public static final char fractionLetter = 'f';

	public static final CharSequence format(CharSequence format, Date date) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		CharSequence tmpResult = DateFormat.format(format, cal);
		SpannableStringBuilder s = new SpannableStringBuilder(tmpResult);

		int c;
		int count;
		int len = s.length();
		// count holds the run length. After a replacement it becomes the replacement's length and
		// len is refreshed, so the loop steps past the inserted digits.
		for (int i = 0; i < len; i += count) {
			count = 1;

			// Use fractional seconds digits (..fff -> milliseconds)
			c = s.charAt(i);
			while (i + count < len && s.charAt(i + count) == c) {
				count++;
			}

			String replacement = null;
			switch (c) {
			case fractionLetter:
				// For 7 ms, fff gives 007. For 123 ms, ff stays 123, because padDigits never
				// truncates.
				replacement = padDigits(cal.get(Calendar.MILLISECOND), count);
				break;
			}

			if (replacement != null) {
				s.replace(i, i + count, replacement);
				count = replacement.length();
				len = s.length();
			}
		}

		// Spanned input gets a SpannedString back, and other input gets a plain String.
		return format instanceof Spanned ? new SpannedString(s)
				: s.toString();
	}

	/**
	 * Append minDigits decimal digits. If value is longer than minDigits we
	 * don't truncate to minDigits
	 * 
	 * @param value
	 *            value
	 * @param minDigits
	 *            decimal digits to output
	 * @return String
	 */
	private final static String padDigits(int value, int minDigits) {
		String digits = String.valueOf(value);
		if (digits.length() < minDigits) {
			char[] buf = new char[minDigits];
			for (int i = 0; i < minDigits; i++) {
				buf[i] = '0';
			}
			digits.getChars(0, digits.length(), buf, minDigits
					- digits.length());
			digits = new String(buf);
		}
		return digits;
	}
}
