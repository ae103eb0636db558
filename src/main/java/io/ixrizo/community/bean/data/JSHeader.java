/*
 * Empty JSData type with no fields of its own.
 */
package io.ixrizo.community.bean.data;

public class JSHeader implements JSData {

}
