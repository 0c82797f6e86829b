/*
 * Builds and sends the vacancy query through the inherited query with a 2000 ms timeout. The
 * command carries driver id, vacancyKey and company and branch codes. The data line carries the
 * caller's coordinates. Because the command depends only on driver fields, the connection is
 * reused while they stay the same.
 */
package socket;

import app.AppState;
import app.config.HostConfig;

public class VacSocket extends SocketClient {
   public final String[] vacHosts = new String[]{"203.0.113.1", "203.0.113.2"};
   public final int[] vacPorts = new int[]{2566, 2567};

   public VacSocket() {
      configure(HostConfig.vacHosts, HostConfig.vacPorts, 2000, "VacSocket");
   }

   private String buildVacRequest() {
      try {
         // Any exception, such as a null driver, yields "", which queryVacancies treats as
         // failure.
         StringBuilder request = (new StringBuilder(100))
            .append("@").append(AppState.driver.id).append(";")
            .append(AppState.driver.vacancyKey).append(";")
            .append(AppState.driver.companyCode).append(";")
            .append(AppState.driver.branchCode).append(";")
            .append("\r\n");
         return request.toString();
      } catch (Exception ex) {
         return "";
      }
   }

   private String buildLocationMessage(double latitude, double longitude) {
      try {
         // For lat 37.5 and lon 127.0, this gives "*37.5;127.0;0;0;\r\n".
         StringBuilder message = (new StringBuilder(100))
            .append("*").append(latitude).append(";")
            .append(longitude).append(";")
            .append("0;")
            .append("0;")
            .append("\r\n");
         return message.toString();
      } catch (Exception ex) {
         return "";
      }
   }

   /**
    * Returns true only when query returns 1. QueryTask ignores this value and checks the builder's
    * contents instead.
    */
   public boolean queryVacancies(StringBuilder responseContainer, double latitude, double longitude) {
      try {
         String vacRequest = buildVacRequest();
         String locationMsg = buildLocationMessage(latitude, longitude);
         return vacRequest.length() != 0 && locationMsg.length() != 0 ? query(vacRequest, locationMsg, responseContainer) == 1 : false;
      } catch (Exception ex) {
         return false;
      }
   }
}
