/*
 * Runs a timing game in which a hammer group slides across the screen and each tap swings the
 * hammer down. A tap drives in a nail if one lies within 45 units horizontally of the hammer
 * group's centre. loadLevel places 2 to 4 spaced nails and starts the slide. Both the slide's end
 * callback and a missed tap lead to lose, while hitting every nail leads to win, which raises the
 * level and reloads after a second. A nail marks itself as hit by being renamed from "nail" to
 * "stick". The chosen skin sets the hammer image, its two swing poses and the nail image.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;

import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;
import extend.save.UserData;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import java.util.ArrayList;

import extend.eventsystem.EventDispatcher;

public class HammerDance extends LoadableUI {

    Label lbScore;
    /**
     * Nails driven so far; revive keeps it, and only replay resets it to 0.
     */
    int score;
    /**
     * Levels completed; each one shortens the hammer's slide in loadLevel.
     */
    int level;

    Actor hammer;

    Group grHammerModel;
    Group grHammer;
    Group grNail;
    IntIntMap skinMap;
    int skinId = 1;

    /**
     * Swing poses read from the skin model: pose 0 is where a tap strikes, pose 1 is where the
     * hammer rests.
     */
    Vector2 hammerPos0 = new Vector2();
    Vector2 hammerPos1 = new Vector2();
    float hammerRotate0;
    float hammerRotate1;

    /**
     * Centre y a nail is set to once hit; fresh nails start 100 above it.
     */
    float nailY = -220;
    float hammerActionDuration = .06f;

    IChallenable challenable;
    Actor wood;

    private void checkWin() {
        if (isWin())
            win();
    }

    /**
     * Draws count integers in [min, max], each pair at least distanceApart apart, or returns null
     * when count * distanceApart exceeds the range size. A clash with any kept pick discards every
     * pick and restarts, so tight ranges may need many draws. Example: min -300 and max 300 give
     * space 601; four numbers 100 apart leave spare 201, so a list is built.
     */
    public static ArrayList<Integer> generateRandomNumbers(int min, int max, int count, int distanceApart) {
        ArrayList<Integer> list = new ArrayList<>();
        int space = max - min + 1;
        int spare = space - (count * distanceApart);
        // not enough room for the requested spacing
        if (spare < 0)
            return null;

        int rangeSpace = space;
        while (list.size() < count) {
            // nextInt(space) + min covers min through max inclusive.
            int na = MathUtils.random.nextInt(rangeSpace) + min;
            boolean isOk = true;

            for (int j : list) {
                if (Math.abs(na - j) < distanceApart) {
                    isOk = false;
                    break;
                }
            }

            if (isOk) {
                list.add(na);
            } else {
                // Picks kept so far may leave no room for the rest, so the draw starts over.
                list.clear();
            }
        }
        return list;
    }

    private void loadLevel() {
        onTrackStartLevel();
        // Cleared so lose can end this level once.
        end = false;
        setTouchable(Touchable.enabled);
        grNail.clear();
        randomNails();
        // Slide time drops 0.3 s per level within [2, 6]: level 0 takes 6 s, level 10 takes 3 s,
        // and level 14 would give 1.8, which is held at 2.
        float time = MathUtils.clamp(6 - level * .3f, 2, 6);

        // The hammer group restarts at x 360 and moves 1000 left; if any nail is still unhit when
        // the move ends, the level is lost.
        GActor.get(grHammer).clearAction().x(360)
                .action(Actions.sequence(Actions.moveBy(-1000, 0, time),
                        Actions.run(() -> {
                            // thua
                            if (!isWin()) {
                                lose();
                            }
                        })));

        resetHammer();
    }

    boolean end;

    private void lose() {
        // A miss and the end of the slide can both reach here; the end flag stops the second call
        // from ending the game again.
        if (end)
            return;
        end = true;
        setTouchable(Touchable.disabled);
        delay(1, () -> ChallengeUtils.onEnd(challenable));
        EventDispatcher.dispatch(EventType.END_GAME);
    }

    private void onHammer() {
        GSound.playEffect("hammer_push_" + MathUtils.random(0, 1));
        // Swings to the strike pose, then after the same duration the delayed run returns the
        // hammer to rest.
        GActor.get(hammer)
                .action(Actions.parallel(Actions.rotateTo(hammerRotate0, hammerActionDuration),
                        Actions.moveToAligned(hammerPos0.x, hammerPos0.y, Align.center, hammerActionDuration)))
                .action(Actions.delay(hammerActionDuration, Actions.run(() -> resetHammer())));

        boolean isNail = false;
        // Only the first unhit nail within 45 units of the hammer group's centre counts; nails
        // already hit are skipped by name.
        for (Actor nail : grNail.getChildren()) {
            if (nail.getName().equals("stick"))
                continue;
            if (Math.abs(nail.getX(Align.center) - grHammer.getX(Align.center)) < 45) {
                nail.setName("stick");
                nail.setY(nailY, Align.center);
                setScore(score + 1);
                isNail = true;
                break;
            }
        }

        // miss
        if (!isNail) {
            GSound.playEffect("hammer_fail");
            // Shows a MISS label at the hammer group's stage x that removes itself after a second.
            GActor.label("MISS").parent(this).pos(GUI.actorStagePos(grHammer)).y(0)
                    .action(Actions.sequence(Actions.delay(1), Actions.removeActor()));
            lose();

        } else {
            // Runs before the sound so the last nail starts win straight away.
            checkWin();
            GSound.playEffect("hammer_nail");

        }
    }

    private void randomNails() {
        int nailCount = MathUtils.random(2, 4);
        // Nails span from 10 in from the wood's x to its mirror across 0, at least 100 apart.
        int xWood = (int) wood.getX() + 10;
        ArrayList<Integer> xs = generateRandomNumbers(xWood, -xWood, nailCount, 100);
        for (int i = 0; i < xs.size(); i++) {
            // Each nail starts at x 0 and is shifted by its drawn x and 100 up, so a hit visibly
            // drives it down to nailY.
            GActor.img("nail_" + skinMap.get(skinId, 1)).parent(grNail).name("nail").pos(0, nailY).moveBy(xs.get(i), 100);
        }
    }

    private void revive() {
        // Reloads the current level without touching score or level.
        loadLevel();
    }

    private void setScore(int score) {
        this.score = score;
        lbScore.setText("" + score);
    }

    private void win() {
        // Input stays off through the one-second pause before the next level loads.
        level++;
        setTouchable(Touchable.disabled);

        addAction(Actions.delay(1, Actions.run(() -> loadLevel())));
    }

    /**
     * Also true when grNail has no children.
     */
    boolean isWin() {
        for (Actor nail : grNail.getChildren()) {
            if (!nail.getName().equals("stick"))
                return false;
        }

        return true;
    }

    @Override
    public void loadView() {
        UIUtils.setStretchStage();
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);

        grNail = findActor("grNail");
        grHammer = findActor("grHammer");

        hammer = grHammer.findActor("hammer");

        lbScore = findActor("lbScore");

        wood = findActor("wood");

        grHammerModel = clone.findActor("hammers");

        // Taps on the touch area are the only thing that swings the hammer.
        GActor.get(findActor("touch")).addListener(() -> onHammer());

        // Nine skin icons for the scroll list; picked index 0 to 8 becomes skinId 1 to 9.
        Group sc = GActor.group().get();
        for (int i = 1; i <= 9; i++) {
            Group g = GActor.group().parent(sc).get();
            GActor.img("skin_ic_" + i).parent(g).scl(1.4f).get();
        }

        new UIUtils.ScrollControl().setScroll(this, sc, new UIUtils.ISetScroll() {

            @Override
            public void onSetId(int id) {
                HammerDance.this.skinId = id + 1;
                setSkin();
            }

            @Override
            public void onSetCloneItem(Group g) {

            }
        }, UserData.get().unlockSet.hammer);
        // Maps a skin id to its nail image index. Skins missing here fall back to 1.
        skinMap = new IntIntMap();
        skinMap.put(1, 1);
        skinMap.put(2, 2);
        skinMap.put(3, 1);
        skinMap.put(4, 3);
        skinMap.put(5, 1);
        skinMap.put(6, 1);
        skinMap.put(7, 1);
        skinMap.put(8, 1);
        skinMap.put(9, 1);
        // Sets the rest pose that resetHammer in loadLevel moves to.
        setSkin();

        loadLevel();
        // Revive continues at the same level and score; replay restarts from level 0 with score 0.
        challenable = new ScoreChallenge(this).setScore(() -> score).cbRevive(() -> revive()).cbReplay(this::replay)
                .setMileStone(30, 50, 70);
    }

    void replay() {
        level = 0;
        setScore(0);
        loadLevel();
    }

    void resetHammer() {
        // Clearing actions first cancels a swing still running, so fast taps end at rest.
        GActor.get(hammer).clearAction().action(
                Actions.parallel(Actions.moveToAligned(hammerPos1.x, hammerPos1.y, Align.center, hammerActionDuration),
                        Actions.rotateTo(hammerRotate1, hammerActionDuration)));

    }

    void setSkin() {
        GActor.get(hammer).drawableResize("hammer_" + skinId).origin(Align.center);
        // The model group named by skinId must have at least two children: child 0 supplies the
        // strike pose and child 1 the rest pose, as stage positions and rotations.
        Group skinModel = grHammerModel.findActor("" + skinId);
        Actor a0 = skinModel.getChild(0);
        Actor a1 = skinModel.getChild(1);
        hammerPos0.set(GUI.actorStagePos(a0));
        hammerPos1.set(GUI.actorStagePos(a1));
        hammerRotate0 = a0.getRotation();
        hammerRotate1 = a1.getRotation();
        int nailIndex = skinMap.get(skinId, 1);
        // Re-skins nails already placed; new nails take their image in randomNails.
        for (Actor nail : grNail.getChildren()) {
            GActor.get(nail).drawable("nail_" + nailIndex);
        }
        resetHammer();
    }

}
