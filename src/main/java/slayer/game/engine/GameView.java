/*
 * Declares the callbacks the engine uses to show each screen and to stop the view. All but two
 * take no arguments: setAnimFrames receives an int array of animation frames, and drawStageTiles
 * receives a five-level nested int array of tiles.
 */
package slayer.game.engine;

/** The view methods that the engine calls. */
public interface GameView
{
	void setAnimFrames(int[] animFrames);

	void drawStageTiles(int[][][][][] levels);

	void stop();

	void clearScreen();

	void drawIntro();

	void drawLoadingScreen();

	void drawSoundPrompt();

	void drawMainMenuItem();

	void showHelp();

	void showSettings();

	void drawAboutScreen();

	void drawHighScores();

	void showPromo();

	void showIntroText();

	void showOutroText();

	void drawLevelTitle();

	void drawLevelSubtitle();

	void drawWorld();

	void drawBackdrop();

	void showContinue();

	void drawArmStrengthen();

	void drawChooseArm();

	void drawTransition();

	void drawCostScreen();

	void drawScoreScreen();

	void drawConfirmContinue();

	void drawContinueMessage();

	void drawNameEntry();

	void showPause();
}
