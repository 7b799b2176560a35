/*
 * Serves as a full-screen canvas for two menus of three buttons each. The public constructor
 * switches to resource set 8800 and loads the home menu, while the private one, called with true,
 * loads the level-select images of the current set. The paint method draws the background and then
 * each button, using its highlighted version for the selected one. Key releases move the selection
 * with wrap-around, and the fire key either opens the next screen or starts a GameScreen at the
 * chosen level.
 */
package unnamed;

import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends FullCn {

/**
 * Index 0 is the background, 1 to 3 are the normal buttons and 4 to 6 their highlighted versions.
 */
public Image   images[]  = new Image[7];
public int     selected  = 0;
/**
 * Holds the top-left x and y of each of the three buttons.
 */
public int[][] levels    = new int[][]{{107,46},{107,99},{107,154}}; 
/**
 * Set to true only for the level-select instance, and it changes what the fire key does.
 */
public boolean level     = false;
public int yOffset       = 0;

public MainMenu() 
{
GameState.resourceId = 8800;
try
	{        
	for (int i=0;i<images.length;i++)
		{
			// Only the background comes from the set's root folder.
			if(i<1)
			{
			images[i] = Image.createImage("/" + GameState.resourceId + "/"+i+".png");
			}
			else
			{
			images[i] = Image.createImage("/" + GameState.resourceId+"/home/"+i+".png");
			}
		}	
		if (GameState.selectSound == null)
			GameState.selectSound = new MusicPlayer("sound/select_mp3.mp3");					
	} 
catch (Exception ex) {System.out.println(ex.toString());}    
}


private MainMenu(boolean level) 
{
    
    // For set 9000 the buttons move to x 160 and the whole menu is drawn 20 pixels higher.
    if (GameState.resourceId == 9000)
    {
    yOffset = -20;
    levels[0][0] = 160;
    levels[0][1] = 70;
    levels[1][0] = 160;
    levels[1][1] = 150;
    levels[2][0] = 160;
    levels[2][1] = 230;          
    }
this.level = level;
   
try
	{
	for (int i=0;i<images.length;i++)
		{
			if(i<1)
			{
			images[i] = Image.createImage("/" + GameState.resourceId+ "/"+i+".png");
			}
			else
			{
			images[i] = Image.createImage("/" + GameState.resourceId+"/level/"+i+".png");
			}
		}		
	} 
catch (Exception ex) {System.out.println(ex.toString());}    
}
public final void paint(Graphics g) 
{
    g.drawImage(images[0], 0, 0+yOffset,Graphics.TOP | Graphics.LEFT);
    for (int i=0;i<3;i++)
    {
    int imageIndex = i+1;
    // For example, selected 1 draws the second button with images[5] in place of images[2].
    if (this.selected==i)
      imageIndex = i+4;
    g.drawImage(images[imageIndex], levels[i][0], levels[i][1]+yOffset, Graphics.TOP | Graphics.LEFT);
    }
}
public final void KEYRELEASED(int keyCode)
{
System.out.println("Key___"+keyCode);
// Up and down wrap, so up from button 0 goes to 2 and down from 2 goes to 0.
if (keyCode==-1)            //up
{
	this.selected = (this.selected>0) ? this.selected-1 : 2;
   this.repaint();
}
else if (keyCode==-2)  //down
{
	this.selected = (this.selected<2) ? this.selected+1 : 0;
	this.repaint();
}
else if (keyCode==-5)
{
GameState.playSelect();
if (this.level)
	{
	
    if ( selected != -1) 
    	{
    	// Buttons 0, 1 and 2 start levels 1, 2 and 3.
    	if(selected ==0)
    	{
    		GameState.level=1;
    	}
    	else if(selected==1)
    	{
    		GameState.level=2;
    	}
    	else if(selected==2)
    	{
    		GameState.level=3;
    	} 
    	GameState.display.setCurrent(new GameScreen());
     return;
     }
     
     }
else
	{	
    // On the home menu, button 0 opens level select, 1 opens scores and 2 exits through the midlet
    // if one is set.
    if (selected==0)
        {
        GameState.display.setCurrent(new MainMenu(true));
        }
    else if (selected==1)
        {
        GameState.display.setCurrent(new ScoreScreen());
        }
    else if (selected==2)
	    {
	    if (GameState.midlet!=null) 
	        GameState.midlet.exitGame();
	    }
	}
}
}
}
