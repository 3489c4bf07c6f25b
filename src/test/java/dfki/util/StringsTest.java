/*
 * Checks Strings.replace, which swaps only the first match found at or after a start index and
 * returns the input unchanged when the search or replacement is null, and Strings.from, which puts
 * an array in brackets or gives "null".
 */
package dfki.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringsTest {

    @Test
    void replaceChangesOnlyTheFirstMatchFromTheStartPosition () {
	assertEquals ("a+b-c", Strings.replace ("a-b-c", "-", "+"));
	// Starting at index 2 skips the dash at 1, so the dash at 3 is replaced.
	assertEquals ("a-b+c", Strings.replace ("a-b-c", "-", "+", 2));
	assertEquals ("a-b+", Strings.replace ("a-b-", "-", "+", 2));
	assertEquals ("abc", Strings.replace ("abc", "-", "+"));
	assertNull (Strings.replace (null, "-", "+"));
	assertEquals ("a-b", Strings.replace ("a-b", null, "+"));
	assertEquals ("a-b", Strings.replace ("a-b", "-", null));
    }

    @Test
    void fromJoinsAnArrayOrSaysNull () {
	assertEquals ("[a, b]", Strings.from (new String[] {"a", "b"}));
	assertEquals ("[]", Strings.from (new String[0]));
	assertEquals ("null", Strings.from (null));
    }
}
