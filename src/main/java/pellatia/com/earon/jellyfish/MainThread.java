/*
 * Runs the game loop on its own thread. Each pass locks the surface canvas, calls GameView update
 * and draw while holding the holder's lock, posts the frame, then sleeps for the rest of the frame
 * budget. setRunning(true) must be called before start; setting it to false ends the loop after
 * the current frame. Every targetFPS frames it prints the average frame rate.
 */
package pellatia.com.earon.jellyfish;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class MainThread extends Thread {
    private SurfaceHolder surfaceHolder;
    private GameView gameView;
    private volatile boolean running;
    private static Canvas canvas;
    private Integer targetFPS = JellyConstants.targetFPS;
    private double averageFPS;

    public MainThread(SurfaceHolder surfaceHolder, GameView gameView) {
        this.surfaceHolder = surfaceHolder;
        this.gameView = gameView;
    }

    @Override
    public void run(){
        long startTime;
        long estimatedTime = 0;
        long waitTime;
        long frameTime;
        int frameCount = 0;
        long totalTime = 0;
        // Integer milliseconds per frame, so 30 FPS gives 33 ms.
        frameTime = 1000/targetFPS;
        while (running){
            startTime = System.nanoTime();
            canvas = null;

            try {
                canvas =  this.surfaceHolder.lockCanvas();
                synchronized (surfaceHolder){
                    this.gameView.update();
                    this.gameView.draw(canvas);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            finally {
                if(canvas != null)
                    try {
                         surfaceHolder.unlockCanvasAndPost(canvas);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
            }

            estimatedTime = (System.nanoTime()-startTime)/1000000;
            waitTime = frameTime-estimatedTime;
            try{
                // When a frame overruns its budget, waitTime is negative and sleep throws
                // IllegalArgumentException. The exception is caught, so the next frame starts at
                // once.
                this.sleep(waitTime);
            } catch(Exception e){}
            totalTime += System.nanoTime() - startTime;
            frameCount++;
            if(frameCount == targetFPS){
                // Example: 30 frames taking 1 s in total average 33 ms each, giving 1000 / 33 = 30
                // FPS.
                averageFPS = 1000 / ((totalTime/ frameCount)/1000000);
                frameCount = 0;
                totalTime = 0;
                System.out.println("averageFPS: "+ averageFPS);
            }

        }
    }

    public void setRunning(boolean isRunning){
        this.running = isRunning;
    }
}
