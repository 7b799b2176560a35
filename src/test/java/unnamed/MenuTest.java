/*
 * Drives the main menu by keys. Play opens the level picker, and each of its three entries starts
 * its own map; Scores shows the stored table until Select or the menu command goes back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Handset.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
    private MainMenu menu;

    @Before
    public void openMainMenu()
    {
        start();
        // A new menu is shown each time because start launches the MIDlet only once per JVM and
        // returns null after that.
        show(new MainMenu());
        menu = (MainMenu) waitFor(MainMenu.class);
    }

    @Test
    public void playOpensLevelPickerWhoseEntriesStartThatMap()
    {
        for (int entry = 0; entry < 3; entry++)
        {
            keys(SELECT);
            MainMenu picker = (MainMenu) waitFor(MainMenu.class);
            assertTrue(picker.level);
            // Entry n is n Down presses below the top and must set GameState.level to n + 1.
            for (int i = 0; i < entry; i++)
                keys(DOWN);
            keys(SELECT);
            waitFor(GameScreen.class);
            assertEquals(entry + 1, GameState.level);
            command("mainMenuCommand");
            menu = (MainMenu) waitFor(MainMenu.class);
            // The menu command brings back the main list, not the picker, so the next pass begins
            // with Select again.
            assertFalse(menu.level);
        }
    }

    @Test
    public void scoresListsStoredTableAndSelectOrCommandGoesBack()
    {
        Vector table = new Vector();
        table.addElement("Ann");
        table.addElement("70");
        GameState.saveScores(table);
        keys(DOWN, SELECT);
        assertEquals(table, ((ScoreScreen) waitFor(ScoreScreen.class)).scores);
        keys(SELECT);
        waitFor(MainMenu.class);
        keys(DOWN, SELECT);
        waitFor(ScoreScreen.class);
        command("mainMenuCommand");
        waitFor(MainMenu.class);
    }
}
