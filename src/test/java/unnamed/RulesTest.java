/*
 * Unit checks of the game rules without a game screen: the eight headings of angleTo, one-step
 * turning of towers and bullets, and every map's invader paths, each built from fresh Assets and
 * sprites.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest
{
    @BeforeClass
    public static void startHost()
    {
        // The headless host is started once for the class so the LCDUI images below have an
        // emulator behind them.
        Handset.start();
    }

    @Test
    public void angleToGivesTheEightHeadingsAndMinusOneForTheSamePoint()
    {
        int[][] towards = {{0, -9}, {-9, -9}, {-9, 0}, {-9, 9}, {0, 9}, {9, 9}, {9, 0}, {9, -9}};
        for (int heading = 0; heading < 8; heading++)
            assertEquals(heading, GameState.angleTo(50, 50, 50 + towards[heading][0], 50 + towards[heading][1]));
        // With dx 30 and dy 10, 10 * 12 = 120 is at most 30 * 5 = 150, so the point lies within
        // 22.5 degrees of the axis and counts as right, 6.
        assertEquals(6, GameState.angleTo(0, 0, 30, 10));
        assertEquals(-1, GameState.angleTo(7, 7, 7, 7));
    }

    @Test
    public void towersAndBulletsTurnOneStepTheShorterWayRound()
    {
        Assets assets = new Assets();
        Image image = Image.createImage(40, 20);
        Turret turret = new Turret(image, 20, 20, assets);
        turret.defineReferencePixel(10, 10);
        turret.setRefPixelPosition(100, 100);
        ActorSprite upRight = new ActorSprite(assets, Image.createImage(16, 16), 16, 16);
        upRight.setPosition(130, 60);
        // Heading 1 is up-left, while the target up and right of the turret lies at 7; the shorter
        // way round passes 0, one step per updateTargeting call.
        turret.direction = 1;
        turret.targetIndex = 0;
        ActorSprite[] enemies = {upRight};
        turret.updateTargeting(enemies);
        assertEquals(0, turret.direction);
        turret.updateTargeting(enemies);
        assertEquals(7, turret.direction);

        HeadingSprite bullet = new HeadingSprite(image, 20, 20);
        bullet.direction = 7;
        // From 7 to 1 is two steps through 0 but six the other way; from 6 to 3 the turn goes down
        // through 5.
        bullet.turnToward(1);
        assertEquals(0, bullet.direction);
        bullet.direction = 6;
        bullet.turnToward(3);
        assertEquals(5, bullet.direction);
    }

    @Test
    public void invadersReportTheEndOfTheirPathPastTheSceneAndNeverCrossABuildableCell()
    {
        Image image = Image.createImage(32, 48);
        for (int map = 1; map <= 3; map++)
        {
            GameState.level = map;
            Assets assets = new Assets();
            int[] spawn = GameState.spawnPoints[map - 1];
            checkPath(assets, image, 101, spawn[0], spawn[1], GameState.smallSequences[map - 1].length);
            // Air invaders start at 100, -40, and 75 steps of 4 px end at y 260, past 247.
            checkPath(assets, image, 100, 100, -40, GameState.smallFrames.length);
        }
    }

    private static void checkPath(Assets assets, Image image, int kind, int x, int y, int steps)
    {
        ActorSprite invader = new ActorSprite(assets, image, 16, 16);
        invader.kind = kind;
        invader.defineReferencePixel(8, 8);
        invader.setRefPixelPosition(x, y);
        for (int step = 0; step < steps; step++)
        {
            assertFalse(invader.update());
            x = invader.getRefPixelX();
            y = invader.getRefPixelY();
            // Only cells inside the 240x240 scene are checked; a free buildable cell holds 10.
            if (kind == 101 && x >= 0 && x < 240 && y >= 0 && y < 240)
                assertNotEquals("on a buildable cell", 10, assets.occupancy[y / 20][x / 20]);
        }
        assertTrue(invader.update());
        assertTrue("ends past the scene's edge", x < -7 || x > 247 || y < -7 || y > 247);
    }
}
