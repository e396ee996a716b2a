/*
 * Only holds the nested one-argument callback interface.
 */
package editor.object.cb;

public class Run {
	public interface ICallback<T> {
		void run(T value);
	}
}
