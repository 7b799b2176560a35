/*
 * Starts the game by putting this MIDlet and its Display into GameState statics, then showing the
 * main menu; exitGame and destroyApp both end the MIDlet.
 */
package valmeRia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameState;
import unnamed.MainMenu;

public class DefMidlet extends MIDlet 
{
public Display display = Display.getDisplay(this);
public void startApp() 
{
GameState.midlet    = this;
GameState.display   = this.display;
MainMenu menu		= new MainMenu();
display.setCurrent(menu);
}
public void destroyApp(boolean unconditional) 
{
this.notifyDestroyed();
}
public void pauseApp() 
{
}
final public void exitGame() 
{
this.notifyDestroyed();
}
}
