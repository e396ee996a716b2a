/*
 * Plays sound effects and one music track by asset name: effects are the Sound assets loaded by
 * LoaderImp, and music streams from the file of the named AssetNode. Looping effects are
 * remembered by name in loops so that stopEffect and stopLoopSounds can stop them. music and
 * music_name hold the current track, which the mute toggles pause or resume.
 */
package game.core.scene2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.ObjectMap;

import extend.save.GameSetting;
import game.core.load.LoaderImp;
import game.core.load.serialize.AssetNode;

/**
 * Sound effects and music by asset name, honouring the sound and music settings. A name with no
 * loaded file stays silent.
 */
public class GSound {
	public static String music_name = "";
	private static Music music;
	private static final ObjectMap<String, Sound> loops = new ObjectMap<>();

	public static void playEffect(String name) {
		playEffect(name, false);
	}

	public static void playEffect(String name, boolean loop) {
		Sound sound = LoaderImp.get().getAsset(name, Sound.class);
		// A muted looping effect returns here, so it is never added to loops.
		if (sound == null || !GameSetting.get().isSound)
			return;
		if (loop) {
			sound.loop();
			loops.put(name, sound);
		} else
			sound.play();
	}

	public static void stopEffect(String name) {
		Sound sound = LoaderImp.get().getAsset(name, Sound.class);
		if (sound != null)
			sound.stop();
		loops.remove(name);
	}

	public static void stopLoopSounds() {
		for (Sound sound : loops.values())
			sound.stop();
		loops.clear();
	}

	public static void playMusic(String name) {
		music_name = name;
		// The previous track is disposed before another is opened.
		if (music != null)
			music.dispose();
		music = null;
		AssetNode node = LoaderImp.get().mapNodes.get(name);
		if (node == null)
			return;
		// The track is opened even when music is off, so changeMusicMute can start it later.
		music = Gdx.audio.newMusic(node.fileHandle);
		music.setLooping(true);
		if (GameSetting.get().isMusic)
			music.play();
	}

	public static void changeEffectMute() {
		GameSetting.get().changeSound();
		if (!GameSetting.get().isSound)
			stopLoopSounds();
	}

	public static void changeMusicMute() {
		GameSetting.get().changeMusic();
		if (music == null)
			return;
		if (GameSetting.get().isMusic)
			music.play();
		else
			music.pause();
	}
}
