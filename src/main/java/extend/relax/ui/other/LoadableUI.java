/*
 * Base class for scene-driven screens that tracks analytics events. SceneAssetLoader creates a
 * subclass, and setData then builds the actor tree from scene JSON, records the assets the screen
 * owns and marks it as the current game. The enter, start, stop and leave events share gameId,
 * levelId and difficulty fields. Durations come from enterTime and startTime, measured in whole
 * seconds.
 */
package extend.relax.ui.other;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.ObjectSet;

import editor.object.ActorParser;

import extend.relax.utils.GTracker;

import game.core.load.serialize.AssetNode;
import game.core.scene2d.UI;

public class LoadableUI extends UI {
    public String data;
    /**
     * Actor tree parsed from the scene JSON in setData, shown as visible.
     */
    public Group clone;
    /**
     * The assets this screen holds; SceneAssetLoader unloads them on the next screen switch unless
     * they are kept.
     */
    public ObjectSet<AssetNode> assetNodes;
    public long enterTime;
    public long startTime;
    /**
     * The last screen given data; SceneAssetLoader reads it to send stop and leave events before
     * replacing it.
     */
    public static LoadableUI currentGame;

    public enum StopReason {
        quit, win, lose, replay
    }

    /**
     * Runs the runnable on this actor's action queue after time seconds, so it is dropped if the
     * actions are cleared first.
     */
    public void delay(float time, final Runnable runnable) {
        addAction(Actions.delay(time, Actions.run(runnable)));
    }

    @Override
    public Action animationShow() {
        // Sets alpha to 0 instantly, then fades in over 0.3 s.
        return Actions.sequence(Actions.alpha(0.3f, 0f), Actions.fadeIn(0.3f));
    }

    @Override
    public Action animationHide() {
        // Forces full opacity first, so a screen shown mid-fade still fades out from 1 to 0 over
        // 0.3 s.
        return Actions.sequence(Actions.fadeIn(0f), Actions.fadeOut(0.3f));
    }

    /**
     * Empty by default; subclasses override it to fill the levelId field of events.
     */
    public String getLevelId() {
        return "";
    }

    public String getDifficulty() {
        return "";
    }

    /**
     * The runtime subclass name, so each screen reports its own gameId.
     */
    public String getGameName() {
        return getClass().getSimpleName();
    }

    public int getPassedTime(long time) {
        // Whole seconds, divided before the cast so a long span cannot overflow: 2,500 ms gives 2.
        return (int) ((System.currentTimeMillis() - time) / 1000);
    }

    public void onTrackEnterGame() {
        GTracker.trackEvent("enter_game", new GTracker.JsonValueBuidler()
                .add("gameId", getGameName())
                .build());
    }

    public void onTrackLeaveGame() {
        GTracker.trackEvent("leave_game", new GTracker.JsonValueBuidler()
                .add("gameId", getGameName())
                .add("duration", getPassedTime(enterTime))
                .build());
    }

    public void onTrackStartLevel() {
        // The stop event's duration is measured from here; startTime stays 0 until this runs.
        startTime = System.currentTimeMillis();
        GTracker.trackEvent("start_game", new GTracker.JsonValueBuidler()
                .add("gameId", getGameName())
                .add("levelId", getLevelId())
                .add("dificulty", getDifficulty())
                .build());
    }

    public void onTrackStopGame(StopReason reason) {
        GTracker.trackEvent("stop_game", new GTracker.JsonValueBuidler()
                .add("gameId", getGameName())
                .add("levelId", getLevelId())
                .add("dificulty", getDifficulty())
                .add("duration", getPassedTime(startTime))
                .add("reason", reason.toString())
                .build());
    }

    public void setData(String data, ObjectSet<AssetNode> assetNodes) {
        this.data = data;
        this.assetNodes = assetNodes;
        // Parsing happens before loadView, so a subclass's loadView can read clone.
        clone = ActorParser.jsonToActor(data);
        clone.setVisible(true);
        loadView();
        // currentGame is set before enterTime and the enter event, so a later screen switch can
        // close this session.
        currentGame = this;
        this.enterTime = System.currentTimeMillis();
        onTrackEnterGame();
    }

    /**
     * Hook for subclasses to build the view; it is empty here.
     */
    public void loadView() {

    }
}
