/*
 * Drives a sprite along a scripted path: each update call reads the direction code at index step
 * from an array in GameState, picks the frame sequence and transform for that code, moves the
 * sprite and advances its animation. kind picks which array is read, resourceId picks between the
 * large and small variants, and for kind 101 the level picks one row. slowDown switches update
 * into a slowed mode that spreads each step across several calls. update returns true once step
 * has passed the end of the array.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ActorSprite extends Sprite
{

    /**
     * Only 100 and 101 are compared; any other value skips the sequence lookup, so update moves
     * the sprite down by moveDistance on every call and never returns true.
     */
    public int kind;
    /**
     * hitPoints stays 0 until setHitPoints runs, so this default only describes the bar before
     * that call.
     */
    public int fullHitPoints = 5;
    public int hitPoints;
    /**
     * Index into the current direction array; it only grows, so once update returns true it keeps
     * returning true.
     */
    public int step;
    /**
     * -1 matches no direction code, so the first update always sets a frame sequence.
     */
    public int lastAction = -1;
    public int moveDistance;
    /**
     * Frame indices into the sprite image: update uses walkFrames for codes 0, 2 and 6, turnFrames
     * for the diagonal codes, and standFrames for code 4.
     */
    public int walkFrames[] = {
        2, 3
    };
    public int standFrames[] = {
        0, 1
    };
    public int turnFrames[] = {
        4, 5
    };
    public ProgressBar healthBar;
    public boolean slowed;
    public boolean returning;

    /**
     * tick counts calls within one slowed step, and returnTick counts slowed steps until the slow
     * ends.
     */
    private int tick;
    private int ticksPerStep;
    private int ticksPerReturn;
    private int returnTick;
    public boolean areaHit;

    public ActorSprite(Assets assets, Image image, int frameWidth, int frameHeight)
    {
        super(image, frameWidth, frameHeight);
        slowed = false;
        returning = false;
        areaHit = false;
        ticksPerStep = 4;
        ticksPerReturn = 5;
        moveDistance = 4;
        healthBar = new ProgressBar(assets.getBloodImage());
        // Starts in the same transform that update uses for code 4, moving down.
        setTransform(Sprite.TRANS_MIRROR);
    }

    public final void setHitPoints(int s)
    {
        // Both full and current hit points take the new value, so this also refills health, and
        // the bar scale follows fullHitPoints.
        fullHitPoints = s;
        hitPoints = fullHitPoints;
        healthBar.scale = fullHitPoints;
    }

    /**
     * This does nothing while already slowed. Setting returning makes the slow end on its own
     * after ticksPerReturn steps.
     */
    public final void slowDown()
    {
        if (!slowed)
        {
            tick = 0;
            returnTick = 0;
            slowed = true;
            returning = true;
        }
    }

    public final boolean update()
    {
        if (slowed)
        {
            tick++;
            // While slowed, step advances once every ticksPerStep calls, and the slow ends after
            // ticksPerReturn such steps, so one slow spans 4*5=20 calls.
            if (tick >= ticksPerStep)
            {
                tick = 0;
                step++;
                if (returning)
                {
                    returnTick++;
                    if (returnTick >= ticksPerReturn)
                    {
                        returnTick = 0;
                        returning = false;
                        slowed = false;
                    }
                }
            }
        }
        // kind 101 follows the sequence of the current level
        if(kind == 101 && (GameState.resourceId == 9000 && step >= GameState.largeSequences[GameState.level - 1].length))
            return true;
        if(kind == 101 && (step >= GameState.smallSequences[GameState.level - 1].length && GameState.resourceId != 9000))
            return true;

        // kind 100 follows one shared sequence
        if(step >= GameState.largeFrames.length && kind == 100 && GameState.resourceId == 9000)
            return true;
        if(step >= GameState.smallFrames.length && kind == 100 && GameState.resourceId != 9000)
            return true;

            
        // Reached for kinds 100 and 101 only with step inside the array, because the checks above
        // return first; for kind 101 level must be at least 1, since row level - 1 is read.
        int seq[];
      
        // Code 4 is the fallback for any kind other than 100 and 101.
        int action = 4;        
        if(kind == 101)
        {
            seq = (GameState.resourceId == 9000 ? GameState.largeSequences[GameState.level - 1] : GameState.smallSequences[GameState.level - 1]);
            action = seq[step];
        }
        else if(kind == 100)
        {            
            seq = (GameState.resourceId == 9000 ? GameState.largeFrames : GameState.smallFrames);
            action = seq[step];
        }
        
        switch(action)
        {
        case 0:
            // The sequence is reset only when the code changes, so repeated codes let nextFrame
            // keep the animation running instead of restarting it on every call.
            if(action != lastAction)
                setFrameSequence(walkFrames);
            setTransform(Sprite.TRANS_ROT90);
            // Slowed moves use integer division: with moveDistance 4 and ticksPerStep 4, each call
            // moves 1 pixel, and four calls cover the same 4 pixels as one unslowed step. A
            // moveDistance below ticksPerStep would move 0.
            if(!slowed)
                move(0, (-moveDistance));
            else
                move(0, (-moveDistance) / ticksPerStep);
            break;

        case 1:
            if(action != lastAction)
                setFrameSequence(turnFrames);
            setTransform(Sprite.TRANS_ROT90);
            // Diagonal codes move moveDistance on both axes, so each step covers more ground than
            // a straight one; this code goes up and left.
            if(!slowed)
                move((-moveDistance), (-moveDistance) );
            else
                move((-moveDistance) / ticksPerStep, (-moveDistance) / ticksPerStep);
            break;

        case 2:
            if(action != lastAction)
                setFrameSequence(walkFrames);
            setTransform(Sprite.TRANS_MIRROR_ROT180);
            if(!slowed)
                move(-moveDistance, 0);
            else
                move((-moveDistance) / ticksPerStep, 0);
            break;

        case 3:
            if(action != lastAction)
                setFrameSequence(turnFrames);
            setTransform(Sprite.TRANS_MIRROR_ROT90);
            if(!slowed)
                move(-moveDistance, moveDistance);
            else
                move((-moveDistance) / ticksPerStep, moveDistance / ticksPerStep);
            break;

        case 4:
            if(action != lastAction)
                setFrameSequence(standFrames);
            setTransform(Sprite.TRANS_MIRROR);
            if(!slowed)
                move(0, moveDistance);
            else
                move(0, moveDistance / ticksPerStep);
            break;

        case 5:
            if(action != lastAction)
                setFrameSequence(turnFrames);
            setTransform(Sprite.TRANS_MIRROR);
            if(!slowed)
                move(moveDistance, moveDistance);
            else
                move(moveDistance / ticksPerStep, moveDistance / ticksPerStep);
            break;

        case 6:
            if(action != lastAction)
                setFrameSequence(walkFrames);
            setTransform(Sprite.TRANS_MIRROR);
            if(!slowed)
                move(moveDistance, 0);
            else
                move(moveDistance / ticksPerStep, 0);
            break;

        case 7:
            if(action != lastAction)
                setFrameSequence(turnFrames);
            setTransform(Sprite.TRANS_ROT180);
            if(!slowed)
                move(moveDistance, (-moveDistance));
            else
                move(moveDistance / ticksPerStep, (-moveDistance) / ticksPerStep);
            break;

        default:
            break;
        }
        // Also recorded for unknown codes, which reach the default branch and neither move the
        // sprite nor change its frame sequence.
        lastAction = action;
        nextFrame();
        // When not slowed, step advances on every call.
        if(!slowed)
            step++;
        return false;
    }
}
