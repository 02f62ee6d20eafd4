/*
 * Person who reacted to a feed, with a private type string mapped to Like, Reshare or None.
 */
package com.dradeno.groovo.data;

public class BMReactPersonInfo {
    private String type;
    public BMProfile profile;
    public BMProfile reshared_from;

    public enum Type {
        None,
        Reshare,
        Like
    }
    /**
     * The match ignores case, and a null or any other string gives None.
     */
    public Type getType() {
        if ("like".equalsIgnoreCase(type)) {
            return Type.Like;
        } else if ("reshare".equalsIgnoreCase(type)) {
            return Type.Reshare;
        }
        return Type.None;
    }
}
