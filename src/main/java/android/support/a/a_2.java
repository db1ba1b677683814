package android.support.a;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android2d.iap.billings.BillingInfo;
import com.solsatra.android2d.iap.billings.ccbilling.CcBillingHandler;
import com.solsatra.android2d.iap.billings.sms.SMSBilling;
import com.solsatra.android2d.iap.utils.CryptoHelper;
import com.solsatra.android2d.iap.utils.IapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the pop-up files (paths under the app's files directory, read, write, unzip) and of
 * the billing requests (nonce, URL parameters, the response signature, the billing by name).
 */
public class a_2 {

    private static final SecureRandom random = new SecureRandom();

    /** The app's files directory, ending in "/"; the pop-up paths are relative to it. */
    public static String w() {
        return ActivityWrapper.getContext().getFilesDir().getAbsolutePath() + "/";
    }

    /** An asset's name as it is kept on disk: anything but letters, digits, '.', '_' and '-' becomes '_'. */
    public static String e(String asset) {
        return asset.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** The asset's folder under root, relative to w(). */
    public static String e(String root, String asset) {
        return root + "/" + e(asset);
    }

    /** The text of the file, or null when it cannot be read. */
    public static String f(String dir, String name) {
        try {
            return new String(Files.readAllBytes(new File(w() + dir, name).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static void a(String dir, String name, String text) {
        try {
            File folder = new File(w() + dir);
            folder.mkdirs();
            Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
        }
    }

    /** Unpacks the zip that lies in dir into dir; false when it cannot be read. */
    public static boolean g(String dir, String zipName) {
        File folder = new File(w() + dir);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(new File(folder, zipName).toPath()))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(folder, entry.getName());
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A fresh nonce for a billing request; the server signs its answer with it. */
    public static String v() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return CryptoHelper.bytesToHex(bytes);
    }

    /** The value URL-encoded for a request parameter; null gives "". */
    public static String d(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The signature of a billing server's answer: Base64 of HMAC-SHA256 keyed with the CRM key,
     * over the request's nonce, a newline, then the body. The stand-in server signs with it too.
     */
    public static String sign(String body, String nonce, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal((nonce + "\n" + body).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * True only when signature is the signature of body under this nonce and key; anything
     * missing fails.
     */
    public static boolean a(String body, String nonce, String signature, String key) {
        if (body == null || nonce == null || signature == null || key == null || key.equals("")) {
            return false;
        }
        try {
            return MessageDigest.isEqual(sign(body, nonce, key).getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The billing method of that name (from the catalogue, or stored for a purchase under way):
     * SMS and card billing do their own steps, any other method keeps BillingInfo's.
     */
    public static BillingInfo c(String name) {
        BillingInfo billing;
        if (IapUtils.getString2(R.string.k_SMSBilling).equals(name)) {
            billing = new SMSBilling();
        } else if (IapUtils.getString2(R.string.k_WAPCCBilling).equals(name)) {
            billing = new CcBillingHandler();
        } else {
            billing = new BillingInfo();
            billing.billingName = name;
        }
        return billing;
    }
}
