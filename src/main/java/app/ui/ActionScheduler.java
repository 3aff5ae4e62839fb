/*
 * Keeps tasks and their remaining seconds in two parallel arrays that always share an index.
 * update counts each one down by the frame delta and runs those that reach zero. It then reports
 * each task's class name to the optional listener.
 */
package app.ui;

import com.badlogic.gdx.utils.Array;

/**
 * Timed one-shot tasks: each scheduled task runs once, when its time has passed.
 */
public class ActionScheduler {
   private final EventListener listener;
   private final Array<Task> tasks = new Array<Task>();
   private final Array<Float> times = new Array<Float>();

   public ActionScheduler(EventListener listener) {
      this.listener = listener;
   }

   public void schedule(float seconds, Task task) {
      this.tasks.add(task);
      this.times.add(seconds);
   }

   public void update(float delta) {
      // Due tasks run in the order they were scheduled; one scheduled during run() waits for a
      // later update.
      Array<Task> due = new Array<Task>();
      for (int i = 0; i < this.tasks.size; i++) {
         float left = this.times.get(i) - delta;
         this.times.set(i, left);
         if (left <= 0.0F) {
            due.add(this.tasks.removeIndex(i));
            // i-- re-checks the index that the next task shifted into; for example, times 0.1 and
            // 0.5 with delta 0.2 run the first task and leave the second at 0.3.
            this.times.removeIndex(i--);
         }
      }
      for (Task task : due) {
         task.run();
         if (this.listener != null) {
            this.listener.onEvent(task.getClass().getName());
         }
      }
   }

   public interface Task {
      void run();
   }

   public interface EventListener {
      void onEvent(String message);
   }
}
