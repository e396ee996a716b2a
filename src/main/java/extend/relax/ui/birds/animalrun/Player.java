/*
 * Drives the player figure every frame from keys or touch: it walks left or right, climbs the face
 * of a stack it walks into and falls when nothing is beneath it. Cells are probed through
 * AnimalRun.getBlockAtPosition, and the figure tilts toward its direction of travel.
 */
package extend.relax.ui.birds.animalrun;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import com.badlogic.gdx.Gdx;

public class Player {
    Vector2 velocity = new Vector2();
    AnimalRun animalRun;
    Group view;
    Image img;
    /**
     * Side of the square hit box, half the image width; Block.checkLose reads it.
     */
    public float w;
    boolean falling = false;
    /**
     * False until loadLevel enables it, then off for one second after each jump sound.
     */
    boolean canPlaySound = false;

    Player(final AnimalRun run) {
        this.animalRun = run;
        final Vector2 touch = new Vector2();
        view = GActor.get(new Group() {
            @Override
            public void act(float delta) {
                super.act(delta);
                if (run.end)
                    return;
                // The left keys are read after the right ones, so holding both moves left; a touch
                // overrides the keys and goes right when the touched stage x is positive.
                int input = 0;
                if (Gdx.input.isKeyPressed(Input.Keys.D) || Gdx.input.isKeyPressed(Input.Keys.RIGHT))
                    input = 1;
                if (Gdx.input.isKeyPressed(Input.Keys.A) || Gdx.input.isKeyPressed(Input.Keys.LEFT))
                    input = -1;

                if (run.touching) {
                    touch.set(Gdx.input.getX(), Gdx.input.getY());
                    input = getStage().screenToStageCoordinates(touch).x > 0 ? 1 : -1;
                }
                moveByInput(input);
            }
        }).get();
        img = GActor.img("capy_1").parent(view).get();
        w = img.getWidth() * 0.5f;
    }

    private boolean grounded() {
        // Grounded when below the floor row, or when a block lies 40 under either foot, 30 to each
        // side of centre.
        return view.getY() < animalRun.offsetY
                || animalRun.getBlockAtPosition(view.getX() - 30, view.getY() - 40) !=
                        null
                || animalRun.getBlockAtPosition(view.getX()
                        + 30,
                        view.getY() - 40) != null;
    }

    void moveByInput(int input) {
        if (input != 0)
            view.setScaleX(input);
        if (outOfScreen(input))
            input = 0;

        boolean grounded = grounded();
        if (falling && grounded) {
            falling = false;
        }

        // While falling, the previous velocity is kept, so keys cannot steer mid-fall.
        if (!falling) {
            velocity.set(7 * input, 0);
        }

        // Walking into a block turns sideways motion into a climb of 7 per frame, which is how the
        // player gets onto a stack.
        if (walled(input) && !falling) {
            velocity.set(0, 7);
            if (grounded) {
                playMoveSound();
            }
        }

        // Probing for a wall 10 lower keeps a climbing player from switching to a fall while a
        // block is still beside it.
        if (!grounded && !walled(input, view.getX(), view.getY() - 10)) {
            velocity.set(0, -14);
            falling = true;
        }

        view.moveBy(velocity.x, velocity.y);

        // rotate
        float targetAngle = velocity.angleDeg();
        if (view.getScaleX() < 0)
            targetAngle += 180;
        if (velocity.x == 0 && velocity.y == 0)
            targetAngle = 0;
        float rotation = MathUtils.lerpAngleDeg(view.getRotation(), targetAngle, 0.2f);
        view.setRotation(rotation);
    }

    boolean outOfScreen(int input) {
        // Stops sideways moves that would carry the player past x = ±360; moving back in is still
        // allowed.
        return input > 0 && view.getX() >= 360 || input < 0 && view.getX() <= -360;
    }

    void playMoveSound() {
        if (!canPlaySound)
            return;
        canPlaySound = false;
        GSound.playEffect("jump");
        view.addAction(Actions.delay(1, Actions.run(() -> {
            canPlaySound = true;
        })));
    }

    boolean walled(int input) {
        return walled(input, view.getX(), view.getY());
    }

    boolean walled(int input, float x, float y) {
        if (input == 0)
            return false;
        int sign = input > 0 ? 1 : -1;
        // Probes 40 ahead in the direction of input, at 30 below and 30 above centre.
        return animalRun.getBlockAtPosition(x + 40 * sign, y - 30) !=
                null
                || animalRun.getBlockAtPosition(x + 40 * sign,
                        y + 30) != null;
    }
}
