/*
 * Drives a tower sprite that turns one of eight headings per updateTargeting call toward its
 * target enemy, shows the matching frame and fires once it faces that target and is reloaded. A
 * shot takes one of three paths: air towers record an area strike at their own position, shootKind
 * 53 records a muzzle position on its first aligned shot, and the rest make a HeadingSprite bullet
 * at the muzzle. Each later call steers the bullet toward its enemy and drops it once it leaves
 * the display. Only one bullet exists at a time, and updateCooldown has to run each tick to re-arm
 * the turret.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Turret extends Sprite 
{
public int    cost;
public int    cellsWide;
public int    pairSide;
/**
 * Starts at -1, but updateTargeting reads enemies at this index straight away, so a valid index
 * must be set before it runs.
 */
public int    targetIndex  = -1;
/**
 * Frames 0 and 1 hold the straight and diagonal drawings, and rotation makes up the other six
 * headings.
 */
private int   straightFrame = 0;
private int   diagonalFrame = 1;
public HeadingSprite bullet; //the shoot obj is a sprite having a heading
/**
 * A heading from 0 to 7: 0 points up, 2 left, 4 down and 6 right, with odd values on the
 * diagonals.
 */
public int    direction;
public int    shootType;
private Assets assets;
/**
 * Cleared on each shot and set again by updateCooldown.
 */
private boolean  ready     = true;
public int    shootReload  = 10;
public int    reloadCount;
public int    targetKind;
public int    damage;
public int    shootKind = 50;
/**
 * This class only ever sets these two flags to true.
 */
public boolean specialFireReady = false;
public boolean specialChargeCompleted = false;
public int[]   specialTargetCoords;
public int[]   shootTargetCoords;

public Turret(Image i,int fw,int fh,Assets a)
{
super(i,fw,fh);
this.assets = a;
setTransform(Sprite.TRANS_MIRROR);
}
/**
 * With shootReload 10, the turret is ready again after ten calls that follow a shot.
 */
public final void updateCooldown() 
{
    if (this.ready == false) 
    {
    this.reloadCount++;
        if (this.reloadCount >= this.shootReload) 
        {
        this.reloadCount   = 0;
        this.ready         = true;
        }
    }
}
public final void updateTargeting(ActorSprite[] enemies) 
{
int targetAngle = -1;
ActorSprite target = enemies[this.targetIndex];  //target enemy obj for turret
int targetX = target.getRefPixelX();                             //target ref point
int targetY = target.getRefPixelY();
// A result of -1 skips both turning and firing.
targetAngle = GameState.angleTo(this.getRefPixelX(),this.getRefPixelY(),targetX,targetY);
if (targetAngle!=-1) 
{
// Steps the heading by one the short way round, e.g. heading 1 with target 7 gives diff -6, so it
// goes to 0, then wraps to 7; with diff exactly 4 or -4 it goes up.
int diff = this.direction-targetAngle;
if (diff<0)                        //turn one step toward the target bearing
    {if (diff<-4) 
        {
        this.direction--;
        if (this.direction<0) 
            this.direction = 7;
        }
    else 
        {this.direction++;
        if (this.direction>7) 
            this.direction=0;
        }
    }
else if (diff>0) 
    {
    if (diff<4) 
        {
        this.direction--;
        if (this.direction<0) 
            this.direction=7;
        }
    else 
        {
        this.direction++;
        if (this.direction>7) 
            this.direction=0;
        }
    }
// Even headings use the straight frame and odd headings the diagonal frame, each rotated to match.
switch(this.direction)                    //match turret sprite frame to bearing
    {
    case 0:  {setFrame(this.straightFrame); setTransform(Sprite.TRANS_MIRROR);                  }  break;
    case 1:  {setFrame(this.diagonalFrame); setTransform(Sprite.TRANS_ROT270);                  }  break;
    case 2:  {setFrame(this.straightFrame); setTransform(Sprite.TRANS_ROT270);                  }  break;
    case 3:  {setFrame(this.diagonalFrame); setTransform(Sprite.TRANS_ROT180);                  }  break;
    case 4:  {setFrame(this.straightFrame); setTransform(Sprite.TRANS_ROT180);                  }  break;
    case 5:  {setFrame(this.diagonalFrame); setTransform(Sprite.TRANS_ROT90);                   }  break;
    case 6:  {setFrame(this.straightFrame); setTransform(Sprite.TRANS_ROT90);                   }  break;
    case 7:  {setFrame(this.diagonalFrame); setTransform(Sprite.TRANS_MIRROR_ROT90);            }  break;
    }
// The turret fires only if the step just taken leaves it facing the target exactly.
diff = this.direction-targetAngle;
if (diff==0 && this.targetIndex != -1 && this.ready) 
    {
     // A tower that targets air (100) takes the area shot in place of a normal bullet, and that enemy
     // is marked as areaHit.
     if (this.targetKind == 100 && this.specialFireReady == false)
     {
     this.ready = false;
     // This flag must be set before computeSpawnPosition runs so that it returns the turret's own
     // reference point.
     this.specialFireReady=true;
     this.specialTargetCoords = this.computeSpawnPosition();
     enemies[this.targetIndex].areaHit = true;
     }
     else if (this.bullet == null) 
     {
     this.ready = false;
         if (this.shootKind == 53 && this.specialChargeCompleted==false )
         {
         // Setting this flag first makes computeSpawnPosition ignore bullet size, since no bullet
         // exists yet at this point.
         this.specialChargeCompleted = true;
         this.shootTargetCoords = this.computeSpawnPosition();
         }
         else
         {
         if (GameState.shootSound!=null && GameState.soundEnabled) 
             GameState.shootSound.play();
     
         Image bulletImage = assets.getShootImage(this.shootType);
         // The frame is half the image wide, so the shoot image holds two frames side by side.
         this.bullet = new HeadingSprite(bulletImage, bulletImage.getWidth()/2,bulletImage.getHeight());
         this.bullet.defineReferencePixel(this.bullet.getWidth()/2,this.bullet.getHeight()/2);
         // The bullet keeps the index of the enemy it chases in targetIndex.
         this.bullet.targetIndex = this.targetIndex;
         // The bullet is assigned above because computeSpawnPosition reads its size to offset the
         // spawn point.
         int[] bulletspawn = this.computeSpawnPosition();
         this.bullet.setRefPixelPosition(bulletspawn[0],bulletspawn[1]);
         }
     }
            
        
    }
}
if (this.bullet!=null) 
    {
    targetAngle= -1;
// If the enemy slot is null, -1 goes to turnToward.
if (enemies[this.bullet.targetIndex]!=null) 
    {
    targetX = enemies[this.bullet.targetIndex].getRefPixelX();
    targetY = enemies[this.bullet.targetIndex].getRefPixelY();
    targetAngle = GameState.angleTo(this.bullet.getRefPixelX(),this.bullet.getRefPixelY(),targetX,targetY);    
    }
    this.bullet.turnToward(targetAngle);
    // Dropping a bullet that has left the display frees the turret to make a new one.
    if (this.bullet.getRefPixelX()<0 || 
	    this.bullet.getRefPixelX()>GameState.displayWidth || 
	    this.bullet.getRefPixelY()<0 ||
	    this.bullet.getRefPixelY()>GameState.displayHeight) 
	    {this.bullet = null;}
    }
}
/**
 * Steers the current bullet toward a fixed point instead of an enemy, with the same off-display
 * rule.
 */
public final void aimAt(int x,int y) 
{
if (this.bullet!=null) 
	{
	int targetAngle = GameState.angleTo(this.bullet.getRefPixelX(),this.bullet.getRefPixelY(),x,y);
	this.bullet.turnToward(targetAngle);
	if (this.bullet.getRefPixelX()<0 || 
	    this.bullet.getRefPixelX()>GameState.displayWidth || 
	    this.bullet.getRefPixelY()<0 ||
	    this.bullet.getRefPixelY()>GameState.displayHeight) 
	    {this.bullet = null;}
	 }
}
/**
 * Drops only the bullet, and targetIndex keeps its value.
 */
public final void clearTarget() 
{
if (this.bullet!=null) 
	this.bullet = null;
}
/**
 * Offsets the reference point by half the turret size plus half the bullet size along the heading,
 * e.g. ref (50,50), turret 20x20, bullet 8x8 and heading 2 give (36,50); after the charge shot the
 * bullet size is ignored.
 */
private int[] computeSpawnPosition()
{
int[] coords = new int[2];
int turretSizeHalfWidth = this.getWidth()/2;
int turretSizeHalfHeight = this.getHeight()/2;
int shootheight = 0;
int shootwidth = 0;
        if (this.specialFireReady)
        {
        coords[0] = this.getRefPixelX();
        coords[1] = this.getRefPixelY();
        }
        else
        {
        if(!this.specialChargeCompleted)
        {
        shootwidth = this.bullet.getWidth()/2;
        
        shootheight = this.bullet.getHeight()/2;
        }
        switch (this.direction)
                {
            case 0:
            coords[0] = this.getRefPixelX(); 
            coords[1] = this.getRefPixelY()-turretSizeHalfHeight-shootheight;                         
            break;
            case 1:
            coords[0] = this.getRefPixelX()-turretSizeHalfWidth-shootwidth;
            coords[1] = this.getRefPixelY()-turretSizeHalfHeight-shootheight;
            break;
            case 2:
            coords[0] = this.getRefPixelX()-turretSizeHalfWidth-shootwidth;
            coords[1] = this.getRefPixelY();
            break;
            case 3: 
            coords[0] = this.getRefPixelX()-turretSizeHalfWidth-shootwidth;
            coords[1] = this.getRefPixelY()+turretSizeHalfHeight+shootheight;    
            break;
            case 4: 
            coords[0] = this.getRefPixelX();
            coords[1] = this.getRefPixelY()+turretSizeHalfHeight+shootheight; 
            break;
            case 5: 
            coords[0] = this.getRefPixelX()+turretSizeHalfWidth+shootwidth;
            coords[1] = this.getRefPixelY()+turretSizeHalfHeight+shootheight;
            break;
            case 6:
            coords[0] = this.getRefPixelX()+turretSizeHalfWidth+shootwidth;
            coords[1] = this.getRefPixelY();
            break;
            case 7: 
            coords[0] = this.getRefPixelX()+turretSizeHalfWidth+shootwidth;
            coords[1] = this.getRefPixelY()-turretSizeHalfHeight-shootheight;    
        }
        }
        return coords;
}
}
