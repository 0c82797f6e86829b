/*
 * Builds the two text records an order query needs and sends them through the inherited query.
 * buildOrderMessage makes an "@"-prefixed, semicolon-separated line of driver, device and position
 * fields read from the shared AppState. buildStatusMessage makes a "*"-prefixed position line that
 * ends with the caller's transaction code. queryOrders sends the first record as the connection
 * command and the second as the data, and parseRecords splits a reply into arrays of fields.
 */
package socket;

import app.AppState;
import app.config.HostConfig;
import location.LocationTracker;

import java.util.ArrayList;

public class OrderSocket extends SocketClient {
   private final String[] orderHosts = new String[]{"203.0.113.1", "203.0.113.2"};
   private final int[] orderPorts = new int[]{2550, 2551};

   public OrderSocket() {
      // The order server gets a 3000 ms reply timeout, and the name given here is what QueryTask
      // posts as "Proc" for order results.
      configure(HostConfig.orderHosts, HostConfig.orderPorts, 3000, "OrderSocket");
   }

   private String buildOrderMessage() {
      try {
         String deviceInfo = AppState.deviceInfo;
         String networkInfo = AppState.networkInfo;
         // deviceInfo and networkInfo are appended with no ";" after them, so any separators come
         // from those strings themselves. Any exception, such as a null driver, yields "", and
         // queryOrders treats that as failure.
         StringBuilder message = (new StringBuilder(1000))
            .append("@").append(AppState.driver.id).append(";")
            .append(AppState.driver.name).append(";")
            .append(AppState.driver.authCode).append(";")
            .append(deviceInfo)
            .append(networkInfo)
            .append(AppState.driver.deviceNo).append(";")
            .append(AppState.model).append(";")
            .append(AppState.workMode).append(";")
            .append(AppState.driver.companyCode).append(";")
            .append(AppState.driver.branchCode).append(";")
            .append(AppState.driver.vehicleNo).append(";")
            .append(AppState.driver.driverCode).append(";")
            .append("+"+ AppState.countryCode).append(";")
            .append(AppState.locationTracker.speed).append(";")
            .append(AppState.locationTracker.heading).append(";")
            .append(AppState.locationTracker.longitude).append(";")
            .append(AppState.locationTracker.latitude).append(";")
            .append(AppState.driver.getAppVersion()).append(";")
            .append(android.os.Build.VERSION.RELEASE).append("\r\n");
         return message.toString();
      } catch (Exception ex) {
         return "";
      }
   }

   private String buildStatusMessage(String tranCode) {
      try {
         // One-element arrays serve as out parameters for getLocation. Without a tracker, the
         // position is sent as 0.0;0.0.
         double[] latArr = new double[]{0.0};
         double[] lonArr = new double[]{0.0};
         LocationTracker tracker = AppState.locationTracker;
         if (tracker != null) {
            tracker.getLocation(latArr, lonArr);
         }

         // For lat 37.5, lon 127.0 and code "1", this gives "*37.5;127.0;0;0;1;\r\n".
         StringBuilder record = (new StringBuilder(100))
            .append("*").append(latArr[0]).append(";")
            .append(lonArr[0]).append(";")
            .append("0;")
            .append("0;")
            .append(tranCode).append(";")
            .append("\r\n");
         return record.toString();
      } catch (Exception ex) {
         return "";
      }
   }

   // Records are separated by ";n", the fields of a record by ";t".
   public static int parseRecords(String data, ArrayList<String[]> records) {
      // A null list is the only case that returns -1 without touching anything. Every other path
      // clears the list first, so no stale records survive.
      if (records == null) {
         return -1;
      } else {
         try {
            records.clear();
            // Empty data counts as success with no records. Null data throws inside the try and
            // returns -1.
            if (data.length() != 0) {
               // split takes a regex and drops trailing empty strings, so "a;tb;nc" gives
               // [["a","b"],["c"]]. Input made only of separators, such as ";n;n", gives an empty
               // array, which the else branch reports as -1.
               String[] lines = data.split(";n");
               if (lines.length != 0) {
                  for (int i = 0; i < lines.length; ++i) {
                     records.add(lines[i].split(";t"));
                  }

                  return 1;
               } else {
                  return -1;
               }
            } else {
               return 1;
            }
         } catch (Exception ex) {
            records.clear();
            return -1;
         }
      }
   }

   /**
    * Returns true only when both records were built and query returned 1. The reply is appended to
    * response, and tranCode is the "0" or "1" chosen by QueryTask.
    */
   public boolean queryOrders(String tranCode, StringBuilder response) {
      try {
         String order = buildOrderMessage();
         String status = buildStatusMessage(tranCode);
         return order.length() != 0 && status.length() != 0 ? query(order, status, response) == 1 : false;
      } catch (Exception e) {
         return false;
      }
   }
}
