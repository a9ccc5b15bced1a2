// Stand-in for the game's account policy API server and push server: the policy lists, validation,
// email, phone number and funds settlement policies and the push switches, kept per npsn in
// StandInServer.user(npsn) ("email", "phone", "phoneTermsAgree", "fundsSettlement", "pushAd",
// "pushNight", "pushSms"; "agreedTerms" is kept by the terms endpoints).
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountEndpoints
{
    public static final int MCC_KOREA = 450, MCC_JAPAN = 440;
    /** The terms each policy rests on. */
    public static final int TERM_AD_PUSH = 3, TERM_NIGHT_PUSH = 4, TERM_EMAIL = 6, TERM_PHONE = 7, TERM_FUNDS = 8;
    static final int CODE_NONE = 2500, CODE_NONE_TARGET_USER = 2501, CODE_JAPAN_SETTLEMENT = 2502, CODE_KOREA_PHONE = 2505;
    /** The push server's answer for a user whose switches were never set. */
    public static final int NOT_REGISTERED_NPSN = 3003;

    public static void register(StandInServer server)
    {
        server.route("GET", "/policy/v1/list", r -> policyListV1(server.user(r.npsn()), r));
        server.route("GET", "/policy/v2/list", r -> StandInServer.answer(0, "", Collections.singletonMap("policyList", policyListV2(server.user(r.npsn()), mcc(r)))));
        server.route("POST", "/policy/v1/validate", r -> validate(server.user(r.npsn()), r.json()));
        for (String method : new String[]{"GET", "PUT", "DELETE"})
        {
            server.route(method, "/policy/v2/email", r -> email(server.user(r.npsn()), r));
            server.route(method, "/policy/v2/phone", r -> phone(server.user(r.npsn()), r));
        }
        server.route("PUT", "/policy/v2/funds", r -> {
            server.user(r.npsn()).put("fundsSettlement", true);
            return StandInServer.answer(0, "", Collections.singletonMap("policy", policy(3, TERM_FUNDS, "funds", 1, null)));
        });
        for (String version : new String[]{"1", "2"})
        {
            server.route("GET", "/push/v" + version + "/policy", r -> push(server.user(r.npsn()), null));
            server.route("PUT", "/push/v" + version + "/policy", r -> push(server.user(r.npsn()), r.json()));
        }
    }

    private static int mcc(StandInServer.Request r)
    {
        return Integer.parseInt(r.query.getOrDefault("mcc", "0"));
    }

    private static boolean agreed(Map<String, Object> user, int termID)
    {
        Object terms = user.get("agreedTerms");
        if (terms instanceof List)
        {
            for (Object id : (List<?>) terms) if (((Number) id).intValue() == termID) return true;
        }
        return false;
    }

    private static Map<String, Object> policyListV1(Map<String, Object> user, StandInServer.Request r)
    {
        List<Map<String, Object>> list = new ArrayList<>();
        String type = r.query.get("type");
        if ("terms".equals(type) && mcc(r) == MCC_KOREA)
        {
            Object stored = user.get("phoneTermsAgree");
            boolean agree = stored == null ? agreed(user, TERM_PHONE) : ((Number) stored).intValue() == 1;
            list.add(v1Policy(CODE_KOREA_PHONE, agree));
        }
        else if ("purchase".equals(type) && mcc(r) == MCC_JAPAN)
        {
            list.add(v1Policy(CODE_JAPAN_SETTLEMENT, user.containsKey("fundsSettlement")));
        }
        return StandInServer.answer(0, "", Collections.singletonMap("policy", list));
    }

    private static Map<String, Object> v1Policy(int code, boolean termsAgree)
    {
        Map<String, Object> policy = new HashMap<>();
        policy.put("code", code);
        policy.put("isTermsAgree", termsAgree ? 1 : 0);
        return policy;
    }

    /** Status: 1 when the user's value is kept (funds: agreed), else 0 (funds: 2, disagreed). */
    private static List<Map<String, Object>> policyListV2(Map<String, Object> user, int mcc)
    {
        List<Map<String, Object>> list = new ArrayList<>();
        if (mcc == MCC_KOREA)
        {
            list.add(policy(1, TERM_PHONE, "phone", user.containsKey("phone") ? 1 : 0, "{%GAMENAME} keeps your phone number from {%DATE}."));
        }
        list.add(policy(2, TERM_EMAIL, "email", user.containsKey("email") ? 1 : 0, "{%GAMENAME} keeps your email from {%DATE}."));
        if (mcc == MCC_JAPAN)
        {
            list.add(policy(3, TERM_FUNDS, "funds", user.containsKey("fundsSettlement") ? 1 : 2, null));
        }
        list.add(policy(4, TERM_AD_PUSH, "push", 0, "{%GAMENAME} ad push on since {%DATE}."));
        list.add(policy(5, TERM_NIGHT_PUSH, "nightpush", 0, "{%GAMENAME} night push on since {%DATE}."));
        return list;
    }

    private static Map<String, Object> policy(int type, int termID, String termType, int status, String toast)
    {
        Map<String, Object> term = new HashMap<>();
        term.put("termID", termID);
        term.put("type", termType);
        Map<String, Object> policy = new HashMap<>();
        policy.put("type", type);
        policy.put("status", status);
        policy.put("termsList", Collections.singletonList(term));
        if (toast != null) policy.put("agreeToast", toast);
        return policy;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> validate(Map<String, Object> user, Map<String, Object> body)
    {
        int code = ((Number) body.getOrDefault("code", 0)).intValue();
        Map<String, Object> data = body.get("data") instanceof Map ? (Map<String, Object>) body.get("data") : new HashMap<>();
        String method = String.valueOf(data.get("method"));
        String phone = data.get("phone") == null ? "" : String.valueOf(data.get("phone"));
        int answer = CODE_NONE;
        if (code == CODE_KOREA_PHONE)
        {
            if (data.containsKey("isTermsAgree")) user.put("phoneTermsAgree", data.get("isTermsAgree"));
            if ("put".equals(method) && !phone.isEmpty()) user.put("phone", phone);
            if ("delete".equals(method)) user.remove("phone");
            Object kept = user.get("phone");
            answer = kept != null && (!"get".equals(method) || kept.equals(phone)) ? CODE_NONE_TARGET_USER : CODE_KOREA_PHONE;
        }
        else if (code >= CODE_JAPAN_SETTLEMENT && code <= 2504)
        {
            if ("put".equals(method)) user.put("fundsSettlement", true);
            answer = user.containsKey("fundsSettlement") ? CODE_NONE_TARGET_USER : code;
        }
        return StandInServer.answer(0, "", Collections.singletonMap("code", answer));
    }

    private static Map<String, Object> email(Map<String, Object> user, StandInServer.Request r)
    {
        if ("PUT".equals(r.method)) user.put("email", String.valueOf(r.json().get("email")));
        if ("DELETE".equals(r.method)) user.remove("email");
        return StandInServer.answer(0, "", Collections.singletonMap("policy", policy(2, TERM_EMAIL, "email", user.containsKey("email") ? 1 : 0, null)));
    }

    private static Map<String, Object> phone(Map<String, Object> user, StandInServer.Request r)
    {
        String phone = r.query.getOrDefault("phoneNumber", "");
        if ("PUT".equals(r.method) && !phone.isEmpty()) user.put("phone", phone);
        if ("DELETE".equals(r.method)) user.remove("phone");
        return StandInServer.answer(0, "", Collections.singletonMap("phoneNumber", user.getOrDefault("phone", "")));
    }

    /** body null reads the switches; otherwise the switches in it are set and the others kept (off when new). */
    private static Map<String, Object> push(Map<String, Object> user, Map<String, Object> body)
    {
        String[][] keys = {{"ad", "pushAd", "adPolicy"}, {"night", "pushNight", "nightPolicy"}, {"sms", "pushSms", "smsPolicy"}};
        if (body == null && !user.containsKey("pushAd"))
        {
            return StandInServer.answer(NOT_REGISTERED_NPSN, "not registered npsn", null);
        }
        Map<String, Object> policies = new HashMap<>();
        for (String[] key : keys)
        {
            if (body != null) user.put(key[1], body.getOrDefault(key[0], user.getOrDefault(key[1], false)));
            policies.put(key[2], Collections.singletonMap("enabled", user.get(key[1])));
        }
        return StandInServer.answer(0, "", Collections.singletonMap("policies", policies));
    }
}
