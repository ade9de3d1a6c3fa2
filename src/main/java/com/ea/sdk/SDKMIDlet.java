/*
 * Runs the application lifecycle and the fixed-rate game thread. startApp builds the canvas once
 * and starts this object's run loop, and later calls to it resume play. The run loop ticks,
 * updates and repaints the canvas's world about every 83 ms, and idles while paused. pauseGame and
 * resumeGame keep a pause bit and add up the paused milliseconds, so the world clock can leave
 * them out. Shutdown works from either side: destroyApp stops the loop and waits for it, and a
 * loop stopped through stopLoop calls destroyApp itself.
 */
package com.ea.sdk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameLoop;
import unnamed.SoundManager;
import unnamed.Platform;

public class SDKMIDlet extends MIDlet implements Runnable
{
    static final long version=4150;
    
    /**
     * Set by the constructor; the static pause, resume and property helpers all reach the running
     * app through it.
     */
    public static SDKMIDlet instance;
    
    /**
     * Static so stopLoop can end the run loop from anywhere; cleared by destroyApp or stopLoop,
     * set once the loop is started.
     */
    private static boolean running=false;
    /**
     * Set by the loop thread after the world is stopped; destroyApp spins on it so it only returns
     * once the loop has finished.
     */
    private boolean loopExited=false;
    /**
     * Tells the loop thread that destroyApp is already in progress, so it must not call destroyApp
     * a second time.
     */
    private boolean destroyRequested=false;
    private GameCanvas canvas = null;
    /**
     * Last known canvas size, compared on every frame to spot a resize.
     */
    private int canvasWidth,canvasHeight;
    
    public boolean paused;
    /**
     * Clock time when the current pause began; resumeGame subtracts it to get the pause's length.
     */
    private long pauseStart;
    /**
     * Total milliseconds spent paused, taken off the clock time passed to the world, so game time
     * stops while paused.
     */
    public long pausedTime; //ms
    
    public SDKMIDlet() //crea todo lo que no depende del GameCanvas
    {
        paused=false;
        pauseStart=0;
        pausedTime=0;
        
        started=false;
        
        instance = this;
    }
    
    protected void destroyApp(boolean unconditional)
    {
        // Only a started loop needs stopping; otherwise the app is destroyed at once.
        if( canvas!=null && running )
        {
            destroyRequested = true;
            // Clearing running ends the loop after its current frame; the yield loop then waits
            // for the thread to reach loopExited.
            running = false;
            while( !loopExited ) Thread.yield();
        }
        
        notifyDestroyed();
    }
    
    /**
     * Bit 0 marks a pause made through pauseGame; resumeGame only acts when no other bit is set,
     * and only bit 0 is changed here.
     */
    private static int pauseDepth=0;
    public static void pauseGame()
    {
        // A second pauseGame call while already paused does nothing, so pauseStart keeps the time
        // of the first call.
        if(pauseDepth==0)
        {
            // Any exception, such as a canvas that is still null, is swallowed, and the pause bit
            // is still set below.
            try
            {
                if( instance != null )
                {
                    SDKMIDlet midlet=instance;
                    if( midlet.paused == false )
                    {
                        midlet.pauseStart=System.currentTimeMillis();
                        if( midlet.canvas.world != null )
                        {
                            midlet.canvas.world.pause();
                        }
                        midlet.paused=true;
                        
                        if( SoundManager.getInstance().state==-1 )
                        {
                            SoundManager.getInstance();
                        }
                        SoundManager.getInstance().pause();
                    }
                }
            }
            catch( Exception e )
            {
            }
        }
        pauseDepth |= (1<<0);
    }
    
    public static void resumeGame()
    {
        // Other bits in pauseDepth hold the game paused even after this call clears bit 0.
        if((pauseDepth & ~(1<<0))==0)
        {
            try
            {
                if( instance != null )
                {
                    SDKMIDlet midlet=instance;
                    if( midlet.paused == true )
                    {
                        // For example, pausing at 10000 ms and resuming at 12500 ms adds 2500 to
                        // pausedTime.
                        long pauseLength=System.currentTimeMillis()-midlet.pauseStart;
                        midlet.pausedTime+=pauseLength;
                        GameCanvas.resume();
                        if( midlet.canvas.world != null ) midlet.canvas.world.resume();
                        midlet.paused=false;
                    }
                }
            }
            catch( Exception e )
            {
            }
        }
        pauseDepth &= ~(1<<0);
    }
    
    protected void pauseApp()
    {
        // Before the canvas exists there is nothing to pause.
        if( canvas!=null )
        {
            pauseGame();
        }
    }
    
    protected void startApp()
    {
        // The first call sets everything up; any later call is a return from pauseApp and resumes
        // play.
        if (canvas==null)
        {
            Platform.init(this);
            canvas = new GameCanvas();
            canvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(canvas);
            // Stores the starting size so the loop's first frame does not report a resize.
            this.canvasWidth = canvas.getWidth();
            this.canvasHeight = canvas.getHeight();
            
            // The game loop runs on its own thread, so startApp returns straight away.
            new Thread(this).start();
        }
        else resumeGame(); 
    }
    
    /**
     * Keeps canvas setup and GameLoop start from happening more than once.
     */
    private boolean started;
    public void run()
    {
        if( !started )
        {
            started=true;
            canvas.init();
        
            // running is set before GameLoop starts, so that thread sees the game as running from
            // its first check.
            running=true;
            new Thread(new GameLoop()).start();
        
            loopExited=false;
            destroyRequested=false;
        }

        while( running )
        {
            if( !paused )
            {
                long t=System.currentTimeMillis();
                // Target end time of this frame; 83 ms per frame gives about 12 frames a second.
                long delay=t+83; //frame budget in ms
                
                // The canvas size can change at any time, such as on a screen rotation; the world
                // is told before it is updated.
                if(canvas.getWidth()!=canvasWidth || canvas.getHeight()!=canvasHeight)
                {
                    canvasWidth = canvas.getWidth();
                    canvasHeight = canvas.getHeight();
                    canvas.world.onResize();
                }
                                         
                canvas.tick();
                
                try
                {
                    // The world gets clock time minus total pause time, so a pause of 5000 ms at
                    // t=20000 gives 15000; exceptions from update are dropped so the loop keeps
                    // running.
                    canvas.world.update(t-pausedTime);
                }
                catch( Exception e )
                {
                }
                
                canvas.repaint();
                // Waits for the paint to finish before timing the sleep, so drawing counts against
                // the frame budget.
                canvas.serviceRepaints();
                
                long sleepTime=delay-System.currentTimeMillis();
                try 
                {
                    // Sleeps the rest of the budget: a frame started at 1000 that finishes at 1050
                    // sleeps 33 ms; one that runs past 1083 still sleeps 1 ms.
                    Thread.sleep(sleepTime<1?1:sleepTime);
                } 
                catch (InterruptedException ex) { }        
            }
            else
            {
                try 
                {
                    // While paused the loop only polls the flag, twice a second.
                    Thread.sleep(500);
                } 
                catch (Exception ex) { } 
            }
        }
        
        canvas.world.stop();
        
        loopExited=true;
        
        // When the loop ended through stopLoop rather than destroyApp, the app is destroyed here;
        // running is already false, so destroyApp skips its wait.
        if( !destroyRequested )
        {
            destroyApp(false);
        }
    }
    
    public static void stopLoop(){ running=false; }
    
    public static String readProperty( String name )
    {
        // Needs the constructor to have run, since instance is read without a null check.
        return instance.getAppProperty(name);
    }
    
    public static boolean isRunning(){ return running; }
}
