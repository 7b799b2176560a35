package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    @Test
    public void midletOpensMainMenuWithFirstEntryHighlighted()
    {
        MainMenu menu = Handset.start();
        assertEquals(0, menu.selected);
        assertEquals(false, menu.level);
    }
}
