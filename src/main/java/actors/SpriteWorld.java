/*
 * Runs a scene of game entities one step per frame. Each step clamps the frame time, re-sorts
 * queued actors, applies deferred removals and updates the scheduler. It then either counts down a
 * freeze or runs the full pass: the logic hook, camera steering, stage acting, grid steering,
 * per-actor culling, gravity and physics, and collisions. Actors enter through attachActor, which
 * places them in a scene2d group and in the tracking lists. Removal is only queued and takes
 * effect at the start of the next step. freeze and thaw pause or resume every actor and reset or
 * finish the steering grid.
 */
package actors;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import app.ui.BaseScene;
import app.ui.UiFactory;
import com.badlogic.gdx.utils.Array;

public abstract class SpriteWorld extends BaseScene {
   public static boolean debugEnabled;
   private Group defaultGroup;
   /**
    * Seconds left until refreshVisibleSet rebuilds visibleActors. Adding or removing an actor sets
    * it to zero, so the next culling step rebuilds the set at once.
    */
   private float visibilityTimer;
   /**
    * Label given to freezeFor. It is handed to onThaw once, when the freeze ends, and then
    * cleared.
    */
   private String pendingLabel;
   protected SteeringAgent steeringAgent;
   /**
    * Actors swept pairwise for collisions. The contains checks keep each actor in it at most once.
    */
   private final Array<GameEntity> nonStaticActors = new Array<GameEntity>();
   private final Array<GameEntity> nonPassiveActors = new Array<GameEntity>();
   /**
    * Actors whose static or passive flags may have changed. At the start of the next step each one
    * is moved into or out of nonStaticActors and nonPassiveActors to match its current flags.
    */
   private Array<GameEntity> pendingAdds = new Array<GameEntity>();
   /**
    * A positive value means frozen and counts down each step. A value of -1 means running.
    */
   private float freezeTimer = -1.0F;
   protected Vector2 displacement = new Vector2();
   protected Vector2 impulse = new Vector2();
   /**
    * While frozen, true also stops childrenGroup from acting. thaw clears it.
    */
   private boolean updateLocked = false;
   /**
    * The pairwise sweep runs once every cycleLength + 1 steps. With 2, the counter goes -1, 2, 1,
    * 0, -1, so the sweep runs on every third step.
    */
   protected int cycleLength = 0;
   private int cycleCounter = 0;
   private boolean cycleTick = true;
   /**
    * Camera bounds, copied from steeringAgent at the start of each step.
    */
   private final Rectangle viewRect = new Rectangle();
   /**
    * viewRect grown by half its size on each side, used to choose visibleActors.
    */
   private final Rectangle expandedRect = new Rectangle();
   private Array<GameEntity> scratchList = new Array<GameEntity>();
   /**
    * When culling is off, this is the same array object as actors.
    */
   private Array<GameEntity> visibleActors = new Array<GameEntity>();
   private float visibilityInterval = 1.0F;
   private boolean useVisibilityCulling = false;
   private final Array<GameEntity> actors = new Array<GameEntity>();
   private Array<GameEntity> removals = new Array<GameEntity>();
   private Array<GameEntity> detachQueue = new Array<GameEntity>();
   protected Vector2 gravity = new Vector2(0.0F, -1000.0F);
   private SteeringController grid;

   /**
    * Creates the grid for this world, clears the shared POOL and refills it through
    * UiFactory.fillPool with a count of 5. thaw then starts the world unfrozen.
    */
   public SpriteWorld() {
      this.grid = new SteeringController(this);
      GameEntity.POOL.clear();
      UiFactory.fillPool(5, GameEntity.POOL);
      this.thaw();
   }

   /**
    * Uses the actor's own collisionTargets when it has any, otherwise every grid vehicle. Each
    * overlap is reported to onCollide with a delta of 0.
    */
   private void collideWith(GameEntity actor) {
      Array<GameEntity> targets = actor.collisionTargets;
      if (targets.size <= 0) {
         targets = this.getGrid().getVehicles();
      }

      int n = targets.size;

      for(int i = 0; i < n; ++i) {
         GameEntity other = targets.get(i);
         if (other.overlaps(actor)) {
            this.onCollide(actor, other, 0.0F);
         }
      }

   }

   /**
    * Called after vehicles leave the grid, so every remaining actor is flagged dirty.
    */
   private void markAllDirty() {
      for(int k = 0; k < this.actors.size; k++) {
         this.actors.get(k).dirty = true;
      }
   }

   /**
    * Squared distance, with no square root. (0,0) to (3,4) gives 25.
    */
   public static float distanceSquared(float x1, float y1, float x2, float y2) {
      float dx = x2 - x1;
      float dy = y2 - y1;
      return dx * dx + dy * dy;
   }

   /**
    * Removals are applied here, at the start of a step. An actor removed during a step, for
    * example from onCollide, stays in the arrays being iterated until then.
    */
   private void processRemovals() {
      int n = this.removals.size;
      if (n != 0) {
         for(int i = 0; i < n; ++i) {
            GameEntity r = this.removals.get(i);
            this.actors.removeValue(r, true);
            r.setWorld(null);
            this.nonStaticActors.removeValue(r, true);
            this.nonPassiveActors.removeValue(r, true);
         }

         this.removals.clear();
      }
   }

   private void flushDetachQueue() {
      int n = this.detachQueue.size;
      if (n != 0) {
         for(int i = 0; i < n; ++i) {
            this.getGrid().removeVehicle(this.detachQueue.get(i));
            this.detachQueue.get(i).setWorld(null);
         }

         this.detachQueue.clear();
         this.markAllDirty();
      }
   }

   /**
    * Rebuilds at most once per visibilityInterval seconds. With an interval of 1 and steps of
    * 0.016, about 63 steps reuse the same set.
    */
   private void refreshVisibleSet(float delta) {
      if ((this.visibilityTimer -= delta) < 0.0F) {
         this.visibilityTimer = this.visibilityInterval;
         this.visibleActors.clear();
         int cnt = this.actors.size;

         for(int i = 0; i < cnt; ++i) {
            GameEntity a = this.actors.get(i);
            if (a.isEnabled()) {
               a.applyView(this.viewRect);
            }

            if (this.isVisibleIn(a, this.expandedRect)) {
               this.visibleActors.add(a);
            }
         }
      }

   }

   /**
    * update reads the view rect from steeringAgent, so this must run before the first step.
    */
   @Override
   protected void findFrame() {
      super.findFrame();
      this.steeringAgent = new SteeringAgent(this.frame);
   }

   protected void onUpdate(float delta) {
      this.updateLogic(delta);
   }

   /**
    * The logic hook of every world step that is not frozen, run before the camera and the actors
    * move. Subclasses override it and call super.updateLogic.
    */
   protected void updateLogic(float delta) {
   }

   /**
    * Runs first in every world step, before the view rect is read from the camera. Nothing by
    * default.
    */
   protected void beginFrame() {
   }

   protected void onActorAdded(GameEntity actor) {
   }

   protected void onActorRemoved(GameEntity actor) {
   }

   protected void onDispose() {
   }

   /**
    * Called from thaw only when freezeFor was given a non-null label.
    */
   protected void onThaw(String label) {
   }

   public void addActor(GameEntity actor) {
      this.attachActor(actor, null, null, null);
   }

   /**
    * A pending removal of this actor is cancelled first, so an actor removed and re-added in one
    * step survives.
    */
   public void attachActor(GameEntity actor, Group group, GameEntity leftAnchor, GameEntity rightAnchor) {
      if (this.removals.contains(actor, true)) {
         this.removals.removeValue(actor, true);
      }

      if (!this.actors.contains(actor, true)) {
         this.actors.add(actor);
      }

      // Detaching from the current parent first lets the anchor placement below insert it cleanly.
      if (actor.hasParent()) {
         actor.remove();
      }

      // An explicit group takes precedence, then defaultGroup, then the stage root. leftAnchor
      // takes precedence over rightAnchor, and with neither the actor is appended at the end.
      if (group == null) {
         if (this.defaultGroup == null) {
            Stage stage = this.rootGroup;
            if (leftAnchor == null) {
               if (rightAnchor != null) {
                  group = stage.getRoot();
                  group.addActorBefore(rightAnchor, actor);
               } else {
                  stage.addActor(actor);
               }
            } else {
               group = stage.getRoot();
               group.addActorAfter(leftAnchor, actor);
            }
         } else {
            this.defaultGroup.addActor(actor);
            Group grp = this.defaultGroup;
            if (leftAnchor == null) {
               if (rightAnchor != null) {
                  grp.addActorBefore(rightAnchor, actor);
               } else {
                  grp.addActor(actor);
               }
            } else {
               grp.addActorAfter(leftAnchor, actor);
            }
         }
      } else if (leftAnchor == null) {
         if (rightAnchor != null) {
            group.addActorBefore(rightAnchor, actor);
         } else {
            group.addActor(actor);
         }
      } else {
         group.addActorAfter(leftAnchor, actor);
      }

      actor.setWorld(this);
      // Non-passive actors are always marked dirty on attach, even when they are already tracked.
      if (!actor.isPassive()) {
         actor.dirty = true;
      }

      if (!actor.isPassive() && !this.nonPassiveActors.contains(actor, true)) {
         this.nonPassiveActors.add(actor);
         actor.dirty = true;
      }

      if (!actor.isStatic() && !this.nonStaticActors.contains(actor, true)) {
         this.nonStaticActors.add(actor);
      }

      // Forces the visible set to be rebuilt on the next culling step so the new actor is
      // considered.
      if (this.useVisibilityCulling) {
         this.visibilityTimer = 0.0F;
      }

      this.onActorAdded(actor);
   }

   @Override
   public void resume() {
      super.resume();

      // After the app resumes, each CachedActor refreshes.
      for(GameEntity a : this.getActors()) {
         if (a instanceof CachedActor) {
            ((CachedActor)a).refresh();
         }
      }

   }

   public Array<GameEntity> getActors() {
      return this.actors;
   }

   public SteeringController getGrid() {
      return this.grid;
   }

   /**
    * Box test, not a circle. It compares the subject's x and y against the other's edges. With a
    * distance of 10, a vehicle whose left edge is at subject.x + 15 is left out.
    */
   public void collectNearby(GameEntity subject, float distance, Array<GameEntity> out) {
      out.clear();
      Array<GameEntity> all = this.getGrid().getVehicles();
      int n = all.size;

      for(int i = 0; i < n; ++i) {
         GameEntity other = all.get(i);
         if (!(other.getLeftEdge() - subject.getX() > distance)
            && !(subject.getX() - other.getRight() > distance)
            && !(subject.getY() - other.getTop() > distance)
            && !(other.getBottomEdge() - subject.getY() > distance)) {
            out.add(other);
         }
      }

   }

   /**
    * One frame of the level: the world step, then the stages are drawn. The step acts the groups
    * and updates the scheduler itself, so BaseScene's render, which would do both again, is not
    * called.
    */
   @Override
   public void render(float deltaSec) {
      this.update(deltaSec);
      this.renderStage();
   }

   public void update(float deltaSec) {
      // A long stall of 0.25 s is treated as 0.1 s, so movement does not jump.
      if (deltaSec > 0.1F) {
         deltaSec = 0.1F;
      }

      this.beginFrame();
      this.viewRect.width = this.steeringAgent.getWidth();
      this.viewRect.height = this.steeringAgent.getHeight();
      this.viewRect.x = this.steeringAgent.getLeft();
      this.viewRect.y = this.steeringAgent.getBottom();
      // These actors are re-sorted before removals are applied, so an actor both queued and
      // removed ends up gone.
      if (this.pendingAdds.size > 0) {
         for(int i = 0; i < this.pendingAdds.size; ++i) {
            GameEntity a = this.pendingAdds.get(i);
            if (a.isStatic()) {
               this.nonStaticActors.removeValue(a, true);
            } else if (!this.nonStaticActors.contains(a, true)) {
               this.nonStaticActors.add(a);
            }

            if (a.isPassive()) {
               this.nonPassiveActors.removeValue(a, true);
            } else if (!this.nonPassiveActors.contains(a, true)) {
               this.nonPassiveActors.add(a);
            }
         }

         this.pendingAdds.clear();
      }

      this.processRemovals();
      // The scheduler runs even while frozen.
      this.updateScheduler(deltaSec);
      // On the step where the timer crosses zero, thaw runs, but only childrenGroup acts on that
      // step.
      if (this.freezeTimer > 0.0F) {
         this.freezeTimer -= deltaSec;
         if (this.freezeTimer <= 0.0F) {
            this.thaw();
         }

         if (!this.updateLocked) {
            this.childrenGroup.act(deltaSec);
         }

      } else {
         this.onUpdate(deltaSec);
         this.steeringAgent.updateSteering(deltaSec);
         this.rootGroup.act(deltaSec);
         this.childrenGroup.act(deltaSec);
         this.getGrid().update(deltaSec, this.nonPassiveActors, this.viewRect);
         if (this.useVisibilityCulling) {
            // A view of 800x480 at (0,0) becomes (-400,-240) with a size of 1600x960.
            this.expandedRect.set(this.viewRect);
            this.expandedRect.x = this.expandedRect.x - this.viewRect.width / 2.0F;
            this.expandedRect.y = this.expandedRect.y - this.viewRect.height / 2.0F;
            this.expandedRect.width = this.viewRect.width * 2.0F;
            this.expandedRect.height = this.viewRect.height * 2.0F;
            this.refreshVisibleSet(deltaSec);
         } else {
            this.visibleActors = this.actors;
         }

         int cnt = this.visibleActors.size;

         for(int i = 0; i < cnt; ++i) {
            GameEntity actor = this.visibleActors.get(i);
            if (actor.isEnabled()) {
               actor.applyView(this.viewRect);
            }

            // Offscreen actors only get updateOffscreen and a dirty flush. Onscreen ones get
            // gravity, physics, behavior, and then either grid steering or a target check.
            if (!this.isVisibleIn(actor, this.viewRect)) {
               actor.offscreen = true;
               actor.updateOffscreen(deltaSec);
               if (actor.dirty) {
                  actor.flushDirty();
               }
            } else {
               actor.offscreen = false;
               if (!actor.gravityDisabled) {
                  actor.applyGravity(this.gravity, deltaSec);
               }

               actor.beginUpdate();
               actor.updatePhysics(deltaSec);
               actor.updateBehavior(deltaSec);
               if (!actor.isPassive()) {
                  if (!actor.checksTargets) {
                     this.getGrid().steerVehicle(actor, deltaSec);
                  } else {
                     this.collideWith(actor);
                  }
               } else if (actor.checksTargets) {
                  this.collideWith(actor);
               }
            }

            // Runs for every visible actor, onscreen or not.
            actor.endUpdate();
         }

         // pairwise collisions only run once every cycleLength + 1 frames
         if (this.cycleTick) {
            cnt = this.nonStaticActors.size;

            for(int i = 0; i < cnt; ++i) {
               GameEntity a = this.nonStaticActors.get(i);
               if (a.isEnabled()) {
                  this.scratchList = this.nonStaticActors;

                  for(int j = i + 1; j < this.scratchList.size; ++j) {
                     GameEntity b = this.scratchList.get(j);
                     // Each pair is tested once (j > i). A pair is skipped when both actors are
                     // offscreen, when either is disabled or when either is static.
                     if ((!a.offscreen || !b.offscreen) && b.isEnabled() && !a.isStatic() && !b.isStatic() && a.overlaps(b)) {
                        this.onCollide(a, b, deltaSec);
                     }
                  }
               }
            }
         }

         this.flushDetachQueue();
         // The counter resets to cycleLength after it drops below zero. That reset is what sets
         // cycleTick for the next step.
         if (--this.cycleCounter < 0) {
            this.cycleCounter = this.cycleLength;
            this.cycleTick = true;
         } else {
            this.cycleTick = false;
         }

      }
   }

   /**
    * Any edge outside r clears inView. The method returns false only when the gap exceeds
    * cullMargin times the rect's size. For example, with r.x 0, width 800 and cullMargin 0.5, a
    * left edge at 1000 gives a gap of 200, which is not over 400, so it returns true. A left edge
    * at 1300 gives 500, so it returns false. After a false, the remaining edges are skipped.
    */
   public boolean isVisibleIn(GameEntity a, Rectangle r) {
      a.inView = true;
      float offsetPos = a.getLeftEdge() - (r.x + r.width);
      boolean outsideCheck = true;
      float threshold;
      if (offsetPos > 0.0F) {
         a.inView = false;
         threshold = r.width * a.cullMargin;
         if (offsetPos > threshold) {
            outsideCheck = false;
         }
      }

      offsetPos = r.x - a.getRight();
      if (outsideCheck && offsetPos > 0.0F) {
         a.inView = false;
         threshold = r.width * a.cullMargin;
         if (offsetPos > threshold) {
            outsideCheck = false;
         }
      }

      offsetPos = a.getBottomEdge() - (r.y + r.height);
      if (outsideCheck && offsetPos > 0.0F) {
         a.inView = false;
         threshold = r.height * a.cullMargin;
         if (offsetPos > threshold) {
            outsideCheck = false;
         }
      }

      offsetPos = r.y - a.getTop();
      if (outsideCheck && offsetPos > 0.0F) {
         a.inView = false;
         threshold = r.height * a.cullMargin;
         if (offsetPos > threshold) {
            outsideCheck = false;
         }
      }

      return outsideCheck;
   }

   /**
    * Called by the pairwise sweep with the step's delta, and by collideWith with 0.
    */
   public void onCollide(GameEntity actor1, GameEntity actor2, float delta_sec) {
   }

   /**
    * With Float.MAX_VALUE the countdown effectively never ends, so only thaw ends this freeze.
    */
   public void freeze() {
      this.freezeFor(Float.MAX_VALUE, null);
   }

   /**
    * Pauses every actor and resets the grid. The countdown itself happens in update.
    */
   public void freezeFor(float seconds, String label) {
      this.pendingLabel = label;
      this.freezeTimer = seconds;

      for(GameEntity actor : this.actors) {
         actor.pause();
      }

      this.getGrid().reset();
   }

   /**
    * The actor stays in every list until the next step's processRemovals. onActorRemoved fires
    * immediately all the same.
    */
   public void removeActor(GameEntity actor) {
      if (!this.removals.contains(actor, true)) {
         this.removals.add(actor);
         actor.inView = false;
      }

      if (actor.hasParent()) {
         this.layoutActor(actor);
      }

      if (this.useVisibilityCulling) {
         this.visibilityTimer = 0.0F;
      }

      this.onActorRemoved(actor);
   }

   public void unlockUpdate() {
      this.updateLocked = false;
   }

   /**
    * onThaw runs before the actors resume. The grid's finishAll runs last.
    */
   public void thaw() {
      this.freezeTimer = -1.0F;
      if (this.pendingLabel != null) {
         this.onThaw(this.pendingLabel);
      }

      this.pendingLabel = null;
      this.unlockUpdate();

      for(GameEntity actor : this.actors) {
         actor.resume();
      }

      this.getGrid().finishAll();
   }

   public void queueActor(GameEntity actor) {
      this.pendingAdds.add(actor);
   }

   /**
    * Clears the shared pool again, then each actor restores its state.
    */
   @Override
   public void show() {
      super.show();
      GameEntity.POOL.clear();

      for(GameEntity actor : this.actors) {
         actor.restore();
      }

   }

   @Override
   public void dispose() {
      super.dispose();
      this.onDispose();
   }
}
