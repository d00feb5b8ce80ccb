/*
 * Builds one regular expression from the two digit limits, and accepts an edit only when the whole
 * resulting text matches it.
 */
package cz.melrorex.orderkiss.other;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Propustí jen číslo s nejvýše daným počtem číslic před a za desetinnou tečkou. With (4, 2)
 * "1234.56" passes and "12345" or "1.234" is refused; with 0 digits after, no point is allowed.
 * Partial input while typing (empty text, "12.") passes.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern pattern;

    public DecimalDigitsInputFilter(int digitsBefore, int digitsAfter) {
        // For (4, 2) the pattern is [0-9]{0,4}(\.[0-9]{0,2})?, so a sign, comma or exponent never
        // matches.
        String regex = "[0-9]{0," + digitsBefore + "}";
        if (digitsAfter > 0) {
            regex += "(\\.[0-9]{0," + digitsAfter + "})?";
        }
        pattern = Pattern.compile(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would be after the change.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        // null keeps the edit. For example, "12.5" plus "7" at the end gives "12.57", which
        // matches for (4, 2), while one more digit gives "12.573" and is refused.
        if (pattern.matcher(result).matches()) {
            return null;
        }
        // Refused: the replaced part stays as it was.
        return dest.subSequence(dstart, dend);
    }
}
