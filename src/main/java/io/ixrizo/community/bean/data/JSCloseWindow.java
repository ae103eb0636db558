/*
 * Empty JSData type with no fields; it has only the inherited SUCCESS and FAILURE strings.
 */
package io.ixrizo.community.bean.data;

public class JSCloseWindow implements JSData {
}
