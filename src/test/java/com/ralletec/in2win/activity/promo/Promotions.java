package com.ralletec.in2win.activity.promo;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralletec.in2win.StandInServer;
import com.ralletec.in2win.data.Promotion;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import static com.ralletec.in2win.Jobs.app;

/**
 * The user's side of the stand-in for the entry tests: picks a promotion as Main does on a tap,
 * and reads back the entries the app sent.
 */
public final class Promotions {

    private Promotions() {
    }

    /**
     * Reads GET promotions as the user and selects the one with the id.
     */
    public static Promotion select(String token, String id) throws Exception {
        String answer = StandInServer.call("GET", "promotions", null, token);
        ObjectMapper mapper = new ObjectMapper();
        JsonNode tree = mapper.readTree(answer.substring(answer.indexOf(' ') + 1));
        List<Promotion> promotions = mapper.convertValue(tree.get("promotions"),
                new TypeReference<List<Promotion>>() {
                });
        for (Promotion promotion : promotions) {
            if (promotion.getId().equals(id)) {
                app().setSelectedPromotion(promotion);
                return promotion;
            }
        }
        throw new IllegalArgumentException("no promotion " + id);
    }

    /**
     * @return the user's entries as the app sent them, oldest first
     */
    public static JSONArray entries(String token) throws Exception {
        String answer = StandInServer.call("GET", "entries", null, token);
        return new JSONObject(answer.substring(answer.indexOf(' ') + 1)).getJSONArray("entries");
    }
}
