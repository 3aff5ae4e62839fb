/*
 * Hosts a screen built from three libGDX Stages that share one ExtendViewport, and so one camera,
 * and one SpriteBatch. rootGroup holds the scrolled and zoomed world, disabledGroup an untouchable
 * backdrop and childrenGroup a touchable overlay. Because the camera is shared, the backdrop,
 * overlay and input paths move it to the stage centre at zoom 1 and then put it back, which keeps
 * those two groups fixed on screen. initStage must run before render or input, since it creates
 * the stages, picks up the camera and then calls the subclass's setupContent.
 */
package app.ui;

import java.util.Iterator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.graphics.OrthographicCamera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class BaseScene implements Screen, InputProcessor {
   protected Stage rootGroup;
   protected Stage childrenGroup;
   protected Stage disabledGroup;
   /**
    * Parallax layers moved by shiftItems; while this is null no layers are shifted.
    */
   protected Array<ListItem> items;
   protected OrthographicCamera frame;
   protected SpriteBatch stage;
   /**
    * When false, the backdrop is drawn with batch blending off, so its pixels are written opaque;
    * when true it blends like any other stage.
    */
   protected boolean blockStage = false;
   /**
    * When true, a touch handled by the overlay still reaches rootGroup, and the handler then
    * returns false.
    */
   protected boolean consumeInput = false;
   private BaseScene.SceneListener listener;
   /**
    * One rectangle reused as the culling area and rewritten in place by fitViewport each frame.
    */
   private Rectangle viewport = new Rectangle();
   protected Viewport background;
   private ActionScheduler scheduler;
   /**
    * Set true by the constructor; render recomputes the culling area only while it stays true.
    */
   protected boolean autoFit;

   public BaseScene() {
      this.background = new ExtendViewport(ScreenSize.worldWidth, ScreenSize.worldHeight);
      // Scheduler messages go to the overridable onScheduledEvent; the scheduler only advances
      // through updateScheduler, which render calls once per frame.
      this.scheduler = new ActionScheduler(new ActionScheduler.EventListener() {
         @Override
         public void onEvent(String message) {
            BaseScene.this.onScheduledEvent(message);
         }
      });
      this.autoFit = true;
   }

   // Culling area: the visible camera area enlarged by 10%
   private void fitViewport() {
      // Example: an 800x480 viewport at zoom 1 grows to 880x528, and with the camera at (400, 240)
      // the area starts at (-40, -24), so root actors up to 40 and 24 units outside the view are
      // still drawn.
      float vW = this.frame.viewportWidth * this.frame.zoom;
      float vH = this.frame.viewportHeight * this.frame.zoom;
      float vScaleFactor = 1.1F;
      vW *= vScaleFactor;
      vH *= vScaleFactor;
      this.viewport.x = this.frame.position.x - vW / 2.0F;
      this.viewport.y = this.frame.position.y - vH / 2.0F;
      this.viewport.width = vW;
      this.viewport.height = vH;
      this.rootGroup.getRoot().setCullingArea(this.viewport);
   }

   // Parallax shift of the items relative to the camera position
   private void shiftItems() {
      if (this.items != null) {
         Iterator iterator = this.items.iterator();

         while(iterator.hasNext()) {
            ListItem item = (ListItem)iterator.next();
            // Example: viewportWidth 800, maxX 2400, item width 1200 and camera x 1200 at zoom 1
            // give currentX 800, range 1600, t 0.5 and x -200, so the item moves a quarter as far
            // as the view's left edge.
            float range = item.maxX - this.frame.viewportWidth;
            float width = item.getWidth() - this.frame.viewportWidth;
            // currentX is the view's left edge; zoom scales only this half width, not range or
            // width.
            float currentX = this.frame.position.x - this.frame.viewportWidth / 2.0F * this.frame.zoom;
            float t = currentX / range;
            item.setX(-width * t);
         }

      }
   }

   @Override
   public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
      return false;
   }

   @Override
   public boolean scrolled(float x, float y) {
      return false;
   }

   public OrthographicCamera getFrame() {
      return this.frame;
   }

   public float getHeight() {
      return this.rootGroup.getHeight();
   }

   // The overlay group gets the event first with an unzoomed, centered camera
   @Override
   public boolean touchDragged(int screenX, int screenY, int pointer) {
      // frame.update() must run before the overlay sees the event because the stage unprojects
      // touches with the camera matrices; the world camera is restored and updated again before
      // rootGroup handles it so world actors get world coordinates.
      float oldX = this.frame.position.x;
      float oldY = this.frame.position.y;
      float oldZoom = this.frame.zoom;
      this.frame.position.x = this.getWidth() / 2.0F;
      this.frame.position.y = this.getHeight() / 2.0F;
      this.frame.zoom = 1.0F;
      this.frame.update();
      if (this.childrenGroup.touchDragged(screenX, screenY, pointer)) {
         this.frame.position.x = oldX;
         this.frame.position.y = oldY;
         this.frame.zoom = oldZoom;
         this.frame.update();
         // Handled by the overlay: stop here unless consumeInput asks for rootGroup to get the
         // touch as well.
         if (!this.consumeInput) {
            return true;
         }
      }

      this.frame.position.x = oldX;
      this.frame.position.y = oldY;
      this.frame.zoom = oldZoom;
      this.frame.update();
      // rootGroup's own result is ignored, so on this path the caller always sees the event as
      // unhandled.
      this.rootGroup.touchDragged(screenX, screenY, pointer);
      return false;
   }

   /**
    * Takes x's offset from the camera centre, divides it by zoom and adds half the viewport width.
    * Example: camera x 1000, zoom 2, viewportWidth 800 and input 1200 give 200 / 2 + 400 = 500.
    */
   protected float toLocalX(float screenX) {
      float locX = screenX - this.frame.position.x;
      locX /= this.frame.zoom;
      locX += this.frame.viewportWidth / 2.0F;
      return locX;
   }

   /**
    * Same mapping as toLocalX on the vertical axis, using viewportHeight.
    */
   protected float toLocalY(float screenY) {
      float locY = screenY - this.frame.position.y;
      locY /= this.frame.zoom;
      locY += this.frame.viewportHeight / 2.0F;
      return locY;
   }

   public float getWidth() {
      return this.rootGroup.getWidth();
   }

   /**
    * Receives every scheduler message; does nothing unless a subclass overrides it.
    */
   protected void onScheduledEvent(String message) {
   }

   /**
    * Only detaches the actor from its parent; placing it is left to overrides.
    */
   public void layoutActor(Actor a) {
      a.remove();
   }

   protected void layoutActorInternal(Actor a) {
      a.remove();
   }

   @Override
   public boolean keyDown(int keycode) {
      // Both stages receive every key, overlay first, and the scene always reports the key as
      // handled.
      this.childrenGroup.keyDown(keycode);
      this.rootGroup.keyDown(keycode);
      return true;
   }

   protected void updateScheduler(float delta) {
      this.scheduler.update(delta);
   }

   @Override
   public boolean keyUp(int keycode) {
      this.childrenGroup.keyUp(keycode);
      this.rootGroup.keyUp(keycode);
      return true;
   }

   /**
    * Runs only while stage is null, so repeated calls are ignored until clearStage resets it,
    * after which all three stages are built anew.
    */
   public void initStage(SpriteBatch stage) {
      if (this.stage == null) {
         this.stage = stage;
         // All three stages get the same viewport and batch, which is what makes the camera
         // shared.
         this.rootGroup = new Stage(this.background, stage);
         this.childrenGroup = new Stage(this.background, stage);
         // childrenOnly lets the overlay's actors take hits while its root group does not.
         this.childrenGroup.getRoot().setTouchable(Touchable.childrenOnly);
         this.disabledGroup = new Stage(this.background, stage);
         this.disabledGroup.getRoot().setTouchable(Touchable.disabled);
         // findFrame and the size reads need rootGroup, and setupContent comes last so subclasses
         // can add actors to all three stages.
         this.findFrame();
         float w = this.getWidth();
         float h = this.getHeight();
         ScreenSize.setStageSize(w, h);
         this.setupContent();
      }
   }

   public void setListener(BaseScene.SceneListener listener) {
      this.listener = listener;
   }

   protected void findFrame() {
      // An ExtendViewport built without a camera creates an OrthographicCamera, so the cast holds
      // for the viewport made in the constructor.
      this.frame = (OrthographicCamera)this.rootGroup.getCamera();
   }

   protected void preRender(float delta) {
   }

   @Override
   public void show() {
   }

   @Override
   public void pause() {
   }

   @Override
   public void resume() {
   }

   @Override
   public void resize(int width, int height) {
   }

   @Override
   public void render(float delta) {
      this.preRender(delta);
      this.act(delta);
      this.updateScheduler(delta);
      if (this.autoFit) {
         // Culling follows the camera as it stands after this frame's actions and scheduled tasks
         // have moved it.
         this.fitViewport();
      }

      this.renderStage();
   }

   @Override
   public void hide() {
   }

   // Acts both input groups; render calls it once per frame, before the scheduler update.
   public void act(float delta) {
      // disabledGroup is left out, so actions added to backdrop actors never run.
      this.rootGroup.act(delta);
      this.childrenGroup.act(delta);
   }

   @Override
   public void dispose() {
   }

   protected abstract void setupContent();

   protected void addFitted(Actor actor, boolean centerX, boolean centerY) {
      this.addFittedPadded(actor, centerX, centerY, 0.0F);
   }

   /**
    * Backdrop actors go into disabledGroup, which is drawn first, under the centred zoom-1 camera,
    * and is never hit-tested.
    */
   protected void addFittedPadded(Actor actor, boolean centerX, boolean centerY, float padding) {
      this.disabledGroup.addActor(actor);
      this.fitActorWithPadding(actor, centerX, centerY, padding);
   }

   public void addActor(Actor actor) {
      this.rootGroup.addActor(actor);
   }

   protected void addToChildren(Actor actor) {
      this.childrenGroup.addActor(actor);
   }

   /**
    * Sends type with data 0; dropped when no listener is set, including after clearStage.
    */
   protected void fireSimpleEvent(int type) {
      if (this.listener != null) {
         this.listener.onEvent(type, 0);
      }

   }

   @Override
   public boolean mouseMoved(int screenX, int screenY) {
      return false;
   }

   @Override
   public boolean touchDown(int screenX, int screenY, int pointer, int button) {
      // Same camera swap as touchDragged: the overlay is hit-tested with the centred zoom-1
      // camera, then rootGroup with the restored world camera.
      float oldX = this.frame.position.x;
      float oldY = this.frame.position.y;
      float oldZoom = this.frame.zoom;
      this.frame.position.x = this.getWidth() / 2.0F;
      this.frame.position.y = this.getHeight() / 2.0F;
      this.frame.zoom = 1.0F;
      this.frame.update();
      if (this.childrenGroup.touchDown(screenX, screenY, pointer, button)) {
         this.frame.position.x = oldX;
         this.frame.position.y = oldY;
         this.frame.zoom = oldZoom;
         this.frame.update();
         if (!this.consumeInput) {
            return true;
         }
      }

      this.frame.position.x = oldX;
      this.frame.position.y = oldY;
      this.frame.zoom = oldZoom;
      this.frame.update();
      this.rootGroup.touchDown(screenX, screenY, pointer, button);
      return false;
   }

   protected void fireEvent(int type, int data) {
      if (this.listener != null) {
         this.listener.onEvent(type, data);
      }

   }

   @Override
   public boolean touchUp(int screenX, int screenY, int pointer, int button) {
      // Same camera swap and fall-through rules as touchDown.
      float oldX = this.frame.position.x;
      float oldY = this.frame.position.y;
      float oldZoom = this.frame.zoom;
      this.frame.position.x = this.getWidth() / 2.0F;
      this.frame.position.y = this.getHeight() / 2.0F;
      this.frame.zoom = 1.0F;
      this.frame.update();
      if (this.childrenGroup.touchUp(screenX, screenY, pointer, button)) {
         this.frame.position.x = oldX;
         this.frame.position.y = oldY;
         this.frame.zoom = oldZoom;
         this.frame.update();
         if (!this.consumeInput) {
            return true;
         }
      }

      this.frame.position.x = oldX;
      this.frame.position.y = oldY;
      this.frame.zoom = oldZoom;
      this.frame.update();
      this.rootGroup.touchUp(screenX, screenY, pointer, button);
      return false;
   }

   protected void centerX(Actor a) {
      // Centres within the stage's world width, not within the current camera view.
      a.setX((this.getWidth() - a.getWidth()) / 2.0F);
   }

   protected void centerActor(Actor a) {
      this.centerX(a);
      this.centerY(a);
   }

   protected void centerY(Actor a) {
      a.setY((this.getHeight() - a.getHeight()) / 2.0F);
   }

   protected void schedule(float time, ActionScheduler.Task task) {
      this.scheduler.schedule(time, task);
   }

   public void clearStage() {
      // Forgets the batch and listener, so renderStage draws nothing and events go nowhere until
      // initStage runs again.
      this.stage = null;
      this.listener = null;
   }

   @Override
   public boolean keyTyped(char character) {
      return false;
   }

   protected void renderStage() {
      // With no batch set, the screen is neither cleared nor drawn.
      if (this.stage != null) {
         // Clear the color buffer
         Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
         Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
         // The world camera is saved once and restored after each fixed-camera pass; Stage.draw
         // updates the camera itself, so no update call is needed before each draw.
         float oldX = this.frame.position.x;
         float oldY = this.frame.position.y;
         float oldZoom = this.frame.zoom;
         // Empty groups are skipped, so the camera only moves when there is something to draw.
         if (this.disabledGroup.getActors().size > 0) {
            this.frame.position.x = this.getWidth() / 2.0F;
            this.frame.position.y = this.getHeight() / 2.0F;
            this.frame.zoom = 1.0F;
            // With blockStage false the backdrop ignores alpha, and blending is switched back on
            // before the world pass.
            if (!this.blockStage) {
               this.stage.disableBlending();
               this.disabledGroup.draw();
               this.stage.enableBlending();
            } else {
               this.disabledGroup.draw();
            }

            this.frame.position.x = oldX;
            this.frame.position.y = oldY;
            this.frame.zoom = oldZoom;
         }

         // Draw order is backdrop, world, overlay, so the overlay always ends up on top.
         this.drawRoot();
         // Items are repositioned after the world has been drawn, so the shifted positions show on
         // the next frame.
         this.shiftItems();
         if (this.childrenGroup.getActors().size > 0) {
            this.frame.position.x = this.getWidth() / 2.0F;
            this.frame.position.y = this.getHeight() / 2.0F;
            this.frame.zoom = 1.0F;
            this.childrenGroup.draw();
            this.frame.position.x = oldX;
            this.frame.position.y = oldY;
            this.frame.zoom = oldZoom;
         }

         // The final update leaves the camera matrices at the world position for input handling
         // and the next frame.
         this.frame.update();
      }
   }

   protected void drawRoot() {
      this.rootGroup.draw();
   }

   protected void fitActorWithPadding(Actor a, boolean centerX, boolean centerY, float padding) {
      // Example: a stage of 800x480 with padding 10 asks for 820x500; on an axis that is not
      // centred the actor is then moved back by 10, so from x 0 it spans -10 to 810 when its width
      // comes out at exactly 820.
      float width = this.getWidth();
      float doublePadding = 2.0F * padding;
      this.fitActorSize(a, width + doublePadding, this.getHeight() + doublePadding, centerX, centerY);
      if (!centerX) {
         a.moveBy(-padding, 0.0F);
      }

      if (!centerY) {
         a.moveBy(0.0F, -padding);
      }

   }

   // Scales the actor to cover the required area, keeping its aspect ratio
   protected void fitActorSize(Actor a, float requiredWidth, float requiredHeight, boolean centerX, boolean centerY) {
      float s;
      // Comparing aspect ratios picks the scale that covers both sizes: an actor of 1000x500
      // (ratio 2) fitted to 800x480 (ratio about 1.67) gets s = 480 / 500 = 0.96, giving 960x480
      // and, when centred, x = -80.
      if (a.getWidth() / a.getHeight() > requiredWidth / requiredHeight) {
         s = requiredHeight / a.getHeight();
      } else {
         s = requiredWidth / a.getWidth();
      }

      a.setWidth(a.getWidth() * s);
      a.setHeight(a.getHeight() * s);
      // Centring uses the stage size, not the required size, so padding spills out equally past
      // both edges.
      if (centerX) {
         a.setX((this.getWidth() - a.getWidth()) / 2.0F);
      }

      if (centerY) {
         a.setY((this.getHeight() - a.getHeight()) / 2.0F);
      }

   }

   /**
    * Receives the events from fireEvent and fireSimpleEvent as a type code and an int payload.
    */
   public interface SceneListener {
      void onEvent(int type, int data);
   }
}
