/*
 * Checks the menu the MIDlet opens on first start: the main list rather than the level picker,
 * entry 0 highlighted, and wrap-round at both ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Handset.*;

import org.junit.Test;

public class StartTest
{
    @Test
    public void midletOpensMenuWithFirstEntryHighlightedAndUpDownWrapRound()
    {
        MainMenu menu = start();
        assertFalse(menu.level);
        assertEquals(0, menu.selected);
        keys(UP);
        assertEquals(2, menu.selected);
        keys(DOWN);
        assertEquals(0, menu.selected);
        keys(DOWN);
        assertEquals(1, menu.selected);
    }
}
