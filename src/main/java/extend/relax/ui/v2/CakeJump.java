/*
 * Runs a cake-stacking round: each new cake slides back and forth above the stack, and a tap makes
 * the player rise 200 px and then fall at a constant 1000 px/s. A per-frame action on the player
 * does all collision work. Landing on the moving top cake freezes it, scores and spawns the next;
 * falling below it, or touching it while not falling, ends the round. The top cake (the last child
 * of grCake) is read every frame by both the player and the wood bar, so grCake must not be left
 * empty between frames. loadView builds everything once and starts the first level, and the
 * ScoreChallenge then calls replay and revive.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import editor.util.GUI;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

public class CakeJump extends LoadableUI {

    Actor        player, touch, wood_bar;
    Label        lbScore;
    IChallenable challenable;
    Group        grCake, grView;
    /**
     * fall is true while the player moves down and false while it rises or stands on a cake; end
     * stops the collision checks after a loss.
     */
    boolean      fall = false, end = false;
    int          score;
    /**
     * Side the current cake entered from, 1 or -1; it stays 0 until the first newCake call.
     */
    int          dirRandom;
    float        cakeSpeed;

    final float MAX_SPEED = 1200;

    /**
     * Flashes the top cake red for 0.4 s in total (0.1 s to red, 0.2 s hold, 0.1 s back to white)
     * and plays the match sound.
     */
    private void effectHighScore() {
        GActor.get(grCake.getChildren().peek()).action(Actions.sequence(Actions.color(Color.RED, 0.1f), Actions.delay(0.2f), Actions.color(Color.WHITE, 0.1f)));
        GSound.playEffect("sfx_cake_match");
    }

    // the two top cakes are almost perfectly stacked
    private boolean isHighScore() {
        // With a single cake there is nothing to compare against, so the first landing never
        // counts as a match.
        if (grCake.getChildren().size < 2) return false;

        Actor curr = grCake.getChildren().peek();
        Actor prev = grCake.getChildren().get(grCake.getChildren().size - 2);

        // Example: centers at 310 and 325 differ by 15, under 20, so it counts; 310 and 330 do
        // not.
        return Math.abs(curr.getX(Align.center) - prev.getX(Align.center)) < 20;
    }

    /**
     * The player starts at y 200 with fall already set, so it drops onto the first cake at y -400;
     * that cake has no sliding action, and landing on it scores nothing because it is the only
     * child.
     */
    private void loadLevel() {
        onTrackStartLevel();
        fall = true;
        end = false;
        // The replacement cake is added in this same call because the per-frame actions peek the
        // last child of grCake.
        grCake.clearChildren();
        GActor.get(randomCake()).pos(0, -400);
        player.setY(200);
        grView.setY(0);
        setScore(0);
        cakeSpeed = 400;
    }

    private void lose() {
        end = true;
        delay(1, () -> ChallengeUtils.onEnd(challenable));
        GSound.playEffect("sfx_die");
    }

    /**
     * Removes the cake the player missed and drops the player from 400 px above the cake now on
     * top, which the earlier landing already froze; both loss paths leave fall true, so the player
     * falls. Landing there awards a point again, so taking one off first keeps the total: 5
     * becomes 4, then 5 after landing.
     */
    private void revive() {
        if (score > 0) score--;
        end = false;
        player.setY(grCake.getChildren().peek().getY() + 400);
        grCake.getChildren().peek().remove();
    }

    private void setScore(int sc) {
        score = sc;
        lbScore.setText("" + score);
    }

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);

        grView = findActor("grView");
        grCake = grView.findActor("grCake");

        player = grView.findActor("player");
        wood_bar = grView.findActor("wood_bar");
        // Every frame the bar snaps to the top cake's bottom and to the edge it entered from,
        // mirrored through scaleX; while dirRandom is 0 the scale collapses it.
        wood_bar.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                Actor lastCake = grCake.getChildren().peek();
                wood_bar.setY(lastCake.getY());
                wood_bar.setScaleX(dirRandom);
                if (dirRandom == -1)
                    wood_bar.setX(lastCake.getX(Align.right), Align.right);
                else wood_bar.setX(lastCake.getX(Align.left), Align.left);
                return false;
            }
        });

        touch = GActor.get(findActor("touch")).get();
        touch.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Input stays off until the next landing re-enables it, so there is no second jump
                // in mid-air.
                touch.setTouchable(Touchable.disabled);
                fall = false;
                GActor.get(player).drawableResize("mouse_lump");
                GSound.playEffect("sfx_cake_jump");
                player.addAction(Actions.sequence(Actions.moveBy(0, 200, 0.2f, Interpolation.fastSlow)
                    , Actions.run(() -> dropPlayer())
                ));
                return super.touchDown(event, x, y, pointer, button);
            }

            private void dropPlayer() {
                fall = true;
                GActor.get(player).drawableResize("mouse");
            }
        });

        player.addAction(new Action() {
            // Rectangle.tmp and tmp2 are static scratch rectangles; both are fully reset each
            // frame before use.
            Rectangle playerBox = Rectangle.tmp;
            Rectangle cakeBox   = Rectangle.tmp2;

            @Override
            public boolean act(float delta) {
                Actor lastCake = grCake.getChildren().peek();

                // The player box is 5 by 10 px at the player's bottom center; the cake box keeps
                // 80% of the width, centered, and 50 px less height. Example: a 200-wide cake at x
                // 100 gives a 160-wide box from x 120 to 280.
                playerBox.set(player.getX(), player.getY(), 5, 10);
                playerBox.setX(player.getX(Align.center) - playerBox.getWidth() / 2);
                cakeBox.set(lastCake.getX(), lastCake.getY(), lastCake.getWidth() * 0.8f, lastCake.getHeight() - 50);
                cakeBox.setX(lastCake.getX(Align.center) - cakeBox.getWidth() / 2);
                if (!end) {
                    // Falling past the bottom of the cake box means the cake was missed.
                    if (fall && playerBox.getY() < cakeBox.getY()) {
                        lose();
                        return false;
                    }

                    if (playerBox.overlaps(cakeBox)) {
                        // hitting the cake while still rising loses
                        if (!fall) {
                            // fall is also false while standing on a cake, so an overlap then ends
                            // the round too; setting it true lets the player drop away afterwards.
                            fall = true;
                            lose();
                            return false;
                        }

                        touch.setTouchable(Touchable.enabled);
                        // Clearing the cake's actions stops its slide where it was caught.
                        lastCake.clearActions();
                        fall = false;
                        player.addAction(Actions.moveToAligned(player.getX(Align.center), cakeBox.getY() + cakeBox.getHeight(),
                            Align.bottom, 0.1f));

                        boolean isHighScore = isHighScore();
                        if (isHighScore) effectHighScore();
                        // Landing on the first cake scores nothing; later landings add 1, or 2 on
                        // a near-perfect stack.
                        if (grCake.getChildren().size > 1) setScore(score + (isHighScore ? 2 : 1));
                        newCake();
                        return false;
                    }
                }

                // Constant 1000 px/s with no acceleration; this still runs after a loss.
                if (fall) player.moveBy(0, delta * -1000);
                return false;
            }
        });

        lbScore = findActor("lbScore");
        loadLevel();

        challenable = new ScoreChallenge(this)
               .setScore(() -> score)
               .cbRevive(() -> revive())
               .cbReplay(() -> loadLevel())
               .setMileStone(10, 20, 30);
    }

    void newCake() {
        // When the player is above stage y 0, as GUI.actorStagePos reports it, grView scrolls over
        // 0.3 s so the player's center ends at y 0 of grView's parent; example: a center at local
        // y 900 moves grView to -900.
        float playerPos = GUI.actorStagePos(player).y;
        if (playerPos > 0)
            grView.addAction(Actions.sequence(Actions.moveTo(0, -player.getY(Align.center), 0.3f)));

        Actor  lastCake = grCake.getChildren().peek();
        Actor  cake     = randomCake();
        dirRandom = MathUtils.randomBoolean() ? 1 : -1;
        // the new cake slides in from one side and bounces between the edges
        GActor.get(cake).y(lastCake.getY(Align.top) - 100, Align.bottom)
              .x(dirRandom * 600)
              .action(new Action() {
                  // Starts opposite to the entry side so the cake heads inward: with dirRandom 1
                  // it starts at x 600 moving left, turns once its center passes -450, then again
                  // past 450.
                  int direction = -dirRandom;

                  @Override
                  public boolean act(float delta) {
                      getActor().moveBy(direction * delta * cakeSpeed, 0);
                      if (getActor().getX(Align.center) * direction > 450) direction *= -1;
                      return false;
                  }
              })
              .get();
        // From 400, reaching the 1200 cap takes 40 cakes.
        if (cakeSpeed < MAX_SPEED) cakeSpeed += 20;
    }

    Actor randomCake() {
        // Picks one of 14 numbered images; adding it to grCake makes it the last child that peek
        // returns.
        return GActor.img("cakejump_ (" + MathUtils.random(1, 14) + ")").parent(grCake).get();
    }
}
