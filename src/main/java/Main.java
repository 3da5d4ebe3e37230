/*
 * Runs the app's lifecycle through MScreen: the constructor builds it and makes it the current
 * display, startApp runs its process() on a new thread and ends the app when that returns true,
 * and pauseApp and destroyApp forward to MScreen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements Runnable{

    Display display = Display.getDisplay(this);
    boolean exitapp,running;
    MScreen mscreen;
    Thread thread;
    public Main instance = null;
    public Main() {
        instance = this;
        mscreen = new MScreen(this);
        Display.getDisplay(this).setCurrent(mscreen);
    }

    protected void destroyApp(boolean unconditional) {
        mscreen.exitapp();
    }
    
    protected void pauseApp() {
        mscreen.stayapp();
    }
    
    public void quit_app() {
        try {
            destroyApp(true);
            notifyDestroyed();
        }catch (Exception e) {}
    }
    
    public void run() {
        if (mscreen.process()) {
            notifyDestroyed();
        }
    }
    
    protected void startApp() {
        // Each startApp call, including each resume after a pause, starts another thread calling
        // process().
        new Thread(this).start();
    }
}
