/*
 * A MIDlet whose constructor creates the game canvas and makes it current. startApp and pauseApp
 * do nothing, and destroyApp tells the platform the app has ended.
 */
package app.battle;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class WildTower extends MIDlet {
    private Display display;
    private GameCanvas  canvas = new GameCanvas(this);
    
    public WildTower() {
      super();
      display=Display.getDisplay(this);
      display.setCurrent(canvas);
      
    }
    public void startApp() {
    }
 
    public void pauseApp() {
    }
    
    /**
     * Calls notifyDestroyed whatever the flag is, and ignores any exception it throws.
     */
    public void destroyApp( boolean flag ) {
      try { 
		  notifyDestroyed(); 
	  } catch (Exception e) {}
    }

}
