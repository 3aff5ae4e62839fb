package app.ui;

import java.util.Iterator;

import k0.m_2;
import k0.q_2;

import m1.n_2;

import r1.h_2;
import r1.i_2;

import app.graphics.j_2;

import t0.l_2;

public abstract class BaseScene implements q_2, m_2 {
   protected h_2 rootGroup;
   protected h_2 childrenGroup;
   protected h_2 disabledGroup;
   protected v1.b_2<ListItem> items;
   protected j_2 frame;
   protected l_2 stage;
   protected boolean blockStage = false;
   protected boolean consumeInput = false;
   private BaseScene.SceneListener listener;
   private n_2 viewport = new n_2();
   protected y1.b_2 background;
   private ActionScheduler scheduler;
   protected boolean autoFit;

   public BaseScene() {
      // The same background is handed to all three groups.
      this.background = new y1.a_2(ScreenSize.worldWidth, ScreenSize.worldHeight);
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
      // The area is frame size times frame.o, enlarged by 1.1. For example, frame.j 800 at frame.o
      // 1 gives a width of 880, so viewport.j sits 440 left of frame.a.j.
      float vW = this.frame.j * this.frame.o;
      float vH = this.frame.k * this.frame.o;
      float vScaleFactor = 1.1F;
      vW *= vScaleFactor;
      vH *= vScaleFactor;
      this.viewport.j = this.frame.a.j - vW / 2.0F;
      this.viewport.k = this.frame.a.k - vH / 2.0F;
      this.viewport.l = vW;
      this.viewport.m = vH;
      this.rootGroup.r0().V0(this.viewport);
   }

   // Parallax shift of the items relative to the camera position
   private void shiftItems() {
      if (this.items != null) {
         Iterator iterator = this.items.iterator();

         while(iterator.hasNext()) {
            ListItem item = (ListItem)iterator.next();
            // Example: maxX 2000 and frame.j 800 give a range of 1200. An item width of 1000 gives
            // 200. With frame.a.j 1000 and frame.o 1, currentX is 600 and t is 0.5, so the item
            // moves to x -100.
            float range = item.maxX - this.frame.j;
            float width = item.M() - this.frame.j;
            float currentX = this.frame.a.j - this.frame.j / 2.0F * this.frame.o;
            float t = currentX / range;
            item.z0(-width * t);
         }

      }
   }

   @Override
   public boolean A(int screenX, int screenY, int pointer, int button) {
      return false;
   }

   @Override
   public boolean B(float x, float y) {
      return false;
   }

   public j_2 getFrame() {
      return this.frame;
   }

   public float getHeight() {
      return this.rootGroup.p0();
   }

   // The overlay group gets the event first with an unzoomed, centered camera
   @Override
   public boolean E(int screenX, int screenY, int pointer) {
      float oldX = this.frame.a.j;
      float oldY = this.frame.a.k;
      float oldZoom = this.frame.o;
      this.frame.a.j = this.getWidth() / 2.0F;
      this.frame.a.k = this.getHeight() / 2.0F;
      this.frame.o = 1.0F;
      this.frame.c();
      // When consumeInput is true, rootGroup also receives an event that childrenGroup handled.
      // The method then returns false.
      if (this.childrenGroup.E(screenX, screenY, pointer)) {
         this.frame.a.j = oldX;
         this.frame.a.k = oldY;
         this.frame.o = oldZoom;
         this.frame.c();
         if (!this.consumeInput) {
            return true;
         }
      }

      // The real camera is restored before rootGroup sees the event.
      this.frame.a.j = oldX;
      this.frame.a.k = oldY;
      this.frame.o = oldZoom;
      this.frame.c();
      this.rootGroup.E(screenX, screenY, pointer);
      return false;
   }

   /**
    * Example: screenX 500, frame.a.j 400, frame.o 2 and frame.j 800 give 50 + 400 = 450.
    */
   protected float toLocalX(float screenX) {
      float locX = screenX - this.frame.a.j;
      locX /= this.frame.o;
      locX += this.frame.j / 2.0F;
      return locX;
   }

   protected float toLocalY(float screenY) {
      float locY = screenY - this.frame.a.k;
      locY /= this.frame.o;
      locY += this.frame.k / 2.0F;
      return locY;
   }

   public float getWidth() {
      return this.rootGroup.s0();
   }

   protected void onScheduledEvent(String message) {
   }

   public void layoutActor(r1.b_2 a) {
      a.e0();
   }

   protected void layoutActorInternal(r1.b_2 a) {
      a.e0();
   }

   @Override
   public boolean L(int keycode) {
      // Key events go to both groups and always count as handled.
      this.childrenGroup.L(keycode);
      this.rootGroup.L(keycode);
      return true;
   }

   protected void updateScheduler(float delta) {
      this.scheduler.update(delta);
   }

   @Override
   public boolean N(int keycode) {
      this.childrenGroup.N(keycode);
      this.rootGroup.N(keycode);
      return true;
   }

   protected void initStage(l_2 stage) {
      // Runs once per stage. clearStage sets stage back to null, so the next call builds fresh
      // groups. setupContent comes last, after the frame and stage size exist.
      if (this.stage == null) {
         this.stage = stage;
         this.rootGroup = new h_2(this.background, stage);
         this.childrenGroup = new h_2(this.background, stage);
         this.childrenGroup.r0().w0(i_2.childrenOnly);
         this.disabledGroup = new h_2(this.background, stage);
         this.disabledGroup.r0().w0(i_2.disabled);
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
      this.frame = (j_2)this.rootGroup.n0();
   }

   protected void preRender(float delta) {
   }

   @Override
   public void a() {
   }

   @Override
   public void b() {
   }

   @Override
   public void c() {
   }

   @Override
   public void d(int width, int height) {
   }

   @Override
   public void e(float delta) {
      // fitViewport runs after the groups update and before drawing, so the area fits this frame's
      // camera.
      this.preRender(delta);
      this.rootGroup.X(delta);
      this.childrenGroup.X(delta);
      this.updateScheduler(delta);
      if (this.autoFit) {
         this.fitViewport();
      }

      this.renderStage();
   }

   @Override
   public void f() {
   }

   protected abstract void setupContent();

   protected void addFitted(r1.b_2 actor, boolean centerX, boolean centerY) {
      this.addFittedPadded(actor, centerX, centerY, 0.0F);
   }

   protected void addFittedPadded(r1.b_2 actor, boolean centerX, boolean centerY, float padding) {
      this.disabledGroup.Z(actor);
      this.fitActorWithPadding(actor, centerX, centerY, padding);
   }

   public void addActor(r1.b_2 actor) {
      this.rootGroup.Z(actor);
   }

   protected void addToChildren(r1.b_2 actor) {
      this.childrenGroup.Z(actor);
   }

   protected void fireSimpleEvent(int type) {
      if (this.listener != null) {
         this.listener.onEvent(type, 0);
      }

   }

   @Override
   public boolean n(int screenX, int screenY) {
      return false;
   }

   @Override
   public boolean l(int screenX, int screenY, int pointer, int button) {
      // Same camera swap as E(): childrenGroup hits are tested unzoomed and centered, and
      // rootGroup sees the restored camera.
      float oldX = this.frame.a.j;
      float oldY = this.frame.a.k;
      float oldZoom = this.frame.o;
      this.frame.a.j = this.getWidth() / 2.0F;
      this.frame.a.k = this.getHeight() / 2.0F;
      this.frame.o = 1.0F;
      this.frame.c();
      if (this.childrenGroup.l(screenX, screenY, pointer, button)) {
         this.frame.a.j = oldX;
         this.frame.a.k = oldY;
         this.frame.o = oldZoom;
         this.frame.c();
         if (!this.consumeInput) {
            return true;
         }
      }

      this.frame.a.j = oldX;
      this.frame.a.k = oldY;
      this.frame.o = oldZoom;
      this.frame.c();
      this.rootGroup.l(screenX, screenY, pointer, button);
      return false;
   }

   protected void fireEvent(int type, int data) {
      if (this.listener != null) {
         this.listener.onEvent(type, data);
      }

   }

   @Override
   public boolean o(int screenX, int screenY, int pointer, int button) {
      // Same camera swap and consumeInput rule as E().
      float oldX = this.frame.a.j;
      float oldY = this.frame.a.k;
      float oldZoom = this.frame.o;
      this.frame.a.j = this.getWidth() / 2.0F;
      this.frame.a.k = this.getHeight() / 2.0F;
      this.frame.o = 1.0F;
      this.frame.c();
      if (this.childrenGroup.o(screenX, screenY, pointer, button)) {
         this.frame.a.j = oldX;
         this.frame.a.k = oldY;
         this.frame.o = oldZoom;
         this.frame.c();
         if (!this.consumeInput) {
            return true;
         }
      }

      this.frame.a.j = oldX;
      this.frame.a.k = oldY;
      this.frame.o = oldZoom;
      this.frame.c();
      this.rootGroup.o(screenX, screenY, pointer, button);
      return false;
   }

   protected void centerX(r1.b_2 a) {
      a.z0((this.getWidth() - a.M()) / 2.0F);
   }

   protected void centerActor(r1.b_2 a) {
      this.centerX(a);
      this.centerY(a);
   }

   protected void centerY(r1.b_2 a) {
      a.A0((this.getHeight() - a.A()) / 2.0F);
   }

   protected void scheduleTask(float time, ActionScheduler.Task task) {
      this.scheduler.schedule(time, task);
   }

   public void clearStage() {
      this.stage = null;
      this.listener = null;
   }

   @Override
   public boolean v(char character) {
      return false;
   }

   protected void renderStage() {
      if (this.stage != null) {
         // Clear the color buffer
         k0.i_2.g.e(0.0F, 0.0F, 0.0F, 0.0F);
         k0.i_2.g.j0(16384);
         float oldX = this.frame.a.j;
         float oldY = this.frame.a.k;
         float oldZoom = this.frame.o;
         // disabledGroup is drawn first, behind rootGroup, with a centered unzoomed camera. When
         // blockStage is true, the stage.n() and stage.v() calls around it are skipped.
         if (this.disabledGroup.m0().k > 0) {
            this.frame.a.j = this.getWidth() / 2.0F;
            this.frame.a.k = this.getHeight() / 2.0F;
            this.frame.o = 1.0F;
            if (!this.blockStage) {
               this.stage.n();
               this.disabledGroup.h0();
               this.stage.v();
            } else {
               this.disabledGroup.h0();
            }

            this.frame.a.j = oldX;
            this.frame.a.k = oldY;
            this.frame.o = oldZoom;
         }

         this.drawRoot();
         // The shift is computed after drawing, so it shows from the next frame.
         this.shiftItems();
         // childrenGroup is drawn last, on top, with the same centered unzoomed camera.
         if (this.childrenGroup.m0().k > 0) {
            this.frame.a.j = this.getWidth() / 2.0F;
            this.frame.a.k = this.getHeight() / 2.0F;
            this.frame.o = 1.0F;
            this.childrenGroup.h0();
            this.frame.a.j = oldX;
            this.frame.a.k = oldY;
            this.frame.o = oldZoom;
         }

         this.frame.c();
      }
   }

   protected void drawRoot() {
      this.rootGroup.h0();
   }

   protected void fitActorWithPadding(r1.b_2 a, boolean centerX, boolean centerY, float padding) {
      float width = this.getWidth();
      // Padding enlarges both sides, e.g. width 800 with padding 10 targets 820. An axis that is
      // not centered is shifted by -10.
      float doublePadding = 2.0F * padding;
      this.fitActorSize(a, width + doublePadding, this.getHeight() + doublePadding, centerX, centerY);
      if (!centerX) {
         a.a0(-padding, 0.0F);
      }

      if (!centerY) {
         a.a0(0.0F, -padding);
      }

   }

   // Scales the actor to cover the required area, keeping its aspect ratio
   protected void fitActorSize(r1.b_2 a, float requiredWidth, float requiredHeight, boolean centerX, boolean centerY) {
      float s;
      // The ratio test makes the actor cover the whole area. For example, 400×200 into 800×600
      // scales by 3 to 1200×600, and the extra width overflows.
      if (a.M() / a.A() > requiredWidth / requiredHeight) {
         s = requiredHeight / a.A();
      } else {
         s = requiredWidth / a.M();
      }

      a.y0(a.M() * s);
      a.l0(a.A() * s);
      if (centerX) {
         a.z0((this.getWidth() - a.M()) / 2.0F);
      }

      if (centerY) {
         a.A0((this.getHeight() - a.A()) / 2.0F);
      }

   }

   public interface SceneListener {
      void onEvent(int type, int data);
   }
}
