package io.ixrizo.community.utils;

import java.util.regex.Pattern;

/**
 * Patterns for post and comment text: web links, and the mention markup the editor writes,
 * {@code <pivot_at_user user={"uid":"…","nick":"…"}>}.
 */
public class BHPatterns {

    /**
     * A web address starting with http://, https:// or www.: host with at least one dot, an
     * optional port, then path / query / fragment characters (ASCII only, so surrounding Chinese
     * text is not swallowed).
     */
    public static final Pattern WEB_URL = Pattern.compile(
            "(?i)(?:https?://|www\\.)[a-z0-9](?:[a-z0-9\\-]*[a-z0-9])?(?:\\.[a-z0-9](?:[a-z0-9\\-]*[a-z0-9])?)+"
                    + "(?::\\d{1,5})?(?:[/?#][a-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]*)?");

    /**
     * One mention marker, from "<pivot_at_user user={" to the first "}>" after it.
     */
    public static final Pattern POST_COMMENT_REGULAR = Pattern.compile("<pivot_at_user user=\\{.*?\\}>",
            Pattern.DOTALL);
}
