/*
 * Keeps the running Application instance in a static field, set once in onCreate.
 */
package telleren.face.booth;

import android.app.Application;

public class telleren_PhotoApp extends Application {
  private static final String TAG = "telleren_PhotoApp";

  private static telleren_PhotoApp sPhotoApp;

  @Override
  public void onCreate() {
    super.onCreate();
    sPhotoApp = this;
  }

}
