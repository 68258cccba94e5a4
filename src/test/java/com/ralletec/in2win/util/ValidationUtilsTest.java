/*
 * Table-driven checks of ValidationUtils.validate for each ValidationType. check sets every text
 * on one EditText and collects each misjudged text, so a failure lists all of them at once. The
 * cases fix length bounds, allowed characters, answer word counts, and the email and gender forms.
 */
package com.ralletec.in2win.util;

import android.widget.EditText;

import com.ralletec.in2win.enums.ValidationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ValidationUtilsTest {

    private static String times(String s, int n) {
        return String.join("", Collections.nCopies(n, s));
    }

    private static String words(int n, String separator) {
        return String.join(separator, Collections.nCopies(n, "word"));
    }

    /** Fails listing every text the field judges differently from expected. */
    private static void check(ValidationType type, String[] valid, String[] invalid) {
        List<String> wrong = new ArrayList<>();
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        for (String text : valid) {
            field.setText(text);
            if (!ValidationUtils.validate(type, field)) wrong.add("rejected '" + text + "'");
        }
        for (String text : invalid) {
            field.setText(text);
            if (ValidationUtils.validate(type, field)) wrong.add("accepted '" + text + "'");
        }
        // The message names the type and every misjudged text; the test passes only when that list
        // is empty.
        assertEquals(type + ": " + wrong, 0, wrong.size());
    }

    @Test
    public void lengthsStayWithinEachFieldsBounds() {
        // Names are 2 to 50 characters long.
        check(ValidationType.Name, new String[]{"Al", times("a", 50)}, new String[]{"A", times("a", 51)});
        // times("a1", 9) + "b" is 19 characters and times("a1", 10) is 20, so passwords run from 6
        // to 19 characters. Mobile numbers take 8 to 15 digits, and postcodes exactly 4.
        check(ValidationType.Password, new String[]{times("a", 6), times("a1", 9) + "b"},
                new String[]{times("a", 5), times("a1", 10), ""});
        check(ValidationType.Mobile, new String[]{times("0", 8), times("0", 15)},
                new String[]{times("0", 7), times("0", 16)});
        check(ValidationType.Postcode, new String[]{"2000"}, new String[]{"200", "20000"});
        // '1 Rd.' (five characters) passes while '1 Rd' (four) and the empty string fail.
        check(ValidationType.Address, new String[]{"1 Rd."}, new String[]{"1 Rd", ""});
    }

    @Test
    public void namesStartWithALetterAndPasswordsAndCodesAreAlphanumeric() {
        // Names may hold hyphens, apostrophes, inner spaces and non-ASCII letters. They must start
        // with a letter ('1Al', ' Al') and contain no digits ('Al2').
        check(ValidationType.Name, new String[]{"Mary-Jane O'Neil", "Zoë"}, new String[]{"1Al", "Al2", " Al"});
        check(ValidationType.Password, new String[]{"abc123"}, new String[]{"abc12!", "abc 123"});
        // Codes need at least one character, and only letters and digits are allowed.
        check(ValidationType.Code, new String[]{"A", "AB12cd"}, new String[]{"", "AB-12", "AB 12"});
    }

    @Test
    public void answersHaveOneTo25WordsSplitBySpacesAndNewlinesOnly() {
        // Tokens without letters, such as '-' and '?', do not count as words: 25 words plus ' - ?'
        // passes, and '-' alone has no word. Tabs do not split, so 26 tab-joined words count as
        // one. Newlines split like spaces, so 13 + 13 words makes 26, one over the limit.
        check(ValidationType.Answer,
                new String[]{"yes", words(25, " "), words(25, " ") + " - ?", "yes  -  no", words(26, "\t")},
                new String[]{"", "-", " ", words(26, " "), words(13, " ") + "\n" + words(13, " ")});
    }

    @Test
    public void emailsFollowThePatternAndGendersAreMaleFemaleOrOtherInAnyCase() {
        // An address with no local part ('@example.com') or no domain ('sam@') is rejected.
        check(ValidationType.Email, new String[]{"sam@example.com"},
                new String[]{"sam@", "sam example.com", "", "@example.com"});
        // Case is ignored, but unlike GenderUtil, validation does not trim, so ' Male' fails.
        check(ValidationType.Gender, new String[]{"Male", "female", "OTHER"}, new String[]{"", " Male", "M", "Males"});
    }
}
