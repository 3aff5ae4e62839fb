/*
 * Plays two kinds of audio from an AssetManager. Short effects are Sound assets under musicDir,
 * played at once or after a delay. Tracked long sounds are Music assets under soundDir, each with
 * an entry holding its name, loop flag, volume, fade and start delay. When the given file is not
 * loaded, names fall back to the same base name with an .mp3 extension. update(delta) must be
 * called every frame to advance fades, start Music whose delay has run out, remove faded-out
 * sounds and fire due effects, and entries of both kinds are taken from pools and returned to them
 * when a sound ends, stops or fires.
 */
package app.ui;

import java.util.Iterator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.utils.Pool;

public class SoundManager {
   /**
    * Tracked Music entries, at most one per name or .mp3 variant, since startSound returns a
    * matching entry instead of adding a second.
    */
   private Array<SoundManager.PlayingSound> activeSounds = new Array<SoundManager.PlayingSound>();
   /**
    * Effects waiting out their delay; update plays and frees each one when it falls due.
    */
   private Array<SoundManager.PendingSound> pendingSounds = new Array<SoundManager.PendingSound>();
   private Pool<SoundManager.PendingSound> pendingPool;
   private Pool<SoundManager.PlayingSound> soundPool;
   private String musicDir;
   private String soundDir;
   private boolean paused;
   /**
    * Blocks new effects only; tracked Music and effects already playing go on.
    */
   private boolean silenced;
   /**
    * Master factor multiplied into every Music volume by applyVolume; only the constructor assigns
    * it, so it stays 1.
    */
   private float volume;
   private AssetManager assets;
   private Music.OnCompletionListener soundEndListener;
   /**
    * Scratch lists that hold entries until update's index loops finish, since removing during
    * those loops would shift later entries.
    */
   private Array<SoundManager.PlayingSound> finishedSounds;
   private Array<SoundManager.PendingSound> finishedPending;

   public SoundManager(AssetManager assets, String musicDir, String soundDir) {
      this.pendingPool = new Pool<SoundManager.PendingSound>() {
         @Override
         protected SoundManager.PendingSound newObject() {
            return new SoundManager.PendingSound();
         }
      };
      this.soundPool = new Pool<SoundManager.PlayingSound>() {
         @Override
         protected SoundManager.PlayingSound newObject() {
            return new SoundManager.PlayingSound();
         }
      };
      this.volume = 1.0F;
      // A looping Music does not complete, so only non-looping sounds reach this; the entry is
      // found by object identity, removed and returned to the pool.
      this.soundEndListener = new Music.OnCompletionListener() {
         @Override
         public void onCompletion(Music sound) {
            SoundManager.PlayingSound found = null;
            Iterator iterator = SoundManager.this.activeSounds.iterator();

            while(iterator.hasNext()) {
               SoundManager.PlayingSound s = (SoundManager.PlayingSound)iterator.next();
               if (s.sound == sound) {
                  found = s;
                  break;
               }
            }

            if (found != null) {
               SoundManager.this.activeSounds.removeValue(found, true);
               SoundManager.this.soundPool.free(found);
            }

         }
      };
      this.finishedSounds = new Array<SoundManager.PlayingSound>();
      this.finishedPending = new Array<SoundManager.PendingSound>();
      this.musicDir = musicDir;
      this.soundDir = soundDir;
      this.assets = assets;
      // Pre-creates three objects in each pool.
      UiFactory.fillPool(3, this.pendingPool);
      UiFactory.fillPool(3, this.soundPool);
   }

   /**
    * Matches an entry by the exact name or its .mp3 variant; when the name has no dot the variant
    * is null and never matches.
    */
   private SoundManager.PlayingSound findSound(String name) {
      Iterator iterator = this.activeSounds.iterator();

      while(iterator.hasNext()) {
         SoundManager.PlayingSound s = (SoundManager.PlayingSound)iterator.next();
         if (s.name.equals(name)) {
            return s;
         }

         String mp3Name = this.toMp3Name(name);
         if (s.name.equals(mp3Name)) {
            return s;
         }
      }

      return null;
   }

   // Same file name with an .mp3 extension, or null when the name has no extension
   private String toMp3Name(String name) {
      // indexOf finds the first dot, so "a.b.ogg" becomes "a.mp3".
      int ext = name.indexOf(".");
      return ext == -1 ? null : name.substring(0, ext) + ".mp3";
   }

   private void applyVolume(Music sound, float vol) {
      sound.setVolume(vol * this.volume);
   }

   /**
    * Returns a Sound, not a Music, from musicDir, trying the .mp3 variant next; logs and returns
    * null when neither file is loaded.
    */
   public Sound getMusic(String name) {
      if (this.assets.isLoaded(this.musicDir + "/" + name, Sound.class)) {
         return this.assets.get(this.musicDir + "/" + name, Sound.class);
      } else {
         String other = this.toMp3Name(name);

         if (other != null && this.assets.isLoaded(this.musicDir + "/" + other, Sound.class)) {
            return this.assets.get(this.musicDir + "/" + other, Sound.class);
         } else {
            Gdx.app.log("Media", name + " not loaded");
            return null;
         }
      }
   }

   public Music playSound(String name) {
      // Looping, at full volume, with no delay.
      return this.startSound(name, true, 1.0F, 0.0F);
   }

   public Music startSound(String name, boolean loop, float vol, float delay) {
      // An entry already tracked under this name or its .mp3 variant is kept as it is: only its
      // fade is cancelled and its Music returned, without restarting it or changing its loop flag
      // or volume.
      Iterator iterator = this.activeSounds.iterator();

      PlayingSound s;
      while(iterator.hasNext()) {
         s = (PlayingSound)iterator.next();
         if (s.name.equals(name)) {
            s.clearFade();
            return this.assets.get(this.soundDir + "/" + name, Music.class);
         }

         String mp3Name = this.toMp3Name(name);
         if (s.name.equals(mp3Name)) {
            s.clearFade();
            return this.assets.get(this.soundDir + "/" + mp3Name, Music.class);
         }
      }

      Music snd;
      if (this.assets.isLoaded(this.soundDir + "/" + name, Music.class)) {
         snd = this.assets.get(this.soundDir + "/" + name, Music.class);
         // The entry is tracked even while paused, so setPaused(false) can set it up and play it
         // later.
         s = this.soundPool.obtain();
         s.setup(name, loop, vol, snd, delay);
         this.activeSounds.add(s);
         // While paused, looping, volume and the completion listener are left for setPaused(false)
         // to apply.
         if (this.paused) {
            return snd;
         }

         snd.setLooping(loop);
         this.applyVolume(snd, vol);
         snd.setOnCompletionListener(this.soundEndListener);
         // A delayed sound is configured but not played; update counts the delay down and calls
         // play when it reaches zero.
         if (delay != 0.0F) {
            return snd;
         }
      } else {
         // The fallback entry is stored under the .mp3 name, which findSound and stopSound later
         // match; when neither file is loaded, null is returned and nothing is tracked.
         name = this.toMp3Name(name);
         if (name == null || !this.assets.isLoaded(this.soundDir + "/" + name, Music.class)) {
            return null;
         }

         snd = this.assets.get(this.soundDir + "/" + name, Music.class);
         s = this.soundPool.obtain();
         s.setup(name, loop, vol, snd, delay);
         this.activeSounds.add(s);
         if (this.paused) {
            return snd;
         }

         snd.setLooping(loop);
         this.applyVolume(snd, vol);
         snd.setOnCompletionListener(this.soundEndListener);
         if (delay != 0.0F) {
            return snd;
         }
      }

      snd.play();
      return snd;
   }

   public Music fadeInSound(String name, boolean loop, float targetVolume, float time) {
      // A new sound starts silent and fades up; a sound that is already tracked keeps its current
      // volume and fades from there.
      Music snd = this.startSound(name, loop, 0.0F, 0.0F);
      SoundManager.PlayingSound s = this.findSound(name);
      if (s != null) {
         // Example: a target of 0.8 over 2 seconds gives fadeSpeed 0.4, so each capped update step
         // of 0.033 adds about 0.013.
         s.fadeIn(targetVolume, time);
         this.applyVolume(s.sound, s.volume);
      }

      return snd;
   }

   public void playEffect(String name) {
      this.playEffectDelayed(name, 0.0F);
   }

   public void playEffectDelayed(String name, float delay) {
      this.queueEffect(name, delay, 1.0F);
   }

   /**
    * A positive delay queues the effect, while zero or a negative delay plays it now; due effects
    * come back through here, so silencing drops them at both points.
    */
   public void queueEffect(String name, float delay, float volume) {
      if (!this.silenced) {
         if (delay > 0.0F) {
            SoundManager.PendingSound ps = this.pendingPool.obtain();
            ps.name = name;
            ps.delay = delay;
            ps.volume = volume;
            this.pendingSounds.add(ps);
         } else {
            Sound m = this.getMusic(name);
            if (m != null) {
               m.play(volume);
            }
         }

      }
   }

   public void setPaused(boolean paused) {
      // Acts only on a change, so repeated calls do not restart sounds.
      if (paused != this.paused) {
         this.paused = paused;
         Iterator iterator = this.activeSounds.iterator();

         while(iterator.hasNext()) {
            SoundManager.PlayingSound s = (SoundManager.PlayingSound)iterator.next();
            if (this.paused) {
               this.assets.get(this.soundDir + "/" + s.name, Music.class).pause();
            } else {
               // Settings are reapplied here because entries started while paused were never
               // configured.
               Music snd = this.assets.get(this.soundDir + "/" + s.name, Music.class);
               snd.setLooping(s.loop);
               this.applyVolume(snd, s.volume);
               snd.setOnCompletionListener(this.soundEndListener);
               // A sound still in its delay is left to update(), which plays it when the delay ends.
               if (s.delay > 0.0F) {
                  continue;
               }
               snd.play();
            }
         }

      }
   }

   public void setMuted(boolean muting) {
      // Muting pauses tracked Music and blocks new effects; unmuting undoes both.
      this.setPaused(muting);
      this.setSilenced(muting);
   }

   public void setSilenced(boolean silenced) {
      this.silenced = silenced;
   }

   public void stopSound(String name) {
      // Resolves the Music by name, then by its .mp3 variant; a name that matches neither loaded
      // file changes nothing.
      if (name != null) {
         Music snd;
         if (this.assets.isLoaded(this.soundDir + "/" + name, Music.class)) {
            snd = this.assets.get(this.soundDir + "/" + name, Music.class);
         } else {
            name = this.toMp3Name(name);
            if (this.assets.isLoaded(this.soundDir + "/" + name, Music.class)) {
               snd = this.assets.get(this.soundDir + "/" + name, Music.class);
            } else {
               snd = null;
            }
         }

         if (snd != null) {
            // Clearing the completion listener keeps onCompletion from acting on this Music until
            // startSound sets it again.
            snd.pause();
            snd.setOnCompletionListener(null);
            SoundManager.PlayingSound toRemove = null;
            Iterator iterator = this.activeSounds.iterator();

            while(iterator.hasNext()) {
               SoundManager.PlayingSound s = (SoundManager.PlayingSound)iterator.next();
               // The entry is matched by the resolved name, so when only the .mp3 file is loaded a
               // call with "x.ogg" removes the entry stored as "x.mp3".
               if (s.name.equals(name)) {
                  toRemove = s;
                  break;
               }
            }

            if (toRemove != null) {
               this.activeSounds.removeValue(toRemove, true);
               this.soundPool.free(toRemove);
            }
         }

      }
   }

   public void fadeOutSound(String name, float fadeTime) {
      if (name != null) {
         // Starts a fade from the entry's current volume down to 0, after which update stops and
         // removes the sound; untracked names are ignored.
         SoundManager.PlayingSound s = this.findSound(name);
         if (s != null) {
            s.fadeOut(fadeTime);
         }

      }
   }

   // The names the game calls this class by: play starts a short effect (a Sound from musicDir);
   // the others act on a long, tracked sound (a Music from soundDir).
   public void play(String name) {
      this.playEffect(name);
   }

   public void stop(String name) {
      this.stopSound(name);
   }

   public void fade(String name, float fadeTime) {
      this.fadeOutSound(name, fadeTime);
   }

   public Music playFor(String name, boolean loop, float vol, float delay) {
      return this.startSound(name, loop, vol, delay);
   }

   public Music loop(String name, boolean loop, float targetVolume, float time) {
      return this.fadeInSound(name, loop, targetVolume, time);
   }

   public Music resume(String name) {
      return this.playSound(name);
   }

   public void update(float delta) {
      // Cap the time step so fades and delays don't jump after long frames
      if (delta > 0.033F) {
         // Example: a 0.1 s frame advances fades and delays by only 0.033 s.
         delta = 0.033F;
      }

      int i;
      SoundManager.PlayingSound s;
      for(i = 0; i < this.activeSounds.size; ++i) {
         s = this.activeSounds.get(i);
         if (s.fading) {
            s.advance(delta);
            this.applyVolume(s.sound, s.volume);
            // A fade-in stops at the first step past its target, which can leave the volume up to
            // one step above it; a fade-out ends at 0, where advance clamps it.
            if (s.fadeSpeed > 0.0F) {
               if (s.volume > s.targetVolume) {
                  s.stopFading();
               }
            } else if (s.volume <= 0.0F) {
               s.stopFading();
               // Stopping is deferred because stopSound removes from activeSounds, which this loop
               // is indexing.
               this.finishedSounds.add(s);
            }
         }

         // The delay keeps counting while paused; if it ends then, play is skipped, and
         // setPaused(false) starts the sound later because its delay is now 0.
         if (s.delay > 0.0F) {
            s.delay -= delta;
            if (s.delay <= 0.0F) {
               s.delay = 0.0F;
               if (!this.paused) {
                  s.sound.play();
               }
            }
         }
      }

      if (this.finishedSounds.size > 0) {
         Iterator iterator = this.finishedSounds.iterator();

         while(iterator.hasNext()) {
            s = (SoundManager.PlayingSound)iterator.next();
            this.stopSound(s.name);
         }

         this.finishedSounds.clear();
      }

      for(i = 0; i < this.pendingSounds.size; ++i) {
         SoundManager.PendingSound ps = this.pendingSounds.get(i);
         ps.delay -= delta;
         // Due only once the delay drops strictly below zero.
         if (ps.delay < 0.0F) {
            this.finishedPending.add(ps);
            // Replayed through queueEffect with no delay, so silencing set in the meantime drops
            // it.
            this.queueEffect(ps.name, 0.0F, ps.volume);
         }
      }

      if (this.finishedPending.size > 0) {
         Iterator iterator = this.finishedPending.iterator();

         while(iterator.hasNext()) {
            SoundManager.PendingSound ps = (SoundManager.PendingSound)iterator.next();
            // Removed by identity and returned to the pool only after the loop, for the same
            // reason as finishedSounds.
            this.pendingSounds.removeValue(ps, true);
            this.pendingPool.free(ps);
         }

         this.finishedPending.clear();
      }

   }

   /**
    * Per-Music state: volume is the entry's own level before the master factor, delay is the time
    * left before play, and fadeSpeed is the volume change per second, positive when fading in and
    * negative when fading out.
    */
   private static class PlayingSound implements Pool.Poolable {
      public String name;
      public Music sound;
      public boolean loop;
      public float volume;
      public boolean fading;
      public float delay;
      public float fadeSpeed;
      private float targetVolume;

      public PlayingSound() {
         this.volume = 1.0F;
         this.fading = false;
         this.targetVolume = 1.0F;
      }

      public void clearFade() {
         this.fading = false;
         this.targetVolume = 1.0F;
      }

      public void fadeIn(float targetVolume, float time) {
         this.fading = true;
         this.targetVolume = targetVolume;
         // The speed is target over time, so a fade starting from silence takes time seconds.
         this.fadeSpeed = targetVolume / time;
      }

      public void fadeOut(float time) {
         this.fading = true;
         this.targetVolume = 0.0F;
         // Example: a volume of 0.6 over 1.5 seconds gives -0.4 per second.
         this.fadeSpeed = -this.volume / time;
      }

      public void setup(String name, boolean loop, float volume, Music sound, float delay) {
         this.name = name;
         this.loop = loop;
         this.volume = volume;
         this.sound = sound;
         this.delay = delay;
      }

      public void stopFading() {
         this.fading = false;
      }

      public void advance(float delta) {
         this.volume += this.fadeSpeed * delta;
         // Only fade-outs are clamped, at 0; fade-ins may overshoot and are stopped by update.
         if (this.volume < 0.0F && this.fadeSpeed < 0.0F) {
            this.volume = 0.0F;
         }

      }

      @Override
      public void reset() {
         this.name = null;
         this.loop = false;
         this.volume = 1.0F;
         this.sound = null;
         this.delay = 0.0F;
         this.fading = false;
      }
   }

   /**
    * A delayed effect: file name, seconds left and playback volume, all assigned by queueEffect
    * before it is queued.
    */
   private static class PendingSound implements Pool.Poolable {
      public String name;
      public float delay;
      public float volume;

      @Override
      public void reset() {
         this.name = null;
         this.delay = 0.0F;
      }
   }
}
