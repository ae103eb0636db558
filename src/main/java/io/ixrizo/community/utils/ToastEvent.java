/*
 * EventBus payload holding the text that showLENGTH_SHORT posts instead of showing a toast
 * directly.
 */
package io.ixrizo.community.utils;

public class ToastEvent {

    public String message;

    public ToastEvent(String message){
        this.message = message;
    }

}
