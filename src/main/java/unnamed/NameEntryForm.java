/*
 * Asks for the player's name after a game, with two images around a text field. OK adds the name
 * and score to the list from GameState.loadScores, sorts it best first, cuts it to
 * GameState.maxScores entries, saves it and shows the score screen. Main Menu leaves without
 * saving. The list is a flat Vector of pairs: a name at each even index and its score as a string
 * at the next odd index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class NameEntryForm extends Form implements CommandListener 
{
/**
 * Accepts up to 100 characters, and constraint 0 puts no limit on input type.
 */
public  TextField nameField = new TextField("","",100,0);
public  Image[]   enterImages = new Image[2];
public  int score;
private Command okCommand   = new Command("OK", Command.OK, 0);
private Command menuCommand = new Command("Main Menu", Command.OK, 1);

public NameEntryForm(int score) 
{
super("Enter your name"); 	
this.score = score;
try 
{
this.enterImages[0] = Image.createImage("/" + GameState.resourceId+"/score/enter1.png");
this.enterImages[1] = Image.createImage("/" + GameState.resourceId+"/score/enter2.png");
this.append(this.enterImages[0]);
this.append(this.nameField);
this.append(this.enterImages[1]);
this.addCommand(okCommand);
this.addCommand(this.menuCommand);
this.setCommandListener(this);
GameState.display.setCurrentItem(this.nameField);
} catch (Exception ex) {System.out.println(ex.toString());}
}

public final void commandAction(Command c, Displayable d) 
{
if (c==this.okCommand) 
	{
    String     name   = this.nameField.getString();
    Vector     scores = GameState.loadScores();
    // The new pair goes at the end, e.g. [A,50,B,30] plus C,40 becomes [A,50,C,40,B,30] after
    // sorting.
    scores.addElement(name); 
    scores.addElement(String.valueOf(this.score));
    sortScores(scores);
    // Each pass removes the last two elements, the lowest-ranked pair, until no more than
    // maxScores pairs remain.
    while ((scores.size()/2)>GameState.maxScores) 
            {
            scores.removeElementAt(scores.size()-1);
            scores.removeElementAt(scores.size()-1);
            }
    GameState.saveScores(scores);
    GameState.display.setCurrent(new ScoreScreen());
	}
else if (c==this.menuCommand) 
	{
	GameState.display.setCurrent(new MainMenu());
	}
}
/**
 * Bubble-sorts pairs by their parsed odd-index scores, swapping only when the left is lower, so
 * order is descending and equal scores keep their order; a score that will not parse stops the
 * sort with the vector partly sorted.
 */
private void sortScores(Vector scores)
{
try
	{
	for (int i=1;i<(scores.size()/2);i++) 
		{
		for (int j=0;j<((scores.size()/2)-i);j++) 
			{
			if (Integer.parseInt(scores.elementAt((j*2)+1).toString()) < 
		    	Integer.parseInt(scores.elementAt(((j+1)*2)+1).toString())) 
		    	{
		    	swapScores(j,j+1,scores);
		    	}
			}
		}
	} 
catch (Exception ex) {System.out.println(ex.toString());}
}
/**
 * Swaps both the names and the scores of pair first and pair last, storing each element's
 * toString.
 */
private static void swapScores(int first, int last, Vector v)
{
String string = v.elementAt(first * 2).toString();
v.setElementAt(v.elementAt(last * 2).toString(), (first * 2));
v.setElementAt(string, last*2);

string = v.elementAt((first * 2) + 1).toString();
v.setElementAt(v.elementAt((last * 2) + 1).toString(), (first * 2) + 1);
v.setElementAt(string, (last * 2) + 1);
}
}
