/*
 * Contract a challenge supplies to ChallengeUtils: init() before use, current(), percent() and
 * getText() for the progress display, getStar() to settle the result, and hooks for revive and
 * replay.
 */
package extend.relax.utils;

import extend.relax.ui.other.LoadableUI;

public interface IChallenable {
    public void init();

    public int current();

    public int target();

    public String getResultText();

    public LoadableUI getGame();

    public boolean canRevive();
    public void onRevive();
    public void onReplay();

    public int getStar();

    public float percent();

    public String getText();
}
