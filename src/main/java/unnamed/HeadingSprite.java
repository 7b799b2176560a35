/*
 * Steers a sprite among eight headings numbered 0 to 7 counter-clockwise from up: 0 is up, 2 left,
 * 4 down and 6 right, with the odd values the diagonals between them. Each turnToward call moves
 * the sprite moveDistance pixels along the current heading. Before moving, it changes direction by
 * at most one heading. It then shows the straight or diagonal frame with a transform that points
 * along the heading.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class HeadingSprite extends Sprite
{

    /**
     * Starts at 0, up; values outside 0 to 7 fall to the default branch, which returns without
     * moving.
     */
    public int direction;
    /**
     * Set to -1 here, the same value turnToward treats as having no target.
     */
    public int targetIndex;
    public int moveDistance;
    private int straightFrame;
    private int diagonalFrame;

    public HeadingSprite(Image image, int frameWidth, int frameHeight)
    {
        super(image, frameWidth, frameHeight);
        targetIndex = -1;
        straightFrame = 0;
        diagonalFrame = 1;
        moveDistance = 6;
        setTransform(Sprite.TRANS_MIRROR);
    }

    // Turns one step (of 8) the shorter way toward target, then moves along the heading
    public final void turnToward(int target)
    {
        if( target != -1 )
        {
            // Example: direction 1 with target 7 gives -6, below -4, so direction drops to 0 and
            // then wraps to 7 on the next call, two turns instead of six. A gap of exactly 4
            // always turns upward: 2 toward 6 gives -4 and goes to 3, and 6 toward 2 gives 4 and
            // goes to 7.
            int difference = direction - target;
            if(difference < 0)
            {
                if(difference < -4)
                {
                    direction--;
                    if(direction < 0)
                        direction = 7;
                } else
                {
                    direction++;
                    if(direction > 7)
                        direction = 0;
                }
            } else
            if(difference > 0)
                if(difference < 4)
                {
                    direction--;
                    if(direction < 0)
                        direction = 7;
                } else
                {
                    direction++;
                    if(direction > 7)
                        direction = 0;
                }
        }
        // Runs even with target -1 or when direction already equals target, so the sprite keeps
        // moving along its heading.
        switch(direction)
        {
        case 0:
            setFrame(straightFrame);
            setTransform(TRANS_MIRROR);
            move(0, -moveDistance);
            break;

        case 1:
            setFrame(diagonalFrame);
            setTransform(TRANS_ROT270);
            move((-moveDistance), (-moveDistance) );
            break;

        case 2:
            setFrame(straightFrame);
            setTransform(TRANS_ROT270);
            move(-moveDistance, 0);
            break;

        case 3:
            setFrame(diagonalFrame);
            setTransform(TRANS_ROT180);
            move((-moveDistance), moveDistance);
            break;

        case 4:
            setFrame(straightFrame);
            setTransform(Sprite.TRANS_ROT180);
            move(0, moveDistance);
            break;

        case 5:
            setFrame(diagonalFrame);
            setTransform(TRANS_ROT90);
            move(moveDistance, moveDistance);
            break;

        case 6:
            setFrame(straightFrame);
            setTransform(TRANS_ROT90);
            move(moveDistance, 0);
            break;

        case 7:
            setFrame(diagonalFrame);
            setTransform(TRANS_MIRROR_ROT90);
            move(moveDistance, (-moveDistance));
            break;            

        default:
            return;
        }
    }
}
