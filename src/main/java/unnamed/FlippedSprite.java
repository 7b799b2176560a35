package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

//flipped sprite
public final class FlippedSprite extends Sprite //if a sprite is flipped
{
public FlippedSprite(Image i,int fw,int fh)
{
super(i,fw,fh);
// The mirror is set once here; nothing in this class changes it later.
setTransform(Sprite.TRANS_MIRROR);
}
}
