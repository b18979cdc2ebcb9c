/*
 * Binds the engine to DanceCanvas through the protected constructor, so DanceEngine's own canvas
 * field stays null. Both hooks are replaced: presses come from isKeyJustPressed and lanes from
 * DanceCanvas.nextRandom. The remaining methods only forward to DanceEngine under DanceCanvas's
 * names.
 */
import javax.microedition.lcdui.Graphics;

/**
 * DanceEngine under the names DanceCanvas calls, taking its keys, layers and random lanes from
 * DanceCanvas.
 */
public class GameLogic extends DanceEngine {

    private DanceCanvas canvas;

    public GameLogic(DanceCanvas canvas) {
        super(canvas.getLayers(), canvas.getHeight());
        this.canvas = canvas;
    }

    protected boolean isKeyDown(int key) {
        return canvas.isKeyJustPressed(key);
    }

    protected int nextLane() {
        // The 4 matches the four lanes and the four arrow frames.
        return DanceCanvas.nextRandom(4);
    }

    public void setTotalArrows(int total) {
        setArrowTotal(total);
    }

    public void draw(Graphics g) {
        paint(g);
    }

    public int getMaxScore() {
        // Each hit scores one point, so the total number of arrows is the highest score possible.
        return getTotalArrows();
    }

    public int getRemainingArrows() {
        return getActiveArrowCount();
    }

    public int getArrowsSpawned() {
        return getSpawnedArrowCount();
    }
}
