// Stand-in for the store's stamp server: issues stamps, verifies a purchase against the Play Store
// stand-in and consumes its stamp, and lists a user's stamps to restore. Stamps live in memory.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StampEndpoints
{
    public static final int ISSUED = 10, PURCHASED = 20, CONSUMED = 30;
    private static final Map<String, Map<String, Object>> stamps = new ConcurrentHashMap<>();

    public static void register(StandInServer server)
    {
        stamps.clear();
        server.route("POST", "/v1/stamp/issue", request -> {
            Map<String, Object> body = request.json();
            return answer(stamps.get(issue((String) body.get("user_id"), (String) body.get("product_id"),
                    (String) body.get("service_payload"), (String) body.get("stamp_payload"))));
        });
        server.route("POST", "/v1/stamp/verify", request -> {
            Map<String, Object> body = request.json();
            Map<String, Object> stamp = stamps.get(String.valueOf(body.get("stamp_id")));
            Map<?, ?> purchase = StandInServer.GSON.fromJson((String) body.get("purchase_data"), Map.class);
            if (stamp == null || purchase == null || !PlayBillingService.isOwned((String) purchase.get("purchaseToken"))
                    || !stamp.get("product_ids").equals(Collections.singletonList(purchase.get("productId"))))
            {
                return StandInServer.answer(4001, "purchase not verified", null);
            }
            return advance(stamp, PURCHASED);
        });
        server.route("POST", "/v1/stamp/consume", request -> {
            Map<String, Object> stamp = stamps.get(String.valueOf(request.json().get("stamp_id")));
            if (stamp == null || (int) stamp.get("tx_status") < PURCHASED) return StandInServer.answer(4002, "stamp not purchased", null);
            return advance(stamp, CONSUMED);
        });
        server.route("POST", "/v1/stamp/restore", request -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> stamp : stamps.values())
            {
                if (stamp.get("user_id").equals(request.json().get("user_id"))) list.add(stamp);
            }
            Map<String, Object> answer = StandInServer.answer(0, "", null);
            answer.put("restore_stamps", list);
            return answer;
        });
    }

    /** Issues a stamp for a user's product (payloads in base64) and returns its id. */
    public static String issue(String userId, String productId, String servicePayload, String stampPayload)
    {
        Map<String, Object> stamp = new HashMap<>();
        stamp.put("stamp_id", "stamp-" + UUID.randomUUID());
        stamp.put("stamp_token", UUID.randomUUID().toString());
        stamp.put("user_id", String.valueOf(userId));
        stamp.put("product_ids", Collections.singletonList(productId));
        stamp.put("service_payload", servicePayload);
        stamp.put("stamp_payload", stampPayload);
        stamp.put("tx_status", ISSUED);
        stamps.put((String) stamp.get("stamp_id"), stamp);
        return (String) stamp.get("stamp_id");
    }

    private static synchronized Object advance(Map<String, Object> stamp, int txStatus)
    {
        stamp.put("tx_status", Math.max(txStatus, (int) stamp.get("tx_status")));
        return answer(stamp);
    }

    private static Map<String, Object> answer(Map<String, Object> stamp)
    {
        Map<String, Object> answer = StandInServer.answer(0, "", null);
        answer.putAll(stamp);
        return answer;
    }
}
