/*
 * Stand-in for the operator's billing side, part of the backend replacement (see BackendServer):
 * subscriptions and their accounts, tariffs and bundles, saved cards, scheduled top-ups, the data
 * switch, balance transfers and the usage history. State lives in memory per msisdn, starting from
 * the seed below; every answer is computed from it and the request. PaymentPortal (the web payment
 * pages) acts on the same state.
 */
package stubs.backend;

import com.ellalio.flashmobilecol.utils.MFKeys;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import stubs.backend.BackendServer.Req;
import stubs.backend.BackendServer.Resp;

public class MoneyRoutes {

    static final long DAY = 86_400_000L;
    static final int UNIT_COP = 1, UNIT_MB = 2, UNIT_MIN = 3, UNIT_SMS = 4, UNIT_SOCIAL = 5;
    static final String[] UNIT_NAMES = {"", "COP", "MB", "MIN", "SMS", "MB"};

    /** What a tariff or bundle includes; it becomes an account when bought. */
    static class Quota {
        final String name; final double amount; final int unit; final boolean unlimited, always;

        Quota(String name, double amount, int unit, boolean unlimited, boolean always) {
            this.name = name; this.amount = amount; this.unit = unit; this.unlimited = unlimited; this.always = always;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("amount", amount);
            o.addProperty("name", name);
            o.addProperty("currencyId", unit);
            o.addProperty("unlimited", unlimited);
            o.addProperty("always", always);
            return o;
        }
    }

    static class Bundle {
        int code; String name, category, group; int groupCode; long cost; int days; List<Quota> quotas;
    }

    static class Tariff {
        int id; String name, category; double cost; int days; List<Quota> quotas; List<Bundle> bundles = new ArrayList<>();
    }

    static class Account {
        String name, category; double initial, balance; int unit; boolean unlimited, always; long from, expiry;
    }

    /** One subscriber: the subscription, its accounts, cards, scheduled top-up, switch and history. */
    static class Sub {
        int id; String msisdn, state = "ACTIVE", iccid, imsi, holder; int customerId; long activation;
        Tariff tariff; long renewal;
        List<Account> accounts = new ArrayList<>();
        List<JsonObject> cards = new ArrayList<>();
        /** The scheduled top-up: oppId, amount, frequency, dayOfMonth, interval; null when none. */
        JsonObject schedule;
        String dataSwitch = "BALANCE";
        List<JsonObject> data = new ArrayList<>(), topups = new ArrayList<>(), admin = new ArrayList<>();
    }

    private final BackendServer server;
    private final PaymentPortal portal;
    final Map<String, Sub> subs = new HashMap<>();
    final Map<Integer, Tariff> tariffs = new LinkedHashMap<>();
    /** Calls and SMS between numbers, newest first: {"cdpa": called, "cgpa": calling, "amount", "timestamp"}. */
    private final List<JsonObject> calls = new ArrayList<>(), sms = new ArrayList<>();
    private int seq = 1000;

    static final int DEFAULT_TARIFF = 1;
    static final long MIN_TRANSFER = 1000, MAX_TRANSFER = 50000, TRANSFER_CHARGE = 0, MIN_BALANCE = 0;

    private interface SubHandler {
        Resp handle(Req req, Sub s) throws Exception;
    }

    public MoneyRoutes(BackendServer server) {
        this.server = server;
        this.portal = new PaymentPortal(server, this);
        seed();

        route("GET", MFKeys.actionGetSuscription, (req, s) -> {
            JsonArray a = new JsonArray();
            a.add(subscriptionJson(s));
            return Resp.ok(a);
        });
        route("GET", MFKeys.actionSuscriptionTariff, (req, s) -> Resp.ok(tariffJson(s.tariff, s.renewal, "ACTIVE")));
        route("DELETE", MFKeys.actionCancelPlan, (req, s) -> {
            if (s.tariff.id == DEFAULT_TARIFF || intOf(req.body, "tariffplan") != s.tariff.id)
                return Resp.error(409, "Conflict", "no_active_plan");
            setTariff(s, tariffs.get(DEFAULT_TARIFF));
            record(s.admin, "TARIFF_DEACTIVATE", 0);
            JsonObject o = new JsonObject();
            o.addProperty("tariffId", s.tariff.id);
            o.addProperty("tariffName", s.tariff.name);
            return Resp.ok(o);
        });
        route("PUT", MFKeys.actionLockSIM, (req, s) -> {
            if (!"BLOCKED".equals(strOf(req.body, "state"))) return Resp.error(400, "BadRequest", "invalid_state");
            s.state = "BLOCKED";
            return Resp.noContent();
        });

        route("GET", MFKeys.actionTariff, (req, s) -> {
            JsonArray a = new JsonArray();
            for (Tariff t : tariffs.values()) {
                if (t.id == DEFAULT_TARIFF) continue;
                a.add(t == s.tariff ? tariffJson(t, s.renewal, "ACTIVE") : tariffJson(t, now() + t.days * DAY, "AVAILABLE"));
            }
            return Resp.ok(a);
        });
        route("POST", MFKeys.actionTariff, (req, s) -> {
            Tariff t = tariffs.get(intOf(req.body, "tariffplan"));
            if (t == null || t.id == DEFAULT_TARIFF) return Resp.error(404, "NotFound", "tariff_not_found");
            if (!charge(s, t.cost)) return insufficientFunds();
            return Resp.ok(activateTariff(s, t));
        });
        route("GET", MFKeys.actionBundle, (req, s) -> {
            Tariff t = tariffs.get(intOf(req.rest));
            if (t == null) return Resp.error(404, "NotFound", "tariff_not_found");
            JsonArray a = new JsonArray();
            for (Bundle b : t.bundles) a.add(bundleJson(b));
            return Resp.ok(a);
        });
        route("POST", MFKeys.actionBundle, (req, s) -> {
            Bundle b = bundleOf(s, intOf(req.body, "bundleid"));
            if (b == null) return Resp.error(404, "NotFound", "bundle_not_found");
            if (!charge(s, b.cost)) return insufficientFunds();
            return Resp.ok(activateBundle(s, b));
        });

        route("GET", MFKeys.actionPaymentProfile, (req, s) -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : s.cards) a.add(c.deepCopy());
            return Resp.ok(a);
        });
        route("DELETE", MFKeys.actionRemoveCreditcard, (req, s) -> {
            JsonObject card = cardBy(s, "id", req.rest);
            if (card == null) return Resp.error(404, "NotFound", "card_not_found");
            s.cards.remove(card);
            if (s.schedule != null && s.schedule.get("oppId").getAsString().equals(card.get("oppId").getAsString())) s.schedule = null;
            return Resp.noContent();
        });

        route("GET", MFKeys.actionAutotopupSettings, (req, s) -> Resp.ok(settingsJson(s)));
        route("POST", MFKeys.actionSetAutotopup, (req, s) -> {
            String oppId = strOf(req.body, "oppId");
            if (oppId == null || cardBy(s, "oppId", oppId) == null) return Resp.error(404, "NotFound", "card_not_found");
            int amount = intOf(req.body, "amount");
            if (amount < 3000 || amount > 200000) return Resp.error(400, "BadRequest", "invalid_amount");
            String frequency = strOf(req.body, "frequency");
            int day = intOf(req.body, "dayOfMonth"), interval = intOf(req.body, "interval");
            boolean monthly = "MONTHLY".equals(frequency);
            if (monthly ? day < 1 || day > 31 : !"INTERVALDAYS".equals(frequency) || interval < 1)
                return Resp.error(400, "BadRequest", "invalid_schedule");
            JsonObject sc = new JsonObject();
            sc.addProperty("oppId", oppId);
            sc.addProperty("amount", amount);
            sc.addProperty("frequency", frequency);
            sc.addProperty("dayOfMonth", monthly ? day : 0);
            sc.addProperty("interval", monthly ? 0 : interval);
            s.schedule = sc;
            return Resp.created(null);
        });
        route("DELETE", MFKeys.actionAutotopup, (req, s) -> {
            s.schedule = null;
            return Resp.noContent();
        });

        route("GET", MFKeys.actionGetDataSwitch, (req, s) -> Resp.ok(switchJson(s)));
        route("PUT", MFKeys.actionGetDataSwitch, (req, s) -> {
            String mode = strOf(req.body, "state");
            if (!Arrays.asList("BALANCE", "MB", "SOCIAL").contains(mode)) return Resp.error(400, "BadRequest", "invalid_state");
            s.dataSwitch = mode;
            return Resp.ok(switchJson(s));
        });

        route("GET", MFKeys.actionTransferRules, (req, s) -> {
            JsonObject o = new JsonObject();
            o.addProperty("charge", TRANSFER_CHARGE);
            o.addProperty("chargeCurrency", "COP");
            o.addProperty("currency", "COP");
            o.addProperty("maxTransferAmount", MAX_TRANSFER);
            o.addProperty("minTransferAmount", MIN_TRANSFER);
            o.addProperty("providerName", "Operador");
            o.addProperty("minBalance", MIN_BALANCE);
            o.addProperty("tariffId", s.tariff.id);
            o.addProperty("providerId", 1);
            return Resp.ok(o);
        });
        route("POST", MFKeys.actionTransfer, (req, s) -> {
            String to = national(strOf(req.body, "msisdn"));
            Sub target = subs.get(to);
            if (target == null) return Resp.error(404, "NotFound", "msisdn_not_found");
            if (target == s) return Resp.error(409, "Conflict", "same_msisdn");
            if (!"ACTIVE".equals(target.state)) return Resp.error(409, "Conflict", "msisdn_not_active");
            double amount = doubleOf(req.body, "amount");
            if (!(amount >= MIN_TRANSFER && amount <= MAX_TRANSFER)) return Resp.error(400, "BadRequest", "invalid_amount");
            if (main(s).balance - amount - TRANSFER_CHARGE < MIN_BALANCE) return insufficientFunds();
            main(s).balance -= amount + TRANSFER_CHARGE;
            main(target).balance += amount;
            transferRecord(s, true, to, amount);
            transferRecord(target, false, to, amount);
            return Resp.noContent();
        });

        route("GET", MFKeys.actionVoiceTraffic, (req, s) -> Resp.ok(between(calls, s.msisdn)));
        route("GET", MFKeys.actionSMSTraffic, (req, s) -> Resp.ok(between(sms, s.msisdn)));
        route("GET", MFKeys.actionDataTraffic, (req, s) -> Resp.ok(array(s.data)));
        route("GET", MFKeys.actionTopupHistory, (req, s) -> Resp.ok(array(s.topups)));
        route("GET", MFKeys.actionAdminHistory, (req, s) -> Resp.ok(array(s.admin)));
    }

    // ---- for tests: the portal and the state they assert on ----

    /** The payment web portal stand-in (tests tell it to pay with payNext()). */
    public PaymentPortal portal() { return portal; }

    /** The main (COP) balance of msisdn. */
    public double balance(String msisdn) { synchronized (server) { return main(subs.get(msisdn)).balance; } }

    /** The subscription's state: ACTIVE or BLOCKED. */
    public String subscriptionState(String msisdn) { synchronized (server) { return subs.get(msisdn).state; } }

    public int tariffId(String msisdn) { synchronized (server) { return subs.get(msisdn).tariff.id; } }

    /** The accounts as GET subscription gives them. */
    public JsonArray accounts(String msisdn) {
        synchronized (server) { return subscriptionJson(subs.get(msisdn)).getAsJsonArray("accounts"); }
    }

    /** The saved cards as GET payment profile gives them. */
    public JsonArray cards(String msisdn) { synchronized (server) { return array(subs.get(msisdn).cards); } }

    /** The scheduled top-up (oppId, amount, frequency, dayOfMonth, interval), or null. */
    public JsonObject schedule(String msisdn) {
        synchronized (server) { JsonObject sc = subs.get(msisdn).schedule; return sc == null ? null : sc.deepCopy(); }
    }

    public String dataSwitch(String msisdn) { synchronized (server) { return subs.get(msisdn).dataSwitch; } }

    /** A history list as its GET gives it; path is one of MFKeys' history actions. */
    public JsonArray history(String msisdn, String path) {
        synchronized (server) {
            Sub s = subs.get(msisdn);
            if (path.equals(MFKeys.actionVoiceTraffic)) return between(calls, msisdn);
            if (path.equals(MFKeys.actionSMSTraffic)) return between(sms, msisdn);
            return array(path.equals(MFKeys.actionDataTraffic) ? s.data : path.equals(MFKeys.actionTopupHistory) ? s.topups : s.admin);
        }
    }

    // ---- operations, also used by PaymentPortal (callers hold the server's lock) ----

    /** Takes amount from the main balance; false (nothing taken) when it does not cover it. */
    boolean charge(Sub s, double amount) {
        if (main(s).balance < amount) return false;
        main(s).balance -= amount;
        return true;
    }

    /** Puts s on tariff t (already paid): fresh tariff accounts, renewal date, purchase record. */
    JsonObject activateTariff(Sub s, Tariff t) {
        record(s.admin, t == s.tariff ? "TARIFF_RENEW" : "TARIFF_ACTIVATE", t.cost);
        setTariff(s, t);
        JsonObject o = new JsonObject();
        o.addProperty("operationId", ++seq);
        o.addProperty("tariffId", t.id);
        o.addProperty("balance", main(s).balance);
        return o;
    }

    /** Adds bundle b (already paid) to s as accounts, with a purchase record. */
    JsonObject activateBundle(Sub s, Bundle b) {
        long now = now();
        for (Quota q : b.quotas)
            s.accounts.add(account(b.quotas.size() == 1 ? b.name : b.name + " - " + q.name, q, "BUNDLE", now, now + b.days * DAY));
        record(s.admin, "BUNDLE_ACTIVATE", b.cost);
        JsonObject o = new JsonObject();
        o.addProperty("operationId", ++seq);
        o.addProperty("bundleCode", b.code);
        o.addProperty("balance", main(s).balance);
        return o;
    }

    /** Credits a paid top-up to s; gives its transaction id. */
    String topUp(Sub s, double amount) {
        main(s).balance += amount;
        record(s.topups, "TOPUP", amount);
        return "TX" + (++seq);
    }

    /** Saves a new card on s's payment profile, as the portal's card form would. */
    JsonObject saveCard(Sub s) {
        int n = ++seq;
        return addCard(s, "pm-" + n, "opp-" + n, "MASTERCARD", String.valueOf(5100 + s.cards.size()), 11, 2029);
    }

    /** Opens the subscription of a line whose SIM was just activated: the default tariff, balance 0. */
    void open(String msisdn, String iccid, String holder) {
        subscriber(1001 + subs.size(), msisdn, holder, tariffs.get(DEFAULT_TARIFF), now(), now(), 0).iccid = iccid;
    }

    /** The bundle with this code among the bundles of s's current tariff, or null. */
    Bundle bundleOf(Sub s, int code) {
        for (Bundle b : s.tariff.bundles) if (b.code == code) return b;
        return null;
    }

    // ---- helpers ----

    private void route(String method, String path, SubHandler h) {
        server.route(method, path, true, req -> {
            Sub s = subs.get(req.msisdn);
            if (s == null) return Resp.error(404, "NotFound", "subscription_not_found");
            return h.handle(req, s);
        });
    }

    private static Resp insufficientFunds() {
        return Resp.error(402, "InsufficientFunds", "InsufficientFunds");
    }

    private void setTariff(Sub s, Tariff t) {
        long now = now();
        s.tariff = t;
        s.renewal = now + t.days * DAY;
        s.accounts.removeIf(a -> a.category.equals("TARIFF") || a.category.equals("DEFAULT_TARIFF"));
        for (Quota q : t.quotas) s.accounts.add(account(q.name, q, t.category, now, s.renewal));
    }

    static Account main(Sub s) {
        for (Account a : s.accounts) if (a.category.equals("MAIN")) return a;
        return null;
    }

    private static Account account(String name, Quota q, String category, long from, long expiry) {
        Account a = new Account();
        a.name = name; a.category = category; a.unit = q.unit; a.unlimited = q.unlimited; a.always = q.always;
        a.initial = a.balance = q.unlimited ? 0 : q.amount;
        a.from = from; a.expiry = expiry;
        return a;
    }

    private JsonObject subscriptionJson(Sub s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("paymentType", "PREPAID");
        o.addProperty("activationDate", utc(s.activation));
        o.addProperty("state", s.state);
        o.addProperty("msisdn", s.msisdn);
        o.addProperty("imsi", s.imsi);
        o.addProperty("iccid", s.iccid);
        JsonObject t = new JsonObject();
        t.addProperty("tariffId", s.tariff.id);
        t.addProperty("tariffName", s.tariff.name);
        o.add("tariff", t);
        JsonArray accounts = new JsonArray();
        for (Account a : s.accounts) {
            JsonObject j = new JsonObject();
            j.addProperty("initialBalance", a.initial);
            j.addProperty("balance", a.balance);
            j.addProperty("unlimited", a.unlimited);
            j.addProperty("always", a.always);
            j.addProperty("activeFrom", utc(a.from));
            j.addProperty("category", a.category);
            j.addProperty("currencyId", a.unit);
            j.addProperty("expiryDate", utc(a.expiry));
            j.addProperty("name", a.name);
            JsonObject unit = new JsonObject();
            unit.addProperty("id", a.unit);
            unit.addProperty("currencyId", a.unit);
            unit.addProperty("mantissa", 0);
            unit.addProperty("name", UNIT_NAMES[a.unit]);
            unit.addProperty("relation", 1);
            j.add("unit", unit);
            accounts.add(j);
        }
        o.add("accounts", accounts);
        return o;
    }

    private static JsonObject tariffJson(Tariff t, long renewal, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("category", t.category);
        o.addProperty("id", t.id);
        o.addProperty("name", t.name);
        JsonArray q = new JsonArray();
        for (Quota x : t.quotas) q.add(x.toJson());
        o.add("includedQuota", q);
        o.addProperty("nextRenewalDate", utc(renewal));
        JsonObject period = new JsonObject();
        period.addProperty("interval", t.days);
        period.addProperty("unit", "DAYS");
        o.add("renewalPeriod", period);
        o.addProperty("cost", t.cost);
        o.addProperty("periodicCost", t.cost);
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject bundleJson(Bundle b) {
        JsonObject o = new JsonObject();
        o.addProperty("bundleCode", b.code);
        o.addProperty("category", b.category);
        StringBuilder d = new StringBuilder();
        for (Quota q : b.quotas) d.append(q.unlimited ? "" : amountText(q.amount) + " ").append(q.name).append(" ");
        o.addProperty("description", d + "por " + b.days + " dias");
        JsonObject g = new JsonObject();
        g.addProperty("code", b.groupCode);
        g.addProperty("name", b.group);
        o.add("group", g);
        o.addProperty("name", b.name);
        o.addProperty("type", "ADDON");
        o.addProperty("cost", b.cost);
        JsonObject period = new JsonObject();
        period.addProperty("interval", b.days);
        period.addProperty("unit", "DAYS");
        o.add("expiryPeriod", period);
        JsonArray q = new JsonArray();
        for (Quota x : b.quotas) q.add(x.toJson());
        o.add("includedQuota", q);
        return o;
    }

    private static String amountText(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static JsonObject settingsJson(Sub s) {
        JsonObject o = new JsonObject();
        if (s.schedule != null) {
            JsonObject schedule = new JsonObject();
            schedule.addProperty("frequency", s.schedule.get("frequency").getAsString());
            schedule.addProperty("interval", s.schedule.get("interval").getAsInt());
            schedule.addProperty("dayOfMonth", s.schedule.get("dayOfMonth").getAsInt());
            JsonObject auto = new JsonObject();
            auto.addProperty("topupAmount", s.schedule.get("amount").getAsInt());
            auto.add("schedule", schedule);
            JsonObject scheduled = new JsonObject();
            scheduled.addProperty("oppId", s.schedule.get("oppId").getAsString());
            scheduled.add("autoTopup", auto);
            o.add("scheduled", scheduled);
        }
        return o;
    }

    private static JsonObject switchJson(Sub s) {
        JsonObject o = new JsonObject();
        o.addProperty("state", s.dataSwitch);
        return o;
    }

    private static JsonObject cardBy(Sub s, String key, String value) {
        for (JsonObject c : s.cards) {
            JsonElement v = key.equals("id") ? c.getAsJsonObject("paymentMethodDetails").get("id") : c.get(key);
            if (v.getAsString().equals(value)) return c;
        }
        return null;
    }

    private static JsonObject addCard(Sub s, String id, String oppId, String issuer, String last4, int month, int year) {
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("issuer", issuer);
        d.addProperty("truncatedNumber", "************" + last4);
        d.addProperty("cvn", 0);
        d.addProperty("expiryMonth", month);
        d.addProperty("expiryYear", year);
        JsonObject c = new JsonObject();
        c.addProperty("customerId", s.customerId);
        c.addProperty("name", s.holder);
        c.addProperty("oppId", oppId);
        c.add("paymentMethodDetails", d);
        s.cards.add(c);
        return c;
    }

    private void record(List<JsonObject> list, String action, double cost) {
        JsonObject r = new JsonObject();
        r.addProperty("cost", cost);
        r.addProperty("currency", "COP");
        r.addProperty("action", action);
        r.addProperty("timestamp", local(now()));
        list.add(0, r);
    }

    private void transferRecord(Sub s, boolean sender, String target, double amount) {
        record(s.topups, "CREDIT_TRANSFER", amount);
        s.topups.get(0).addProperty("sender", sender);
        s.topups.get(0).addProperty("targetMsisdn", target);
    }

    private static JsonArray between(List<JsonObject> list, String msisdn) {
        JsonArray a = new JsonArray();
        for (JsonObject r : list)
            if (r.get("cdpa").getAsString().equals(msisdn) || r.get("cgpa").getAsString().equals(msisdn)) a.add(r.deepCopy());
        return a;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject r : list) a.add(r.deepCopy());
        return a;
    }

    /** A 10-digit national number from the "57"-prefixed form the app sends. */
    static String national(String msisdn) {
        return msisdn != null && msisdn.length() == 12 && msisdn.startsWith("57") ? msisdn.substring(2) : msisdn;
    }

    private static String strOf(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    private static int intOf(JsonObject o, String key) {
        return intOf(strOf(o, key));
    }

    private static int intOf(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; }
    }

    static double doubleOf(String s) {
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return Double.NaN; }
    }

    private static double doubleOf(JsonObject o, String key) {
        return doubleOf(strOf(o, key));
    }

    static long now() { return System.currentTimeMillis(); }

    /** Subscription and tariff dates: UTC with a literal Z, as the app parses them. */
    static String utc(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }

    /** History timestamps: Colombian time with a numeric offset, e.g. 2026-12-01T10:15:30.000-0500. */
    static String local(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
        return f.format(new Date(t));
    }

    // ---- seed ----

    private static Quota q(String name, double amount, int unit) { return new Quota(name, amount, unit, false, false); }

    private static Quota unlimited(String name, int unit) { return new Quota(name, 0, unit, true, false); }

    private static Quota always(String name, int unit) { return new Quota(name, 0, unit, true, true); }

    private Tariff tariff(int id, String name, String category, double cost, int days, Quota... quotas) {
        Tariff t = new Tariff();
        t.id = id; t.name = name; t.category = category; t.cost = cost; t.days = days; t.quotas = Arrays.asList(quotas);
        tariffs.put(id, t);
        return t;
    }

    private static void bundle(Tariff t, int code, String name, String category, long cost, int days, Quota... quotas) {
        Bundle b = new Bundle();
        b.code = code; b.name = name; b.category = category; b.cost = cost; b.days = days; b.quotas = Arrays.asList(quotas);
        b.groupCode = category.equals("DATA") ? 1 : category.equals("VOICE") ? 2 : 3;
        b.group = category.equals("DATA") ? "Datos" : category.equals("VOICE") ? "Voz" : "Redes";
        t.bundles.add(b);
    }

    private Sub subscriber(int id, String msisdn, String holder, Tariff t, long activation, long renewed, double balance) {
        Sub s = new Sub();
        s.id = id; s.msisdn = msisdn; s.holder = holder; s.customerId = 4000 + id;
        s.iccid = "89571012" + String.format("%011d", id);
        s.imsi = "7321010" + String.format("%08d", id);
        s.activation = activation;
        Quota cop = q("Saldo principal", balance, UNIT_COP);
        s.accounts.add(account(cop.name, cop, "MAIN", activation, activation + 730 * DAY));
        s.tariff = t;
        s.renewal = renewed + t.days * DAY;
        for (Quota x : t.quotas) s.accounts.add(account(x.name, x, t.category, renewed, s.renewal));
        subs.put(msisdn, s);
        return s;
    }

    /** Seeded usage: a call, SMS or data session, taken off the matching account of the caller. */
    private void use(List<JsonObject> list, String from, String to, double amount, long when) {
        JsonObject r = new JsonObject();
        r.addProperty("cdpa", to);
        r.addProperty("cgpa", from);
        // Whole minutes and messages go out as integers, as the list shows them ("4", not "4.0").
        r.addProperty("amount", amount == Math.rint(amount) ? (Number) (long) amount : amount);
        r.addProperty("timestamp", local(when));
        list.add(0, r);
        Sub s = subs.get(from);
        if (s != null) consume(s, list == calls ? UNIT_MIN : UNIT_SMS, amount);
    }

    private void dataSession(Sub s, double mb, long when) {
        JsonObject r = new JsonObject();
        r.addProperty("cost", 0);
        r.addProperty("currency", "COP");
        r.addProperty("amount", mb);
        r.addProperty("timestamp", local(when));
        s.data.add(0, r);
        consume(s, UNIT_MB, mb);
    }

    private static void consume(Sub s, int unit, double amount) {
        for (Account a : s.accounts)
            if (a.unit == unit && !a.unlimited) { a.balance = Math.max(0, a.balance - amount); return; }
    }

    private void seedRecord(List<JsonObject> list, String action, double cost, long when) {
        record(list, action, cost);
        list.get(0).addProperty("timestamp", local(when));
    }

    private void seed() {
        Tariff basic = tariff(DEFAULT_TARIFF, "Tarifa Basica", "DEFAULT_TARIFF", 0, 30, q("MB de datos", 100, UNIT_MB));
        Tariff plan = tariff(2, "Plan Basico", "TARIFF", 15000, 30,
                q("MB de datos", 2048, UNIT_MB), q("Minutos", 200, UNIT_MIN), q("SMS", 50, UNIT_SMS));
        Tariff total = tariff(3, "Plan Total", "TARIFF", 35000, 30,
                q("MB de datos", 8192, UNIT_MB), unlimited("Minutos", UNIT_MIN), unlimited("SMS", UNIT_SMS), always("Redes sociales", UNIT_SOCIAL));
        Tariff social = tariff(4, "Plan Social", "TARIFF", 20000, 15,
                q("MB de datos", 1024, UNIT_MB), q("Minutos", 100, UNIT_MIN), always("Redes sociales", UNIT_SOCIAL));
        bundle(basic, 101, "Paquete 500 MB", "DATA", 5000, 7, q("MB de datos", 500, UNIT_MB));
        bundle(basic, 102, "Paquete 50 Minutos", "VOICE", 4000, 7, q("Minutos", 50, UNIT_MIN));
        bundle(plan, 201, "Paquete 1 GB", "DATA", 8000, 7, q("MB de datos", 1024, UNIT_MB));
        bundle(plan, 202, "Paquete 100 Minutos", "VOICE", 6000, 15, q("Minutos", 100, UNIT_MIN));
        bundle(plan, 203, "Paquete Redes sociales", "SOCIAL", 3000, 7, always("Redes sociales", UNIT_SOCIAL));
        bundle(total, 301, "Paquete 5 GB", "DATA", 20000, 30, q("MB de datos", 5120, UNIT_MB));
        bundle(total, 302, "Paquete 2 GB", "DATA", 12000, 15, q("MB de datos", 2048, UNIT_MB));
        bundle(social, 401, "Paquete 1 GB", "DATA", 8000, 7, q("MB de datos", 1024, UNIT_MB));
        bundle(social, 402, "Paquete 100 Minutos", "VOICE", 6000, 15, q("Minutos", 100, UNIT_MIN));

        long now = now();
        String a = "3001234567", b = "3007654321";
        Sub subA = subscriber(1001, a, "Juan Perez", plan, now - 40 * DAY, now - 10 * DAY, 25000);
        Sub subB = subscriber(1002, b, "Maria Gomez", social, now - 100 * DAY, now - 6 * DAY, 8000);
        subB.dataSwitch = "MB";

        addCard(subA, "pm-0001", "opp-0001", "VISA", "1111", 12, 2028);
        subA.schedule = new JsonObject();
        subA.schedule.addProperty("oppId", "opp-0001");
        subA.schedule.addProperty("amount", 20000);
        subA.schedule.addProperty("frequency", "MONTHLY");
        subA.schedule.addProperty("dayOfMonth", 15);
        subA.schedule.addProperty("interval", 0);

        seedRecord(subA.admin, "TARIFF_ACTIVATE", 15000, now - 40 * DAY);
        seedRecord(subA.admin, "TARIFF_RENEW", 15000, now - 10 * DAY);
        seedRecord(subB.admin, "TARIFF_RENEW", 20000, now - 6 * DAY);
        seedRecord(subA.topups, "TOPUP", 20000, now - 12 * DAY);
        seedRecord(subA.topups, "CREDIT_TRANSFER", 5000, now - 5 * DAY);
        subA.topups.get(0).addProperty("sender", false);
        subA.topups.get(0).addProperty("targetMsisdn", a);
        seedRecord(subB.topups, "CREDIT_TRANSFER", 5000, now - 5 * DAY);
        subB.topups.get(0).addProperty("sender", true);
        subB.topups.get(0).addProperty("targetMsisdn", a);

        use(calls, a, b, 4, now - 3 * DAY);
        use(calls, "3015550123", a, 7, now - 2 * DAY);
        use(calls, a, "3024441234", 2, now - DAY);
        use(calls, b, a, 1, now - 6 * 3600_000L);
        use(sms, a, b, 1, now - 3 * DAY + 3600_000L);
        use(sms, "3015550123", a, 1, now - 2 * DAY + 3600_000L);
        use(sms, a, "3024441234", 1, now - 20 * 3600_000L);
        dataSession(subA, 120.5, now - 3 * DAY);
        dataSession(subA, 300, now - 2 * DAY);
        dataSession(subA, 45.25, now - DAY);
        dataSession(subA, 80, now - 4 * 3600_000L);
        dataSession(subB, 210, now - 2 * DAY);
        dataSession(subB, 64, now - 5 * 3600_000L);
    }
}
