package pellatia.com.earon.jellyfish;

import android.graphics.Canvas;

/**
 * Something the game loop updates and draws once a frame.
 */
public interface CharacterGame {
    void draw(Canvas canvas);

    void update();
}
