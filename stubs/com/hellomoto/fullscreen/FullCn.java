/*
 * Stand-in for the handset vendor's full-screen canvas, which no package registry serves. It is a
 * full-screen Canvas that hands each key release to the screen's KEYRELEASED(int) (-1 up, -2 down,
 * -3 left, -4 right, -5 select), and fires the screen's first command from the left soft key (-6)
 * and its second from the right soft key (-7), since a full-screen canvas shows no command menu.
 */
package com.hellomoto.fullscreen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

public abstract class FullCn extends Canvas
{
    private final Vector commands = new Vector();
    private CommandListener listener;

    protected FullCn()
    {
        setFullScreenMode(true);
    }

    public abstract void KEYRELEASED(int keyCode);

    protected void keyReleased(int keyCode)
    {
        int softKey = keyCode == -6 ? 0 : (keyCode == -7 ? 1 : -1);
        if (softKey == -1)
            KEYRELEASED(keyCode);
        else if (softKey < commands.size() && listener != null)
            listener.commandAction((Command) commands.elementAt(softKey), this);
    }

    public void addCommand(Command c)
    {
        super.addCommand(c);
        if (!commands.contains(c))
            commands.addElement(c);
    }

    public void removeCommand(Command c)
    {
        super.removeCommand(c);
        commands.removeElement(c);
    }

    public void setCommandListener(CommandListener l)
    {
        super.setCommandListener(l);
        listener = l;
    }
}
