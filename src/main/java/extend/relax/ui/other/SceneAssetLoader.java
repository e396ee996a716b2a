/*
 * Switches the screen held in UI.uiGroup and swaps assets between screens. showUI gathers the
 * assets of outgoing LoadableUIs and closes the tracked session. It then reads the new scene's
 * JSON and lists the assets it needs. Old assets not needed and not in keepNodes are unloaded, the
 * needed ones are queued, and a runnable built on the next frame creates the new screen with those
 * assets.
 */
package extend.relax.ui.other;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.reflect.ClassReflection;

import editor.object.cb.Run;
import editor.sceneloader.SceneUtils;

import extend.relax.ui.Preload;
import extend.world.util.WorldController;

import game.core.load.LoaderImp;
import game.core.load.serialize.AssetNode;
import game.core.scene2d.UI;
import editor.util.Debug;
import editor.util.FileUtil;
import game.core.util.JsonUtil;

import com.badlogic.gdx.Gdx;

public class SceneAssetLoader {
    /**
     * Assets exempt from unloading during screen switches.
     */
    public static ObjectSet<AssetNode> keepNodes = new ObjectSet<>();

    public static void addKeepNode(AssetNode assetNode) {
        keepNodes.add(assetNode);
    }

    public static String getUIData(String name) {
        try {
            // The editor scene path goes through the loader's mapPath to find the real file, and
            // the content is re-serialized as standard JSON; any failure yields null.
            String content = FileUtil.readString(LoaderImp.get().fileInfo.mapPath.get(FileUtil.getFile("save/editor/scene/" + name + ".scene").path()).path);
            return JsonUtil.jsonReader.parse(content).toJson(JsonWriter.OutputType.json);
        } catch (Exception ignore) {
            // missing or unreadable scene file
        }
        return null;
    }

    /**
     * Call after setData, since assetNodes must exist; adding the nodes there makes the next
     * showUI unload them, and waitAll blocks until the queue settles.
     */
    public static void loadExtendAsset(String name, LoadableUI ui) {
        Array<AssetNode> assetToLoad = SceneUtils.getAssetNodeFromPath(name);
        ui.assetNodes.addAll(assetToLoad);
        for (AssetNode assetNode : assetToLoad) {
            LoaderImp.get().loadAssetNode(assetNode);
        }
        LoaderImp.get().assetManager.waitAll();
    }

    public static void showUI(Class clazz) {
        // Resets the world, stage and camera, then hands the creation step to Preload instead of
        // running it directly.
        WorldController.get().clear();
        UIUtils.setNormalStage();
        UIUtils.resetCameraRotation();
        showUI(clazz, true, run -> Preload.instance.set(run));
    }

    static boolean log = false;

    public static void unload(AssetNode assetNode) {
        if (!keepNodes.contains(assetNode)) {
            LoaderImp.get().unloadAssetNode(assetNode);
            if (log) Debug.Log("SceneAssetLoader", "unload", assetNode.url);
        }
    }

    public static void showUI(final Class clazz, boolean useWeb, final Run.ICallback<Runnable> setter) {
        Group container = UI.uiGroup;
        ObjectSet<AssetNode> oldAsset = new ObjectSet<>();
        // Old assets are collected before clearChildren, because the outgoing screens cannot be
        // reached after it.
        for (Actor actor : container.getChildren()) {
            if (actor instanceof LoadableUI) {
                for (AssetNode node : ((LoadableUI) actor).assetNodes) {
                    oldAsset.add(node);
                }
            }
        }
        // This runs before clearChildren; a non-null stage means the current game is still
        // attached and its session has not yet been closed.
        if (LoadableUI.currentGame != null && LoadableUI.currentGame.getStage() != null) {
            LoadableUI.currentGame.onTrackStopGame(LoadableUI.StopReason.quit);
            LoadableUI.currentGame.onTrackLeaveGame();
        }
        container.clearChildren();

        final String name = clazz.getSimpleName();
        final String data = getUIData(name);

        // assets still needed by the new UI are kept instead of being unloaded
        final ObjectSet<AssetNode> assets = new ObjectSet<>();
        // Example: old screens hold A and B, the new scene needs B and C, so only A is unloaded
        // and B and C are queued.
        SceneUtils.getAssetToLoad(name, data, (className, assetName) -> {
            AssetNode assetNode = LoaderImp.get().mapNodes.get(assetName);
            if (assetNode != null) {
                assets.add(assetNode);
                oldAsset.remove(assetNode);
            }
        });

        for (AssetNode assetNode : oldAsset) {
            unload(assetNode);
        }

        // Unloads finish before new loads are queued.
        LoaderImp.get().assetManager.waitAll();

        for (AssetNode assetNode : assets) {
            LoaderImp.get().loadAssetNode(assetNode);
            if (log) Debug.Log("SceneAssetLoader", "load", assetNode.url);
        }


        // finishLoading blocks until queued assets are in; clazz must extend LoadableUI and have a
        // no-arg constructor, and a failure is passed on rather than leaving no UI shown.
        final Runnable run = () -> {
            LoaderImp.get().finishLoading();
            try {
                LoadableUI loadableUI = (LoadableUI) ClassReflection.newInstance(clazz);
                loadableUI.setData(data, assets);
                loadableUI.show();
            } catch (Exception e) {
                throw new GdxRuntimeException(e);
            }
        };

        // The work is posted to the next frame on the render thread; with useWeb the setter
        // decides when run executes, otherwise the loader drains first and run executes at once.
        Gdx.app.postRunnable(() -> {
            if (useWeb) {
                setter.run(run);
            } else {
                LoaderImp.get().assetManager.waitAll();
                run.run();
            }
        });
    }
}
