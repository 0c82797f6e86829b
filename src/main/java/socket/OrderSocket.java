package socket;

import app.AppState;
import location.LocationTracker;

import java.util.ArrayList;

public class OrderSocket extends SocketClient {
   private final String[] orderHosts = new String[]{"203.0.113.1", "203.0.113.2"};
   private final int[] orderPorts = new int[]{2550, 2551};

   public OrderSocket() {
      configure(orderHosts, orderPorts, 3000, "OrderSocket");
   }

   private String buildOrderMessage() {
      try {
         String deviceInfo = AppState.deviceInfo.serialize();
         String networkInfo = AppState.networkInfo.serialize();
         StringBuilder message = (new StringBuilder(1000))
            .append("@").append(AppState.session.userId).append(";")
            .append(AppState.session.userName).append(";")
            .append(AppState.session.authCode).append(";")
            .append(deviceInfo)
            .append(networkInfo)
            .append(AppState.session.getDeviceId()).append(";")
            .append(AppState.session.getDeviceModel()).append(";")
            .append(AppState.preferences.workMode.value).append(";")
            .append(AppState.session.companyCode).append(";")
            .append(AppState.session.branchCode).append(";")
            .append(AppState.session.vehicleNumber).append(";")
            .append(AppState.session.driverCode).append(";")
            .append("+"+ AppState.preferences.countryCode.value).append(";")
            .append(AppState.position.speed).append(";")
            .append(AppState.position.heading).append(";")
            .append(AppState.position.x).append(";")
            .append(AppState.position.y).append(";")
            .append(AppState.session.appVersion).append(";")
            .append(AppState.session.osVersion).append("\r\n");
         return message.toString();
      } catch (Exception ex) {
         return "";
      }
   }

   private String buildStatusMessage(String tranCode) {
      try {
         double[] latArr = new double[]{0.0};
         double[] lonArr = new double[]{0.0};
         LocationTracker tracker = AppState.locationTracker;
         if (tracker != null) {
            tracker.getLocation(latArr, lonArr);
         }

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
      if (records == null) {
         return -1;
      } else {
         try {
            records.clear();
            if (data.length() != 0) {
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

   public boolean sendOrder(String tranCode, StringBuilder response) {
      try {
         String order = buildOrderMessage();
         String status = buildStatusMessage(tranCode);
         return order.length() != 0 && status.length() != 0 ? query(order, status, response) == 1 : false;
      } catch (Exception e) {
         return false;
      }
   }
}
