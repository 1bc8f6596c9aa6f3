/*
 * Parses an article detail JSON text once, in its constructor, into a title and an HTML body that
 * are read-only afterwards.
 */
package net.bravidor.module.assistant.article.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The detail of one article, as the server's result holds it: {"title": ..., "content": html}.
 */
public class ArticleInfo {
    private String title;
    private String content;

    /**
     * Throws when the text is not an object; missing keys become "".
     */
    public ArticleInfo(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        title = object.optString("title");
        // This is the HTML that ArticleDetailActivity loads into its web view.
        content = object.optString("content");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
