// Stand-in for the data behind the dispatch company's servers (drivers, orders, charge ledger, payments, signs,
// notices), which cannot be had here: one in-memory state, loaded from a seed file, read and changed by the
// PDA procedures (Pda) and the order and vacancy sockets (StandIn), always under the lock of this object.
//
// Seed format: UTF-8; '#' lines are comments; "[table]", then a line of column names, then one TAB-separated row
// a line (missing trailing cells are empty). Columns are the public fields of the table's class below. Dates are
// yyyy-MM-dd, D0 (today) or D-n; times HH:mm:ss or HH:mm (on the row's date), now or now-<seconds>.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each table name maps through lists and types to its row list and row class. The constructor
 * fills rows by reflection, setting the public fields named in the header line and defaulting
 * unset String fields to empty. It then records cash payments for completed cash orders and sets
 * lastMergeKey to the highest ledger key.
 */
public class State {
   public static class Company {
      public String company, branch, name, tel, noticeTitle, vbankPrefix;
      public int minBalance, cancelPeriod, cancelBlockSec, maxOrders, withdrawFee;
   }

   public static class Driver {
      public String id, loginId, loginKey, company, branch, deviceNo, driverCode, name, nickname, carType, carKind,
         carSize, vehicleNo, phone, typeCode, sortMode, configKey, authCode, vacancyKey, vbankNo, accountNo, consent;
      public int groupNo, point;
      public boolean withdraw, onWork;
      // runtime
      public int cancelCount;
      public LocalDate cancelDate;
      public LocalDateTime lastCancelTime, blockedUntil;
      public Set<Integer> announced = new HashSet<>();
      public double lat, lon;
      public String[] consentRecord; // name, first 7 digits, nationality, agree flags, time
   }

   public static class Code {
      public String kind, code, name;
   }

   public static class Zone {
      public String code, region, area;
   }

   public static class Order {
      public int seq, fare, fee, delivFee;
      public LocalDate date;
      public String recv, company, state, driver, dispType, gubun, carView, memo, method, item, payCond, payType,
         payKind, shopName, shopPhone, customer, startText, destText, startZone, destZone, barcode, reqText, crUse,
         crInfo;
      public LocalDateTime dispTime, pickupTime, doneTime;
      // runtime
      public String dispatchKey, remark, payState = "0", receipt = "0";
      public boolean confirmed, feeCharged;

      public int total() {
         return fare + delivFee;
      }
   }

   public static class Place {
      public int order, kind;
      public String company, dept, user, phone, hp, feature, address, contract;
      public double lat, lon;
   }

   public static class Ledger {
      public String driver, description;
      public LocalDate date;
      public LocalDateTime time;
      public int amount, key;
   }

   public static class Payment {
      public int order, amount;
      public String driver, kind, approvalNo, cardCompany, cardType;
      public LocalDate date;
      public LocalDateTime time;
   }

   public static class Notice {
      public int code;
      public String company, branch, title, content;
      public LocalDate date;
      public LocalDateTime time;
   }

   public static class Ban {
      public String customer, name, driver;
   }

   public static class Sign {
      public int order;
      public String type, data;
      public LocalDate date;
      public LocalDateTime time;
   }

   private final Map<String, List<?>> lists = new HashMap<>();
   private final Map<String, Class<?>> types = new HashMap<>();
   public final Map<String, String> app = new LinkedHashMap<>();
   public final List<Company> companies = table("company", Company.class);
   public final List<Driver> drivers = table("driver", Driver.class);
   public final List<Code> codes = table("code", Code.class);
   public final List<Zone> zones = table("zone", Zone.class);
   public final List<Order> orders = table("order", Order.class);
   public final List<Place> places = table("place", Place.class);
   public final List<Ledger> ledgers = table("ledger", Ledger.class);
   public final List<Payment> payments = table("payment", Payment.class);
   public final List<Notice> notices = table("notice", Notice.class);
   public final List<Ban> bans = table("ban", Ban.class);
   public final List<Sign> signs = table("sign", Sign.class);
   public final List<String> log = new ArrayList<>(); // every PDA request: procedure and v
   public int lastDispatchKey, lastMergeKey;

   private <T> List<T> table(String name, Class<T> type) {
      List<T> list = new ArrayList<>();
      lists.put(name, list);
      types.put(name, type);
      return list;
   }

   @SuppressWarnings("unchecked")
   State(BufferedReader in) throws IOException {
      String line, table = null;
      String[] cols = null;
      for (int no = 1; (line = in.readLine()) != null; no++) {
         if (line.isBlank() || line.startsWith("#")) continue;
         try {
            String[] cells = line.split("\t", -1);
            if (line.startsWith("[")) {
               table = line.substring(1, line.indexOf(']'));
               if (!table.equals("app") && !types.containsKey(table)) throw new IllegalArgumentException("unknown table " + table);
               cols = null;
            } else if (table == null) {
               throw new IllegalArgumentException("row outside a table");
            } else if (cols == null) {
               cols = cells;
               if (!table.equals("app")) for (String c : cols) field(types.get(table), c);
            } else if (table.equals("app")) {
               app.put(cells[0], cells.length > 1 ? cells[1] : "");
            } else {
               Object row = types.get(table).getConstructor().newInstance();
               for (Field f : row.getClass().getFields()) if (f.getType() == String.class && f.get(row) == null) f.set(row, "");
               for (int i = 0; i < cols.length; i++) {
                  Field f = field(row.getClass(), cols[i]);
                  f.set(row, value(f.getType(), i < cells.length ? cells[i] : "", row));
               }
               ((List<Object>) lists.get(table)).add(row);
            }
         } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalArgumentException("seed line " + no + ": " + e.getMessage(), e);
         }
      }
      for (Order o : orders) if (o.state.equals("03") && cashPaid(o)) payment(o, "CASH", "", "", "", o.doneTime);
      for (Ledger l : ledgers) lastMergeKey = Math.max(lastMergeKey, l.key);
   }

   private static Field field(Class<?> type, String column) {
      try {
         return type.getField(column);
      } catch (NoSuchFieldException e) {
         throw new IllegalArgumentException("unknown column " + column);
      }
   }

   private Object value(Class<?> t, String v, Object row) throws ReflectiveOperationException {
      if (t == int.class) return v.isEmpty() ? 0 : Integer.parseInt(v);
      if (t == double.class) return v.isEmpty() ? 0.0 : Double.parseDouble(v);
      if (t == boolean.class) return v.equals("Y");
      if (v.isEmpty() && t != String.class) return null;
      if (t == LocalDate.class) return v.startsWith("D") ? today().plusDays(Integer.parseInt(v.substring(1))) : LocalDate.parse(v);
      if (t == LocalDateTime.class) {
         if (v.startsWith("now")) return now().minusSeconds(v.length() > 3 ? Long.parseLong(v.substring(4)) : 0);
         LocalDate day = (LocalDate) row.getClass().getField("date").get(row);
         return (day == null ? today() : day).atTime(LocalTime.parse(v));
      }
      return v;
   }

   public LocalDateTime now() {
      return LocalDateTime.now().withNano(0);
   }

   public LocalDate today() {
      return now().toLocalDate();
   }

   public Driver driver(String id) {
      for (Driver d : drivers) if (d.id.equals(id)) return d;
      return null;
   }

   public Company company(String company, String branch) {
      for (Company c : companies) if (c.company.equals(company) && c.branch.equals(branch)) return c;
      return null;
   }

   public Company company(Driver d) {
      return company(d.company, d.branch);
   }

   public Order order(int seq) {
      for (Order o : orders) if (o.seq == seq) return o;
      return null;
   }

   public Place place(int seq, int kind) {
      for (Place p : places) if (p.order == seq && p.kind == kind) return p;
      return null;
   }

   public int balance(String driver) {
      int sum = 0;
      for (Ledger l : ledgers) if (l.driver.equals(driver)) sum += l.amount;
      return sum;
   }

   public boolean active(Order o) {
      return o.state.equals("01") || o.state.equals("02");
   }

   public int activeCount(Driver d) {
      int n = 0;
      for (Order o : orders) if (d.id.equals(o.driver) && active(o)) n++;
      return n;
   }

   public boolean blocked(Driver d) {
      return d.blockedUntil != null && now().isBefore(d.blockedUntil);
   }

   public boolean banned(Order o, Driver d) {
      for (Ban b : bans) if (b.customer.equals(o.customer) && b.driver.equals(d.id)) return true;
      return false;
   }

   static boolean cashPaid(Order o) {
      return o.payCond.equals("현금") || o.payCond.equals("착불");
   }

   void ledger(String driver, String description, int amount, int key) {
      Ledger l = new Ledger();
      l.driver = driver;
      l.description = description;
      l.amount = amount;
      l.key = key;
      l.time = now();
      l.date = l.time.toLocalDate();
      ledgers.add(l);
   }

   void payment(Order o, String kind, String approvalNo, String cardCompany, String cardType, LocalDateTime time) {
      Payment p = new Payment();
      p.order = o.seq;
      p.driver = o.driver;
      p.kind = kind;
      p.amount = o.total();
      p.approvalNo = approvalNo;
      p.cardCompany = cardCompany;
      p.cardType = cardType;
      p.time = time;
      p.date = time.toLocalDate();
      payments.add(p);
   }

   /** {count, amount} of the driver's payments of a kind on a day. */
   int[] payments(String driver, String kind, LocalDate day) {
      int[] r = new int[2];
      for (Payment p : payments) {
         if (p.driver.equals(driver) && p.kind.equals(kind) && p.date.equals(day)) {
            r[0]++;
            r[1] += p.amount;
         }
      }
      return r;
   }

   void putSign(int seq, String type, String data) {
      signs.removeIf(s -> s.order == seq && s.type.equals(type));
      Sign s = new Sign();
      s.order = seq;
      s.type = type;
      s.data = data;
      s.time = now();
      s.date = s.time.toLocalDate();
      signs.add(s);
   }

   String dispatch(Order o, Driver d, String type) {
      o.state = "01";
      o.driver = d.id;
      o.dispTime = now();
      o.dispType = type;
      o.dispatchKey = Integer.toString(++lastDispatchKey);
      o.confirmed = false;
      if (o.fee > 0) {
         ledger(d.id, "배차수수료 " + o.seq, -o.fee, 0);
         o.feeCharged = true;
      }
      return o.dispatchKey;
   }

   void complete(Order o) {
      o.state = "03";
      o.doneTime = now();
      if (cashPaid(o)) payment(o, "CASH", "", "", "", o.doneTime);
   }

   /** Counts a cancel: the count restarts when the day changes; every cancelPeriod-th blocks for cancelBlockSec. */
   void countCancel(Driver d) {
      Company c = company(d);
      if (!today().equals(d.cancelDate)) {
         d.cancelCount = 0;
         d.cancelDate = today();
      }
      d.cancelCount++;
      d.lastCancelTime = now();
      if (d.cancelCount % Math.max(1, c.cancelPeriod) == 0) d.blockedUntil = now().plusSeconds(c.cancelBlockSec);
   }

   int cancelsToday(Driver d) {
      return today().equals(d.cancelDate) ? d.cancelCount : 0;
   }

   /** A company's notices, oldest first. */
   List<Notice> notices(String company, String branch) {
      List<Notice> r = new ArrayList<>();
      for (Notice n : notices) if (n.company.equals(company) && n.branch.equals(branch)) r.add(n);
      r.sort(Comparator.comparing((Notice n) -> n.time));
      return r;
   }
}
