/*
 * The game's only outward calls: analytics events, screen names, and numeric states that the
 * launcher acts on.
 */
package app.game;

/**
 * What the game asks of the platform that starts it: analytics and the launcher's state codes.
 */
public interface Navigator {
   void logEvent(String event);

   void trackScreen(String screenName);

   void setState(int state);
}
