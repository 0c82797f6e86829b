// Stand-in for the stored procedures behind the dispatch company's PDA HTTP server (Main_GetResult.asp,
// Sub01_GetResult.asp), which cannot be had here: the `v` argument list is parsed into values (never executed)
// and each procedure does its work on State and answers the rows the app reads.
package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.State.Company;
import standin.State.Driver;
import standin.State.Notice;
import standin.State.Order;
import standin.State.Place;
import standin.State.Sign;

final class Pda {
   static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
   static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
   static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

   private final State state;
   private final List<String> values;

   private Pda(State state, List<String> values) {
      this.state = state;
      this.values = values;
   }

   /** Runs one procedure; null or no rows = no data; IllegalArgumentException = error body. */
   static List<String[]> call(State state, String page, String proc, String v) {
      boolean sub = proc.startsWith("xPda_");
      if (!(sub ? page.equals("Sub01_GetResult.asp") : proc.startsWith("xPda2_") && page.equals("Main_GetResult.asp")))
         throw new IllegalArgumentException(proc + " not on " + page);
      Pda p = new Pda(state, parse(v));
      switch (proc) {
         case "xPda2_Get_LoginInfoZ": return p.login();
         case "xPda2_Get_InitValInfoCommonU": return p.common();
         case "xPda2_Get_InitValInfoConfigV": return p.config();
         case "xPda2_Get_InitValInfoZone": return p.zones();
         case "xPda2_Regist_OnM": return p.work(true);
         case "xPda2_Regist_Off": return p.work(false);
         case "xPda2_Get_CancelLimitRemainSec": return p.cancelLimit();
         case "xPda2_Regist_BaechaX": return p.baecha("01");
         case "xPda2_Regist_BaechaX_Auto": return p.baecha("04");
         case "xPda2_Regist_BarcodeBaecha": return p.barcode();
         case "xPda2_Regist_BaechaConfirm": return p.confirm();
         case "xPda2_Regist_BaechaCancelE": return p.cancel();
         case "xPda2_Get_OrderBaechaT": return p.dispatched();
         case "xPda2_Get_OrderInfoX": return p.orderInfo();
         case "xPda_Regist_OrderPickupA": return p.pickup();
         case "xPda_Regist_Sign": return p.sign();
         case "xPda_Regist_OrderOkA": return p.okA();
         case "xPda2_Regist_OrderOkM": return p.okM();
         case "xPda_Get_Sign": return p.getSign();
         case "xPda2_Regist_Card": return p.card();
         case "xPda2_Get_TodaySettlement": return p.settlement();
         case "xPda2_Get_TotalIncome": return p.totalIncome();
         case "xPda2_Req_OutputMoneyM": return p.withdraw();
         case "xPda2_Get_OutputMoneyHisT": return p.history();
         case "xPda2_Regist_VBankNo": return p.vbank();
         case "xPda2_Regist_JuminNum": return p.jumin();
         case "xPda2_Get_VacantS": return p.vacant();
         default: throw new IllegalArgumentException("unknown procedure " + proc);
      }
   }

   /** The SQL-literal list: quoted items ('' = ') or bare trimmed text, separated by commas. */
   static List<String> parse(String v) {
      List<String> out = new ArrayList<>();
      int i = 0, n = v.length();
      while (true) {
         while (i < n && Character.isWhitespace(v.charAt(i))) i++;
         if (i < n && v.charAt(i) == '\'') {
            StringBuilder b = new StringBuilder();
            for (i++; ; i++) {
               if (i >= n) throw new IllegalArgumentException("unterminated quote");
               if (v.charAt(i) != '\'') b.append(v.charAt(i));
               else if (i + 1 < n && v.charAt(i + 1) == '\'') b.append(v.charAt(++i));
               else break;
            }
            out.add(b.toString());
            for (i++; i < n && Character.isWhitespace(v.charAt(i)); i++) ;
            if (i < n && v.charAt(i) != ',') throw new IllegalArgumentException("text after a quote");
         } else {
            int j = v.indexOf(',', i);
            if (j < 0) j = n;
            out.add(v.substring(i, j).trim());
            i = j;
         }
         if (i >= n) return out;
         i++;
      }
   }

   /** A reply row: values as text, CR/LF → space, ';' → ','. */
   static String[] row(Object... f) {
      String[] r = new String[f.length];
      for (int i = 0; i < f.length; i++) r[i] = String.valueOf(f[i]).replace('\r', ' ').replace('\n', ' ').replace(';', ',');
      return r;
   }

   static List<String[]> one(Object... f) {
      return new ArrayList<>(Arrays.asList(new String[][]{row(f)}));
   }

   static String time(LocalDateTime t) {
      return t == null ? "" : TIME.format(t);
   }

   private void need(int count) {
      if (values.size() != count) throw new IllegalArgumentException(count + " values expected, got " + values.size());
   }

   private String str(int i) {
      return values.get(i);
   }

   private int num(int i) {
      try {
         return Integer.parseInt(values.get(i).trim());
      } catch (NumberFormatException e) {
         throw new IllegalArgumentException("not values number: " + values.get(i));
      }
   }

   private double dbl(int i) {
      try {
         return Double.parseDouble(values.get(i).trim());
      } catch (NumberFormatException e) {
         throw new IllegalArgumentException("not values number: " + values.get(i));
      }
   }

   private LocalDate date(int i) {
      try {
         return LocalDate.parse(values.get(i).trim());
      } catch (RuntimeException e) {
         throw new IllegalArgumentException("not values date: " + values.get(i));
      }
   }

   private Driver drv(int i) {
      return state.driver(Integer.toString(num(i)));
   }

   private List<String[]> login() {
      need(2);
      for (Driver d : state.drivers) {
         if (!d.loginId.equals(str(0)) || !d.loginKey.equals(str(1))) continue;
         Company c = state.company(d);
         return one(d.id, d.name, d.company, d.branch, d.groupNo, d.nickname, d.deviceNo, d.configKey, d.driverCode,
            d.typeCode, d.sortMode, d.phone, d.carType, d.carKind, d.carSize, d.vehicleNo, c.name, c.tel, d.point,
            d.vbankNo, d.accountNo, d.authCode, d.vacancyKey, d.consent, d.onWork ? "Y" : "N");
      }
      return null;
   }

   private List<String[]> common() {
      need(1);
      List<String[]> r = one(state.app.get("appVersion"), state.app.get("mainApkKb"), state.app.get("driverApkKb"), state.app.get("mapApkKb"));
      for (State.Code c : state.codes) r.add(row(c.kind, c.code, c.name));
      return r;
   }

   private List<String[]> config() {
      need(5);
      Driver d = drv(0);
      if (d == null || !d.company.equals(str(1)) || !d.branch.equals(str(2))) return null;
      Company c = state.company(d);
      return one(c.noticeTitle, c.minBalance);
   }

   private List<String[]> zones() {
      need(2);
      if (state.company(str(0), str(1)) == null) return null;
      Set<String> regions = new LinkedHashSet<>();
      for (State.Zone z : state.zones) regions.add(z.region);
      List<String[]> r = new ArrayList<>();
      for (String g : regions) for (State.Zone z : state.zones) if (z.region.equals(g)) r.add(row(z.code, z.region, z.area));
      return r;
   }

   private List<String[]> work(boolean on) {
      need(1);
      Driver d = drv(0);
      if (d == null) return null;
      d.onWork = on;
      return one("OK", time(state.now()));
   }

   private List<String[]> cancelLimit() {
      need(1);
      Driver d = drv(0);
      if (d == null) return null;
      Company c = state.company(d);
      return one(c.cancelBlockSec, Math.max(1, c.cancelPeriod), d.cancelCount,
         d.cancelDate == null ? "" : DATE.format(d.cancelDate), time(d.lastCancelTime), DATE.format(state.today()), time(state.now()));
   }

   private List<String[]> baecha(String type) {
      need(11);
      num(0);
      Driver d = drv(3);
      int seq = num(6);
      dbl(8);
      dbl(9);
      if (d == null) return null;
      Order o = state.order(seq);
      Company c = state.company(d);
      if (o == null || !o.company.equals(d.company)) return one("-4");
      if (!o.state.equals("00")) return one("0");
      if (state.blocked(d) || state.banned(o, d)) return one("-3");
      if (state.activeCount(d) >= c.maxOrders) return one("-1/" + c.maxOrders);
      if (state.balance(d.id) < o.fee) return one("-2");
      o.remark = str(7);
      return one("OK", state.dispatch(o, d, type));
   }

   private List<String[]> barcode() {
      need(10);
      num(0);
      Driver d = drv(3);
      dbl(8);
      dbl(9);
      if (d == null) return null;
      Order o = null;
      for (Order x : state.orders) if (!x.barcode.isEmpty() && x.barcode.equals(str(6))) o = x;
      Company c = state.company(d);
      if (o == null || o.state.equals("03") || o.state.equals("09")) return one("-4");
      if (state.active(o)) return one(d.id.equals(o.driver) ? "-3/" + o.seq : "-7");
      if (state.banned(o, d) || state.blocked(d)) return one("-6");
      if (state.activeCount(d) >= c.maxOrders) return one("-1/" + c.maxOrders);
      if (state.balance(d.id) < o.fee) return one("-5");
      return one("OK", state.dispatch(o, d, "03"));
   }

   private List<String[]> confirm() {
      need(1);
      Order o = state.order(num(0));
      if (o == null || !o.state.equals("01")) return null;
      o.confirmed = true;
      return one("OK", o.seq);
   }

   private List<String[]> cancel() {
      need(9);
      int seq = num(0);
      Driver d = drv(1);
      int clientState = num(2);
      String key = str(8);
      if (d == null) return null;
      Order o = state.order(seq);
      if (o == null) return one("-10");
      if (!o.state.equals("01") || !d.id.equals(o.driver) || clientState != Integer.parseInt(o.state)
         || !key.isEmpty() && !key.equals(o.dispatchKey)) return one("-1");
      LocalDateTime now = state.now();
      if (now.isAfter(o.dispTime.plusSeconds(120))) return one("-21");
      boolean office = o.dispType.equals("02");
      if (o.feeCharged) state.ledger(d.id, "배차취소 환불 " + seq, o.fee, 0);
      o.state = "00";
      o.driver = o.dispType = o.dispatchKey = o.remark = "";
      o.dispTime = null;
      o.confirmed = o.feeCharged = false;
      if (!office) state.countCancel(d);
      return one("OK", office ? d.driverCode : "-1", state.cancelsToday(d));
   }

   private List<String[]> dispatched() {
      need(1);
      Driver d = drv(0);
      if (d == null) return null;
      List<Order> mine = new ArrayList<>();
      for (Order o : state.orders) if (d.id.equals(o.driver) && state.active(o)) mine.add(o);
      mine.sort(Comparator.comparing((Order o) -> o.dispTime));
      List<String[]> r = new ArrayList<>();
      for (Order o : mine) {
         Place from = state.place(o.seq, 1), to = state.place(o.seq, 2);
         r.add(row(o.seq, o.dispType, o.state, o.gubun, o.startText, o.destText, o.total(), from == null ? "" : from.company,
            from == null ? "" : from.address, to == null ? "" : to.address, to == null ? "" : to.company, DATE.format(o.date)));
      }
      return r;
   }

   private List<String[]> orderInfo() {
      need(4);
      int seq = num(1);
      Order o = state.order(seq);
      if (o == null || !DATE.format(o.date).equals(str(0))) return null;
      Driver orderDriver = state.driver(o.driver);
      List<String[]> r = one(o.state, o.startText, o.destText, o.reqText.isEmpty() ? o.startText : o.reqText,
         o.total(), o.fare, o.delivFee, o.fee, o.method, o.item, o.payCond, o.payType, o.memo, o.shopPhone, o.shopName,
         o.company, o.recv, o.dispTime == null ? "" : HM.format(o.dispTime), time(o.pickupTime), time(o.doneTime),
         o.crUse, o.crInfo, o.payState, o.payKind, o.receipt, o.dispType.equals("02") && orderDriver != null ? orderDriver.driverCode : "-1");
      for (int kind = 1; kind <= 3; kind++) {
         Place p = state.place(seq, kind);
         r.add(p == null ? row("", "", "", "", "", "", "", "", 0.0, 0.0)
            : row(p.company, p.dept, p.user, p.phone, p.hp, p.feature, p.address, p.contract, p.lat, p.lon));
      }
      return r;
   }

   private List<String[]> pickup() {
      need(8);
      Order o = state.order(num(0));
      Driver d = drv(1);
      if (d == null || o == null || !o.state.equals("01") || !d.id.equals(o.driver)) return null;
      o.state = "02";
      o.pickupTime = state.now();
      return one("OK", time(o.pickupTime));
   }

   private List<String[]> sign() {
      need(3);
      Order o = state.order(num(0));
      String type = str(1);
      if (o == null) return null;
      boolean done = o.state.equals("03");
      boolean ok = type.equals("00") ? state.active(o) || done : type.equals("01") ? done : type.equals("03") ? state.active(o) : true;
      if (!ok) return null;
      state.putSign(o.seq, type, str(2));
      return one("Ok");
   }

   private List<String[]> okA() {
      need(9);
      Order o = state.order(num(0));
      Driver d = drv(1);
      if (d == null || o == null || !state.active(o) || !d.id.equals(o.driver)) return null;
      state.putSign(o.seq, "02", str(8));
      state.complete(o);
      return one("OK", time(o.doneTime));
   }

   private List<String[]> okM() {
      need(5);
      Order o = state.order(num(0));
      Driver d = drv(1);
      if (d == null) return null;
      boolean signed = false;
      for (Sign g : state.signs) signed |= o != null && g.order == o.seq && g.type.equals("03");
      if (o == null || !state.active(o) || !d.id.equals(o.driver) || !signed) return one("0");
      state.complete(o);
      return one("1");
   }

   /** The newest completion sign, sent as uploaded. */
   private List<String[]> getSign() {
      need(1);
      int seq = num(0);
      Sign best = null;
      for (Sign g : state.signs) {
         if (g.order == seq && g.type.matches("0[123]") && (best == null || !g.time.isBefore(best.time))) best = g;
      }
      return best == null ? null : new ArrayList<>(Arrays.asList(new String[][]{{best.data}}));
   }

   private List<String[]> card() {
      need(9);
      Order o = state.order(num(0));
      String kind = str(1), approvalNo = str(5);
      if (o == null) return null;
      for (State.Payment p : state.payments) if (p.kind.equals("CARD") && p.approvalNo.equals(approvalNo)) return null;
      state.payment(o, "CARD", approvalNo, str(6), kind, state.now());
      state.ledger(o.driver, "카드결제 " + o.seq, o.total(), 0);
      o.payState = "2";
      if (kind.equals("JA")) o.receipt = "1";
      if (kind.equals("JG")) o.receipt = "2";
      return one("OK", o.seq);
   }

   private List<String[]> settlement() {
      need(1);
      Driver d = drv(0);
      if (d == null) return null;
      LocalDate today = state.today();
      int previous = 0, balance = 0, dispatchFees = 0, withdrawn = 0, withdrawFees = 0;
      for (State.Ledger l : state.ledgers) {
         if (!l.driver.equals(d.id)) continue;
         balance += l.amount;
         if (l.date.isBefore(today)) previous += l.amount;
         if (!l.date.equals(today)) continue;
         if (l.description.startsWith("배차수수료 ") || l.description.startsWith("배차취소 환불 ")) dispatchFees -= l.amount;
         if (l.description.equals("출금")) withdrawn -= l.amount;
         if (l.description.equals("출금수수료")) withdrawFees -= l.amount;
      }
      int done = 0, delivFees = 0, delivCount = 0;
      for (Order o : state.orders) {
         if (!d.id.equals(o.driver) || !o.state.equals("03") || !o.doneTime.toLocalDate().equals(today)) continue;
         done++;
         delivFees += o.delivFee;
         if (o.delivFee > 0) delivCount++;
      }
      int[] card = state.payments(d.id, "CARD", today), cash = state.payments(d.id, "CASH", today);
      return one(previous, balance, done, card[1], card[1], card[0], cash[1], dispatchFees, cash[0], delivFees, delivCount,
         withdrawn, withdrawFees);
   }

   private List<String[]> totalIncome() {
      need(2);
      Driver d = drv(0);
      LocalDate day = date(1);
      if (d == null) return null;
      int[] card = state.payments(d.id, "CARD", day), cash = state.payments(d.id, "CASH", day);
      return one(card[0], card[1], cash[0], cash[1]);
   }

   private List<String[]> withdraw() {
      need(6);
      num(0);
      Driver d = drv(3);
      int amount = num(4);
      if (d == null) return null;
      Company c = state.company(d);
      if (!d.withdraw || d.typeCode.equals("05")) return one("NoPermit");
      if (amount < 1000 || amount % 1000 != 0 || str(5).isEmpty()) return one("NoTran");
      if (state.balance(d.id) - amount - c.withdrawFee < c.minBalance) return one("NoMoney");
      int key = ++state.lastMergeKey;
      if (c.withdrawFee > 0) state.ledger(d.id, "출금수수료", -c.withdrawFee, key);
      state.ledger(d.id, "출금", -amount, key);
      return one("Ok");
   }

   private List<String[]> history() {
      need(2);
      Driver d = drv(0);
      LocalDate from = date(1);
      if (d == null) return null;
      int balance = state.balance(d.id), running = 0;
      List<String[]> r = one(DATE.format(state.today()), time(state.now()), "잔고", balance, balance, 0);
      for (State.Ledger l : state.ledgers) {
         if (!l.driver.equals(d.id)) continue;
         running += l.amount;
         if (!l.date.isBefore(from)) r.add(row(DATE.format(l.date), time(l.time), l.description, l.amount, running, l.key));
      }
      return r;
   }

   private List<String[]> vbank() {
      need(1);
      Driver d = drv(0);
      if (d == null) return null;
      if (d.vbankNo.isEmpty()) d.vbankNo = state.company(d).vbankPrefix + "-" + String.format("%08d", Integer.parseInt(d.id));
      return one(d.vbankNo);
   }

   private List<String[]> jumin() {
      need(14);
      num(0);
      Driver d = drv(4);
      String flags = "";
      for (int i = 8; i < 14; i++) flags += num(i);
      int nationality = num(7);
      if (d == null || !str(6).matches("\\d{13}")) return null;
      d.consentRecord = new String[]{str(5), str(6).substring(0, 7), Integer.toString(nationality), flags, time(state.now())};
      d.consent = "Y";
      return one("OK");
   }

   private static String[] noticeRow(Notice n) {
      return row(time(n.time), n.title, n.content, n.code);
   }

   private List<String[]> vacant() {
      need(4);
      Driver d = drv(2);
      LocalDate day = date(3);
      if (d == null) return null;
      List<String[]> r = new ArrayList<>();
      for (Notice n : state.notices(str(0), str(1))) if (n.date.equals(day)) r.add(noticeRow(n));
      return r;
   }
}
