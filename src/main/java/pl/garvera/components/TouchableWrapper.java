/*
 * A FrameLayout that times each press from ACTION_DOWN to ACTION_UP. When a press lasts longer
 * than SCROLL_TIME milliseconds, it calls back the Context, which must implement
 * UpdateMapAfterUserInterection. Every event is still passed to super, so child views get it too.
 */
package pl.garvera.components;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** Overlay of a MapView that detects user interactions. To detect interactions it is needed to
 * register in activity context. */
public class TouchableWrapper extends FrameLayout {

  private static final long SCROLL_TIME = 200L;

  private UpdateMapAfterUserInterection updateMapAfterUserInterection;
  private long lastTouched = 0;

  public TouchableWrapper(Context context) {
    super(context);
    try {
      // If the Context does not implement the interface, the cast fails and is rethrown with a
      // clearer message.
      updateMapAfterUserInterection = (UpdateMapAfterUserInterection) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString()
          + " must implement UpdateMapAfterUserInterection");
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {

      case MotionEvent.ACTION_DOWN :
        lastTouched = SystemClock.uptimeMillis();
        break;

      case MotionEvent.ACTION_UP :
        long now = SystemClock.uptimeMillis();
        // For example, down at 1000 ms and up at 1250 ms gives 250 > 200, so the callback fires.
        // Up at 1200 ms gives exactly 200, so it does not.
        if (now - lastTouched > SCROLL_TIME) {
          updateMapAfterUserInterection.onUpdateMapAfterUserInterection();
        }
        break;

    }

    return super.dispatchTouchEvent(ev);
  }

  public interface UpdateMapAfterUserInterection {
    public void onUpdateMapAfterUserInterection();
  }
}
