/*
 * Checks that the main menu's third entry ends the MIDlet: Up wraps the highlight from the first
 * entry to the third, and Select picks it.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotSame;
import static unnamed.Handset.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void thirdEntryEndsTheMidlet()
    {
        start();
        assertSame(GameState.midlet, MIDletBridge.getCurrentMIDlet());
        keys(UP, SELECT);
        assertNotSame(GameState.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
