package pellatia.com.earon.jellyfish;

import android.graphics.Canvas;

public class Jellyfish implements CharacterGame {
    public float getX() { return 0; }
    public float getY() { return 0; }
    public void draw(Canvas canvas) { }
    public void update() { }
}
