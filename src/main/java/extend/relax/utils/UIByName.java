/*
 * A UI screen whose layout comes from scene data looked up by the simple name of its runtime
 * class. It shows and hides with 0.3-second fades.
 */
package extend.relax.utils;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import editor.object.ActorParser;

import extend.relax.ui.other.SceneAssetLoader;

import game.core.scene2d.UI;

public class UIByName extends UI {

    @Override
    public Action animationHide() {
        // fadeIn(0) first sets alpha to full, so the fade-out always starts from opaque.
        return Actions.sequence(Actions.fadeIn(0.0f), Actions.fadeOut(0.3f));
    }

    @Override
    public Action animationShow() {
        // Alpha jumps to 0.3 rather than to zero before the fade-in.
        return Actions.sequence(Actions.alpha(0.3f, 0.0f), Actions.fadeIn(0.3f));
    }

    @Override
    public void load() {
        Group group = ActorParser
        .jsonToActor(SceneAssetLoader.getUIData(getClass().getSimpleName()));
        group.setVisible(true);
        addActor(group);
    }
}
