package animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class Interpolators {
   public static final TimeInterpolator curveInterpolator = new x0.b_2();
   public static final TimeInterpolator easeInterpolator = new x0.a_2();
   public static final TimeInterpolator smoothInterpolator = new x0.c_2();
   public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();
   public static final TimeInterpolator linearInterpolator = new LinearInterpolator();

   public static float lerp(float start, float end, float t) {
      return start + t * (end - start);
   }
}
