/*
 * Stand-in, not project code: the billing servers of the in-app purchase (the CRM server, the SMS
 * post-transaction, the card payment page and its verification, the transaction limit check, the HK
 * URL) under the loopback StandInServer; the k_*URL settings point here. Unpaid unless a test set
 * StandInServer.paid:
 *   POST /crm          action=pretransaction or transaction: 402 {"code":"-1"}; paid, 200 and signed
 *                      action=checklimit: {"enabled":"false"}
 *   GET  /posttx       402 {"code":"-1"}; paid, 200 with a tracking_id
 *   GET  /cc/page      with crmdriven=1 the page's token ["tok"], else the page (no payment is taken)
 *   GET  /cc/verify    404; paid, 200
 *   ANY  /checklimit/  {"enabled":"false"}
 *   GET  /hk           {}
 * A paid CRM answer is signed as the project signs (android.support.a.a_2.sign) with the CRM key of the
 * shipped keys file, over the nonce the request carried.
 */
package com.solsatra.standin;

import com.solsatra.android2d.iap.utils.GzipLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

final class BillingStandIn implements HttpHandler {
    private static final AtomicInteger transactions = new AtomicInteger(1000);

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/crm")) {
            String action = GameBackend.form(ex.getRequestBody()).getOrDefault("action", "");
            if (action.equals("checklimit")) {
                json(ex, 200, "{\"enabled\":\"false\"}");
            } else if (!action.equals("pretransaction") && !action.equals("transaction")) {
                json(ex, 400, "{\"code\":\"-2\"}");
            } else if (!StandInServer.paid) {
                json(ex, 402, "{\"code\":\"-1\"}");
            } else {
                int id = transactions.incrementAndGet();
                String answer = action.equals("transaction") ? "{\"transaction_id\":\"" + id + "\"}"
                        : "{\"shop_user_id\":\"standin\",\"platform_id\":\"6686\",\"sms_trx_id\":\"" + id + "\"}";
                String signature = sign(answer, ex.getRequestHeaders().getFirst(GzipLoader.NONCE_HEADER));
                if (signature != null) {
                    ex.getResponseHeaders().set(GzipLoader.SIGNATURE_HEADER, signature);
                }
                json(ex, 200, answer);
            }
        } else if (path.equals("/posttx")) {
            if (StandInServer.paid) {
                json(ex, 200, "{\"tracking_id\":\"" + transactions.incrementAndGet() + "\"}");
            } else {
                json(ex, 402, "{\"code\":\"-1\"}");
            }
        } else if (path.equals("/cc/page")) {
            if (StandInServer.query(ex, "crmdriven").equals("1")) {
                StandInServer.reply(ex, 200, "text/plain", "[\"tok\"]".getBytes(StandardCharsets.UTF_8));
            } else {
                StandInServer.reply(ex, 200, "text/html", "<html><body><p>Card payment (stand-in): no payment is taken here.</p></body></html>".getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.equals("/cc/verify")) {
            StandInServer.reply(ex, StandInServer.paid ? 200 : 404, null, null);
        } else if (path.startsWith("/checklimit/")) {
            json(ex, 200, "{\"enabled\":\"false\"}");
        } else if (path.equals("/hk")) {
            json(ex, 200, "{}");
        } else {
            StandInServer.reply(ex, 404, null, null);
        }
    }

    /** Signs by the project's scheme, a_2.sign, found at run time (a_2 is built with the store's classes); null when it cannot. */
    private static String sign(String body, String nonce) {
        try {
            String key = new JSONObject(new String(Files.readAllBytes(new File("src/main/assets/IAP_Keys").toPath()), StandardCharsets.UTF_8)).getString("crm_key");
            return (String) Class.forName("android.support.a.a_2").getMethod("sign", String.class, String.class, String.class).invoke(null, body, nonce, key);
        } catch (Exception e) {
            return null;
        }
    }

    private static void json(HttpExchange ex, int code, String body) throws IOException {
        StandInServer.reply(ex, code, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }
}
