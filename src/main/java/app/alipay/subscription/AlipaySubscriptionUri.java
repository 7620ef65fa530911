package app.alipay.subscription;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SourceDebugExtension("SMAP\nAlipaySubscriptionUri.kt\nKotlin\n*S Kotlin\n*F\n+ 1 AlipaySubscriptionUri.kt\ncom/yuni/yuni_flutter/AlipaySubscriptionUri\n+ 2 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n+ 3 fake.kt\nkotlin/jvm/internal/FakeKt\n+ 4 _Strings.kt\nkotlin/text/StringsKt___StringsKt\n+ 5 Maps.kt\nkotlin/collections/MapsKt__MapsKt\n*L\n1#1,117:1\n1563#2:118\n1634#2,2:119\n1636#2:122\n1788#2,4:125\n1788#2,4:129\n1563#2:135\n1634#2,3:136\n1504#2:139\n1534#2,3:140\n1537#2,3:150\n1#3:121\n1855#4,2:123\n1088#4,2:133\n382#5,7:143\n*S KotlinDebug\n*F\n+ 1 AlipaySubscriptionUri.kt\ncom/yuni/yuni_flutter/AlipaySubscriptionUri\n*L\n39#1:118\n39#1:119,2\n39#1:122\n48#1:125,4\n49#1:129,4\n111#1:135\n111#1:136,3\n115#1:139\n115#1:140,3\n115#1:150,3\n44#1:123,2\n68#1:133,2\n115#1:143,7\n*E\n")
public final class AlipaySubscriptionUri {
    @NotNull
    public static final String EMPTY = "";
    @NotNull
    public static final AlipaySubscriptionUri INSTANCE = new AlipaySubscriptionUri();
    /**
     * Length limit used only by resolvePackage; isValidUri uses 4096, and validateSubscriptionUri
     * also allows at most 4096 characters.
     */
    public static final int MAX_URI_LENGTH = 16384;

    /**
     * Bit 2 of mask replaces map with null before delegating; marker is ignored.
     */
    public static String buildStartAppUri$default(AlipaySubscriptionUri alipaySubscriptionUri, String value, Map<String, Object> map, int mask, Object marker) throws UnsupportedEncodingException {
        if ((mask & 2) != 0) {
            map = null;
        }
        return alipaySubscriptionUri.buildStartAppUri(value, map);
    }

    /**
     * Bit 4 of mask replaces map with null before delegating; marker is ignored.
     */
    public static String validateSubscriptionUri$default(AlipaySubscriptionUri alipaySubscriptionUri, String value, String expectedAppId, Map<String, Object> map, int mask, Object marker) {
        if ((mask & 4) != 0) {
            map = null;
        }
        return alipaySubscriptionUri.validateSubscriptionUri(value, expectedAppId, map);
    }

    @Nullable
    public final String buildStartAppUri(@NotNull String value, @Nullable Map<String, Object> map) throws UnsupportedEncodingException {
        Intrinsics.checkNotNullParameter(value, "value");
        String validatedUri = validateSubscriptionUri(value, "", map);
        if (validatedUri == null) {
            return null;
        }
        return "alipays://platformapi/startApp?appId=20000067&url=" + URLEncoder.encode(validatedUri, "UTF-8");
    }

    @Nullable
    public final String buildLiveTestRestoreUri(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        return validateSubscriptionUri$default(this, value, "", null, 4, null);
    }

    /**
     * All three conditions must hold; any one of them being false closes the gate.
     */
    public final boolean isLiveTestGateOpen(boolean configured, boolean debuggable, @NotNull String packageName) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        return configured && debuggable && Intrinsics.areEqual(packageName, "");
    }

    public final boolean isProductionGateOpen(boolean configured, boolean testBuild, boolean debuggable, @NotNull String buildType, @NotNull String packageName, boolean releaseSigned, @NotNull String environment, @NotNull String baseUrl) {
        Intrinsics.checkNotNullParameter(buildType, "buildType");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(environment, "environment");
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        return configured && !testBuild && !debuggable && Intrinsics.areEqual(buildType, "release") && Intrinsics.areEqual(packageName, "") && releaseSigned && Intrinsics.areEqual(environment, "production") && Intrinsics.areEqual(StringsKt.trimEnd(baseUrl, '/'), "https://backend.example/api");
    }

    @Nullable
    public final String buildProductionRestoreUri(@NotNull String value) throws UnsupportedEncodingException {
        Intrinsics.checkNotNullParameter(value, "value");
        String validatedUri = validateSubscriptionUri$default(this, value, "", null, 4, null);
        if (validatedUri == null) {
            return null;
        }
        return "alipays://platformapi/startApp?appId=20000067&url=" + URLEncoder.encode(validatedUri, "UTF-8");
    }

    @Nullable
    public final String resolveProductionPackage(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        return resolvePackage(value);
    }

    /**
     * Same check as resolvePackage but with a stricter limit of 4096 characters and a boolean
     * result.
     */
    public final boolean isValidUri(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        return isValidStartAppUri(value, 4096);
    }

    @Nullable
    public final String resolvePackage(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        if (isValidStartAppUri(value, MAX_URI_LENGTH)) {
            return "com.eg.android.AlipayGphone";
        }
        return null;
    }

    // Accepts an alipays://platformapi/startApp link with exactly one appId and one non-empty orderStr.
    public final boolean isValidStartAppUri(String value, int maxLength) {
        // The query is parsed before the length and character checks. Any parse failure, whether a
        // URISyntaxException or an IllegalArgumentException from a bad percent escape, falls
        // through to the catch and yields false.
        try {
            URI uri = new URI(value);
            String rawQuery = uri.getRawQuery();
            if (rawQuery == null) {
                rawQuery = "";
            }
            // Splitting with limit 0 keeps empty parts, so "a&&b" gives three parts; each part is
            // split only at its first '=', so "orderStr=a=b" gives the value "a=b".
            Iterable<String> queryParts = StringsKt.split(rawQuery, new char[]{'&'}, false, 0);
            ArrayList<Pair<String, String>> pairs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(queryParts, 10));
            for (String part : queryParts) {
                List<String> keyValue = StringsKt.split(part, new char[]{'='}, false, 2);
                pairs.add(TuplesKt.to(URLDecoder.decode(keyValue.get(0), "UTF-8"), URLDecoder.decode(1 < keyValue.size() ? keyValue.get(1) : "", "UTF-8")));
            }
            if (1 > value.length() || value.length() > maxLength) {
                return false;
            }
            int length = value.length();
            for (int i = 0; i < length; i++) {
                // Rejects spaces and every control character at or below U+0020 anywhere in the
                // link.
                if (Intrinsics.compare(value.charAt(i), ' ') <= 0) {
                    return false;
                }
            }
            // Requiring exactly two query parts means that any extra parameter, or a trailing '&'
            // such as in "appId=X&orderStr=Y&", produces a third part and the link is rejected.
            if (!Intrinsics.areEqual(uri.getScheme(), "alipays") || !Intrinsics.areEqual(uri.getHost(), "platformapi") || !Intrinsics.areEqual(uri.getPath(), "/startApp") || uri.getUserInfo() != null || uri.getPort() != -1 || uri.getFragment() != null || pairs.size() != 2) {
                return false;
            }
            int appIdCount;
            if (pairs.isEmpty()) {
                appIdCount = 0;
            } else {
                appIdCount = 0;
                for (Pair<String, String> pair : pairs) {
                    // Counts appId pairs whose decoded value equals the expected literal; the
                    // increment is guarded against int overflow.
                    if (Intrinsics.areEqual(pair.getFirst(), "appId") && Intrinsics.areEqual(pair.getSecond(), "") && ++appIdCount < 0) {
                        CollectionsKt.throwCountOverflow();
                    }
                }
            }
            if (appIdCount != 1) {
                return false;
            }
            int orderStrCount;
            if (pairs.isEmpty()) {
                orderStrCount = 0;
            } else {
                orderStrCount = 0;
                for (Pair<String, String> pair : pairs) {
                    // Counts orderStr pairs with a non-empty decoded value. With exactly two
                    // parts, one appId and one orderStr are required, in either order.
                    if (Intrinsics.areEqual(pair.getFirst(), "orderStr") && pair.getSecond().length() > 0 && ++orderStrCount < 0) {
                        CollectionsKt.throwCountOverflow();
                    }
                }
            }
            return orderStrCount == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks run in a fixed order, and the reason recorded is the first one that fails; uriLength
     * is written even for rejected input.
     */
    public final String validateSubscriptionUri(String value, String expectedAppId, Map<String, Object> map) {
        if (map != null) {
            map.put("stage", "uri_validation");
        }
        if (map != null) {
            map.put("uriLength", Integer.valueOf(value.length()));
        }
        // Accepts lengths from 1 to 4096 inclusive.
        if (1 > value.length() || value.length() >= 4097) {
            return rejectUri(map, "uri_length");
        }
        int length = value.length();
        for (int i = 0; i < length; i++) {
            if (Intrinsics.compare(value.charAt(i), ' ') <= 0) {
                return rejectUri(map, "uri_whitespace");
            }
        }
        try {
            URI uri = new URI(value);
            // All three flags are computed and recorded before any rejection, so a trace shows
            // every mismatch even though its reason names only the first. The raw path is
            // compared, so a percent-encoded spelling of the same path fails.
            boolean schemeMatches = Intrinsics.areEqual(uri.getScheme(), "https");
            boolean hostMatches = Intrinsics.areEqual(uri.getHost(), "render.alipay.com");
            boolean pathMatches = Intrinsics.areEqual(uri.getRawPath(), "/p/c/mdeduct-landing");
            if (map != null) {
                map.put("schemeMatches", Boolean.valueOf(schemeMatches));
            }
            if (map != null) {
                map.put("hostMatches", Boolean.valueOf(hostMatches));
            }
            if (map != null) {
                map.put("pathMatches", Boolean.valueOf(pathMatches));
            }
            if (!schemeMatches) {
                return rejectUri(map, "uri_scheme");
            }
            if (!hostMatches) {
                return rejectUri(map, "uri_host");
            }
            if (!pathMatches) {
                return rejectUri(map, "uri_path");
            }
            if (uri.getUserInfo() != null) {
                return rejectUri(map, "uri_user_info");
            }
            if (uri.getPort() != -1) {
                return rejectUri(map, "uri_port");
            }
            if (uri.getFragment() != null) {
                return rejectUri(map, "uri_fragment");
            }
            // A link with no query at all is rejected here, before any parsing.
            String rawQuery = uri.getRawQuery();
            if (rawQuery == null) {
                return rejectUri(map, "query_missing");
            }
            Map<String, List<String>> outerQuery = parseQuery(rawQuery);
            // The set of distinct keys must be exactly mode and scheme; a repeated key still
            // passes this check, but singleOrNull below rejects it, so
            // "mode=next&mode=next&scheme=x" fails with outer_mode.
            boolean outerKeysMatch = Intrinsics.areEqual(outerQuery.keySet(), SetsKt.setOf("mode", "scheme"));
            if (map != null) {
                map.put("outerKeysMatch", Boolean.valueOf(outerKeysMatch));
            }
            if (!outerKeysMatch) {
                return rejectUri(map, "outer_keys");
            }
            List<String> modeValues = outerQuery.get("mode");
            if (!Intrinsics.areEqual(modeValues != null ? CollectionsKt.singleOrNull(modeValues) : null, "next")) {
                return rejectUri(map, "outer_mode");
            }
            List<String> schemeValues = outerQuery.get("scheme");
            // This path is reached only when scheme appears more than once, because the key check
            // guarantees it is present.
            if (schemeValues != null) {
                String innerScheme = CollectionsKt.singleOrNull(schemeValues);
                if (innerScheme != null) {
                    // parseQuery has already decoded the scheme value once, and it is now parsed
                    // again as its own '&'-separated query, so its inner values are
                    // percent-decoded a second time.
                    Map<String, List<String>> innerQuery = parseQuery(innerScheme);
                    List<String> methodValues = innerQuery.get("method");
                    String method = methodValues != null ? CollectionsKt.singleOrNull(methodValues) : null;
                    List<String> appIdValues = innerQuery.get("app_id");
                    String appId = appIdValues != null ? CollectionsKt.singleOrNull(appIdValues) : null;
                    List<String> signValues = innerQuery.get("sign");
                    String sign = signValues != null ? CollectionsKt.singleOrNull(signValues) : null;
                    // method and appId are copied into the trace only when they pass the regex
                    // check, but they are compared below in any case.
                    if (method != null && new Regex("").matches(method)) {
                        if (map != null) {
                            map.put("method", method);
                        }
                    }
                    if (appId != null && new Regex("").matches(appId)) {
                        if (map != null) {
                            map.put("appId", appId);
                        }
                    }
                    // Only whether sign is present and its length are traced; its value is never
                    // written to the map.
                    if (map != null) {
                        map.put("signPresent", Boolean.valueOf(!(sign == null || sign.length() == 0)));
                    }
                    if (map != null) {
                        map.put("signLength", Integer.valueOf(sign != null ? sign.length() : 0));
                    }
                    // The inner checks run in this order: method, then app_id, then a non-empty
                    // sign.
                    if (!Intrinsics.areEqual(method, "alipay.user.agreement.page.sign")) {
                        return rejectUri(map, "method_mismatch");
                    }
                    if (!Intrinsics.areEqual(appId, expectedAppId)) {
                        return rejectUri(map, "app_id_mismatch");
                    }
                    if (sign == null || sign.length() == 0) {
                        return rejectUri(map, "sign_missing");
                    }
                    if (map != null) {
                        map.put("stage", "uri_validated");
                    }
                    if (map != null) {
                        map.put("reason", "accepted");
                    }
                    // An accepted link is returned exactly as received, without normalisation.
                    return value;
                }
            }
            return rejectUri(map, "outer_scheme_count");
        } catch (Exception e) {
            // exceptionIndex is the position reported by a URISyntaxException, or -1 for any other
            // exception, such as a decoding error raised in parseQuery.
            if (map != null) {
                map.put("exceptionClass", e.getClass().getSimpleName());
            }
            if (map != null) {
                URISyntaxException syntaxException = e instanceof URISyntaxException ? (URISyntaxException) e : null;
                map.put("exceptionIndex", Integer.valueOf(syntaxException != null ? syntaxException.getIndex() : -1));
            }
            return rejectUri(map, "parse_exception");
        }
    }

    /**
     * Always returns null, so callers can write return rejectUri(...) and record the reason in the
     * same step.
     */
    public static final String rejectUri(Map<String, Object> map, String reason) {
        if (map != null) {
            map.put("stage", "uri_rejected");
        }
        if (map != null) {
            map.put("reason", reason);
        }
        return null;
    }

    /**
     * Splits on '&', splits each part at its first '=', and decodes both sides as form encoding,
     * so '+' becomes a space; a part with no '=' gets an empty value. For example, "a=1&b=2&a=3"
     * becomes {a=[1, 3], b=[2]}.
     */
    public final Map<String, List<String>> parseQuery(String query) throws UnsupportedEncodingException {
        Iterable<String> queryParts = StringsKt.split(query, new char[]{'&'}, false, 0);
        ArrayList<Pair<String, String>> pairs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(queryParts, 10));
        for (String part : queryParts) {
            List<String> keyValue = StringsKt.split(part, new char[]{'='}, false, 2);
            pairs.add(TuplesKt.to(URLDecoder.decode(keyValue.get(0), "UTF-8"), URLDecoder.decode(1 < keyValue.size() ? keyValue.get(1) : "", "UTF-8")));
        }
        // A LinkedHashMap keeps keys in the order they first appear; values are grouped so repeats
        // can be detected by their list size.
        Map<String, List<String>> grouped = new LinkedHashMap<>();
        for (Pair<String, String> pair : pairs) {
            String key = pair.getFirst();
            List<String> values = grouped.get(key);
            if (values == null) {
                values = new ArrayList<>();
                grouped.put(key, values);
            }
            values.add(pair.getSecond());
        }
        return grouped;
    }
}
