/*
 * Shows a loading screen. load gathers the assets referenced by this class's scene JSON, loads
 * them synchronously, then builds the view and finds the progress label and logo. set shows the
 * screen and adds a per-frame action that prints a percentage; once the loader reports done and
 * both wait flags are true, it runs the callback and removes the screen. set resets both flags to
 * true, so setAssetDelivery and setWaitOpenAd must be called after it to make the screen wait for
 * the dialog or the open ad.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import editor.object.ActorParser;
import editor.sceneloader.SceneUtils;

import extend.relax.ui.other.SceneAssetLoader;

import game.core.load.LoaderImp;
import game.core.load.serialize.AssetNode;
import game.core.scene2d.UI;

import dialog.DialogHost;

import ads.AdManager;

public class Preload extends UI {
    public static Preload instance;
    /**
     * Both flags must be true before the end callback can run.
     */
    boolean endOpenAdWaiting = false;
    boolean endDownloadPopup = false;
    public Label lbLoading;
    Actor logo;

    @Override
    public void load() {
        super.load();
        String className = this.getClass().getSimpleName();
        String json = SceneAssetLoader.getUIData(className);
        // Only asset names found in the loader's node map are queued; any other name is skipped.
        SceneUtils.getAssetToLoad(className, json, (type, value) -> {
            AssetNode node = LoaderImp.get().mapNodes.get(value);
            if (node != null) {
                LoaderImp.get().loadAssetNode(node);
            }
        });
        // Blocks until the queued assets finish, so the view built from the JSON below can use
        // them.
        LoaderImp.get().assetManager.finishLoading();
        LoaderImp.get().finishLoading();
        Actor view = ActorParser.jsonToActor(json);
        this.addActor(view);
        view.setVisible(true);
        this.lbLoading = this.findActor("lbProgress");
        this.logo = this.findActor("logo");
    }

    public void set(Runnable endFun) {
        lbLoading.setVisible(true);
        // Clearing actions on both this UI and the overlay drops any earlier progress or ad-wait
        // actions before new ones are added.
        clearActions();
        overlay.clearActions();
        endDownloadPopup = true;
        endOpenAdWaiting = true;
        this.show();

        overlay.addAction(new Action() {
            int progressPercent = 0;

            @Override
            public boolean act(float delta) {
                // update() is evaluated first, so the loader advances every frame even while a
                // flag is still false.
                if (LoaderImp.get().update() && endOpenAdWaiting && endDownloadPopup) {
                    // A finished load shows 99%, not 100%, on the frame the screen is removed.
                    progressPercent = 99;
                    endFun.run();
                    Preload.this.remove();
                } else {
                    progressPercent = (int) (LoaderImp.get().assetManager.getProgress() * 100f);
                }
                lbLoading.setText(progressPercent + "%");
                // Returning false keeps this action running until the screen itself is removed.
                return false;
            }
        });
    }

    public Preload setAssetDelivery() {
        endDownloadPopup = false;
        lbLoading.setVisible(false);
        // The dialog's completion callback raises the flag, which lets the progress action finish.
        DialogHost.instance.setOnComplete(() -> {
            endDownloadPopup = true;
        }).show();
        return this;
    }

    public Preload setWaitOpenAd() {
        endOpenAdWaiting = false;
        // Fallback: after 5 seconds the screen stops waiting even if the ad never reports
        // finished.
        this.overlay.addAction(
                Actions.delay(5f, Actions.run(() -> endOpenAdWaiting = true))
        );
        // Polls the open ad each frame and removes itself by returning true once the ad is
        // finished.
        this.overlay.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (AdManager.getInstance().getOpenAd().isFinished()) {
                    endOpenAdWaiting = true;
                    return true;
                }
                return false;
            }
        });
        // With no ad available there is nothing to wait for, so the flag is raised at once.
        if (!AdManager.getInstance().getOpenAd().isAvailable()) {
            endOpenAdWaiting = true;
        }
        return this;
    }
}
