package app.alipay.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class AlipaySubscriptionUriTest {
    private static final AlipaySubscriptionUri RULES = AlipaySubscriptionUri.INSTANCE;
    private static final String LANDING = "https://render.alipay.com/p/c/mdeduct-landing";
    private static final String INNER = "alipays://platformapi/startapp?appId=60000157&method=alipay.user.agreement.page.sign&app_id=&sign=abc";

    private static String landing(String inner) {
        return LANDING + "?mode=next&scheme=" + URLEncoder.encode(inner, StandardCharsets.UTF_8);
    }

    @Test
    public void validateSubscriptionUriNamesEachReason() {
        Map<String, String> links = new LinkedHashMap<>();
        links.put("accepted", landing(INNER));
        links.put("uri_length", "");
        links.put("uri_whitespace", landing(INNER) + " ");
        links.put("uri_scheme", landing(INNER).replace("https:", "http:"));
        links.put("uri_host", landing(INNER).replace("render.alipay.com", "render.alipay.com.example"));
        links.put("uri_path", landing(INNER).replace("mdeduct-landing", "other"));
        links.put("uri_user_info", landing(INNER).replace("https://", "https://user@"));
        links.put("uri_port", landing(INNER).replace(".com/", ".com:443/"));
        links.put("uri_fragment", landing(INNER) + "#top");
        links.put("query_missing", LANDING);
        links.put("outer_keys", landing(INNER) + "&extra=1");
        links.put("outer_mode", landing(INNER).replace("mode=next", "mode=prev"));
        links.put("outer_scheme_count", landing(INNER) + "&scheme=x");
        links.put("method_mismatch", landing(INNER.replace("page.sign", "page.unsign")));
        links.put("app_id_mismatch", landing(INNER.replace("app_id=", "app_id=2021")));
        links.put("sign_missing", landing(INNER.replace("sign=abc", "sign=")));
        links.put("parse_exception", landing(INNER).replace("mode=", "mode=%zz|"));
        for (Map.Entry<String, String> link : links.entrySet()) {
            Map<String, Object> trace = new HashMap<>();
            String validated = RULES.validateSubscriptionUri(link.getValue(), "", trace);
            assertEquals(link.getValue(), link.getKey(), trace.get("reason"));
            assertEquals(link.getKey().equals("accepted") ? link.getValue() : null, validated);
        }
        Map<String, Object> trace = new HashMap<>();
        RULES.validateSubscriptionUri("x".repeat(4097), "", trace);
        assertEquals("uri_length", trace.get("reason"));
    }

    @Test
    public void startAppLinkNeedsOneAppIdOneOrderStrAndNothingElse() {
        assertTrue(RULES.isValidStartAppUri("alipays://platformapi/startApp?appId=&orderStr=a%3Db", 4096));
        String[] refused = {
            "alipays://platformapi/startApp?orderStr=a&orderStr=b",
            "alipays://platformapi/startApp?appId=&appId=",
            "alipays://platformapi/startApp?appId=&orderStr=",
            "alipays://platformapi/startApp?appId=&orderStr=a&other=b",
            "alipays://platformapi:80/startApp?appId=&orderStr=a",
            "alipays://user@platformapi/startApp?appId=&orderStr=a",
            "alipays://platformapi/startApp?appId=&orderStr=a#f",
            "alipays://platformapi/openApp?appId=&orderStr=a",
            "https://platformapi/startApp?appId=&orderStr=a",
            "alipays://platformapi/startApp?appId=&orderStr=a%20b c",
        };
        for (String link : refused) {
            assertFalse(link, RULES.isValidStartAppUri(link, 4096));
        }
        assertFalse(RULES.isValidStartAppUri("alipays://platformapi/startApp?appId=&orderStr=a", 20));
    }
}
