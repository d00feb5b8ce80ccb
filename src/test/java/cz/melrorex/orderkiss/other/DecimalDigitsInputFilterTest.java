/*
 * Attaches a DecimalDigitsInputFilter to a SpannableStringBuilder, which runs its filters on every
 * append, replace and delete. The tests check both key-by-key typing and whole edits against the
 * limits on digits before and after the point.
 */
package cz.melrorex.orderkiss.other;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The amount fields of the dialogs: only a number with at most so many digits before and after the point. */
@RunWith(RobolectricTestRunner.class)
public class DecimalDigitsInputFilterTest {

    private static SpannableStringBuilder field(int before, int after, String text) {
        SpannableStringBuilder field = new SpannableStringBuilder(text);
        // The filter replaces any filters already set, so it is the only one that shapes the text.
        field.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(before, after) });
        return field;
    }

    /** Types the keys one by one, as the keyboard does. */
    private static String type(int before, int after, String keys) {
        SpannableStringBuilder field = field(before, after, "");
        for (char key : keys.toCharArray()) {
            // Each append passes a single character through the filter, the same way a keyboard
            // would.
            field.append(String.valueOf(key));
        }
        return field.toString();
    }

    @Test
    public void typingKeepsOnlyTheDigitsAllowed() {
        // With limits of 6 and 2, the 9 would be a third decimal and is dropped. In "1234567" the
        // 7 would be a seventh digit before the point.
        assertEquals("123456.78", type(6, 2, "123456.789"));
        assertEquals("123456", type(6, 2, "1234567"));
        assertEquals("1234.5", type(4, 2, "12345.5"));
        // With limits of 2 and 1, the "a" and the comma are refused, 1, 5, the point and 2 are
        // kept, and the final 5 would be a second decimal, giving "15.2".
        assertEquals("15.2", type(2, 1, "a1,5.25"));
        // With 0 digits allowed after the point, the point itself is refused, and the 5 then
        // counts as a third digit before it.
        assertEquals("12", type(2, 0, "12.5"));
        assertEquals("0.12345", type(5, 5, "0.123456"));
        // A leading point is accepted with nothing before it.
        assertEquals(".5", type(5, 5, ".5"));
    }

    @Test
    public void editsThatWouldBreakTheRuleAreRefused() {
        SpannableStringBuilder field = field(2, 2, "12.34");
        // Deleting the point would leave "1234", four digits before the point against a limit of
        // 2, so the whole edit is refused.
        field.delete(2, 3);
        assertEquals("12.34", field.toString());
        field.replace(0, 5, "5.5");
        assertEquals("5.5", field.toString());
        // "123" has three digits before the point, so the replacement is refused and "5.5" stays.
        field.replace(0, 3, "123");
        assertEquals("5.5", field.toString());
    }
}
