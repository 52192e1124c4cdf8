/*
 * Stand-in for the payment web portal, a billing service that is not rebuilt here. The app opens its
 * pages in MFWebViewActivity (https://<payments.example | app.payments.example | portal.example>/<LANG>
 * /app/payment?action=TOPUP|SAVE|TARIFF|BUNDLE&accessToken=...); the page ends by redirecting to an app://
 * URL, which MFWebViewActivity reads (authority payment-done or other; transactionId, amount, msisdn,
 * state). answer(url) gives that redirect for the page at url. Nothing is paid and no card is saved
 * unless a test called payNext() first; a paid page acts on MoneyRoutes' state.
 */
package stubs.backend;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PaymentPortal {

    private final BackendServer server;
    private final MoneyRoutes money;
    private boolean payNext;

    PaymentPortal(BackendServer server, MoneyRoutes money) {
        this.server = server;
        this.money = money;
    }

    /** The next page answered is paid (TOPUP, TARIFF, BUNDLE) or saves its card (SAVE). Only tests call this. */
    public void payNext() {
        synchronized (server) { payNext = true; }
    }

    /** The app:// URL the portal page at url redirects to when the user is done. */
    public String answer(String url) throws Exception {
        synchronized (server) {
            boolean pay = payNext;
            payNext = false;
            URI uri = URI.create(url);
            Map<String, String> q = new HashMap<>();
            if (uri.getRawQuery() != null) {
                for (String kv : uri.getRawQuery().split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
            MoneyRoutes.Sub owner = money.subs.get(server.msisdnOfToken(q.get("accessToken")));
            String action = String.valueOf(q.get("action"));
            if (owner == null || !uri.getPath().matches("/[A-Z]{2}/app/payment")) return "app://payment-error";

            if (action.equals("SAVE")) {
                if (pay) money.saveCard(owner);
                return pay ? "app://payment-done" : "app://payment-error";
            }
            String msisdn = owner.msisdn, tx = null;
            double amount;
            if (action.equals("TOPUP")) {
                msisdn = MoneyRoutes.national(q.get("msisdn"));
                amount = MoneyRoutes.doubleOf(q.get("amount"));
                MoneyRoutes.Sub target = money.subs.get(msisdn);
                if (pay && target != null && amount > 0) tx = money.topUp(target, amount);
            } else if (action.equals("TARIFF")) {
                MoneyRoutes.Tariff t = money.tariffs.get((int) MoneyRoutes.doubleOf(q.get("productId")));
                boolean offered = t != null && t.id != MoneyRoutes.DEFAULT_TARIFF;
                amount = offered ? t.cost : 0;
                if (pay && offered) tx = "TX" + money.activateTariff(owner, t).get("operationId").getAsInt();
            } else if (action.equals("BUNDLE")) {
                MoneyRoutes.Bundle b = money.bundleOf(owner, (int) MoneyRoutes.doubleOf(q.get("productId")));
                amount = b != null ? b.cost : 0;
                if (pay && b != null) tx = "TX" + money.activateBundle(owner, b).get("operationId").getAsInt();
            } else {
                return "app://payment-error";
            }
            return "app://payment-done?state=" + (tx != null ? "successful" : "failed")
                    + "&transactionId=" + (tx != null ? tx : "")
                    + "&amount=" + URLEncoder.encode(q.containsKey("amount") ? q.get("amount") : String.valueOf((long) amount), "UTF-8")
                    + "&msisdn=" + URLEncoder.encode(String.valueOf(msisdn), "UTF-8");
        }
    }
}
