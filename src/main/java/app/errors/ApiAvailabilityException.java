package app.errors;

import android.text.TextUtils;

import com.google.android.gms.common.api.internal.b_2;
import com.google.android.gms.common.internal.h_2;

import java.util.ArrayList;
import java.util.List;

import collection.IndexedMap;
import common.AvailabilityResult;

public class ApiAvailabilityException extends Exception {

  private final IndexedMap<b_2<?>, AvailabilityResult> statusMap;

  public ApiAvailabilityException(
      IndexedMap<b_2<?>, AvailabilityResult> statusMap) {
    this.statusMap = statusMap;
  }

  /**
   * Returns the combined availability of the APIs whose features were requested.
   */
  @Override
  public String getMessage() {
    List<String> msgs = new ArrayList<>();
    boolean haveAllValidSpecialResolutions = true;
    for (b_2<?> api : statusMap.keySet()) {
      AvailabilityResult availability = h_2.f(statusMap.get(api));
      // The flag stays true only if every entry reports unavailable; an empty map also keeps it
      // true and picks the "None" prefix.
      haveAllValidSpecialResolutions &= !availability.isAvailable();
      String name = api.b();
      String errorReason = String.valueOf(availability);
      // Each entry reads as its name, ": " and the result text; a null name prints as "null".
      msgs.add(new StringBuilder(String.valueOf(name).length() + 2 + errorReason.length()).append(name).append(": ")
              .append(errorReason).toString());
    }
    final String prefix;
    if (haveAllValidSpecialResolutions) {
      prefix = "None of the queried APIs are available. ";
    } else {
      prefix = "Some of the queried APIs are unavailable. ";
    }
    // Entries are joined with "; " in the map's key order.
    return prefix + TextUtils.join("; ", msgs);
  }
}
