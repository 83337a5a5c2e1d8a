/*
 * Checks that the login screen comes up, that its loop ticks, and that typed keys reach the
 * focused name field while down moves focus to another text input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 10: the MIDlet starts in its host, the splash opens the login screen and keys reach it. */
public class StartTest {
    @Test
    public void theLoginScreenComesUpAndTakesKeys() throws Exception {
        LoginJobsTest.toLoginScreen();
        LoginScreen login = (LoginScreen) Display.currentScreen;
        assertEquals("LOGIN_SCREEN", login.name);
        int frames = Display.frameCounter;
        // More than two frames past the sample shows the loop keeps running.
        Phone.waitFor("the loop to tick", () -> Display.frameCounter > frames + 2);

        TextInput name = (TextInput) login.root.findFocused(true);
        name.setText("");
        Phone.press('a');
        Phone.press('b');
        assertEquals("ab", name.getText());
        Phone.press(-2);
        Widget next = login.root.findFocused(true);
        assertNotSame(name, next);
        assertTrue(next instanceof TextInput);
        // Empties the name field again, as it was before typing.
        name.setText("");
    }
}
