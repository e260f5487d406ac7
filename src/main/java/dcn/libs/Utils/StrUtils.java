/*
 * Returns one of five fixed greeting strings chosen by the local hour: 0–10, 11–12, 13–16, 17–18,
 * and otherwise the last.
 */
package dcn.libs.Utils;

import java.util.Date;

public class StrUtils {

    /**
     * 根据时间寒喧用语
     */
    public static String sayHello()
    {
        int h = new Date().getHours();
        return h >= 0 && h < 11?"早上\ufffd?":h >= 11 && h < 13?"中午\ufffd?":h >= 13
                && h < 17?"下午\ufffd?":h >= 17 && h < 19?"傍晚\ufffd?":"晚上\ufffd?";
    }
}
