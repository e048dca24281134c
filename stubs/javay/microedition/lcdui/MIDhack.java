/*
 * Stand-in for the MIDlet base class that the game's MIDlet extends, which no package registry
 * serves: a plain MIDlet.
 */
package javay.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

public abstract class MIDhack extends MIDlet {
}
