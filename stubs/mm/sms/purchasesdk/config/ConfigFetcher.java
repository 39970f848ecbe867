/*
 * Stand-in for the SMS purchase SDK's config loader: the text of the app's assets/mmiap.xml, or
 * null when the app ships none.
 */
package mm.sms.purchasesdk.config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mm.sms.purchasesdk.util.Config;

public class ConfigFetcher {

    public static String fetchConfig() {
        try {
            InputStream in = Config.getContext().getAssets().open("mmiap.xml");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
