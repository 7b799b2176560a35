/*
 * Draws the image as a bar clipped to a width of value/scale times its width, with its bottom 5
 * pixels above chartY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar 
{
public Image  image;
public int    width;
public double scale;
public ProgressBar(Image image) 
{
this.image  = image;
}
public final void draw(Graphics g,int x,int chartY,int value) 
{
double ratio = (value/this.scale); 
this.width = this.image.getWidth();
// For example, value 30, scale 60 and an image 40 wide give ratio 0.5 and a 20-pixel bar; the
// width is never below 1.
int barWidth = truncateToInt(this.width * ratio);
if (barWidth<1) 
	barWidth = 1;
	g.setClip(x,
	chartY-5-this.image.getHeight(),
	barWidth,
	this.image.getHeight());
g.drawImage(this.image,x, chartY-5-this.image.getHeight(), Graphics.TOP | Graphics.LEFT);
}
/**
 * Drops the fraction by cutting the decimal text at its point.
 */
private static int truncateToInt(double x) 
{
String string = String.valueOf(x);
int dotIndex  = string.indexOf(".");
if (dotIndex != -1)
    {
    string = string.substring(0,dotIndex);
    }
return Integer.parseInt(string);
}
}
