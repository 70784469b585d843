import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SuperGirl extends MIDlet {
    private static VolleyCanvas gameCanvas;
    private static boolean firstLaunch = true;
    private static Thread gameThread;

    public SuperGirl() {
        gameCanvas = new VolleyCanvas(this);
    }
    
    @Override
    public void startApp() {
        // startApp also runs on every resume after pauseApp, so the game thread is created and
        // started only once; later calls go to onResume instead.
        if (firstLaunch) {
            gameThread = new Thread(gameCanvas);
            Display.getDisplay(this).setCurrent(gameCanvas);
            gameThread.start();
            firstLaunch = false;
        } else {
            gameCanvas.onResume();
        }
    }

    @Override
    public void pauseApp() {
        gameCanvas.onPause();
    }

    @Override
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
