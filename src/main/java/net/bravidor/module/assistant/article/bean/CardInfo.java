/*
 * Builds one card from a JSON object of a column's list, reading every field once in the
 * constructor. No field is null afterwards, so adapters can bind the card and run its click
 * without checks.
 */
package net.bravidor.module.assistant.article.bean;

import org.json.JSONObject;

/**
 * One article card of a column list: its title, summary, picture and the click action it runs
 * ("event": {"type": cact, "targetUrl": ...}).
 */
public class CardInfo {
    private String title;
    private String desc;
    private String imgUrl;
    private Event event;

    /**
     * Missing keys become "" (and a missing event an Event of type 0 with an empty target).
     */
    public CardInfo(JSONObject json) {
        title = json.optString("title");
        desc = json.optString("desc");
        imgUrl = json.optString("imgUrl");
        // optJSONObject gives null for a missing or non-object event, which Event turns into its
        // empty form.
        event = new Event(json.optJSONObject("event"));
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Event getEvent() {
        return event;
    }

    /**
     * What a tap on the card does: the click action (cact) and its target, as IntentHelper reads
     * them.
     */
    public static class Event {
        private int type;
        private String targetUrl;

        Event(JSONObject json) {
            if (json != null) {
                // optInt gives 0 when the key is missing or not a number, the same type a missing
                // event gets.
                type = json.optInt("type");
                targetUrl = json.optString("targetUrl");
            } else {
                targetUrl = "";
            }
        }

        public int getType() {
            return type;
        }

        public String getTargetUrl() {
            return targetUrl;
        }
    }
}
