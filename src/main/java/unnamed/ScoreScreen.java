/*
 * Shows the high-score list full screen and returns to a new MainMenu on the Main Menu command or
 * on a released key with code -5. The constructor picks layout coordinates, using a second set
 * when resourceId is 9000. It then loads the scores and three images from the folder named by
 * resourceId. paint draws the images and the score rows, each shifted by scrollOffsetY.
 */
package unnamed;

import com.hellomoto.fullscreen.FullCn;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreScreen extends FullCn
    implements CommandListener
{

    public Image background;
    public Image scoreImage;
    public Image backImage;

    public Vector scores;

    public int scoreImageX = 80;
    public int scoreImageY = 27;

    public int backImageX = 120;
    public int backImageY = 205;

    /**
     * Field initializers run in order, so these derive from the defaults 80 and 27: nameX 122,
     * valueX 180 and rowY 67. The constructor has to recompute them after changing scoreImageX and
     * scoreImageY, because they do not follow on their own.
     */
    public int nameX = scoreImageX + 42;
    public int valueX = scoreImageX + 100;
    public int rowY = scoreImageY + 40;
    public int rowHeight = 21;

    private Command mainMenuCommand;
    public int scrollOffsetY;

    public ScoreScreen()
    {
        mainMenuCommand = new Command("Main Menu", Command.OK, 0);                
        scrollOffsetY = 0;
        try
        {
            setFullScreenMode(true);
            
            if(GameState.resourceId == 9000)
            {
               // Shifts everything paint draws up by 20 pixels for this layout, which puts the
               // header at y 20 and the first row at 101 - 20 = 81.
               scrollOffsetY = -20;
               scoreImageX = 120;
               scoreImageY = 40;
               nameX = scoreImageX + 65;
               valueX = scoreImageX + 145;
               rowY = scoreImageY + 61;
               rowHeight = 23;
               backImageX = 200;
               backImageY = 300;
            }
            
            // An exception in any of these loads is caught below and printed, which leaves the
            // later fields null. paint then throws on the first null it meets and prints from its
            // own catch.
            scores = GameState.loadScores();
            background = Image.createImage("/" + GameState.resourceId + "/0.png");
            scoreImage = Image.createImage("/" + GameState.resourceId + "/score/score.png");
            backImage = Image.createImage("/" + GameState.resourceId + "/back.png");
            addCommand(mainMenuCommand);
            setCommandListener(this);
        }
        catch(Exception exception)
        {
            System.out.println(exception.toString());
        }
    }

    public final void paint(Graphics g)
    {
        try
        {
            g.drawImage(background, 0, 0 + scrollOffsetY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(scoreImage, scoreImageX, scoreImageY + scrollOffsetY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(backImage, backImageX, backImageY + scrollOffsetY, Graphics.TOP | Graphics.LEFT);
            
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(90, 220, 120);
            // scores holds name/value pairs in consecutive elements
            for (int i = 0; i < scores.size() / 2; i++)
            {
                String name = scores.elementAt((i * 2)).toString();
                // Names longer than six characters are cut to six plus two dots, so abcdefgh
                // becomes abcdef..; values are drawn in full.
                name = (name.length() > 6 ? name.substring(0, 6) + ".." : name);
                String value = scores.elementAt((i * 2) + 1).toString();   
                g.drawString( name, nameX, rowY+(i * rowHeight) + scrollOffsetY, Graphics.TOP | Graphics.LEFT);
                g.drawString(value, valueX, rowY+(i * rowHeight) + scrollOffsetY, Graphics.TOP | Graphics.LEFT);
            }
        }
        catch(Exception ex)
        {
            System.out.println("SA____"+ ex.toString());
        }
    }

    public final void commandAction(Command c, Displayable d)
    {
        if(c == mainMenuCommand)
        {
            GameState.display.setCurrent(new MainMenu());
            return;
        } else
        {
            return;
        }
    }

    /**
     * Does the same as the Main Menu command, and every other key code is ignored.
     */
    public final void KEYRELEASED(int keyCode)
    {
        if(keyCode == -5)
        {
            GameState.display.setCurrent(new MainMenu());
            return;
        } else
        {
            return;
        }
    }
}
