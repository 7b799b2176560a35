/*
 * Keeps the game's images and the occupancy grid of the current level. The constructor marks the
 * level's cells in the grid, so GameState.level (counted from 1) and GameState.resourceId must be
 * set before an instance is made. Each getter builds a path from "/" plus resourceId, loads the
 * image on the first call and keeps it in a field, so later calls return the cached object. A
 * failed load prints the exception and the getter returns whatever is cached, which can be null.
 * Images cached before resourceId changes keep coming from the earlier set.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Assets 
{
/**
 * Holds one image per entry of GameState.turretTypes except the last, all filled at once by
 * getTurretImages.
 */
public Image[] turretImages;      //game content images
public Image   sellImage;
public Image   airShootImage;
/**
 * Same size as turretImages, but each slot is filled only when getTdImage asks for it.
 */
public Image[] tdImages;
/**
 * Sized by GameState.enemyTypeCount the first time getEnemyImage runs.
 */
public Image[] enemyImages; 
public Image   bloodImage;
public Image[] shootImages;
public Image[] backgroundImages;
/**
 * Four frames, files 0.png to 3.png.
 */
public Image[] readImages;
public Image   selectImage;
public Image   slowImage;
public Image   lockImage;
public Image   areaImage;
public Image   controlImage;
public Image   gameOverImage;
public Image   mouseImage;
public Image   bsImage;
/**
 * Cells listed for the level hold 10; all other cells stay at the int default 0.
 */
public int[][] occupancy = new int[GameState.occupancyRows][GameState.occupancyCols];

public Assets() 
{
    // Resource set 9000 reads its cells from the alt tables and every other set reads from
    // cellRows and cellCols; both are indexed by level-1.
    if (GameState.resourceId == 9000)
    {
        // Each entry of the rows table names one grid row, and the matching inner array of the
        // column table lists the columns to mark on that row, e.g. rows {2} with columns {{3,4}}
        // marks [2][3] and [2][4].
        for (int i = 0; i < GameState.altCellRows[GameState.level-1].length ;i++)
        {               
            for (int j = 0; j < GameState.altCellCols[GameState.level-1][i].length; j++)
            {                   
                this.occupancy[GameState.altCellRows[GameState.level-1][i]][GameState.altCellCols[GameState.level-1][i][j]] = 10;
            }
        }
    }
    else
    {
        for (int i = 0; i < GameState.cellRows[GameState.level-1].length ;i++)
        {               
            for (int j = 0; j < GameState.cellCols[GameState.level-1][i].length; j++)
            {                   
                    this.occupancy[GameState.cellRows[GameState.level-1][i]][GameState.cellCols[GameState.level-1][i][j]] = 10;
            }
        }
    }
}

/**
 * Loads 0.png to 3.png from the read folder; slots that are already loaded are skipped, so after a
 * failed load a later call retries only the missing ones.
 */
public final Image[] getReadImages()
{                                               
try
    {   
    if (this.readImages == null) 
        {  
        this.readImages = new Image[4];
        }
                
    for (int i = 0; i < this.readImages.length; i++)
        {
        if (readImages[i]==null) 
            {
            readImages[i] = Image.createImage("/" + GameState.resourceId + "/read/" + i + ".png");
            }
        }
    }
catch (Exception ex) {System.out.println(ex.toString());}

return this.readImages;
}

/**
 * The single-image getters from here on all follow one pattern: load once into the field, then
 * return the cached image.
 */
public final Image getBsImage()
{                                               
try
    {   
    if (this.bsImage == null) 
        {  
        this.bsImage = Image.createImage("/" + GameState.resourceId  + "/bs.png");         
        }
    }
catch (Exception ex) {System.out.println(ex.toString());}

return this.bsImage;
}

public final Image getMouseImage()
{                                               
try
    {   
    if (this.mouseImage == null) 
        {  
        this.mouseImage = Image.createImage("/" + GameState.resourceId + "/mouse.png");          
        }
    }
catch (Exception ex) {System.out.println(ex.toString());}

return this.mouseImage;
}

public final Image getGameOverImage()
{                                               
try
    {   
    if (this.gameOverImage == null) 
        {  
        this.gameOverImage = Image.createImage("/" + GameState.resourceId + "/gameover.png");          
        }
    }
catch (Exception ex) {System.out.println(ex.toString());}

return this.gameOverImage;
}

public final Image getLockImage()
{                                               
try
    {   
    if (this.lockImage == null) 
        {  
        this.lockImage = Image.createImage("/" + GameState.resourceId + "/lock.png");          
        }
    }
catch (Exception ex) {System.out.println(ex.toString());}

return this.lockImage;
}

public final Image getSelectImage()
{                                               
try
    {   
    if (this.selectImage == null) 
        {  
        this.selectImage = Image.createImage("/" + GameState.resourceId + "/select.png");          
        }
    }
catch (Exception ex) {System.out.println(ex.toString());}

return this.selectImage;
}

public final Image getAreaImage()
{                                               
try
    {   
    if (this.areaImage == null) 
        {  
        this.areaImage = Image.createImage("/" + GameState.resourceId + "/area.png");          
        }
    }
catch (Exception ex) {System.out.println(ex.toString());}

return this.areaImage;
}

public final Image getControlImage()
{                                               
try
    {   
    if (this.controlImage == null) 
        {  
        this.controlImage = Image.createImage("/" + GameState.resourceId + "/control.png");          
        }
    }
catch (Exception ex) {System.out.println(ex.toString());}

return this.controlImage;
}

public final Image getAirShootImage()
{                                               
try
    {   
    if (this.airShootImage == null) 
        {  
        this.airShootImage = Image.createImage("/" + GameState.resourceId + "/air_shoot.png");          
        }
    }
catch (Exception ex) {System.out.println(ex.toString());}

return this.airShootImage;
}

public final Image getSlowImage()
{                                               
try
    {   
    if(this.slowImage == null)
        {
        this.slowImage = Image.createImage("/" + GameState.resourceId + "/slow.png");            
        }
    }
catch (Exception ex) {System.out.println(ex.toString());}

return  this.slowImage;
}

public final Image getBloodImage()
{
try
    {
    if (this.bloodImage == null) 
        {
        this.bloodImage = Image.createImage("/" + GameState.resourceId + "/blood.png");
        }
    }
catch (Exception ex) {System.out.println(ex.toString());}

return this.bloodImage;
}

public final Image getSellImage()
{
try
    {
    if (this.sellImage == null) 
        {
        this.sellImage = Image.createImage("/" + GameState.resourceId + "/sell.png");
        }
    }
catch (Exception ex) {System.out.println(ex.toString());}

return this.sellImage;
}

/**
 * The index must lie in 0 to enemyTypeCount-1, and the file is enemy/<index>.png.
 */
public final Image getEnemyImage(int index)
{
try
    {
    if (this.enemyImages == null)
        {
        this.enemyImages = new Image[GameState.enemyTypeCount];
        }
    if (this.enemyImages[index] == null) 
        {
        this.enemyImages[index] = Image.createImage("/" + GameState.resourceId + "/enemy/" + index + ".png");
        }
    }
catch (Exception ex) {System.out.println(ex.toString());}

return this.enemyImages[index];
}
/**
 * The index runs from 0 to turretTypes.length-2, since the array leaves out the last turret type.
 */
public final Image getTdImage(int index)
{
    try
    {
    if (this.tdImages == null)
        {
        this.tdImages = new Image[GameState.turretTypes.length-1];
        }
    if (this.tdImages[index] == null) 
        {
        this.tdImages[index] = Image.createImage("/" + GameState.resourceId + "/td/" + index + ".png");
        }
    }
catch (Exception ex) {System.out.println(ex.toString());}

return this.tdImages[index];
}

/**
 * The index is a turret's shootType and must be below GameState.shootTypeCount.
 */
public final Image getShootImage(int index)
{
try
    {
    if (this.shootImages == null)
        {
        this.shootImages = new Image[GameState.shootTypeCount];
        }
    if (this.shootImages[index] == null)
        {
        this.shootImages[index] = Image.createImage("/" + GameState.resourceId+"/shoot/" + index + ".png");
        }
    }
catch (Exception ex) {System.out.println(ex.toString());}

return this.shootImages[index];
}

/**
 * Array slots 0 to 2 map to files bg1 to bg3, so the file number is the slot plus one.
 */
public final Image[] getBackgroundImages()
{
try
    {
    if (this.backgroundImages == null) 
        {
        this.backgroundImages = new Image[3];
        }
    for (int i=0;i<this.backgroundImages.length;i++)
        {
        if (this.backgroundImages[i]==null)
            {
             this.backgroundImages[i] = Image.createImage("/" + GameState.resourceId + "/bg" + (i+1) + ".png");
            }
        }
    }
catch (Exception ex) {System.out.println(ex.toString());}

return backgroundImages;
}

public final Image[] getTurretImages()
{
try
    {
    if (this.turretImages == null)
        {
        this.turretImages = new Image[GameState.turretTypes.length-1];
        }
    // The loop bound matches the array length set above, so each turret image except the last
    // type's is loaded.
    for (int i=0;i<(GameState.turretTypes.length-1);i++)
        {
        if (this.turretImages[i]==null)
            {
             this.turretImages[i] = Image.createImage("/" + GameState.resourceId + "/turret/" + i + ".png");
            }
        }
    }
catch (Exception ex) {System.out.println(ex.toString());}

return turretImages;
}
}
