/*
 * Plays waves on map 1 and checks movement, lives, each shot kind, kills, tower unlocks and the
 * ways a game ends. The tests change GameState's wave tables in place, so copies taken at class
 * load are put back before each test. Helpers build and sell through the palette, paint into an
 * off-screen image while waiting on the game loop, and push invaders to their path's end by
 * setting their step to 1000.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Handset.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Waves, combat, progress and the end of a game, on map 1 (spawn at -10, 50, walking right). */
public class WaveTest
{
    private static final int[] WAVE_SIZES = GameState.invaderCounts.clone();
    private static final int[] STEP_INTERVALS = GameState.stepIntervals.clone();
    private GameScreen game;
    private Graphics screen;

    @Before
    public void openMap1()
    {
        start();
        System.arraycopy(WAVE_SIZES, 0, GameState.invaderCounts, 0, WAVE_SIZES.length);
        System.arraycopy(STEP_INTERVALS, 0, GameState.stepIntervals, 0, STEP_INTERVALS.length);
        // Clears the score table so the end-of-game checks start from a known table.
        GameState.saveScores(new Vector());
        game = openGame(1);
        keys(SELECT);
        // 320 px wide: the 240 px scene plus the 80 px side panel.
        screen = Image.createImage(320, 240).getGraphics();
    }

    @After
    public void leave()
    {
        if (current() == game)
            command("mainMenuCommand");
    }

    private ActorSprite[] invaders()
    {
        ActorSprite[] invaders = (ActorSprite[]) get(game, "invaders");
        return invaders == null ? new ActorSprite[0] : invaders;
    }

    /** Waits, painting as the display would, until the named invader is there and, if hit, hurt. */
    private ActorSprite waitForInvader(int index, boolean hit)
    {
        await("invader " + index, () -> {
            game.paint(screen);
            ActorSprite invader = index < invaders().length ? invaders()[index] : null;
            return invader != null && (!hit || invader.hitPoints < invader.fullHitPoints);
        });
        return invaders()[index];
    }

    /** Sends each invader of the wave to the end of its path until the wave number changes. */
    private void sendWaveThrough()
    {
        // Each poll sets every live invader's step to 1000, past any path's end, so late spawns
        // finish too. Waiting stops on a new wave number, a new screen or the game-over panel.
        int wave = getInt(game, "level");
        nextWave(game);
        await("the wave's end", () -> {
            for (ActorSprite invader : invaders())
                if (invader != null)
                    invader.step = 1000;
            return getInt(game, "level") != wave || current() != game || (Boolean) get(game, "showingPanel");
        });
    }

    private Turret build(int towerNumber, int row, int col)
    {
        // Tower n sits at palette row 1 + (n - 1) / 3, col (n - 1) % 3; for example, tower 5 is at
        // row 2, col 1.
        pick(1 + (towerNumber - 1) / 3, (towerNumber - 1) % 3);
        placeAt(row, col);
        Vector towers = (Vector) get(game, "turrets");
        return (Turret) towers.lastElement();
    }

    private void sell(int row, int col)
    {
        pick(3, 1);
        placeAt(row, col);
    }

    @Test
    public void groundInvadersWalkThePathAirOnesFallAndOneThatGetsThroughCostsALife()
    {
        Arrays.fill(GameState.invaderCounts, 1);
        GameState.invaderCounts[0] = 2;
        nextWave(game);
        ActorSprite walker = waitForInvader(0, false);
        assertEquals(101, walker.kind);
        await("five steps", () -> walker.step >= 5);
        // Map 1 starts at -10, 50, so five steps along the first run keep y at 50 and raise x.
        assertEquals(50, walker.getRefPixelY());
        assertTrue(walker.getRefPixelX() > -10);
        walker.step = 1000;
        await("the first to get through", () -> invaders()[0] == null);
        // Lives start at 9; the first invader through leaves 8 while its partner is still to come.
        assertEquals(8, getInt(game, "lives"));
        waitForInvader(1, false).step = 1000;
        assertEquals("the wave goes on until all have spawned", 1, getInt(game, "level"));
        await("the wave's end", () -> getInt(game, "level") == 2);
        assertEquals(7, getInt(game, "lives"));

        set(game, "level", Integer.valueOf(5));
        nextWave(game);
        ActorSprite flyer = waitForInvader(0, false);
        assertEquals(100, flyer.kind);
        int x = flyer.getRefPixelX();
        int y = flyer.getRefPixelY();
        await("five steps", () -> flyer.step >= 5);
        assertEquals(x, flyer.getRefPixelX());
        assertTrue(flyer.getRefPixelY() > y);
    }

    @Test
    public void towersInRangeShootAndKillsPayCoinsAndScore()
    {
        GameState.invaderCounts[0] = 1;
        build(1, 3, 0);
        nextWave(game);
        await("a kill", () -> getInt(game, "kills") > 0);
        // Tower 1 at row 3, col 0 sits beside the path: 200 - 30 + 5 = 175 coins and a score of 5.
        assertEquals(200 - GameState.towerCost[0] + GameState.killReward[0], getInt(game, "coins"));
        assertEquals(GameState.killReward[0], getInt(game, "score"));
        assertEquals(1, ((Vector) get(game, "effects")).size());
    }

    @Test
    public void slowSplashLineAndAreaShotsHitAsTheirKindSays()
    {
        set(game, "towerTypeCount", Integer.valueOf(7));
        set(game, "coins", Integer.valueOf(1000));
        set(game, "lives", Integer.valueOf(99));
        // With all seven types, 1000 coins and 99 lives set above, every wave now has two
        // invaders.
        Arrays.fill(GameState.invaderCounts, 2);

        build(4, 3, 0);
        nextWave(game);
        assertTrue(waitForInvader(0, true).slowed);
        sendWaveThrough();
        sell(3, 0);

        build(2, 3, 0);
        nextWave(game);
        ActorSprite first = waitForInvader(0, false);
        ActorSprite second = waitForInvader(1, false);
        // The second invader is put on the first one's position and step so one splash from tower
        // 2 can reach both.
        second.step = first.step;
        second.setRefPixelPosition(first.getRefPixelX(), first.getRefPixelY());
        final int firstHealth = first.hitPoints;
        final int secondHealth = second.hitPoints;
        await("a splash", () -> first.hitPoints < firstHealth || second.hitPoints < secondHealth);
        sleep(5);
        assertTrue(first.hitPoints < firstHealth);
        assertTrue(second.hitPoints < secondHealth);
        sendWaveThrough();
        sell(3, 0);

        // Tower 5 fires kind 53, a line, and its shootTargetCoords is set once it has hit.
        Turret line = build(5, 3, 0);
        nextWave(game);
        waitForInvader(0, true);
        assertTrue(line.shootTargetCoords != null);
        sendWaveThrough();
        sell(3, 0);

        set(game, "level", Integer.valueOf(5));
        Turret area = build(3, 3, 5);
        nextWave(game);
        ActorSprite flyer = waitForInvader(0, false);
        // The flyer is moved over the tower's x so its fall passes through range.
        flyer.setRefPixelPosition(area.getRefPixelX(), flyer.getRefPixelY());
        waitForInvader(0, true);
        assertTrue(area.specialTargetCoords != null);
    }

    @Test
    public void wavesAdvanceAndUnlockTowerTypesAtFourEightThirteenAndSixteen()
    {
        Arrays.fill(GameState.invaderCounts, 1);
        set(game, "lives", Integer.valueOf(99));
        // Each pair is the level set before a wave and the number of tower types open after it:
        // reaching 4 opens 3, 8 opens 5, 13 opens 6 and 16 opens 7.
        int[][] unlocks = {{3, 3}, {7, 5}, {12, 6}, {15, 7}};
        for (int[] unlock : unlocks)
        {
            set(game, "level", Integer.valueOf(unlock[0]));
            sendWaveThrough();
            assertEquals(unlock[0] + 1, getInt(game, "level"));
            assertEquals(unlock[1], getInt(game, "towerTypeCount"));
        }
    }

    @Test
    public void gameEndsInNameEntryWhenTheScoreMakesTheTableElseInTheGameOverPanel()
    {
        // With one life left and an empty table, the invader that gets through ends the game in
        // name entry for 60.
        Arrays.fill(GameState.invaderCounts, 1);
        set(game, "lives", Integer.valueOf(1));
        set(game, "score", Integer.valueOf(60));
        sendWaveThrough();
        assertEquals(60, ((NameEntryForm) waitFor(NameEntryForm.class)).score);

        // The table is full and its lowest score is 50; 51 beats it, so the game ends in name
        // entry again.
        GameState.saveScores(new Vector(Arrays.asList("A", "90", "B", "80", "C", "70", "D", "60", "E", "50")));
        game = openGame(1);
        keys(SELECT);
        set(game, "lives", Integer.valueOf(1));
        set(game, "score", Integer.valueOf(51));
        sendWaveThrough();
        assertEquals(51, ((NameEntryForm) waitFor(NameEntryForm.class)).score);

        game = openGame(1);
        keys(SELECT);
        Turret tower = build(1, 11, 3);
        set(game, "level", Integer.valueOf(GameState.invaderCounts.length));
        set(game, "score", Integer.valueOf(50));
        // With the level set to the last wave and a score of 50 that only ties the lowest stored
        // one, the wave ends in the game-over panel on the same screen.
        sendWaveThrough();
        assertTrue((Boolean) get(game, "showingPanel"));
        assertFalse((Boolean) get(game, "playing"));
        assertEquals(game, current());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Anything printed while the panel paints, at the level reached after the last wave, would
        // show up here.
        System.setOut(new PrintStream(printed));
        game.paint(screen);
        System.setOut(out);
        assertEquals("the side panel paints past its wave label", "", printed.toString());
        set(game, "towerTypeCount", Integer.valueOf(7));
        // Tower types were set to 7 above so the restart can be seen setting them back to 2;
        // Select on the panel starts a new game with the starting counts.
        keys(SELECT);
        assertFalse(((Vector) get(game, "turrets")).contains(tower));
        assertEquals(10, ((Assets) get(game, "world")).occupancy[11][3]);
        assertEquals(2, getInt(game, "towerTypeCount"));
        assertFalse((Boolean) get(game, "showingPanel"));
        assertTrue((Boolean) get(game, "playing"));
        assertEquals(1, getInt(game, "level"));
        assertEquals(9, getInt(game, "lives"));
        assertEquals(200, getInt(game, "coins"));
        assertEquals(0, getInt(game, "score"));
        assertTrue((Boolean) get(game, "nextWavePending"));
        await("wave 1 under way", () -> invaders()[0] == null || invaders()[0].step > 0);
    }

    @Test
    public void nextWavePressedAgainAndAgainLeavesTheGameLoopRunning()
    {
        set(game, "coins", Integer.valueOf(1000));
        // Twenty invaders and seven towers on row 8, cols 2 to 8, keep targeting busy while Select
        // is pressed over and over.
        GameState.invaderCounts[0] = 20;
        GameState.stepIntervals[0] = 20; // passes that scan for targets while the keys come
        for (int col = 2; col <= 8; col++)
            build(1, 8, col);
        press(DOWN, 3);
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end)
            keys(SELECT);
        ActorSprite first = waitForInvader(0, false);
        int step = first.step;
        await("the game loop's next step", () -> first.step > step);
    }
}
