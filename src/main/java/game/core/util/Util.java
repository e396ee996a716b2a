/*
 * Small helpers: running a callback over each element of an Array, a floating notification label,
 * and a mutable key-value pair.
 */
package game.core.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import editor.object.cb.Run;
import game.core.init.GStage;
import game.core.scene2d.GActor;

public class Util {
	public static <T> void foreach(Array<T> array, Run.ICallback<T> callback) {
		for (T value : array)
			callback.run(value);
	}

	/**
	 * A short message in the middle of the screen that rises and fades away.
	 */
	public static void showNotify(String text) {
		// Centred on the stage origin and untouchable so it never blocks taps; it waits 1 s, then
		// over 0.5 s rises 100 px and fades, then removes itself.
		GActor.label(text).color(Color.WHITE).touchable(false).parent(GStage.get().getStage().getRoot()).pos(0, 0)
				.action(Actions.sequence(Actions.delay(1), Actions.parallel(Actions.moveBy(0, 100, 0.5f), Actions.fadeOut(0.5f)), Actions.removeActor()));
	}

	public static class KeyValue<K, V> {
		public K k;
		public V v;

		public KeyValue(K k, V v) {
			this.k = k;
			this.v = v;
		}
	}
}
