/*
 * Common type for the JS data classes; its two implicitly static strings are fixed JSON replies,
 * ret 1 for success and ret -1 for failure.
 */
package io.ixrizo.community.bean.data;

public interface JSData {

    String FAILURE = "{\"ret\":-1}";
    String SUCCESS = "{\"ret\":1}";

}
