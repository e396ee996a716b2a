/*
 * Runs a chalkboard screen: dragging on the touch area stamps filled circles into a screen-sized
 * Pixmap, which is uploaded to a Texture that an actor in the board group draws each frame. Touch
 * positions arrive in stage coordinates and are converted to screen coordinates, so pixmap pixels
 * line up with screen pixels. drawLine joins successive touch points with circles, and drawCircle
 * counts each stamp that falls inside the area. That count is the score of a ScoreChallenge whose
 * replay clears the board through loadLevel. Tapping a chalk or the eraser goes through
 * updateView, which raises the chosen piece and sets the stamp colour; the eraser writes
 * transparent pixels.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import editor.object.ActorParser;
import editor.object.ActorUtils;
import editor.util.GUI;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import game.core.util.StringUtil;

import com.badlogic.gdx.Gdx;

public class Chalk extends LoadableUI
{
    /**
     * True while the eraser is selected; updateView reads it to choose eraseColor or
     * colors[colorId].
     */
    boolean isErasor = false;
    /**
     * Index into both the chalk group's children and colors, so chalk must not hold more children
     * than colors has entries.
     */
    int colorId;
    /**
     * Current stamp colour set by updateView; an alpha of 0 marks erasing in drawCircle.
     */
    Color color;
    Actor erasor;
    Color eraseColor;
    Actor glow;

    Group chalk;
    Vector2 tmp = new Vector2();
    IChallenable challenable;
    /**
     * Gate for playSound: it is false for 0.3 s after a sound starts, and lastSound names the
     * effect to stop when the gate reopens.
     */
    boolean canPlay = true;
    String lastSound;
    /**
     * Circles stamped inside touchArea since the last loadLevel; the challenge reads it as the
     * score.
     */
    int stampCount;
    /**
     * Set by touchDown and cleared by touchUp; drags only draw while it is set.
     */
    private boolean drawing;
    // touch pos
    private int lastX;
    /**
     * Together with lastX, the last drawn point in screen coordinates, which is the start of the
     * next drawLine segment.
     */
    private int lastY;
    /**
     * Stamp diameter in pixels; loadView scales it from 15 at a 720-pixel-wide screen.
     */
    int lineWidth = 15;
    private Pixmap pixmap;
    private Texture texture;

    /**
     * Stamps one circle at screen coordinates x, y, which are also pixmap coordinates because the
     * pixmap is screen-sized; only the stage-space copy in tmp is used for the area test.
     */
    private void drawCircle(int x, int y)
    {
        getStage().screenToStageCoordinates(tmp.set(x, y));

        // Points outside the drawing area are neither drawn nor counted.
        if (!touchArea.contains(tmp))
            return;

        stampCount++;

        // With blending off the pixel is replaced rather than mixed, which is what lets the
        // transparent eraser colour clear chalk.
        pixmap.setBlending(Pixmap.Blending.None);

        pixmap.setColor(color);

        // Example: lineWidth 22 gives radius 11, and the eraser (alpha 0) stamps with radius 44.
        int radius = lineWidth / 2;

        // erase
        radius = color.a == 0 ? (4 * radius) : radius;

        pixmap.fillCircle(x, y, radius);

        // reset
        pixmap.setBlending(Pixmap.Blending.SourceOver);
    }

    /**
     * Bresenham's line walk from (x, y) to (lastX, lastY), stamping a circle at every step
     * including both ends; the parameters hide the fields of the same names, and the caller passes
     * the previous point first. Example from (0,0) to (3,1): err starts at 2 and stamps fall at
     * (0,0), (1,0), (2,1), (3,1). Each segment starts where the last one ended, so that shared
     * point is stamped and counted again.
     */
    private void drawLine(int x, int y, int lastX, int lastY)
    {
        int dx = Math.abs(lastX - x);
        int dy = Math.abs(lastY - y);

        int sx = x < lastX ? 1 : -1;// step x
        int sy = y < lastY ? 1 : -1;

        // err tracks the offset from the ideal line; each step moves x, y or both to keep it
        // small.
        int err = dx - dy;

        int e2;

        while (true)
        {
            drawCircle(x, y);

            // Checked after stamping, so the end point is drawn and a zero-length segment still
            // stamps once.
            if (x == lastX && y == lastY)
                break;

            e2 = 2 * err;

            if (e2 > -dy)
            {
                err -= dy;
                x += sx;
            }

            if (e2 < dx)
            {
                err += dx;
                y += sy;
            }
        }
    }

    /**
     * Clears the board and the score; runs once from loadView and again as the challenge's replay
     * callback.
     */
    void loadLevel()
    {
        onTrackStartLevel();

        stampCount = 0;

        // Blending must be off here: filling with a fully transparent colour under SourceOver
        // would leave the old chalk unchanged.
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.setColor(0f, 0f, 0f, 0f);
        pixmap.fill();
        pixmap.setBlending(Pixmap.Blending.SourceOver);

        // Uploads the cleared pixmap; the texture only reflects pixmap changes after draw is
        // called.
        texture.draw(pixmap, 0, 0);
    }

    Actor movingChalk;
    Actor movingErasor;
    /**
     * Stage-space bounds built from the touch actor's position and size; drawCircle tests each
     * stamp against them.
     */
    Rectangle touchArea;
    Group grDraw;

    @Override
    public void loadView()
    {
        super.loadView();

        addActor(clone.findActor("ui"));

        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        findActor("woodenboard").setTouchable(Touchable.disabled);

        Image chalkImage = new Image();

        GActor.get(chalkImage).stretch().pos(0, 0);

        // This local grDraw hosts the board image and hides the field of the same name, which
        // receives a new empty group below.
        Group grDraw = findActor("grDraw");

        grDraw.addActor(new Actor()
        {
            @Override
            public void draw(Batch batch, float parentAlpha)
            {
                // Building the drawable at draw time means texture, created further down in
                // loadView, is read only after it exists.
                chalkImage.setDrawable(new TextureRegionDrawable(texture));
                chalkImage.draw(batch, parentAlpha);
            }
        });

        this.grDraw = GActor.group().parent(this).pos(0, 0).get();

        Actor touch = findActor("touch");

        touchArea = new Rectangle(touch.getX(), touch.getY(), touch.getWidth(), touch.getHeight());

        GActor.get(touch).addListener(new ClickListener()
        {

            void moveChalkTo(float x, float y)
            {
                movingChalk.setPosition(x, y + 20, Align.top);
            }

            void moveErasorTo(float x, float y)
            {
                movingErasor.setPosition(x, y + 20, Align.top);
            }


            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // Without a stage there is no coordinate conversion, so the touch is declined.
                if (getStage() == null) return false;

                Vector2 pos = new Vector2(event.getStageX(), event.getStageY());

                // Converted to screen space because the pixmap is indexed in screen pixels.
                getStage().stageToScreenCoordinates(pos);
                lastX = (int) pos.x;
                lastY = (int) pos.y;

                drawing = true;

                GSound.playEffect("chalk_touch");

                if (isErasor)
                {
                    movingErasor.setVisible(true);
                    moveErasorTo(event.getStageX(), event.getStageY());
                }
                else
                {


                    movingChalk.setVisible(true);

                    moveChalkTo(event.getStageX(), event.getStageY());

                    // The follower takes the texture of the chalk currently selected.
                    GActor.get(movingChalk).drawable(ActorUtils.getTextureName((Image) chalk.getChild(colorId)));
                }


                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer)
            {
                if (getStage() == null) return;

                super.touchDragged(event, x, y, pointer);

                if (drawing)
                {
                    if (isErasor)
                    {
                        moveErasorTo(event.getStageX(), event.getStageY());

                        // playSound throttles these, so a sound starts at most once per 0.3 s
                        // however often drag events arrive.
                        playSound("chalk_erasor");
                    }
                    else
                    {
                        moveChalkTo(event.getStageX(), event.getStageY());

                        playSound("chalk_drag");
                    }

                    Vector2 pos = new Vector2(event.getStageX(), event.getStageY());

                    getStage().stageToScreenCoordinates(pos);

                    int curX = (int) pos.x;
                    int curY = (int) pos.y;
                    // Joins the previous point to the current one so fast drags leave a continuous
                    // stroke, then uploads the whole pixmap.
                    drawLine(lastX, lastY, curX, curY);
                    texture.draw(pixmap, 0, 0);
                    lastX = curX;
                    lastY = curY;
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                super.touchUp(event, x, y, pointer, button);

                drawing = false;

                movingErasor.setVisible(false);

                movingChalk.setVisible(false);

                // Each lifted finger reports to the challenge, which may end the round.
                ChallengeUtils.onEnd(challenable);
            }
        });

        // Sized to the screen so screen coordinates index pixels directly; RGBA8888 keeps the
        // alpha that the eraser writes.
        pixmap = new Pixmap(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), Pixmap.Format.RGBA8888);
        pixmap.setColor(0f, 0f, 0f, 1f);
        texture = new Texture(pixmap);

        // colors
        colors = new Color[]
                {
                        GUI.newColor("f11e22"),
                        GUI.newColor("27cd10"),
                        GUI.newColor("c53eef"),
                        GUI.newColor("f1a80a")
                };

        // Starts with the first colour; updateView below sets it again from colorId.
        color = colors[0];

        Group grChalks = GActor.group().get();


        for (int i = 0; i < colors.length; i++)
        {
            Group grColor = GActor.group().parent(grChalks).get();

            GActor.img(GUI.getDefaultRegion()).parent(grColor).color(colors[i]);
        }

        chalk = findActor("chalk");

        for (int i = 0; i < chalk.getChildren().size; i++)
        {
            // The lambda needs an effectively final copy of the loop index.
            int finalI = i;
            GActor.get(chalk.getChild(i)).addListener(() ->
            {
                isErasor = false;
                colorId = finalI;
                updateView();
            });
        }

        glow = findActor("glow");

        // White with alpha 0: drawCircle treats alpha 0 as erasing and writes transparent pixels
        // over the chalk.
        eraseColor = new Color(Color.WHITE);
        eraseColor.a = 0;


        erasor = GActor.get(findActor("eraser")).addListener(() -> {
            isErasor = true;
            updateView();
        }).get();


        movingErasor = ActorParser.cloneActor(erasor);

        addActor(movingErasor);

        movingErasor.setVisible(false);

        movingChalk = ActorParser.cloneActor(chalk.getChild(0));

        // The chalk follower is shown at 60% size, tilted 30 degrees about its top, so its top
        // edge is the point that follows the touch.
        GActor.get(movingChalk).parent(this).sclSize(0.6f).visible(false).origin(Align.top).rotate(30);


        colorId = 0;

        // Example: a 1080-pixel-wide screen gives 1080 / 720 * 15 = 22.5, truncated to 22.
        lineWidth = (int) (Gdx.graphics.getWidth() / 720f * 15f);

        updateView();

        loadLevel();


        // Score is stampCount, shown as current/target; replay clears the board, and milestones
        // sit at 3000, 6000 and 9000 stamps.
        challenable = new ScoreChallenge(this)
        {
            @Override
            public String getText()
            {
                return StringUtil.formatNumberK(current()) + "/" + StringUtil.formatNumberK(target());
            }
        }.setScore(() -> stampCount).canRevive(false).cbReplay(this::loadLevel).setMileStone(3000, 6000, 9000);
    }

    /**
     * Plays name unless another sound started in the last 0.3 s; after that delay the gate reopens
     * and the last effect played is stopped, which caps each drag sound at about 0.3 s.
     */
    void playSound(String name)
    {
        if (!canPlay) return;

        canPlay = false;

        GSound.playEffect(name);

        lastSound = name;

        addAction(Actions.delay(0.3f, Actions.run(() ->
        {
            canPlay = true;

            stopSound();
        })));
    }

    void stopSound()
    {
        GSound.stopEffect(lastSound);
    }

    /**
     * A screen leaves its parent only when the next screen replaces it, so the board's pixmap and
     * texture are freed then.
     */
    @Override
    protected void setParent(Group parent)
    {
        super.setParent(parent);

        if (parent == null)
        {
            pixmap.dispose();

            texture.dispose();
        }
    }


    /**
     * Puts every chalk and the eraser back at its resting height first, then lifts only the
     * selected piece, so switching never leaves two pieces raised or lifts one twice.
     */
    void updateView()
    {
        for (Actor a : chalk.getChildren())
            a.setY(-463.57f, Align.bottom);

        erasor.setY(-389.88f, Align.bottom);

        // Hidden first and shown again only over the selected chalk, so the glow is absent while
        // erasing.
        glow.setVisible(false);
        if (isErasor)
        {
            erasor.moveBy(0, 80);

            color = eraseColor;
        }
        else
        {
            chalk.getChild(colorId).moveBy(0, 30);

            color = colors[colorId];

            GActor.get(glow).visible(true).pos(chalk.getChild(colorId));
        }
    }

    /**
     * Four chalk colours, indexed by colorId.
     */
    Color[] colors;
}
