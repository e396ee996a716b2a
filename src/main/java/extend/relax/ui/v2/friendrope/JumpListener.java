package extend.relax.ui.v2.friendrope;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import extend.world.box2d.BodyComponent;

import game.core.scene2d.GSound;

class JumpListener extends ClickListener {
    BodyComponent jumper, friend;

    final FriendRope rope;

    JumpListener(FriendRope rope) {
        this.rope = rope;
    }

    /**
     * Gravity goes back to 1. The vertical component is zeroed while getLinearVelocity().x is kept, and clearing
     * the actions removes the per-frame jump push.
     */
    void release() {
        rope.setGravity(1);
        if (jumper != null) {
            jumper.body.setLinearVelocity(jumper.body.getLinearVelocity().x, 0);
            jumper.actor.clearActions();
        }
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // A press the listener refuses (a second finger while one is held) gets no touchUp, so it
        // must not take over the jumper and friend of the held one.
        if (!super.touchDown(event, x, y, pointer, button))
            return false;
        // jumper may be null here, in which case no jump action is added.
        jumper = rope.getCanJumpCharacter();
        friend = rope.getFriend(jumper);
        if (jumper != null) {
            GSound.playEffect("sfx_friend_jump");
            Action action = new Action() {
                @Override
                public boolean act(float delta) {
                    if (friend == null) return false;
                    Vector2 posJumper = jumper.body.getPosition();
                    Vector2 posFriend = friend.body.getPosition();

                    // The stronger gravity only applies once the jumper has fallen below the fall
                    // line.
                    if (rope.isBodyFall(jumper.body)) {
                        rope.setGravity(2);
                    }

                    // The jumper is pushed upward only while it is above its friend.
                    if (posJumper.y > posFriend.y) {
                        rope.move(jumper, new Vector2(0, 7));
                    }
                    return false;
                }
            };

            jumper.actor.addAction(action);
        }
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);
        release();
    }
}
