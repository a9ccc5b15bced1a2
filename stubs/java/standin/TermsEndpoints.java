// Stand-in for the account server's terms API: the terms list from a small catalogue (with the
// terms that AccountEndpoints' policies rest on, funds settlement aside), and the agreements kept
// per npsn under "agreedTerms" (term ids), each answered with a new npToken.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TermsEndpoints
{
    /** termID, type, isOptional (-1 required), title */
    private static final Object[][] CATALOGUE = {
            {1, "service", -1, "Terms of Service"},
            {2, "privacy", -1, "Privacy Policy"},
            {AccountEndpoints.TERM_AD_PUSH, "push", -1, "Game news by push"},
            {AccountEndpoints.TERM_NIGHT_PUSH, "nightpush", 1, "Push at night"},
            {5, "consignment", 1, "Consignment of personal information"},
            {AccountEndpoints.TERM_EMAIL, "email", 1, "Collection of your email"},
            {AccountEndpoints.TERM_PHONE, "phone", 1, "Collection of your phone number"},
    };
    private static final AtomicInteger tokens = new AtomicInteger();

    public static void register(StandInServer server)
    {
        server.route("GET", "/terms/list", request -> StandInServer.answer(0, "",
                Collections.singletonMap("terms", terms(agreedTerms(server, request.npsn())))));
        StandInServer.Endpoint agree = request -> agree(server, request);
        server.route("POST", "/terms/agree", agree);
        server.route("POST", "/terms/agreeWithoutUpdateToyToken", agree);
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> agreedTerms(StandInServer server, long npsn)
    {
        return (List<Integer>) server.user(npsn).computeIfAbsent("agreedTerms", k -> new ArrayList<Integer>());
    }

    private static List<Map<String, Object>> terms(List<Integer> agreed)
    {
        List<Map<String, Object>> terms = new ArrayList<>();
        for (Object[] entry : CATALOGUE)
        {
            Map<String, Object> term = new HashMap<>();
            term.put("termID", entry[0]);
            term.put("type", entry[1]);
            term.put("isOptional", entry[2]);
            term.put("title", entry[3]);
            term.put("isAgree", agreed.contains(entry[0]) ? 1 : 0);
            terms.add(term);
        }
        return terms;
    }

    @SuppressWarnings("unchecked")
    private static Object agree(StandInServer server, StandInServer.Request request)
    {
        List<Integer> agreed = agreedTerms(server, request.npsn());
        Map<String, Object> body = request.json();
        // Under terms API version 1 every term sent is one agreed to.
        boolean allAgreed = "1".equals(body.get("ver"));
        Object terms = body.get("terms");
        if (!(terms instanceof List)) return StandInServer.answer(400, "no terms", null);
        for (Map<String, Object> term : (List<Map<String, Object>>) terms)
        {
            int termID = ((Number) term.get("termID")).intValue();
            boolean isAgree = allAgreed || ((Number) term.get("isAgree")).intValue() == 1;
            synchronized (agreed)
            {
                agreed.remove((Integer) termID);
                if (isAgree) agreed.add(termID);
            }
        }
        return StandInServer.answer(0, "", Collections.singletonMap("npToken",
                "npToken-" + request.npsn() + "-" + tokens.incrementAndGet()));
    }
}
