/*
 * Checks the high-score flow. A name entry form for a score stores the pair through its OK command
 * and keeps the table sorted and capped; its menu command leaves the store untouched.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Handset.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class ScoreTableTest
{
    @Before
    public void startWithEmptyTable()
    {
        start();
        GameState.saveScores(new Vector());
    }

    private static Vector table(String... entries)
    {
        return new Vector(Arrays.asList(entries));
    }

    private static void enter(String name, int score)
    {
        // The name is typed by setting the form's text field directly.
        show(new NameEntryForm(score));
        ((NameEntryForm) waitFor(NameEntryForm.class)).nameField.setString(name);
    }

    @Test
    public void okStoresNameAndScoreAndShowsTheScores()
    {
        enter("Ann", 40);
        command("okCommand");
        assertEquals(table("Ann", "40"), ((ScoreScreen) waitFor(ScoreScreen.class)).scores);
        assertEquals(table("Ann", "40"), GameState.loadScores());
    }

    @Test
    public void okSortsHighestFirstAndKeepsAtMostMaxScores()
    {
        GameState.saveScores(table("A", "50", "B", "40", "C", "30", "D", "20", "E", "10"));
        enter("New", 35);
        command("okCommand");
        waitFor(ScoreScreen.class);
        // 35 lands between B 40 and C 30, and with maxScores at 5 pairs, E 10 falls off the end.
        assertEquals(table("A", "50", "B", "40", "New", "35", "C", "30", "D", "20"), GameState.loadScores());
    }

    @Test
    public void mainMenuGoesBackWithoutStoring()
    {
        enter("Ann", 40);
        command("menuCommand");
        waitFor(MainMenu.class);
        assertEquals(0, GameState.loadScores().size());
    }

    @Test
    public void recordStoreRoundTripKeepsOrderAndEmptyNames()
    {
        assertEquals(0, GameState.loadScores().size());
        // An empty name becomes a record with no bytes; loadScores turns a null record back into
        // an empty string, so the pairs stay aligned.
        GameState.saveScores(table("", "7", "Bo", "3"));
        assertEquals(table("", "7", "Bo", "3"), GameState.loadScores());
    }
}
