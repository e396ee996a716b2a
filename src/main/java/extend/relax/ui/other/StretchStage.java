/*
 * Singleton stage with a StretchViewport at Config.WIDTH by Config.HEIGHT. It reuses GStage's
 * batch rather than creating its own. It adds itself to the application's UpdateRegistry on the
 * next frame, and from then on each update calls act and then draw.
 */
package extend.relax.ui.other;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import game.core.init.Config;
import game.core.init.GStage;
import game.core.init.IStageUpdate;

import com.badlogic.gdx.Gdx;
import app.UpdateRegistry;

public class StretchStage extends Stage implements IStageUpdate {
    private static StretchStage instance;

    public static StretchStage get() {
        if (instance == null) {
            instance = new StretchStage();
        }
        return instance;
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    public StretchStage() {
        // Sharing GStage's batch avoids a second SpriteBatch.
        super(new StretchViewport(Config.WIDTH, Config.HEIGHT), GStage.get().getStage().getBatch());
        // The camera sits at the origin, so world point (0,0) is the screen center, and viewport
        // updates that do not re-center keep it there.
        getCamera().position.set(0, 0, 0);
        // Deferred one frame and cast, so the application listener must be an UpdateRegistry.
        Gdx.app.postRunnable(() -> ((UpdateRegistry) Gdx.app.getApplicationListener()).add(this));
    }

    @Override
    public void resize(int width, int height) {
        // Stretch scaling fills the new window size without keeping the aspect ratio.
        getViewport().update(width, height);
    }

    @Override
    public void update(float delta) {
        super.act(delta);
        super.draw();
    }
}
