package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import com.hellomoto.fullscreen.FullCn;

/**
 * Test helper: starts DefMidlet once per JVM in MicroEmulator's headless mode (Surefire gives each
 * test class a JVM of its own) and drives the current screen with the keys and commands a player
 * uses.
 */
final class Handset
{
    /**
     * Key codes passed to KEYRELEASED for the five keys these screens use.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;

    /** The screen that the last key, command or show went to; waitFor looks for another. */
    private static Displayable left;

    private Handset()
    {
    }

    /** The main menu that the MIDlet opens; null when it was started before. */
    static synchronized MainMenu start()
    {
        // Only one MIDlet is started per JVM; later calls reuse it and return null.
        if (GameState.midlet != null)
            return null;
        // The system class loader lets the MIDlet and the tests share the same static GameState.
        Headless.main(new String[]{"--usesystemclassloader", "valmeRia.DefMidlet"});
        return (MainMenu) waitFor(MainMenu.class);
    }

    /** Opens the game on the given map from a new main menu and its level picker. */
    static GameScreen openGame(int map)
    {
        show(new MainMenu());
        waitFor(MainMenu.class);
        // Play opens the level picker, which is another MainMenu, so the second wait looks for a
        // new screen.
        keys(SELECT);
        waitFor(MainMenu.class);
        for (int i = 1; i < map; i++)
            keys(DOWN);
        keys(SELECT);
        return (GameScreen) waitFor(GameScreen.class);
    }

    /** Selects palette item row, col (rows 1 to 3) from anywhere on the side panel. */
    static void pick(int row, int col)
    {
        // These moves rely on the panel cursor stopping at its edges: after two RIGHTs it is in
        // column 2, then 2 - col LEFTs reach col.
        press(UP, 3);
        press(RIGHT, 2);
        press(LEFT, 2 - col);
        press(DOWN, row - 1);
        keys(SELECT);
    }

    /** Moves left onto the map, selects map cell row, col and moves right back to the panel. */
    static void placeAt(int row, int col)
    {
        // From the panel, 14 LEFTs and 11 UPs reach map cell (0, 0). Afterwards 12 - col RIGHTs
        // move past column 11 back onto the panel.
        press(LEFT, 14);
        press(UP, 11);
        press(DOWN, row);
        press(RIGHT, col);
        keys(SELECT);
        press(RIGHT, 12 - col);
    }

    /** Selects the next-wave row until the game has had a pass in which to see the scene clear. */
    static void nextWave(GameScreen game)
    {
        press(DOWN, 3);
        await("a wave", () -> {
            // The game is asked again only while no wave is pending, in case an earlier select did
            // not start one.
            if (!(Boolean) get(game, "nextWavePending"))
                keys(SELECT);
            return (Boolean) get(game, "nextWavePending");
        });
    }

    static void press(int code, int times)
    {
        for (int i = 0; i < times; i++)
            keys(code);
    }

    static Displayable current()
    {
        return GameState.display.getCurrent();
    }

    static void show(Displayable screen)
    {
        // Remembers the screen being left, so waitFor does not return it even when the new screen
        // has the same class.
        left = current();
        GameState.display.setCurrent(screen);
    }

    /** The next screen, once it is of the given class. */
    static Displayable waitFor(Class screen)
    {
        // GameState.display stays null until the MIDlet has set it.
        await("a " + screen.getSimpleName(), () -> GameState.display != null && screen.isInstance(current()) && current() != left);
        return current();
    }

    static void keys(int... codes)
    {
        left = current();
        // Every code goes to the screen that was current at the call, even if an earlier code
        // changed the screen.
        for (int code : codes)
            ((FullCn) left).KEYRELEASED(code);
    }

    /** Fires the command that the current screen keeps in the named field. */
    static void command(String field)
    {
        Displayable screen = left = current();
        ((CommandListener) screen).commandAction((Command) get(screen, field), screen);
    }

    static Object get(Object target, String field)
    {
        try
        {
            Field f = target.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(target);
        }
        catch (ReflectiveOperationException ex)
        {
            // Reflection failures become test failures.
            throw new AssertionError(ex);
        }
    }

    static int getInt(Object target, String field)
    {
        return ((Integer) get(target, field)).intValue();
    }

    static void set(Object target, String field, Object value)
    {
        try
        {
            Field f = target.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        }
        catch (ReflectiveOperationException ex)
        {
            throw new AssertionError(ex);
        }
    }

    /** Waits until the condition holds; fails after ten seconds. */
    static void await(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("waited too long for " + what);
            sleep(5);
        }
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex)
        {
            throw new AssertionError(ex);
        }
    }
}
