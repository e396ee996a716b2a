/*
 * Runs a cutting game: a level is a cloned group whose children are pieces, and each tap on the
 * touch area cuts the top remaining piece with a knife animation. cutId counts down from the last
 * child, and reaching 0 wins, which ends the TimeChallenge after a delay and dispatches END_GAME.
 * loadLevel clones the chosen level into grLevel and repositions the knife; both the level picker
 * and the challenge's replay set levelId before calling it. A second scroll list chooses the
 * knife's image.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import editor.object.ActorParser;

import extend.eventsystem.EventType;
import extend.relax.challenge.TimeChallenge;
import extend.relax.ui.other.GameConfig;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.save.UserData;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import extend.eventsystem.EventDispatcher;

public class Cut extends LoadableUI
{
    Actor knife;
    Group level;
    Group levelData;
    Group grLevel;
    int levelId;
    /**
     * Index of the next piece to cut; child 0 is never cut, so 0 means the level is done.
     */
    int cutId;
    TimeChallenge challenge;

    private void loadLevel()
    {
        onTrackStartLevel();

        // Replay advances levelId past the last level, and it wraps back to the first here.
        if (levelId >= levelData.getChildren().size)
        {
            levelId = 0;
        }

        // This also removes the knife, which setKnifePos parents into grLevel again below.
        grLevel.clearChildren();

        level = ActorParser.cloneActor(levelData.getChild(levelId));

        level.setVisible(true);

        grLevel.addActor(level);

        // Example: a level with 5 children starts at cutId 4 and wins after 4 taps.
        cutId = level.getChildren().size - 1;

        setKnifePos();

        challenge.start();
    }

    private void win()
    {
        // Taps are blocked until the popup delay passes, so no cut runs between the win and the
        // end of the challenge.
        setTouchable(Touchable.disabled);

        delay(GameConfig.DELAY_POPUP, () ->
        {
            setTouchable(Touchable.enabled);

            challenge.end();

            EventDispatcher.dispatch(EventType.END_GAME);
        });

    }

    /**
     * Cuts child cutId: the knife jumps to that piece's top, drops 50 units, nudges the piece,
     * then moves to the top of the next piece.
     */
    void cut()
    {
        if (cutId == 0)
        {
            return;
        }


        Actor a = level.getChild(cutId);

        // Taken before cutId drops, so it marks the piece being cut; pos, taken after the
        // decrement, marks the next one.
        Vector2 strikePos = getKnifePos();

        cutId--;

        // win is called on the last cut before the animation starts, and the animation still
        // plays.
        if (cutId <= 0)
        {
            win();
        }

        GSound.playEffect("cut_knife_cut");

        Vector2 pos = getKnifePos();


        GActor.get(knife).clearAction().pos(strikePos.x, strikePos.y, Align.bottom).action(Actions.sequence(Actions.moveBy(0f, -50, 0.1f)
                , Actions.run(() ->
                {
                    // The piece slides 0 to 20 units left or right and down in proportion to its
                    // z-index; example: z-index 4 of 5 children moves it down 4 / 5 * 50 = 40
                    // units.
                    a.addAction(Actions.moveBy((MathUtils.randomBoolean() ? 1f : -1f) * MathUtils.random(0, 20), -(MathUtils.lerp(0, 1, (float) a.getZIndex() / (float) a.getParent().getChildren().size) * 50f), 0.1f));
                }), Actions.moveToAligned(pos.x, pos.y, Align.bottom, 0.1f)));
    }


    /**
     * x stays at the knife's current centre; y is the top of piece cutId, clamped into range so
     * the child index is always valid.
     */
    Vector2 getKnifePos()
    {
        Actor a = level.getChild(MathUtils.clamp(cutId, 0, level.getChildren().size - 1));

        return new Vector2(knife.getX(Align.center), a.getY(Align.top));
    }

    @Override
    public String getLevelId()
    {
        return "" + levelId;
    }

    @Override
    public void loadView()
    {
        addActor(clone.findActor("ui"));

        Actor touch = findActor("touch");

        // Moved under this screen so its listener can receive taps.
        addActor(touch);

        touch.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);

                cut();
            }
        });

        knife = clone.findActor("knife");

        levelData = clone.findActor("levels");

        // Touchable.disabled lets taps pass through the level group, which is added after the
        // touch actor, and reach that actor.
        grLevel = GActor.group().parent(this).touchable(Touchable.disabled).get();


        Group knifes = findActor("knifes");

        GActor.get(knifes).parent(this);

        Group grKnife = GActor.group().get();

        // Walks backwards because moving each knife into its own group removes it from knifes,
        // which would shift the indexes of the children not yet visited.
        for (int i = knifes.getChildren().size - 1; i >= 0; i--)
        {
            Actor a = knifes.getChild(i);

            Group child = GActor.group().parent(grKnife).get();

            GActor.get(a).parent(child).scl(0.1f).pos(0, 0);
        }

        UIUtils.ScrollControl scrollControl = new UIUtils.ScrollControl();

        Group knifeScroll = clone.findActor("knifeScroll");

        addActor(knifeScroll);


        scrollControl.setScroll(knifeScroll, grKnife, new UIUtils.ISetScroll()
        {
            @Override
            public void onSetId(int id)
            {
                // The knife takes the image named by the chosen item's first child.
                GActor.get(knife).drawableResize(((Group)grKnife.getChild(id)).getChild(0).getName());
            }

            @Override
            public void onSetCloneItem(Group child)
            {
                // A new row per item stacks the knife choices vertically, so horizontal scrolling
                // is disabled below.
                scrollControl.table.row();
            }

        }, UserData.get().unlockSet.cut);

        ScrollPane scrollPane = (ScrollPane) scrollControl.table.getParent();

        scrollPane.setScrollingDisabled(true,false);

        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);

        UIUtils.setScroll(this, levelData, new UIUtils.ISetScroll()
        {
            @Override
            public void onSetId(int id)
            {
                levelId = id;

                loadLevel();
            }

            @Override
            public void onSetCloneItem(Group grItem)
            {
                grItem.setScale(0.08f);
            }
        }, -25);

        levelId = 0;

        // Milestones are 2, 4 and 6; replay moves on to the next level.
        challenge =
                (TimeChallenge) new TimeChallenge(this).setMileStone(2, 4, 6).canRevive(false).cbReplay(() ->
                {
                    levelId++;

                    loadLevel();

                });


        loadLevel();

    }

    /**
     * Parents the knife back into grLevel and sets only its height; x keeps its last value.
     */
    void setKnifePos()
    {
        Vector2 pos = getKnifePos();
        GActor.get(knife).parent(grLevel).y(pos.y,Align.bottom);
    }
}
