/*
 * Plays map 1 by keys through Handset. Each test opens a fresh game, and the game is left through
 * its menu command when it is still showing. The tests cover the intro pages, building, the cases
 * that block a build, selling one- and two-cell towers for half their cost, the sound commands,
 * and that leaving stops the game loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Handset.*;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Intro, building, selling, sound and leaving, on map 1 (path along row 2, then down column 9). */
public class GameTest
{
    private GameScreen game;

    @Before
    public void openMap1()
    {
        start();
        game = openGame(1);
    }

    @After
    public void leave()
    {
        // Only when the test left the game showing, so its loop is stopped before the next test
        // opens another.
        if (current() == game)
            command("mainMenuCommand");
    }

    private void closeIntro()
    {
        keys(SELECT);
        assertFalse((Boolean) get(game, "introShowing"));
    }

    private int coins()
    {
        return getInt(game, "coins");
    }

    private int cell(int row, int col)
    {
        // In these tests a free buildable cell reads 10 and a cell under a tower reads 11.
        return ((Assets) get(game, "world")).occupancy[row][col];
    }

    private int towers()
    {
        return ((Vector) get(game, "turrets")).size();
    }

    @Test
    public void introPagesTurnOnOtherKeysAndSelectClosesThem()
    {
        assertTrue((Boolean) get(game, "introShowing"));
        keys(DOWN);
        assertEquals(1, getInt(game, "introIndex"));
        // After these three keys the page index is back at 0.
        keys(LEFT, RIGHT, UP);
        assertEquals(0, getInt(game, "introIndex"));
        closeIntro();
    }

    @Test
    public void buildOnFreeBuildableCellPaysItsCost()
    {
        closeIntro();
        pick(1, 0);
        placeAt(1, 9);
        // Coins start at 200, and tower 1 costs 30, which leaves 170.
        assertEquals(200 - GameState.towerCost[0], coins());
        assertEquals(11, cell(1, 9));
        assertEquals(1, towers());
    }

    @Test
    public void lockedTypeBlockedCellOrTooFewCoinsBuildNothing()
    {
        closeIntro();
        // Palette row 1, col 2 is tower 3, which is not yet open at the start.
        pick(1, 2);
        placeAt(1, 9);
        assertEquals(0, towers());
        pick(1, 0);
        // Row 2, col 5 lies on the path, and the second build on row 1, col 9 finds that cell
        // taken.
        placeAt(2, 5);
        placeAt(1, 9);
        placeAt(1, 9);
        assertEquals(1, towers());
        set(game, "coins", Integer.valueOf(GameState.towerCost[0] - 1));
        placeAt(1, 3);
        assertEquals(1, towers());
        assertEquals(10, cell(1, 3));
    }

    @Test
    public void twoWideTowerTakesTwoFreeCellsAndSellingFreesBoth()
    {
        closeIntro();
        pick(1, 1);
        placeAt(1, 9);
        assertEquals(200 - GameState.towerCost[1], coins());
        assertEquals(11, cell(1, 8));
        assertEquals(11, cell(1, 9));
        // Palette row 3, col 1 is the sell icon, -1; selling from the tower's left cell frees both
        // of its cells.
        pick(3, 1);
        placeAt(1, 8);
        // 200 - 60 + 60 / 2 = 170.
        assertEquals(200 - GameState.towerCost[1] + GameState.towerCost[1] / 2, coins());
        assertEquals(10, cell(1, 8));
        assertEquals(10, cell(1, 9));
        assertEquals(0, towers());
    }

    @Test
    public void sellIconTakesTowerAwayForHalfItsCost()
    {
        closeIntro();
        pick(1, 0);
        placeAt(3, 4);
        pick(3, 1);
        placeAt(3, 4);
        assertEquals(200 - GameState.towerCost[0] + GameState.towerCost[0] / 2, coins());
        assertEquals(10, cell(3, 4));
        assertEquals(0, towers());
    }

    @Test
    public void soundCommandsSwapAndSetWhetherSoundsPlay() throws Exception
    {
        closeIntro();
        GameState.soundFailed = false;
        pick(1, 0);
        placeAt(1, 1);
        assertFalse("no sound is asked for while sound is off", GameState.soundFailed);
        command("soundOnCommand");
        assertTrue(GameState.soundEnabled);
        assertEquals(get(game, "soundOffCommand"), commands().elementAt(1));
        placeAt(1, 2);
        assertTrue("MicroEmulator has no mp3 player, so asking fails", GameState.soundFailed);
        command("soundOffCommand");
        assertFalse(GameState.soundEnabled);
        assertEquals(get(game, "soundOnCommand"), commands().elementAt(1));
    }

    private Vector commands() throws Exception
    {
        // The screen's commands are read by reflection through Displayable's declared getCommands
        // method; index 1 holds the sound toggle.
        java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(game);
    }

    @Test
    public void mainMenuCommandStopsTheLoopAndShowsTheMenu()
    {
        closeIntro();
        nextWave(game);
        ActorSprite invader = ((ActorSprite[]) get(game, "invaders"))[0];
        command("mainMenuCommand");
        waitFor(MainMenu.class);
        assertFalse((Boolean) get(game, "running"));
        // Two samples taken 300 ms apart must show the first invader at the same x once the loop
        // has stopped.
        sleep(200);
        int x = invader.getX();
        sleep(300);
        assertEquals(x, invader.getX());
    }
}
