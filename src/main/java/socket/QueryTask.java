/*
 * Runs one lookup off the UI thread and reports it to a Handler. The vacancy server is asked
 * first, and the order server only when that reply is empty or "@NoData". The result is posted as
 * a Bundle with "Proc" set to the answering socket's name and "Data" set to the reply. The done
 * flag makes each task post at most one message.
 */
package socket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.AppState;

public class QueryTask implements Runnable {

   Handler handler;
   int type;
   double lat;
   double lng;
   /**
    * When enabled is false, the order query is skipped, but an empty result is still posted under
    * the order socket's name.
    */
   boolean enabled = true;
   boolean done = false;

   public QueryTask(int eventType, Handler handler, double latitude, double longitude) {
      type = eventType;
      this.handler = handler;
      lat = latitude;
      lng = longitude;
   }

   public QueryTask(int eventType, Handler handler,
                    double latitude, double longitude, boolean enabled) {

      type = eventType;
      this.handler = handler;
      lat = latitude;
      lng = longitude;
      this.enabled = enabled;
   }

   public void send(String proc, String data) {
      try {
         if (done) {
            return;
         }

         // An interrupted thread posts empty Data, so the receiver treats it as no result.
         String payload = Thread.currentThread().isInterrupted() ? "" : data;
         Message msg = handler.obtainMessage();
         Bundle bundle = new Bundle();
         bundle.putString("Proc", proc);
         bundle.putString("Data", payload);
         msg.setData(bundle);
         handler.sendMessageDelayed(msg, 10L);
      } catch (Exception ex) {
      } finally {
         // done is set even if posting threw, so a task never posts twice, including from the
         // catch in run.
         done = true;
      }

   }

   @Override
   public void run() {
      try {
         StringBuilder vacancies = new StringBuilder(100);
         AppState.vacSocket.queryVacancies(vacancies, lat, lng);
         // readResponse turns an empty-line reply into "@NoData", and an empty builder means the
         // query failed. Both fall through to the order query.
         if (vacancies.length() > 0 && !vacancies.toString().equals("@NoData")) {
            send(AppState.vacSocket.getName(), vacancies.toString());
            return;
         }

         // Event type 100 maps to transaction code "0", and every other type to "1".
         String tranCode = type == 100 ? "0" : "1";
         StringBuilder orders = new StringBuilder(50000);
         if(enabled) {
            AppState.orderSocket.queryOrders(tranCode, orders);
         }

         send(AppState.orderSocket.getName(), orders.toString());
      } catch (Exception ex) {
         send(AppState.orderSocket.getName(), "");
         return;
      }
   }
}
