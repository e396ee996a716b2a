/*
 * Runs a tooth-picking round game: each round clones one level layout, trims its teeth to the
 * chosen count and marks `penalty` distinct teeth at random. Each tooth accepts one click. A
 * marked tooth briefly swaps the "top" and "close" actors, and clicking the last marked tooth
 * scores a point, then either ends the challenge at its target or starts a new round. The setting
 * popup sets the tooth and marked counts, and the scroll list picks the layout by levelId.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectSet;

import editor.object.ActorParser;

import extend.eventsystem.EventDispatcher;

import extend.eventsystem.EventType;
import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;
import extend.save.UserData;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

public class Tooth extends LoadableUI {

    // 逻辑相关
    Group grSetting;
    IChallenable challenable;
    int levelId;
    /**
     * tooth is the number of teeth kept per round, 2 to 10; penalty is the number marked, 1 to
     * tooth - 1.
     */
    int tooth, penalty;
    Label lbPenalty, lbTooth;
    Group grLevel, levelData;
    /**
     * Rounds completed.
     */
    int score;

    // 音效
    String[] soundLoses = {"tooth_crocodile", "tooth_shark", "tooth_panda", "tooth_tiger", "tooth_hama"};

    @Override
    public void loadView() {
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);

        grLevel = findActor("grLevel");
        levelData = clone.findActor("levels");
        // 选关
        new UIUtils.ScrollControl().setScroll(this, levelData, new UIUtils.ISetScroll() {
            @Override
            public void onSetCloneItem(Group item) {
                item.findActor("top").remove();
                item.findActor("close").setVisible(true);
            }

            @Override
            public void onSetId(int id) {
                levelId = id;
                loadLevel();
            }
        }, UserData.get().unlockSet.tooth);

        // 加载
        levelId = 0;
        // addSetting must come before updateSetting, which writes to the labels that addSetting
        // looks up.
        addSetting();
        showSetting();
        tooth = 10;
        penalty = 1;
        updateSetting();
        loadLevel();

        // No revive; replay reloads the round and zeroes the score.
        challenable = new ScoreChallenge(this)
                .setScore(() -> score)
                .canRevive(false)
                .cbReplay(() -> {
                    loadLevel();
                    score = 0;
                })
                .setMileStone(1, 2, 3)
                .setOneTarget();
    }

    /**
     * Play hides the popup and starts a round; the four buttons step tooth and penalty by one.
     */
    void addSetting() {
        grSetting = clone.findActor("setting");
        GActor.get(grSetting.findActor("bt1")).effBtn() // play
                .addListener(() -> {
                    UIUtils.hidePopup(grSetting);
                    loadLevel();
                });
        lbTooth = grSetting.findActor("lbTooth");
        lbPenalty = grSetting.findActor("lbPenalty");

        GActor.get(grSetting.findActor("lbTooth1")).effBtn() // -
                .addListener(() -> changeTooth(-1));
        GActor.get(grSetting.findActor("lbTooth2")).effBtn() // +
                .addListener(() -> changeTooth(1));

        GActor.get(grSetting.findActor("lbPen1")).effBtn() // -
                .addListener(() -> changePen(-1));
        GActor.get(grSetting.findActor("lbPen2")).effBtn() // +
                .addListener(() -> changePen(1));
    }

    /**
     * Keeps penalty between 1 and tooth - 1, so at least one tooth is never marked.
     */
    void changePen(int value) {
        penalty = MathUtils.clamp(penalty + value, 1, tooth - 1);
        updateSetting();
    }

    /**
     * Re-clamps penalty after the tooth count changes, so tooth 3 with penalty 2 becomes tooth 2
     * with penalty 1.
     */
    void changeTooth(int add) {
        tooth = MathUtils.clamp(tooth + add, 2, 10);
        changePen(0);
        updateSetting();
    }

    @Override
    public String getLevelId() {
        return levelId + "";
    }

    /**
     * Builds a fresh round from the layout at levelId, replacing whatever grLevel held.
     */
    void loadLevel() {
        onTrackStartLevel();
        grLevel.clearChildren();

        Group item = ActorParser.cloneActor(levelData.getChild(levelId));
        grLevel.addActor(item);
        item.setVisible(true);

        // 根据最大牙齿，调整牙齿数量
        Group grTooth = item.findActor("tooth");
        // Removes teeth from the end of the list until `tooth` remain.
        while (grTooth.getChildren().size > tooth) {
            grTooth.getChildren().removeIndex(grTooth.getChildren().size-1);
        }

        // 随机被侵犯的
        ObjectSet<Actor> syringe = new ObjectSet<>();
        // Random picks repeat until penalty distinct teeth are in the set, since repeats are
        // ignored.
        while (syringe.size < penalty) {
            Actor t = grTooth.getChildren().random();
            if (!syringe.contains(t))
                syringe.add(t);
        }

        // 关闭牙齿
        Actor close = item.findActor("close");
        close.setVisible(false);
        // A one-element array lets the anonymous listeners share and change the count.
        int clickCount[] = new int[1];
        // Inside this loop `tooth` is the actor, hiding the tooth-count field.
        for (Actor tooth: grTooth.getChildren()) {
            // A bottom origin keeps scaling anchored at the tooth's base.
            tooth.setOrigin(Align.bottom);
            GActor.get(tooth).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Removing its listeners makes each tooth count only once.
                    tooth.clearListeners();

                    if (syringe.contains(tooth)) {
                        // 成功找到一个sai
                        clickCount[0]++;

                        // The round ends only when every marked tooth has been clicked; the 1 s
                        // delay shows the swapped actors before the game ends or reloads.
                        if (clickCount[0] == penalty) {
                            // 找到所有sai
                            setFaceUp(false);
                            GSound.playEffect("tooth_end");
                            score++;
                            addAction(Actions.delay(1, Actions.run(() -> {
                                if (score >= challenable.target())
                                    ChallengeUtils.onEnd(challenable);
                                else
                                    loadLevel();
                            })));
                            EventDispatcher.dispatch(EventType.END_GAME);
                        } else {
                            // 还没找完所有sai
                            GSound.playEffect(soundLoses[levelId]);
                            setFaceUp(false);
                            // Restores "top" after 1 s so the round continues.
                            delay(1, () -> flipBack());
                        }

                        // The new texture may differ in size, so the tooth is resized and
                        // re-placed with its bottom centre where it was.
                        Vector2 bottom = new Vector2(tooth.getX(Align.center), tooth.getY(Align.bottom));
                        TextureRegion tooth2 = LoaderImp.getTextureRegion("03_Tooth 2");
                        ((Image) tooth).setDrawable(new TextureRegionDrawable(tooth2));
                        GActor.get(tooth).size(tooth2.getRegionWidth(), tooth2.getRegionHeight()).origin(Align.bottom).pos(bottom.x, bottom.y, Align.bottom);
                    } else {
                        // 点到不是sai的
                        Vector2 bottom = new Vector2(tooth.getX(Align.center), tooth.getY(Align.bottom));
                        TextureRegion tooth2 = LoaderImp.getTextureRegion("03_Tooth 2");
                        ((Image) tooth).setDrawable(new TextureRegionDrawable(tooth2));
                        GActor.get(tooth).size(tooth2.getRegionWidth(), tooth2.getRegionHeight()).origin(Align.bottom).pos(bottom.x, bottom.y, Align.bottom);

                        // 再给音效
                        GSound.playEffect("tooth_right");
                    }
                }

                void flipBack() {
                    setFaceUp(true);
                }

                // false hides the layout's "top" actor and shows "close"; true reverses that.
                void setFaceUp(boolean up) {
                    item.findActor("top").setVisible(up);
                    close.setVisible(!up);
                }
            });
        }
    }

    void showSetting() {
        UIUtils.showPopup(grSetting, this);
    }

    /**
     * Shows the current counts; every change and the initial load call it.
     */
    void updateSetting() {
        lbTooth.setText(tooth + "");
        lbPenalty.setText(penalty + "");
    }
}
