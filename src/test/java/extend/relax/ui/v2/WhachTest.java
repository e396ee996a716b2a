package extend.relax.ui.v2;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;

class WhachTest {
	@Test
	void hittingAMoleScoresAndHittingTheOthersLosesTheRun() {
		start();
		Whach w = open(Whach.class);
		Whach.Mole mole = null;
		for (int i = 0; i < 3000 && mole == null; i++) {
			frames(1);
			mole = up(w, true);
		}
		hit(mole);
		assertEquals("1", get(() -> ((Label) w.findActor("lbScore")).getText().toString()));
		// Rabbits and stones break a hammer each (three in all); a bomb ends the run at once.
		for (int i = 0; i < 3000 && get(() -> !w.end); i++) {
			Whach.Mole other = up(w, false);
			if (other != null)
				hit(other);
			frames(1);
		}
		waitFor(() -> shown(ChallengeLose.class) != null);
	}

	/** A mole (or, if not, a rabbit, stone or bomb) that is up and not yet hit, or null. */
	private static Whach.Mole up(Whach w, boolean mole) {
		return get(() -> {
			for (Actor a : w.grMole.getChildren())
				if (a instanceof Whach.Mole && a.getListeners().size > 0 && ((Whach.Mole) a).isMole() == mole)
					return (Whach.Mole) a;
			return null;
		});
	}

	private static void hit(Whach.Mole m) {
		touch(m, InputEvent.Type.touchDown, centre(m));
	}
}
