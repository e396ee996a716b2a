/*
 * Component that, once bound to a game object, calls hideUIToRecord on that object's actor.
 */
package extend.relax.ui.other;

import editor.object.GameObject;
import editor.object.component.Component;

import game.core.scene2d.GActor;

public class HideUIComponent extends Component {
    @Override
    public void set(GameObject gameObject) {
        // The base set runs first so that actor refers to the bound object's actor.
        super.set(gameObject);
        GActor.get(actor).hideUIToRecord();
    }
}
